package app.reservation.ui;

import app.data.DatabaseHelper;
import app.data.ContentRecord;
import app.data.ThemeUtils;
import app.data.ColorLookup;
import gmin.app.reservations.dds.free.R;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reorder screen: each entry becomes a button, and a drag between buttons changes the order, which
 * is written back as each row's sort column.
 */
public class SortFragment extends Fragment {

	private int itemHeight = -1;
	/**
	 * Maps a row's timestamp to its TabInfo; itemIds holds the same keys in display order.
	 */
	HashMap itemsById = null;
	DatabaseHelper dbHelper = null;
	long[] itemIds;
	private View rootView;
	int targetIndex;
	CharSequence targetText;
	int sourceIndex;
	CharSequence sourceText;
	private long profileId=-1;
	private int pendingIndex=-1;
	private int pendingCount=-1;

	class TabInfo {
		public TabInfo(String _title, int _colorIndex, int _position, int _state) {
			title = _title;
			colorIndex = _colorIndex;
			position = _position;
			state = _state;
		}

		String title;

		int position;
		int colorIndex;
		int state;

		public int getState() {
			return state;
		}

		public int getColorIndex() {
			return colorIndex;
		}

		public String getTitle() {
			return title;
		}
	}
	/**
	 * Carries its position in itemIds so the drag listener can report source and target indexes.
	 */
	private class TabButton extends Button{
		private int index;
		private long itemId;

		public TabButton(Context context, long id, int i) {
			super(context);
			this.index=i;
			this.itemId=id;
		}

		public int getIndex() {
			return index;
		}
	}
	/**
	 * Reloads from the database on each call and rebuilds both the map and the order array from
	 * the returned record order.
	 */
	private void loadData() {

		if (dbHelper==null){dbHelper = new DatabaseHelper(getActivity());}
		// The profile is fetched only once; later calls keep the first profile id.
		if (profileId==-1) {
			ContentValues cv= ColorLookup.getProfile(getActivity(),dbHelper);if (cv==null){getActivity().finish();return;}
			if (cv.size()==0){getActivity().finish();return;}

			profileId=cv.getAsLong("_id");

		}

		ArrayList<ContentRecord> rows= ColorLookup.getRecords(getActivity(),dbHelper);
		if (rows==null){getActivity().finish();return;}
		{
			if (rows.size()==0){getActivity().finish();}
		}

		itemsById = new HashMap();
		itemIds = new long[rows.size()];
		for (int i=0;i<rows.size();i++){
			// The record timestamp is the key for both itemIds and itemsById, so two rows with
			// equal timestamps would share one map entry.
			itemIds[i]= rows.get(i).getTimestamp();
			int iColor = rows.get(i).getValues().getAsInteger(getString(R.string.columnColor));
			int iSort = rows.get(i).getValues().getAsInteger(getString(R.string.columnSort));
			int iState = rows.get(i).getValues().getAsInteger(getString(R.string.columnState));
			// Title and artist are joined directly with no separator.
			String title = rows.get(i).getValues().getAsString(getString(R.string.columnTitle)) +  rows.get(i).getValues().getAsString(getString(R.string.columnArtist));

			itemsById.put( rows.get(i).getTimestamp(),new TabInfo(title, iColor, iSort, iState));

		}

	}
	/**
	 * Removes the entry at sourceIndex and reinserts it at targetIndex, then redraws. With
	 * [A,B,C,D], source 1 and target 3: shifting left gives [A,C,D,D], shifting right from the end
	 * down to index 3 changes nothing, and the final write gives [A,C,D,B].
	 */
	private void moveItem(int sourceIndex, int targetIndex) {
		// Read before the length check and the shifts, since the left shift overwrites this slot.
		long s1 = itemIds[sourceIndex];


		if (itemIds.length < 2) {
			return;
		}
		// Closes the gap left by the source; when the source is last there is nothing to shift.
		if (sourceIndex < itemIds.length - 1) {
			for (int i = sourceIndex; i < itemIds.length - 1; i++) {
				itemIds[i] = itemIds[i + 1];
			}
		}

		// Opens a slot at targetIndex; index 0 has no left neighbour, so it is skipped. With
		// [A,B,C,D], source 3 and target 0 this gives [A,A,B,C] before D is written to slot 0.
		for (int i = itemIds.length - 1; i >= targetIndex; i--) {
			int index = i - 1;
			if (index >= 0) {

				itemIds[i] = itemIds[index];

			}
		}

		itemIds[targetIndex] = s1;
		populateList();
	}

	/**
	 * Restyles buttons already on screen without recreating them; it finds them through the same i
	 * + 1800 ids that populateList assigns.
	 */
	private void updateButtons() {

		if (itemIds == null) {
			return;
		}
		if (itemIds.length == 0) {
			return;
		}

		for (int i = 0; i < itemIds.length; i++) {
			long j = itemIds[i];

			int colorIndex = ((TabInfo) itemsById.get(j)).getColorIndex();

			String title = ((TabInfo) itemsById.get(j)).getTitle();

			if (colorIndex != getResources().getInteger(R.integer.colorIndexOver)
					&& colorIndex != getResources().getInteger(R.integer.colorIndexWrong)) {
				getResources().getInteger(R.integer.colorIndexEmpty);
			}

			// Ids are i + 1800, matching populateList, so index i here is the i-th entry of
			// itemIds.
			Button v = rootView.findViewById(i + 1800);
			if (v != null) {
				v.setText((CharSequence) title);

				// State 0 gets the plain theme style; any other state gets white text on the
				// entry's color.
				if (((TabInfo) itemsById.get(j)).getState() == 0) {
					v.setBackgroundResource(R.drawable.button_shape);
					v.setTextColor(ThemeUtils.getThemeColor(getActivity(), R.attr.colorTextPrimary));
				} else {
					v.setTextColor(Color.WHITE);
					v.setBackgroundResource(ColorLookup.getColorResource(getActivity(), colorIndex));
				}

				v.setAlpha(1.0f);
				// The tag is the drag label, "TDR_" followed by the item key.
				v.setTag("TDR_" + j);
				v.setOnLongClickListener(new View.OnLongClickListener() {

					// Defines the one method for the interface, which is called when the View is long-clicked
					public boolean onLongClick(View v) {

						// Create a new ClipData.
						ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());

						// Create a new ClipData using the tag as a label, the plain text MIME type, and the already-created item. This will create a new ClipDescription object within the ClipData, and set its MIME type entry to "text/plain"
						ClipData dragData = new ClipData((CharSequence) v.getTag(), new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);

						ItemShadowBuilder  myShadow = new ItemShadowBuilder(v);
						// Starts the drag
						v.startDrag(dragData,  // the data to be dragged
								myShadow,  // the drag shadow builder
								null,      // no need to use local data
								0          // flags (not currently used, set to 0)
						);

						return false;
					  }
				});
				v.setOnDragListener(new DragListener());
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("XXX", "sort-onResume()");
		// Data is reloaded before restyling so a changed database shows up after resuming.
		loadData();
		updateButtons();

	}

	/**
	 * Writes each item's position in itemIds as its sort value, so the first button gets 0.
	 */
	private void saveOrder(){
		ContentValues cv = new ContentValues();
		for (int i=0;i<itemIds.length;i++){
			long itemId = itemIds[i];
			// One ContentValues is reused; clearing keeps only the sort column in each update.
			cv.clear();

			cv.put(getString(R.string.columnSort), i);
			ColorLookup.updateRecord(itemId,  cv, getActivity(),dbHelper);

		}
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		rootView=view;

		View vClose = rootView.findViewById(R.id.close);
		vClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ThemeUtils.showConfirmDialog(getActivity(),
						"\n" + getString(R.string.message_sort_requested) + "\n",
						null,
						new Handler.Callback() {
							@Override
							public boolean handleMessage(@NonNull Message message) {

								return false;
							}
						});
			}
		});

		loadData();


		// Buttons must exist before updateButtons can find them by id.
		populateList();

	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ThemeUtils.applyEdgeToEdge(getActivity(), R.id.scroll);
		// The list is rebuilt because button widths depend on the current screen width.
		loadData();



		populateList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(2131492970, container, false);
	}

	/**
	 * Every button gets its own listener instance, but all share the fragment's sourceIndex and
	 * targetIndex fields.
	 */
	protected class DragListener implements View.OnDragListener {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			// Handles each of the expected events
			switch(event.getAction()) {

				case DragEvent.ACTION_DRAG_STARTED:
					// Determines if this View can accept the dragged data
					if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
						v.setAlpha(.7f);
						v.invalidate();

						targetText=null;

						// -1 marks that no button has been entered yet in this drag.
						sourceIndex=-1;
						return true;
					}
					return false;

				case DragEvent.ACTION_DRAG_LOCATION:
					break;

				case DragEvent.ACTION_DRAG_EXITED:
					// Dims the view again and invalidates it to force a redraw
					v.setAlpha(0.7f);
					v.invalidate();

					return true;

				case DragEvent.ACTION_DROP:

					// Gets the item containing the dragged data
					ClipData.Item item = event.getClipData().getItemAt(0);

					v.setAlpha(1.0f);
					v.invalidate();

					// The move runs after the current drag event is handled, because moveItem
					// rebuilds the views that are receiving drag events.
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Uses the last entered button as the target and the first entered as
							// the source.
							moveItem(sourceIndex, targetIndex);
						}
					});

					break;

				case DragEvent.ACTION_DRAG_ENDED:

					// Turns off any color tints
					v.setAlpha(1.0f);
					v.invalidate();

					event.getResult();


					// Each button receives this event, so the order is saved once per button at
					// the end of a drag.
					saveOrder();

					return (true);

				case DragEvent.ACTION_DRAG_ENTERED:



					// Turns off any color tinting
					v.setAlpha(1.0f);

					// Invalidates the view to force a redraw
					v.invalidate();
					// The first entered button is the source, the latest one the target
					if (v instanceof TabButton){
						// Only the first entered button during a drag is recorded as the source,
						// usually the one that was long-pressed.
						if (sourceIndex==-1) {
							sourceText=((Button) v).getText();
							sourceIndex = ((TabButton) v).getIndex();
						}
						targetText=((Button) v).getText();
						targetIndex = ((TabButton) v).getIndex();

					}

					return (true);

				default:
					// An unknown action type was received.
					return (false);
			}

			return (true);

		}

	}

	/**
	 * Draws a plain light gray rectangle rather than an image of the view.
	 */
	private static class ItemShadowBuilder extends  View.DragShadowBuilder {

		// The drag shadow image, defined as a drawable thing
		private static Drawable shadowDrawable;

		/**
		 * Defines the constructor for a custom drag shadow builder. It constructs an extremely simple
		 * drag shadow, consisting of a light gray rectangle.
		 *
		 * @param v A View in the calling Activity. The drag shadow uses this
		 * parameter to define the constraints that the method onDrawShadow() uses to draw the shadow.
		 */
		public ItemShadowBuilder(View v) {

			// Passes the View to the superclass.
			super(v);

			// Creates a draggable image that will fill the Canvas provided by the system.
			shadowDrawable = new ColorDrawable(Color.LTGRAY);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {

			// Draws the ColorDrawable in the Canvas passed in from the system.
			shadowDrawable.draw(canvas);
		}

		/**
		 * A 400 by 100 view gives a 200 by 50 shadow held at its centre, 100 by 25.
		 */
		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			// The shadow is half the width and half the height of the original View
			View v = getView();
			int width = v.getWidth() / 2;
			int height = v.getHeight() / 2;
			// The drag shadow is a ColorDrawable. This sets its dimensions to be the same as the
			// shadow size, so the drag shadow fills the Canvas.
			shadowDrawable.setBounds(0,0,width,height);
			// Sets the size parameter's width and height values. These get back to the system
			// through the size parameter.
			size.set(width, height);
			// Sets the touch point's position to be in the middle of the drag shadow
			touch.set(width / 2, height / 2);

		}

	}

	/**
	 * Removes and rebuilds every row, assigning button ids i + 1800 and indexes matching the
	 * current itemIds order.
	 */
	private void populateList() {

		LinearLayout container = rootView.findViewById(R.id.stations);
		container.removeAllViews();

		// Params for the outer Linear Layout elements
		LinearLayout.LayoutParams outerLlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		outerLlp.leftMargin = outerLlp.rightMargin = getResources().getDimensionPixelSize(R.dimen.table_padding);
		outerLlp.topMargin = getResources().getDimensionPixelSize(R.dimen.table_padding_double);
		outerLlp.bottomMargin = 0;



		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		float dim = size.x;
		// Buttons and images are 15% of the screen width wide; on a 1080 pixel wide screen that is
		// 162.
		int height = (int) (dim * 0.15f);

		// Layout params for the image buttons

		LinearLayout.LayoutParams buttonLlp = new LinearLayout.LayoutParams(height, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLlp.gravity = Gravity.CENTER;

		// Layout params for the image views

		LinearLayout.LayoutParams imageLlp = new LinearLayout.LayoutParams(height, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageLlp.gravity = Gravity.CENTER;

		// Layout params for the text buttons (half the screen width)

		LinearLayout.LayoutParams buttonTextLlp = new LinearLayout.LayoutParams(  (int)( dim* 0.5f  ), LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonTextLlp.gravity = Gravity.CENTER;


		// Checked after the layout parameters are built, so an empty list still clears the
		// container.
		if (itemIds == null || itemIds.length == 0) {
			return;
		}

		for (int i = 0; i < itemIds.length; i++) {
			long j = itemIds[i];
			int colorIndex = ((TabInfo) itemsById.get(j)).getColorIndex();
			String title = ((TabInfo) itemsById.get(j)).getTitle();


			TabButton b = new TabButton(getActivity(),j,i);

			// Set an id for the button for later finding

			b.setId(i + 1800);

			// Now set the text appearance

			ThemeUtils.setTextViewAppearance(getActivity(), b, R.style.TextAppearance_Toolbar_Medium);

			// Set the text and the padding for the button
			b.setSingleLine();
			b.setEllipsize(TextUtils.TruncateAt.END);

			b.setText(title);
			b.setPadding(getResources().getDimensionPixelSize(R.dimen.inset_twice),
					getResources().getDimensionPixelSize(R.dimen.table_padding),
					getResources().getDimensionPixelSize(R.dimen.inset_twice),
					getResources().getDimensionPixelSize(R.dimen.table_padding));


			if (((TabInfo) itemsById.get(j)).getState() == 0) {
				b.setBackgroundResource(R.drawable.button_shape);
				b.setTextColor(  ThemeUtils.getThemeColor(getActivity(),R.attr.colorTextPrimary));
			} else {
				b.setTextColor(Color.WHITE);
				b.setBackgroundResource(ColorLookup.getColorResource(getActivity(), colorIndex));
			}

			b.setAlpha(1.0f);
			// Needed to set the tag property to get the label for drag and drop
			b.setTag("TDR_" + j);
			b.setOnLongClickListener(new View.OnLongClickListener() {
				// Defines the one method for the interface, which is called when the View is long-clicked
				public boolean onLongClick(View b) {

					// Create a new ClipData.
					ClipData.Item item = new ClipData.Item((CharSequence) b.getTag());

					// Create a new ClipData using the tag as a label, the plain text MIME type, and the already-created item. This will create a new ClipDescription object within the ClipData, and set its MIME type entry to "text/plain"
					ClipData dragData = new ClipData((CharSequence) b.getTag(), new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);

					ItemShadowBuilder  myShadow = new ItemShadowBuilder(b);
					// Starts the drag
					b.startDrag(dragData,  // the data to be dragged
							myShadow,  // the drag shadow builder
							null,      // no need to use local data
							0          // flags (not currently used, set to 0)
					);

					return false;
				  }
			});
			b.setOnDragListener(new DragListener());


			LinearLayout outer = new LinearLayout(getActivity());

// Create the image views

			ImageView editor = new ImageView(getActivity());
			editor.setPadding(getResources().getDimensionPixelSize(R.dimen.inset),
					getResources().getDimensionPixelSize(R.dimen.inset),
					getResources().getDimensionPixelSize(R.dimen.inset),
					getResources().getDimensionPixelSize(R.dimen.inset));

			ImageView secondImage = new ImageView(getActivity());
			secondImage.setPadding(getResources().getDimensionPixelSize(R.dimen.inset),
					getResources().getDimensionPixelSize(R.dimen.inset),
					getResources().getDimensionPixelSize(R.dimen.inset),
					getResources().getDimensionPixelSize(R.dimen.inset));




// Add the button to the outer layout
			outer.addView(b, buttonTextLlp);
// Add the outer layout to the list

			container.addView(outer, outerLlp);

			// Store the height of the row
			b.measure(0, 0);
			// Row height is the measured button height plus twice the top margin; only the last
			// row's value is kept.
			itemHeight = outerLlp.topMargin * 2 + (int) b.getMeasuredHeight();
		}


	}
}
