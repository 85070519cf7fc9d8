/*
 * Lets the user pick services for a reservation, set how many of each and at what unit price, see
 * a running total, and return the choice to the caller. The caller passes a duration in
 * milliseconds ("dr"), adult and child counts ("adc", "chc") and an optional earlier selection
 * string ("svi"). These values go into static fields and into the shared selections list of
 * ReminderEntry objects, each holding an id, an amount and a price. rebuildList draws one row per
 * stored service record, and its checkbox and edit listeners write back into selections and call
 * updateTotal, which asks ItemQuery for the total. Rows and the add button open
 * ServiceEditAct_dds, an OK result from it redraws the rows, and the save button returns the
 * selection under "svi".
 */
package gmin.app.reservations.dds.free;

import app.data.DatabaseHelper;
import app.data.ContentRecord;
import app.data.DiscountRecords;
import app.data.ItemQuery;
import app.data.PanelAnimator;
import app.data.ReservationItem;
import app.data.RowStore;
import app.data.PrefStore;
import app.data.ThemeUtils;
import app.data.TimeFormat;
import app.model.ReminderEntry;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ServiceSelectAct_dds extends Activity {
    /**
     * Reservation length in milliseconds from the "dr" extra, or 0 when absent. It is static, so
     * all instances share it and each onCreate overwrites it; the hour and day amounts are derived
     * from it.
     */
    static private long reservationDate = -1;
	Activity activity = this;
	String currencySymbol=" ";
	/**
	 * Raw list of ReminderEntry objects, one per chosen service, matched to rows by service id. It
	 * is static, so it outlives an instance until the next onCreate replaces it; the rows, the
	 * listeners and both selection-string builders all read or change it.
	 */
	private static ArrayList selections;
	/**
	 * Opened in onCreate, passed to every RowStore and ItemQuery call, and closed in onDestroy.
	 */
	private DatabaseHelper dataHelper;
	private PrefStore settingsStore;
	private PanelAnimator presenter;
	/**
	 * Guest counts from "adc" and "chc"; they label the header and are handed to ItemQuery when
	 * the total is computed.
	 */
	static private int adultCount;
	static private int childCount;
	private int zeroChar=0x30;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the editor redraws the rows, so an added or edited service appears;
		// any other result keeps the rows as they are.
		switch (resultCode) {
			case Activity.RESULT_OK:
				rebuildList();
				break;
			default:
				break;
		}
	}

	/**
	 * Reads the extras, builds the header line, restores any earlier selection and wires the add
	 * and save buttons; the rows themselves are built later, in onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ThemeUtils.applyThemeWithDefault(activity);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( 2131493093); 

		// create a data-access helper for the database and settings
		dataHelper = new DatabaseHelper(getApplicationContext());
		settingsStore = new PrefStore(getApplicationContext());
		reservationDate = getIntent().getLongExtra("dr", 0);

		// The header joins the title without its colon, the formatted duration and each guest
		// count above zero with " / "; for example, 2 adults and 0 children add only the adult
		// part.
		String s = activity.getString(2131821575).replace(":","")+" / ";
		s += TimeFormat.formatDuration(activity, reservationDate);

		adultCount = getIntent().getIntExtra("adc",0);
		childCount = getIntent().getIntExtra("chc",0);

		if (adultCount>0)
			s+=" / "+adultCount+" "+getString(R.string.adult_number_title).replace(":","").toLowerCase();
		if (childCount>0)
			s+=" / "+childCount+" "+getString(R.string.child_number_title).replace(":","").toLowerCase();

		((TextView) findViewById(2131296816)).setText(s);
		((TextView) findViewById(2131296816)).setSingleLine();

		// A missing or empty "svi" extra starts with no selection; otherwise the string is parsed
		// into entries.
		if ((!getIntent().hasExtra("svi")) || getIntent().getStringExtra("svi").isEmpty())
			selections=new ArrayList();
		else {
			selections = DiscountRecords.parseEntries(getIntent().getStringExtra("svi"));
			for (int i=0;i<selections.size();i++) {
				// Parsed entries whose price is -1 take the price stored on the service record; if
				// that lookup throws, the exception is swallowed and the price stays -1.
				if (((ReminderEntry)selections.get(i)).getPrice() == -1.) {
					try {
						((ReminderEntry) selections.get(i)).setPrice(
								RowStore.getValues(((ReminderEntry) selections.get(i)).getId(), activity, dataHelper).getAsDouble(getString(R.string.record_serviceprice)));
					}
					catch (Exception e) {
					}
				}
			}
		}

		// Keeps only the first token of the currency setting, split at a comma or space, with a
		// space in front: a setting "EUR,euro" yields " EUR".
		currencySymbol=" "+ PrefStore.getSettingFor(activity,activity.getString(R.string.currency_symbol)).trim().split("[,\\ ]")[0];

	    ((ImageButton) findViewById(2131296341)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An id of -1 opens the editor for a new service; the request code 20392 is
					// the same one that row clicks use.
					Intent i = new Intent(activity, ServiceEditAct_dds.class);
					i.putExtra("id", new Long(-1));
					startActivityForResult(i, 20392);
				}
			});

        ((ImageButton) findViewById(2131297068)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    saveAndFinish();
				}
			});

		presenter = new PanelAnimator();
        presenter.setupPanel(activity);

	}

	@Override
	protected void onDestroy() {
		// The null check guards against the helper not having been created before destroy.
		if (dataHelper != null)
			dataHelper.close();
		super.onDestroy();
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
		// The rows are rebuilt on every start, so they reflect the stored records and the current
		// selections each time the screen becomes visible.
		rebuildList();
    }

    // Update service amounts
	class AmountEdit extends EditText {
		private long itemId;

		public AmountEdit(Context context, long id) {
			super(context);
			itemId = id;
			setTextAppearance(2131887450);
			setTextColor(ThemeUtils.getThemeColor(context, R.attr.labelTextColor));
			setBackgroundResource(ThemeUtils.getThemeResourceId(context, R.attr.serviceEditBkg));
		}

		public long getItemId() {
			return itemId;
		}
	}

	// Update service amounts- invisible
	class AmountView extends TextView {
		private long itemId;

		public AmountView(Context context, long id) {
			super(context);
			itemId = id;
		}
	}

	// Update services qty
	private void updateSelection(long itemId, boolean checked) {

		// When checked, adds an entry with amount 0 and the record's price (left at -1 if the
		// lookup fails) unless one with the id already exists, then derives the count to show from
		// the service type. When unchecked, removes the first entry with the id. Both paths end by
		// redrawing the total.
		String amount = "";
		ContentValues row;
		if (checked) {
			// the selection is being checked
			row = RowStore.getValues(itemId, activity, dataHelper);
			boolean found=false;
			for (ReminderEntry e : (ArrayList<ReminderEntry>) selections) {
				if (e.getId() == itemId) {
					found = true;
					break;
				}
			}
			if (!found) {
				ReminderEntry r = new ReminderEntry(itemId, 0, -1.0);
				try {
					r.setPrice(RowStore.getValues(itemId, activity, dataHelper).getAsDouble(getString(R.string.record_serviceprice)));
				} catch (Exception e) {}
				selections.add(r);
			}
			row.getAsInteger(getString(R.string.record_rounding)).intValue();
			// The type codes are those listed in rebuildList; an unknown type, or -1 from
			// findTypeCode, leaves the amount empty.
			switch (findTypeCode(itemId)) {
				case -9999:
					amount = "1";
					break;
				case -9998: {
					// started hours count as full ones
					double hours = reservationDate / (1000.0 * 60 * 60);
					double fraction = hours % 1.0;
					amount = String.format("%.0f", fraction > 0.0 ? hours - fraction + 1.0 : hours);
					break;
				}
				case -9997:
					// Long division drops a partial day before formatting: 200,000,000 ms gives 2.
					amount = String.format("%.0f", (double) (int) (reservationDate / (1000 * 60 * 60 * 24)));
					break;
				case -9996:
					// For an entered amount, the count shown is the amount already stored on the
					// entry.
					for (ReminderEntry e : (ArrayList<ReminderEntry>) selections) {
						if (e.getId() == itemId) {
							amount = "" + e.getAmount();
							break;
						}
					}
					break;
			}
		} else {
			// the selection is being unchecked
			for (int i = 0; i < selections.size(); i++)
				if (((ReminderEntry) selections.get(i)).getId() == itemId) {
					selections.remove(i);
					break;
				}
		}
		// find all linearlayouts contained so far
		for (int i = 0; i < ((LinearLayout) findViewById(2131297444)).getChildCount(); i++) {
			if (((LinearLayout) findViewById(2131297444)).getChildAt(i) instanceof RowLayout) {
				// if we are considering some linear layout
				RowLayout row1 = (RowLayout) ((LinearLayout) findViewById(2131297444)).getChildAt(i);
				if (((RowLayout) row1).getItemId() == itemId)
					// this is the layout we want to update the columns of
					for (int j = 0; j < row1.getChildCount(); j++)
						if (row1.getChildAt(j) instanceof AmountView)
							((AmountView) row1.getChildAt(j)).setText("");
						else if (row1.getChildAt(j) instanceof AmountEdit)
							((AmountEdit) row1.getChildAt(j)).setText(amount);
			}

		}
		updateTotal();
	}

	// Update checkbox
	class ServiceCheckBox extends CheckBox {
		private long itemId;

		public ServiceCheckBox(Context context, long id) {
			super(context);
			itemId = id;
		}

		public long getItemId() {
			return itemId;
		}
	}

	/**
	 * Row container carrying the service id so that updateSelection can match it against the id
	 * being changed.
	 */
	private class RowLayout extends LinearLayout {
		private long itemId;

		public RowLayout(Context context,long id) {
			super(context);
			itemId=id;
		}

		public long getItemId() {
			return itemId;
		}
	}

	/**
	 * Scans all stored records, matching the id against each record's timestamp, and returns that
	 * record's type code, or -1 when none matches; it queries the store again on every call.
	 */
	private int findTypeCode(long itemId) {
		for (ContentRecord r: (ArrayList<ContentRecord>) RowStore.getAllItems(activity,dataHelper)) {
			if (r.getTimestamp()==itemId)
				return r.getValues().getAsInteger(getString(R.string.record_type));
		}
		return -1;
	}

	// Update all service rows
	private void rebuildList()
	{
		// Empties both containers, then adds one row per stored record: a checkbox beside a
		// rounded row holding the count, name, unit price, currency, type label and a one-pixel
		// spacer. It ends by recomputing the total.
		LinearLayout.LayoutParams setParams = null;
		setParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		setParams.setMargins(0, 0, 0, 0);
		setParams.gravity=Gravity.CENTER_VERTICAL;
		// amounts
		LinearLayout.LayoutParams amountParams = null;
		amountParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		amountParams.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.expand_layout_margins_any_side),
						2* activity.getResources().getDimensionPixelSize(R.dimen.expand_layout_margins_top),
						activity.getResources().getDimensionPixelSize(R.dimen.expand_layout_margins_any_side),
						2* activity.getResources().getDimensionPixelSize(R.dimen.expand_layout_margins_top));
		amountParams.gravity = Gravity.CENTER_VERTICAL;
		// checkboxes
		LinearLayout.LayoutParams checkParams = null;
		checkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		checkParams.gravity = Gravity.CENTER_VERTICAL;
		checkParams.setMargins((int)(1.3F*getResources().getDimensionPixelSize(R.dimen.expand_layout_margins_lr)), 0, (int)(1.3F*getResources().getDimensionPixelSize(R.dimen.expand_layout_margins_lr)), 0);
		// row separators
		LinearLayout.LayoutParams lineParams = null;
		lineParams = new LinearLayout.LayoutParams(1,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		lineParams.setMargins(0, 0, 0, 0);
		lineParams.gravity = Gravity.CENTER_VERTICAL;
		((LinearLayout) findViewById(2131297182)).removeAllViews();

		((LinearLayout) findViewById(2131297444)).removeAllViews();

		int checkMarkResource = ThemeUtils.getThemeResourceId(activity,R.attr.checkbox_marker);

		for (ContentRecord r : (ArrayList<ContentRecord>) RowStore.getAllItems(activity,dataHelper)) {
			int type = r.getValues().getAsInteger(getString(R.string.record_type));
			boolean mustPayForDN = false;
			// A rounding value of -9994 marks a service that is paid per day/night, which adds an
			// extra part to its type label.
			if (-9994 == r.getValues().getAsInteger(getString(R.string.record_rounding)))
				mustPayForDN = true;

			final ServiceCheckBox check = new ServiceCheckBox(activity, r.getTimestamp());
			check.setButtonDrawable(checkMarkResource);
			check.setPadding(0, 0, 0, 0);

			// prefill checkbox if currently selected
			for (ReminderEntry e : (ArrayList<ReminderEntry>) selections) {
				if (e.getId() == r.getTimestamp()) {
					check.setChecked(true);
					break;
				}
			}

			// Inactive records are shown unchecked and disabled. The listener is attached only
			// afterwards, so this does not call updateSelection, and an existing entry for the
			// record stays in selections.
			if (r.getValues().getAsInteger(getString(R.string.record_active)) == 0) {
				check.setChecked(false);
				check.setEnabled(false);
			}


			// Attached after the prefill, so only user changes reach updateSelection.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					updateSelection(check.getItemId(), isChecked);
				}
			});

			// A checkbox with the same marker, capped at one pixel wide and added last with
			// width-1 params, so it serves as a thin spacer at the row's end.
			CheckBox sep = new CheckBox(activity);
			sep.setButtonDrawable(checkMarkResource);
			// make invisible
			sep.setMaxWidth(1);
			sep.setPadding(0, 0, 0, 0);

			// calculate amount	and get in string form
			// type codes: -9999 once, -9998 per started hour, -9997 per full day, -9996 entered amount
			double amount=0;
			// With no positive duration, every amount stays 0.
			if (reservationDate>0) {
				switch (type) {
					case -9999:
						amount=1;
						break;
					case -9997:
						// Long division happens before widening to double, so partial days are
						// dropped.
						amount = (reservationDate / (1000 * 60 * 60 * 24));
						break;
					case -9998:
						amount = (reservationDate / (1000.0 * 60 * 60));
						if (amount % 1 > 0.0)
							amount = amount - amount % 1 + 1;
						break;
					case -9996:
						for (ReminderEntry e : (ArrayList<ReminderEntry>) selections) {
							if (e.getId() == r.getTimestamp())
							{
								amount=e.getAmount();
								break;
							}
						}
						break;
				}
			}
			// A whole amount prints without decimals (3.0 as "3") and a fractional one with one
			// digit (2.5 as "2.5"). String.format uses the default locale, so the decimal
			// separator may be a comma.
			String amountS=String.format(amount%1>0?"%.1f":"%.0f",amount);

			// amount edit
			AmountView totalLabel = new AmountView(activity, r.getTimestamp());
			ThemeUtils.setTextViewAppearance(activity, totalLabel, 2131887450);
			totalLabel.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.labelTextColor));
			totalLabel.setBackgroundResource(R.drawable.edit_text_box);
			totalLabel.setSingleLine();
			totalLabel.setEms(3);
			totalLabel.setGravity(Gravity.CENTER);
			totalLabel.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.expand_layout_margins_top_bottom),
							activity.getResources().getDimensionPixelSize(R.dimen.expand_layout_margins_left_right),
							activity.getResources().getDimensionPixelSize(R.dimen.expand_layout_margins_top_bottom),
							activity.getResources().getDimensionPixelSize(R.dimen.expand_layout_margins_left_right));
			if (check.isChecked() && type==-9996)
				totalLabel.setText(""+amountS);
			else
				totalLabel.setText("");

			final AmountEdit priceEdit = new AmountEdit(activity, r.getTimestamp());
			priceEdit.setSingleLine();
			priceEdit.setEms(3);
			priceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			priceEdit.setGravity(Gravity.CENTER);

			if (check.isChecked() && type==-9996)
				priceEdit.setText(""+amountS);
			else
				priceEdit.setText("");

			priceEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Empty text leaves the stored amount unchanged, while text that fails to
					// parse stores 0. Only an existing entry with this row's id is updated, but
					// the total is redrawn either way.
					if (s.toString()==null || s.toString().isEmpty())
						return;
					int amount=0;
					try {
						amount=Integer.parseInt(s.toString());
					}
					catch (Exception e){}
					for (int i=0;i<selections.size();i++)
						if (((ReminderEntry)selections.get(i)).getId()==priceEdit.getItemId())
						{
							((ReminderEntry)selections.get(i)).setAmount(amount);
							break;
						}
					updateTotal();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
			});


			final EditText nameEdit1 = new EditText(activity);
			ThemeUtils.setTextViewAppearance(activity, nameEdit1, 2131887450);
			nameEdit1.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.labelTextColor));
			nameEdit1.setSingleLine();
			nameEdit1.setBackgroundResource(2131231047);
			nameEdit1.setText("");
			nameEdit1.setVisibility(View.INVISIBLE);  // make hidden for alignment

			// name edit
			final TextView nameEdit = new TextView(activity);
			ThemeUtils.setTextViewAppearance(activity, nameEdit, 2131887450);
			nameEdit.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.labelTextColor));
			if (r.getValues().getAsInteger(getString(R.string.record_active)) == 0)
				nameEdit.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.formButtonTextColor));
			nameEdit.setSingleLine();
			nameEdit.setText(r.getValues().getAsString(getString(R.string.record_name)) + "  ");

			// A selected entry's own price wins; a missing entry, or one still at -1, falls back
			// to the price stored on the record.
			double unitPrice = -1;
			for (ReminderEntry e : (ArrayList<ReminderEntry>) selections)
				if (e.getId() == r.getTimestamp()) {
					unitPrice=e.getPrice();
					break;
				}
			if (unitPrice == -1)
				unitPrice = r.getValues().getAsDouble(getString(R.string.record_serviceprice));

			String priceString;
			// A fractional price shows two decimals (12.5 as "12.50"), and a whole one shows none
			// (12.0 as "12").
			if (unitPrice%1 != 0)
				priceString = "%.2f";
			else
				priceString = "%.0f";
			// price
			final EditText unitPriceEdit = new EditText(activity);
			unitPriceEdit.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.serviceEditBkg));
			ThemeUtils.setTextViewAppearance(activity, unitPriceEdit, 2131887450);
			unitPriceEdit.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.servicePriceTextColor));
			unitPriceEdit.setSingleLine();
			unitPriceEdit.setText("  " + String.format(priceString, unitPrice));
			try {
				// A price that differs from the stored one is shown in the warning colour; if the
				// stored price is missing, the exception is ignored and the colour set above
				// stays.
				if (unitPrice != r.getValues().getAsDouble(getString(R.string.record_serviceprice)))
					unitPriceEdit.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.text_status_warning));
				else
					unitPriceEdit.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.servicePriceTextColor));
			} catch (Exception e) {}
			unitPriceEdit.setMinEms(3);
			unitPriceEdit.setGravity(Gravity.CENTER);
			unitPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			unitPriceEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Commas become dots before parsing, so "12,5" gives 12.5, and
					// Double.parseDouble ignores the two leading spaces. The entry is found by
					// priceEdit's id, which is the same id as this row; text that does not parse
					// skips both the price change and the total update.
					try {
						double value=Double.parseDouble(s.toString().replace(",","."));
						for (int i=0;i<selections.size();i++)
							if (((ReminderEntry)selections.get(i)).getId()==priceEdit.getItemId())
							{
								((ReminderEntry)selections.get(i)).setPrice(value);
								break;
							}
						updateTotal();
					}
					catch (Exception e) {}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Recolours on each keystroke with the same comparison against the stored
					// price as at build time.
					try {
						double value = Double.parseDouble(s.toString().replace(",", "."));
						if (value != r.getValues().getAsDouble(getString(R.string.record_serviceprice)))
							unitPriceEdit.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.text_status_warning));
						else
							unitPriceEdit.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.servicePriceTextColor));
					}
					catch (Exception e) {}
				}
			});
			unitPriceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// On losing focus, the shown dot becomes a comma; the watchers map it back to
					// a dot before parsing, so both forms are read.
					if (!hasFocus)
						unitPriceEdit.setText(((EditText)v).getText().toString().replace(".", ","));
				}
			});

			// currency
			TextView currencyEdit = new TextView(activity);
			ThemeUtils.setTextViewAppearance(activity, currencyEdit, 2131887450);
			currencyEdit.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.servicePriceTextColor));
			currencyEdit.setSingleLine();
			currencyEdit.setText(currencySymbol);

			// service type
			TextView typeEdit = new TextView(activity);
			ThemeUtils.setTextViewAppearance(activity, typeEdit, 2131887450);
			typeEdit.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.serviceTypeTextColor));
			typeEdit.setSingleLine();
			typeEdit.setText("  " + describeService(type, mustPayForDN));

			RowLayout tempLayout2 = new RowLayout(activity, r.getTimestamp());
			tempLayout2.setOrientation(LinearLayout.HORIZONTAL);
			tempLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tempLayout2.setPadding(0, 0, 0, 0);

			RowLayout tempLayout = new RowLayout(activity, r.getTimestamp());
			tempLayout.setOrientation(LinearLayout.HORIZONTAL);
			tempLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tempLayout.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.expand_layout_margins_any_side), 0,
							activity.getResources().getDimensionPixelSize(R.dimen.expand_layout_margins_any_side),
							0);
			tempLayout.setBackgroundResource(R.drawable.view_rounded_corner_thinbg);
			// Entered-amount services get the editable count field and all others get the
			// read-only label, so exactly one count view sits in each row.
			if (type != -9996)
				tempLayout.addView(totalLabel, amountParams);
			else
				tempLayout.addView(priceEdit, amountParams);

			tempLayout.addView(nameEdit, amountParams);
			tempLayout.addView(unitPriceEdit, amountParams);
			tempLayout.addView(currencyEdit, amountParams);
			tempLayout.addView(typeEdit, amountParams);
			tempLayout.addView(sep, lineParams);

			LinearLayout outer = new LinearLayout(activity);
			outer.setOrientation(LinearLayout.HORIZONTAL);
			outer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			outer.addView(check,checkParams);
			outer.addView(tempLayout,setParams);

			((LinearLayout) findViewById(2131297444)).addView(outer, setParams);

			// Tapping a row opens the editor for that record, passing its timestamp as the id.
			tempLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(activity, ServiceEditAct_dds.class);
					i.putExtra("id", r.getTimestamp());
					startActivityForResult(i, 20392);
				}
			});
		}
		updateTotal();
	}

	/**
	 * Collects each checked service as "id:amount:price" joined with commas, for example
	 * "17:3:12.5,18:0:0.0", where an id without an entry gets 0 and 0.0. ItemQuery.buildLines
	 * turns this, together with the duration and guest counts, into lines. The description of the
	 * line whose title equals the marker string is shown as the total, and the total is empty when
	 * nothing is checked.
	 */
	private void updateTotal() {
		// prepare query params
		ItemQuery i = new ItemQuery();

		// set service details- only from selected
		String serviceList="";
		int amt;
		double unitPrice=0;

		// Checks the outer rows and then their children, because each checkbox sits beside its
		// RowLayout rather than inside it.
		for (int j=0;j<((LinearLayout)findViewById(2131297444)).getChildCount();j++)
			if (((LinearLayout)findViewById(2131297444)).getChildAt(j) instanceof LinearLayout) {
				LinearLayout ms = (LinearLayout)((LinearLayout)findViewById(2131297444)).getChildAt(j);
				for (int k = 0; k < ms.getChildCount(); k++) {
					if (ms.getChildAt(k) instanceof ServiceCheckBox && (((ServiceCheckBox) ms.getChildAt(k)).isChecked())) {
						long value=((ServiceCheckBox) ms.getChildAt(k)).getItemId();
						amt=0;
						unitPrice=0;
						for (ReminderEntry e : (ArrayList<ReminderEntry>) selections)
							if (e.getId() == value)
							{
								amt = e.getAmount();
								unitPrice = e.getPrice();
								break;
							}
						if (!serviceList.isEmpty())
							serviceList+=",";
						serviceList+=value+":"+amt+":"+unitPrice;
					}
				}
			}

		ArrayList results=new ArrayList();
		if (!serviceList.isEmpty())
			results = i.buildLines(activity, dataHelper,serviceList, reservationDate, adultCount, childCount);

		String result = "";
		for (Object o : results) {
			ReservationItem r = (ReservationItem) o;
			// If several lines carry the marker title, the last one wins.
			if (r.getTitle().equals("S00R00U00N")) {
				result = r.getDescription();
			}
		}

		((TextView) findViewById(2131297402)).setText(activity.getString(R.string.total_label));
		((TextView) findViewById(2131297401)).setText(result.trim());
	}

	/**
	 * Builds the returned list in the same "id:amount:price" form as updateTotal, but looks up
	 * each id with findTypeCode and leaves out ids with no record. With a positive duration, every
	 * service except entered-amount ones has its type code written in the amount slot.
	 */
	private String buildSelectionString() {
		String chosenServices="";
		long value=0;
		int amt=0;
		double unitPrice=0;
		for (int j=0;j<((LinearLayout)findViewById(2131297444)).getChildCount();j++) {
			if (((LinearLayout) findViewById(2131297444)).getChildAt(j) instanceof LinearLayout) {
				LinearLayout ms = (LinearLayout) ((LinearLayout) findViewById(2131297444)).getChildAt(j);
				for (int k = 0; k < ms.getChildCount(); k++) {
					if (ms.getChildAt(k) instanceof ServiceCheckBox && (((ServiceCheckBox) ms.getChildAt(k)).isChecked())) {
						value = ((ServiceCheckBox) ms.getChildAt(k)).getItemId();
						amt = 0;
						for (ReminderEntry e : (ArrayList<ReminderEntry>) selections)
							if (e.getId() == value) {
								amt = e.getAmount();
								unitPrice = e.getPrice();
								break;
							}
						if (!chosenServices.isEmpty())
							chosenServices += ",";
						int type = findTypeCode(value);
						if (type == -1)
							continue;
						// with a known duration the type code stands for the amount
						if (reservationDate>0 && type!=-9996)
							amt=type;
						chosenServices += "" + value + ":" + amt + ":" + unitPrice;
					}
				}
			}
		}
		return chosenServices;
	}

	/**
	 * Maps a type code to its label, with "?" for unknown codes; for day/night services it appends
	 * " / " and the lowercased day/night text.
	 */
	private String describeService(int type, boolean mustPayForDN) {
		String value="?";
		switch (type) {
			case -9999:
				value=activity.getString(2131821696);
				break;
			case -9998:
				value=activity.getString(2131821699);
				break;
			case -9997:
				value=activity.getString(2131821697);
				break;
			case -9996:
				value=activity.getString(2131821695);
				break;
		}
		if (mustPayForDN)
			value+=" / "+activity.getString(R.string.payfor_day_night).toLowerCase();

		return value;
	}

	/**
	 * Returns the selection string under "svi", the same extra that onCreate reads, with
	 * RESULT_OK, then closes the screen.
	 */
	private void saveAndFinish() {
		ContentValues values = new ContentValues();
		values.put(activity.getString(R.string.record_service), buildSelectionString());
		Intent data = new Intent();
		data.putExtra("svi",buildSelectionString());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

}
