/*
 * Shows the stored servants as two parallel columns: checkboxes in forCheckListL that toggle each
 * servant's active flag, and coloured name buttons in servantList that open UpdateServantActivity
 * for that servant. buildServantList clears both columns and adds one row pair per non-empty
 * record, tagging the pair for index i as "cb_i" and "btn_i". refreshCheckStates, run from
 * onResume, finds those tags to update the rows in place. Toggling a checkbox saves isActive
 * through ColorLookup.saveRecordValues and dims or brightens the paired button at once.
 */
package app.reservation.ui;

import app.data.DatabaseHelper;
import app.data.ActionPopup;
import app.data.ColorLookup;
import app.data.ContentRecord;
import app.data.ThemeUtils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import gmin.app.reservations.dds.free.R;
import gmin.app.reservations.dds.free.UpdateServantActivity;

import java.util.ArrayList;

public class ServantListFragment extends Fragment
{
	/**
	 * Stays null until onViewCreated runs, and onResume skips the refresh while it is null.
	 */
	private View rootView = null;
	DatabaseHelper dbHelper;

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		
		// The helper is created here, and the build and refresh methods also create it if it is
		// still null.
		dbHelper = new DatabaseHelper(requireActivity());
		rootView = view;
		view.findViewById(R.id.addServant).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View clicked) {
				
				ActionPopup.showActions(requireActivity(), view, dbHelper, new Handler.Callback() {
					@Override public boolean handleMessage(final Message msg) {
						// Returning false for every message means this fragment takes no action on
						// anything the popup sends back.
						return false;
					}
				});
			}
		});
		// onViewCreated runs before onResume, so on first display refreshCheckStates runs right
		// after this build and finds every tag matching.
		buildServantList(rootView);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
		final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.servants_list, container, false);
	}
	
	private void buildServantList(final View view) {
		
		if (dbHelper == null) dbHelper = new DatabaseHelper(requireActivity());
		// Check rows and name rows use the same height (96% of servantNameButtonH) and the same
		// top margin, so the two columns stay aligned row by row.
		LinearLayout.LayoutParams paramsCheck = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			(int)(getResources().getDimensionPixelSize(R.dimen.servantNameButtonH) * 0.96f));
		paramsCheck.setMargins(0, getResources().getDimensionPixelSize(R.dimen.servantNameButtonPadding), getResources().getDimensionPixelSize(R.dimen.servantNameButtonPadding), 0);
		paramsCheck.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout.LayoutParams paramsSep = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsSep.setMargins(0, 0, 0, 0);
		paramsSep.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout.LayoutParams paramsData = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
		paramsData.setMargins(0, 0, 0, 0);
		paramsData.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout.LayoutParams paramsServant = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			(int)(getResources().getDimensionPixelSize(R.dimen.servantNameButtonH) * 0.96f));
		paramsServant.setMargins(getResources().getDimensionPixelSize(R.dimen.servantNameButtonPadding),
			getResources().getDimensionPixelSize(R.dimen.servantNameButtonPadding), 0, 0);


		((LinearLayout) view.findViewById(R.id.forCheckListL)).removeAllViews();
		((LinearLayout) view.findViewById(R.id.servantList)).removeAllViews();
		// If loadRecords returns null, both columns are left empty.
		ArrayList<ContentRecord> records = ColorLookup.loadRecords(requireActivity(), dbHelper);
		if (records != null)
		{
			LinearLayout.LayoutParams paramsBtn;
			paramsBtn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			paramsBtn.gravity = Gravity.CENTER_VERTICAL;
			// The checkbox's left margin is 73% of servantMsgsCountWidth, truncated to an int: a
			// width of 100 px gives 73 px.
			paramsBtn.setMargins((int)(getResources().getDimensionPixelSize(R.dimen.servantMsgsCountWidth) * 0.73f), 0, 0, 0);
			final int checkboxDrawable = ThemeUtils.getThemeResourceId(requireContext(), R.attr.drawableCheckbox);
			for (int i = 0; i < records.size(); i++)
			{
				final ContentRecord record = records.get(i);
				// A skipped record still uses up its index, so tags can have gaps: if only records
				// 0 and 2 are usable, the rows are tagged cb_0/btn_0 and cb_2/btn_2.
				if (record == null || record.getValues().size() == 0) continue;
				final int colorId = record.getValues().getAsInteger(getString(R.string.dbLb_colorId));
				String name = record.getValues().getAsString(getString(R.string.dbLb_firstNametxt));
				String lastName = record.getValues().getAsString(getString(R.string.dbLb_lastNametxt));
				name += lastName;
				final Button servantNameB = new Button(requireContext());
				// The index tag lets refreshCheckStates find this button again without rebuilding
				// the list.
				servantNameB.setTag("btn_" + i);
				ThemeUtils.setTextViewAppearance(requireContext(), servantNameB, R.style.textViewWhiteTitles);
				servantNameB.setTextColor(Color.WHITE);
				servantNameB.setText(name);
				servantNameB.setMaxLines(1);
				servantNameB.setEllipsize(TextUtils.TruncateAt.END);
				servantNameB.setGravity(Gravity.CENTER);
				servantNameB.setBackgroundResource(ColorLookup.getBackgroundResource(requireContext(), colorId));
				servantNameB.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
				servantNameB.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.servantNameBtnArrowPadding));
				servantNameB.setPadding(getResources().getDimensionPixelSize(R.dimen.servantNameBtnArrowPadding),
					getResources().getDimensionPixelSize(R.dimen.servantNameBtnPadding), getResources().getDimensionPixelSize(R.dimen.servantNameBtnArrowPadding),
					getResources().getDimensionPixelSize(R.dimen.servantNameBtnPadding));
				// An isActive of 0 dims the name to 70% opacity, and any other value shows it
				// fully opaque.
				if (record.getValues().getAsInteger(getString(R.string.dbLb_isActive)) == 0) servantNameB.setAlpha(0.7f);
				else servantNameB.setAlpha(1.0f);
				servantNameB.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(final View view) {
						final Intent servantActivity = new Intent(requireContext(), UpdateServantActivity.class);
						// The record's timestamp is the servant id, both in this extra and in the
						// checkbox below.
						servantActivity.putExtra("servant_id", record.getTimestamp());
						startActivityForResult(servantActivity, getResources().getInteger(R.integer.servantActivity));
					}
				});
				// The checkbox keeps the servant id so the change listener knows which record to
				// save and the refresh can tell whether a row still holds the same servant.
				final ServantCheckBox servantBox = new ServantCheckBox(requireActivity(), record.getTimestamp());
				servantBox.setTag("cb_" + i);
				servantBox.setButtonDrawable(checkboxDrawable);
				servantBox.setChecked(record.getValues().getAsInteger(getString(R.string.dbLb_isActive)) == 1 ? true : false);
				servantBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// Only the isActive column is written, and the button's alpha changes at once
					// without reloading the list.
					@Override public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
						final ContentValues vals = new ContentValues();
						if (!b){
							vals.put(getString(R.string.dbLb_isActive) , 0);
							servantNameB.setAlpha(0.7f);
						}
						else{
							vals.put(getString(R.string.dbLb_isActive) , 1);
							servantNameB.setAlpha(1.0f);
						}
						ColorLookup.saveRecordValues(servantBox.getServantId(), vals, requireActivity(), dbHelper);
					}
				});
				// 1px wide view used as a divider before the name button
				final CheckBox sep = new CheckBox(requireActivity());
				sep.setWidth(1);
				sep.setBackgroundColor(0x112233);
				// The wrapper holds only the checkbox, so the paramsBtn left margin offsets the
				// checkbox inside its row of the check column.
				final LinearLayout horizCheck = new LinearLayout(requireActivity());
				horizCheck.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
				horizCheck.setOrientation(LinearLayout.HORIZONTAL);
				horizCheck.addView(servantBox, paramsBtn);

				((LinearLayout) view.findViewById(R.id.forCheckListL)).addView(horizCheck, paramsCheck);

				// Each name row is the separator followed by the name button, which fills the rest
				// of the row.
				final LinearLayout horizServant = new LinearLayout(requireActivity());
				horizServant.setOrientation(LinearLayout.HORIZONTAL);
				horizServant.addView(sep, paramsSep);
				horizServant.addView(servantNameB, paramsData);
				horizServant.setPadding(0, 0, 0, 0);

				((LinearLayout) view.findViewById(R.id.servantList)).addView(horizServant, paramsServant);
			}
		}
	}
	
	/**
	 * Updates the rows built by buildServantList in place, matching them by the "cb_"/"btn_" index
	 * tags. If a row is missing or holds a different servant than the record at its index, the
	 * whole list is rebuilt instead.
	 */
	private void refreshCheckStates(final View rootView) {
		
		// Rebuilding is left to buildServantList, which reloads the records itself, so this method
		// needs no row-building layout setup of its own.
		if (dbHelper == null) dbHelper = new DatabaseHelper(requireActivity());
		ArrayList<ContentRecord> records = ColorLookup.loadRecords(requireActivity(), dbHelper);
		if (records != null)
		{
			LinearLayout.LayoutParams paramsBtn;
			paramsBtn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			paramsBtn.gravity = Gravity.CENTER_VERTICAL;
			paramsBtn.setMargins((int)(getResources().getDimensionPixelSize(R.dimen.servantMsgsCountWidth) * 0.73f), 0, 0, 0);
			final int checkboxDrawable = ThemeUtils.getThemeResourceId(requireContext(), R.attr.drawableCheckbox);
			for (int i = 0; i < records.size(); i++) {
				final ContentRecord record = records.get(i);
				if (record == null || record.getValues().size() == 0) continue;
				// Each tag is looked up only inside its own column, so the "cb_" and "btn_"
				// lookups cannot match each other's rows.
				ServantCheckBox servantBox = rootView.findViewById(R.id.forCheckListL).findViewWithTag("cb_"+i);
				Button servantNameB = rootView.findViewById(R.id.servantList).findViewWithTag("btn_" + i);
				// A missing row, or a row whose id differs from this record's timestamp, means the
				// list changed. The whole list is rebuilt and the loop stops, because later
				// indexes can no longer be trusted.
				if (servantBox == null || servantNameB == null || servantBox.getServantId() != record.getTimestamp()) {
					buildServantList(rootView);
					return;
				}
				final int colorId = record.getValues().getAsInteger(getString(R.string.dbLb_colorId));
				String name = record.getValues().getAsString(getString(R.string.dbLb_firstNametxt));
				String lastName = record.getValues().getAsString(getString(R.string.dbLb_lastNametxt));
				name += lastName;
				servantNameB.setTextColor(Color.WHITE);
				servantNameB.setText(name);
				servantNameB.setBackgroundResource(ColorLookup.getBackgroundResource(requireContext(), colorId));
				if (record.getValues().getAsInteger(getString(R.string.dbLb_isActive)) == 0) servantNameB.setAlpha(0.7f);
				else servantNameB.setAlpha(1.0f);
				// The listener is replaced so that it opens the servant from this freshly loaded
				// record.
				servantNameB.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(final View view) {
						final Intent servantActivity = new Intent(requireContext(), UpdateServantActivity.class);
						servantActivity.putExtra("servant_id", record.getTimestamp());
						startActivityForResult(servantActivity, getResources().getInteger(R.integer.servantActivity));
					}
				});
				// The listener is removed before setChecked, so setting the stored state does not
				// run the old listener and write the same value back to the database.
				servantBox.setOnCheckedChangeListener(null);
				servantBox.setChecked(record.getValues().getAsInteger(getString(R.string.dbLb_isActive)) == 1 ? true : false);
				// The new listener captures the button and checkbox found in this pass.
				servantBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
						final ContentValues vals = new ContentValues();
						if (!b){
							vals.put(getString(R.string.dbLb_isActive) , 0);
							servantNameB.setAlpha(0.7f);
						}
						else{
							vals.put(getString(R.string.dbLb_isActive) , 1);
							servantNameB.setAlpha(1.0f);
						}
						ColorLookup.saveRecordValues(servantBox.getServantId(), vals, requireActivity(), dbHelper);
					}
				});
			}
		}
	}

	@Override
	public void onResume() {
		
		super.onResume();
		// Each time the fragment resumes, it reloads the rows from the database, so changes made
		// while it was paused show up.
		if (rootView != null) refreshCheckStates(rootView);
	}
	
	// Checkbox that carries the id of the servant it toggles
	class ServantCheckBox extends CheckBox{
		
		/**
		 * Set once in the constructor and only read after that.
		 */
		private long servantId;
		
		public ServantCheckBox(final Context context, final long servantId) {
			
			super(context);
			this.servantId = servantId;
		}
		
		public long getServantId() {
			return servantId;
		}
	}
}
