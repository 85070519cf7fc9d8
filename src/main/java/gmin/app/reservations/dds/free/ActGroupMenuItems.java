/*
 * Lists stored group records as rows split across two columns: a themed checkbox in the itemNames
 * column and a colored, labelled button in the itemsMain column. refreshItems loads the records
 * through ColorLookup, builds both views for each record and posts their insertion through a
 * Handler. Toggling a checkbox writes key_color_present back to the database and dims or restores
 * the matching button. Tapping a button opens UpdateServantActivity for that record. The list is
 * rebuilt in onStart and after every activity result, and all rows share the layout params created
 * in onCreate. The save button closes the screen with RESULT_OK.
 */
package gmin.app.reservations.dds.free;

import app.data.DatabaseHelper;
import app.data.ContentRecord;
import app.data.ThemeUtils;
import app.data.ColorLookup;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class ActGroupMenuItems extends FragmentActivity{
	
	/**
	 * These are created in onCreate and shared by every row; refreshItems depends on them, and it
	 * runs from onStart, which comes after onCreate.
	 */
	LinearLayout.LayoutParams itemParams, checkBoxParams, buttonParams, rowParams;
	
	/**
	 * Holds this activity, used as the context for building views and for database calls.
	 */
	private ComponentActivity activity;
	/**
	 * Created in the constructor, so it is bound to the looper of the thread that constructs the
	 * activity; every row insertion is queued on it.
	 */
	private Handler handler;
	
	/**
	 * Stays null until onCreate builds it from the application context.
	 */
	DatabaseHelper helper = null;



	// constructor
	public ActGroupMenuItems(){ 
		activity = this;
		handler = new Handler();

		// init helper
		helper = null;

	}
	
	// display records
	private void refreshItems(){

		// Clear existing rows
		LinearLayout itemNames  = findViewById(R.id.itemNames);
		LinearLayout itemsMain  = findViewById(R.id.itemsMain);
		itemNames.removeAllViews(); itemsMain.removeAllViews();
		// Drops row insertions still queued from an earlier refresh, so they cannot be appended
		// after the views were just cleared.
		handler.removeCallbacksAndMessages(null);

		final ArrayList<ContentRecord> records = ColorLookup.loadItems(activity, helper);
		// A null result leaves both columns empty.
		if(records != null) {
			LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			boxParams.gravity = Gravity.CENTER_VERTICAL;
			// The left margin is 73% of CL8dp, truncated to whole pixels.
			boxParams.setMargins((int) ((float) activity.getResources().getDimensionPixelSize(R.dimen.CL8dp) * 0.73f), 0, 0,0);
			// The checkbox drawable is resolved from the theme once and reused for every box.
			int boxResourceId = ThemeUtils.getThemeResourceId(activity, R.attr.colorCheckBox);

			for (final ContentRecord record: records) {
				// This value picks the button background through ColorLookup.getItemBackground.
				int checkStatus = record.getValues().getAsInteger(activity.getString(R.string.val_key_color_active));
				// The label is the top and bottom names joined with no separator.
				String menuItemName = record.getValues().getAsString(activity.getString(R.string.key_item_top_name)) + record.getValues().getAsString(activity.getString(R.string.key_item_bottom_name));

				// Item button - to insert into itemsMain
				final Button textView = new Button(activity);

				ThemeUtils.setTextViewAppearance(activity, textView, R.style.CL14sp);
				textView.setTextColor(Color.WHITE);

				textView.setText(menuItemName);
				textView.setMaxLines(1);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundResource(ColorLookup.getItemBackground(activity, checkStatus));
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.a10_appointment, 0);
				textView.setCompoundDrawablePadding(activity.getResources().getDimensionPixelSize(R.dimen.CL5dp));
				textView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.CL5dp),
						activity.getResources().getDimensionPixelSize(R.dimen.CL3dp),
						activity.getResources().getDimensionPixelSize(R.dimen.CL5dp),
						activity.getResources().getDimensionPixelSize(R.dimen.CL3dp));

				// A key_color_present of 0 dims the button to 70% opacity; the checkbox listener
				// applies the same rule, so the two stay in step.
				if(record.getValues().getAsInteger(activity.getString(R.string.key_color_present)) == 0){
					textView.setAlpha(0.70f);
				}
				else{
					textView.setAlpha(1);
				}

				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent iRecord = new Intent(getApplicationContext(), UpdateServantActivity.class);
						// The record timestamp is sent as "servant_id"; the result comes back to
						// onActivityResult, which rebuilds the list.
						iRecord.putExtra("servant_id", record.getTimestamp());
						startActivityForResult(iRecord,getApplicationContext().getResources().getInteger(R.integer.req_code_update_time_slot));
					}
				});


				// check box - to insert into itemNames
				final ReservationCheckBox box = new ReservationCheckBox(activity, record.getTimestamp());
				// Set  thumb images based on theme attrs
				box.setButtonDrawable(boxResourceId);
				// The initial state is set before the listener is attached, so building the row
				// writes nothing to the database.
				box.setChecked(record.getValues().getAsInteger(activity.getString(R.string.key_color_present)) == 1);
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Only key_color_present is written, as 0 or 1 to match the new checked
						// state.
						ContentValues values = new ContentValues();
						if (!isChecked) {
							values.put(getString(R.string.key_color_present), 0);
							textView.setAlpha(0.70f);
						} else {
							values.put(getString(R.string.key_color_present), 1);
							textView.setAlpha(1);
						}

						ColorLookup.updateRecord(box.getReservationId(), values, activity, helper);
					}
				});



				//// insert into main screen
				// check box - with sign
				CheckBox box_sign = new CheckBox(activity);
				// One pixel wide, matching the 1 px width in checkBoxParams.
				box_sign.setWidth(1);
				box_sign.setBackgroundColor(0x112233);

				// Horizontal layout for the entire row
				LinearLayout lr = new LinearLayout(activity);
				LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lr.setLayoutParams(params);
				lr.setOrientation(LinearLayout.HORIZONTAL);
				lr.addView(box, boxParams);

				// Add to groups section
				final LinearLayout finalRow1 = lr;
				// Insertion is posted, so rows are added after refreshItems returns, in loop
				// order, with the itemNames row queued before its itemsMain row.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Add to groups section
						LinearLayout itemNames = findViewById(R.id.itemNames);
						itemNames.addView(finalRow1, itemParams);
					}
				});

				// Add to main section
				LinearLayout r = new LinearLayout(activity);
				r.setOrientation(LinearLayout.HORIZONTAL);
				r.addView(box_sign, checkBoxParams);
				// The button fills the rest of the row through buttonParams (MATCH_PARENT).
				r.addView(textView, buttonParams);
				r.setPadding(0,0,0,0);
				final LinearLayout finalRow2 = r;
				handler.post(new Runnable() {
					@Override
					public void run() {
						LinearLayout itemsMain = findViewById(R.id.itemsMain);
						itemsMain.addView(finalRow2, rowParams);
					}
				});
			}
		}
	}
	
	
	// on activity result
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		// Rebuilds on any result code, including a cancel.
		super.onActivityResult(reqCode, resCode, data);
		
		// refresh displayed items
		refreshItems();
	}	
	
	
	// Apply edge-to-edge when configuration changes (device rotation, keyboard appear, etc)
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		ThemeUtils.applyEdgeToEdge(activity, R.id.actColorsRootLayout);
	}
	
	
	// on create
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Apply theme
		ThemeUtils.applyThemeWithDefault(activity);

		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_groups);
		ThemeUtils.applyEdgeToEdge(activity, R.id.actColorsRootLayout);
        
        // init db helper
        helper = new DatabaseHelper(getApplicationContext());
        
        findViewById(R.id.butActColorsSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changes are already saved as each box is toggled; this only reports RESULT_OK
				// and closes.
				setResult(RESULT_OK);
				finish();
			}
		});

		// The groups' order is set on its own screen; any result reloads the rows.
		findViewById(R.id.butActColorsSort).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), SetGrpListPositionAct.class), getApplicationContext().getResources().getInteger(R.integer.req_code_update_time_slot));
			}
		});



		// Height is 96% of CL28dp, the same as rowParams, so each checkbox row lines up with its
		// button row.
		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) ((float) activity.getResources().getDimensionPixelSize(R.dimen.CL28dp) * 0.96f));
		itemParams.setMargins(0, activity.getResources().getDimensionPixelSize(R.dimen.CL1dp), activity.getResources().getDimensionPixelSize(R.dimen.CL1dp), 0);
		itemParams.gravity = Gravity.CENTER_VERTICAL;

		// One pixel wide, for the narrow checkbox beside each button.
		checkBoxParams = new LinearLayout.LayoutParams(1,ViewGroup.LayoutParams.WRAP_CONTENT);
		checkBoxParams.setMargins(0,0,0,0);
		checkBoxParams.gravity = Gravity.CENTER_VERTICAL;

		buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		buttonParams.setMargins(0,0,0,0);
		buttonParams.gravity = Gravity.CENTER_VERTICAL;

		rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((float) activity.getResources().getDimensionPixelSize(R.dimen.CL28dp) * 0.96f));
		rowParams.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.CL1dp), activity.getResources().getDimensionPixelSize(R.dimen.CL1dp), 0, 0);
	}

	
	// on destroy
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	// on pause
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	// on resume
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	// on start
	@Override
	protected void onStart() {
		super.onStart();
		

		// Rebuilds the rows each time the screen becomes visible, including on return from another
		// screen.
		refreshItems();
	}	
}
