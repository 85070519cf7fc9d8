/*
 * Shows every resource record from the database as a table row with a switch, a coloured name
 * button and a location line, and lets the user add, edit and toggle them. rebuildRows rebuilds
 * the whole table from the database on each start, on each configuration change and after an
 * editor returns RESULT_OK. Flipping a switch writes the record's association flag straight back
 * through the shared dbHelper, which is opened in onCreate and closed when the activity finishes
 * or is destroyed. Tapping a row or using the add popup starts an editor activity keyed by the
 * record's timestamp.
 */
package gmin.app.reservations.dds.free;

import app.dialogs.UiUtils;

import app.data.AppointmentDataAccess;
import app.data.DatabaseHelper;
import app.data.AlarmScheduler;
import app.data.ContentRecord;
import app.data.PanelAnimator;
import app.data.ReservationValuesReader;
import app.data.ThemeUtils;

import views.ServiceButton;

import app.tasks.ui.PopupMenuBuilder;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public class ResourcesListAct extends Activity {

	Activity activity = this;
	TableLayout rowContainer;

	DatabaseHelper dbHelper;
	private PanelAnimator syncTask;

	/**
	 * Runs the add popup's choices: both quick-add items start an editor with sid -1 and wait for
	 * a result under the same request code the row taps use.
	 */
	final Handler.Callback actionCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// The helper is closed before any other action leaves this screen; only
			// R.id.action_clock keeps it open.
			if (msg.arg1 != R.id.action_clock) {
				dbHelper.close();
			}

			switch (msg.arg1) {
				case R.id.quick_add_resource: {
					Intent i = new Intent(activity, ResourceEditAct_dds.class);
					i.putExtra("sid", -1L);
					i.putExtra("igs", false);
					startActivityForResult(i, getResources().getInteger(R.integer.resourcelist_input));
				}
				break;
				case R.id.quick_add_separator: {
					Intent i = new Intent(activity, ResourceSeparatorAct.class);
					i.putExtra("sid", -1L);
					i.putExtra("igs", true);
					startActivityForResult(i, getResources().getInteger(R.integer.resourcelist_input));
				}
				break;
			}
			return true;
		}
	};

	private void rebuildRows() {
		final Context context = getApplicationContext();
		final Resources res = context.getResources();

		View addResourcesButton = findViewById(R.id.resources_add);
		// The popup gets actionCallback together with the two item ids it offers, so picking
		// either one reaches the switch in handleMessage.
		addResourcesButton.setOnClickListener(v -> PopupMenuBuilder.show(
				activity, actionCallback, R.layout.popup_add_resource, new int[]{
						R.id.quick_add_resource, R.id.quick_add_separator},
				getString(R.string.tip_quick_add), Gravity.CENTER,
				findViewById(R.id.action_add)));

		View okButton = findViewById(R.id.resources_ok);
		// The OK button closes the helper and finishes with RESULT_OK and an empty intent, the
		// same result the back key reports.
		okButton.setOnClickListener(v -> {
			dbHelper.close();
			Intent ii = new Intent();
			setResult(Activity.RESULT_OK, ii);
			finish();
		});

		// Old rows are removed first, so calling this again replaces the table instead of adding
		// to it.
		rowContainer.removeAllViews();
		TableLayout.LayoutParams paramL = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		paramL.setMargins(0, 0, 0, 0);
		TableRow.LayoutParams rowParamON = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT);
		// rowParamON is shared by the name button and the location text; it fills the row and gets
		// twice zero_padding_margin on the left and text_margin above and below.
		rowParamON.setMargins(getResources().getDimensionPixelSize(R.dimen.zero_padding_margin) * 2, (int) (getResources().getDimensionPixelSize(R.dimen.text_margin) * 1f), 0, (int) (getResources().getDimensionPixelSize(R.dimen.text_margin) * 1f));
		rowParamON.gravity = Gravity.CENTER_VERTICAL;
		TableRow.LayoutParams rowParamOFF = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				(int) (res.getDimensionPixelSize(R.dimen.rowtext_minheight) * 1f));
		rowParamOFF.setMargins(getResources().getDimensionPixelSize(R.dimen.rowtext_mleft), (int) (getResources().getDimensionPixelSize(R.dimen.text_margin) * 1f), 0, (int) (getResources().getDimensionPixelSize(R.dimen.text_margin) * 1f));
		rowParamOFF.gravity = Gravity.CENTER_VERTICAL;
		new ReservationValuesReader(context, dbHelper);
		// Rows are stretched to the screen width minus both side margins; for example, 1080 px
		// with 16 px margins gives 1048.
		int addonWidth = UiUtils.getScreenWidth(activity) - getResources().getDimensionPixelSize(R.dimen.list_side_margin) * 2;
		int switchResId = ThemeUtils.getThemeResourceId(activity, R.attr.switch_drawable);
		ArrayList<ContentRecord> tmp = AppointmentDataAccess.getAll(activity, dbHelper);//ngarko gjithcka
		// View id counters: switches count from 1000, location texts from 3000, buttons from 4000,
		// and k numbers the buttons' content descriptions. The third record gets ids 1002, 3002
		// and 4002 and the description res_3. The three ranges stay apart while there are fewer
		// than 1000 records.
		int w = 1000;
		int y = 3000;
		int z = 4000;
		int k = 0;
		for (final ContentRecord temp : tmp) {
			final TableRow row = new TableRow(getApplicationContext());
			row.setPadding(0, 0, 0, 0);
			int assco = temp.getValues().getAsInteger(res.getString(R.string.res_COLUMN_ASSOCIATION));

			String eventGroupName = temp.getValues().getAsString(res.getString(R.string.res_COLUMN_RESVALUES));
			String eventGroupLocation = temp.getValues().getAsString(res.getString(R.string.res_COLUMN_RESVALUES2));
			//and then create a new button
			final ServiceButton eventGroupButton = new ServiceButton(getApplicationContext(), temp.getTimestamp());
			final TextView locationText = new TextView(getApplicationContext());
			final CheckBox toggleBox = new CheckBox(getApplicationContext());
			toggleBox.setButtonDrawable(switchResId);
			toggleBox.setId(w++);
			toggleBox.setGravity(Gravity.CENTER);

			// A positive association value shows the switch on and the row at full opacity; zero
			// or less shows it off and dimmed.
			if (assco > 0) {
				toggleBox.setChecked(true);
				setRowDimmed(true, eventGroupButton, locationText);
			} else {
				toggleBox.setChecked(false);
				setRowDimmed(false, eventGroupButton, locationText);
			}
			final Long timestamp = temp.getTimestamp();
			toggleBox.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							ContentValues values = new ContentValues();
							// The new state is stored as 1 or 0 under the record's timestamp key,
							// and the row is re-dimmed at once without rebuilding the table.
							int assco = isChecked ? 1 : 0;
							setRowDimmed(isChecked, eventGroupButton, locationText);
							values.put(getApplicationContext().getResources()
									.getString(R.string.res_COLUMN_ASSOCIATION), assco);
							//append association value
							Long appointmentUID = timestamp;
							AppointmentDataAccess.update(appointmentUID, values, activity, dbHelper);
							new AlarmScheduler().saveStamp(activity, System.currentTimeMillis(), 2);
						}
					});
			//button
			ThemeUtils.setButtonTextAppearance(context, eventGroupButton, R.style.popupTextAppearance);

			// A separator flag of 0 marks an ordinary resource. A white record colour switches to
			// the srvbtn_minim drawable with white text; any other colour is used as the
			// background together with the record's own font colour.
			if (temp.getValues().getAsInteger(getString(R.string.res_COLUMN_RESSEPARATOR)) == 0) {
				if (Color.WHITE == temp.getValues().getAsInteger(getString(R.string.res_COLUMN_COLOR))) {
					eventGroupButton.setBackgroundResource(R.drawable.srvbtn_minim);
					eventGroupButton.setTextColor(Color.WHITE);
				} else {
					eventGroupButton.setBackgroundColor(temp.getValues().getAsInteger(getString(R.string.res_COLUMN_COLOR)));
					eventGroupButton.setTextColor(temp.getValues().getAsInteger(getString(R.string.res_COLUMN_FONTCOLOR)));
				}
			} else {
				eventGroupButton.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.propertiesFontColor));//separator
				// 0x112233 has a zero alpha byte, so separators get a fully transparent background
				// and show only the theme font colour.
				eventGroupButton.setBackgroundColor(0x112233);
			}
			// set the button text
			eventGroupButton.setText(eventGroupName);
			eventGroupButton.setMaxLines(1);
			eventGroupButton.setPadding(getApplicationContext().getResources().getDimensionPixelSize(R.dimen.rowbutton_hpadding),
					getApplicationContext().getResources().getDimensionPixelSize(R.dimen.rowbutton_vpadding),
					getApplicationContext().getResources().getDimensionPixelSize(R.dimen.rowbutton_hpadding),
					getApplicationContext().getResources().getDimensionPixelSize(R.dimen.rowbutton_vpadding));
			eventGroupButton.setId(z++);
			eventGroupButton.setGravity(Gravity.CENTER);
			eventGroupButton.setContentDescription("res_" + (++k));
			ThemeUtils.setTextViewAppearance(context, locationText, R.style.popupTextAppearance);

			locationText.setText(eventGroupLocation);
			locationText.setGravity(Gravity.CENTER_VERTICAL);

			locationText.setId(y++);
			locationText.setSingleLine(true);
			locationText.setEllipsize(TextUtils.TruncateAt.END);
			locationText.setPadding(getApplicationContext().getResources().getDimensionPixelSize(R.dimen.rowbutton_vpadding),
					getApplicationContext().getResources().getDimensionPixelSize(R.dimen.rowbutton_vpadding),
					getApplicationContext().getResources().getDimensionPixelSize(R.dimen.rowbutton_vpadding),
					getApplicationContext().getResources().getDimensionPixelSize(R.dimen.rowbutton_vpadding));

			if (assco > 0) {
				setRowDimmed(true, eventGroupButton, locationText);
			} else {
				setRowDimmed(false, eventGroupButton, locationText);
			}
			row.addView(toggleBox, rowParamOFF);
			row.addView(eventGroupButton, rowParamON);
			row.addView(locationText, rowParamON);

			// The minimum width is applied only when the computed width is over 100 px.
			if (addonWidth > 100) row.setMinimumWidth(addonWidth);

			rowContainer.addView(row, paramL);
			row.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.selectableItemBackground));

			row.setClickable(true);
			// The button and the text are made non-clickable so that taps go to the row's
			// listener.
			eventGroupButton.setClickable(false);
			locationText.setClickable(false);

			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent i;
					// The separator flag decides which editor opens; only sid is passed here, with
					// no igs extra.
					if (temp.getValues().getAsInteger(getString(R.string.res_COLUMN_RESSEPARATOR))
							== 0) {
						i = new Intent(ResourcesListAct.this, ResourceEditAct_dds.class);
					} else {
						i = new Intent(ResourcesListAct.this, ResourceSeparatorAct.class);
					}
					i.putExtra("sid", temp.getTimestamp());
					startActivityForResult(i, getResources().getInteger(R.integer.resourcelist_input));
				}
			});
		}
		rowContainer.refreshDrawableState();
	}

	//set button appearance if used/archived
	private void setRowDimmed(
			boolean mod, ServiceButton eventGroupButton, TextView locationText) {
		// true gives full opacity and the properties font colour; false gives 0.6 alpha on the
		// button and 0.7 on the text, with the tip font colour.
		if (mod) {
			//asa = 1
			eventGroupButton.setAlpha(1.f);
			locationText.setAlpha(1.f);
			locationText.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.propertiesFontColor));
		} else {
			//asa = 0
			eventGroupButton.setAlpha(0.6f);
			locationText.setAlpha(0.7f);
			locationText.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.tipFontColor));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK rebuilds the rows whatever the request code was; cancelled editors leave
		// the table as it is.
		if (resultCode != RESULT_OK) return;
		rebuildRows();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The rebuild re-reads the screen width, so rows are resized after rotation.
		rebuildRows();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme and the no-title feature must be set before setContentView, or the layout is
		// inflated without them.
		ThemeUtils.applyThemeWithDefault(this.activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resourcelist_main);

		rowContainer = findViewById(R.id.resources_hotels);
		// The helper is created here, before onStart calls rebuildRows, which reads and writes
		// through it.
		dbHelper = new DatabaseHelper(getApplicationContext());

		syncTask = new PanelAnimator();
		syncTask.setupPanel(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}

	@Override
	// on back press, finish with RESULT_OK
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Returning true consumes the back key, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, e);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding on every start shows edits made elsewhere while this screen was hidden.
		rebuildRows();
	}
}
