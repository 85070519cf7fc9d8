/*
 * Shows a filterable checklist of stored contact records and returns the checked ones to the
 * caller. onCreate reads a contact type, an item id and the preselected ids from the intent, then
 * wires the filter box and the OK and cancel buttons. onStart loads the records into the static
 * list and builds the rows. Every rebuild of the list, on start or on each filter edit, reads and
 * writes the same selectedIds field, so checks survive filtering. On OK the selected ids become a
 * comma-separated string of ids, mail values or phone values, sent back with the type and item id.
 */
package gmin.app.reservations.dds.free;

import app.data.DatabaseHelper;
import app.data.BookmarksBackup;
import app.data.ContentRecord;
import app.data.DiscountRecords;
import app.data.PrefStore;
import app.data.ThemeUtils;
import app.widgets.SelectableCheckBox;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class SelPersonsAct extends Activity
{
	/**
	 * Shared by every instance because it is static; onStart replaces it with freshly loaded
	 * records before each rebuild, and handleClick looks the selected ids up in it.
	 */
	private static ArrayList persons = new ArrayList();

	Activity activity = this;
	
	PrefStore settingsHelper = null;

	DatabaseHelper dataHelper = null;

	ContentValues settings = null;

	/**
	 * Boxed Long record ids of the checked rows; replaced in onCreate by the parsed extra and kept
	 * across list rebuilds, so a row hidden by the filter keeps its check and is still returned on
	 * OK.
	 */
	ArrayList selectedIds = new ArrayList();

	/**
	 * Read from the "ct" extra; 1 limits rows and results to records with a mail value, 2 to
	 * records with a phone value, and any other value returns raw ids.
	 */
	int contactType = 0;
	
	/**
	 * From the "svi" extra and echoed back unchanged, unless it is still -1.
	 */
	int selectedItemId = -1;

	LinearLayout.LayoutParams checkLayoutParams;

	LinearLayout.LayoutParams textLayoutParams;

	/**
	 * Cancel and OK are checked in turn, and each finishes the activity with its own result code.
	 */
	private void handleClick(View v)
	{ 
		Intent intent = new Intent();

		if (v.getId() == R.id.img_cancel)
		{
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}

		if (v.getId() == R.id.img_ok)
		{
			String iss = "";
			// Builds the result in selection order, e.g. ids 5 and 9 with type 0 give "5,9"; with
			// type 1 each id is replaced by that record's mail value.
			for (Iterator iterator = selectedIds.iterator(); iterator.hasNext();)
			{
				long lng = (long) iterator.next();
				// The separator goes in before the record lookup, so it is added once per selected
				// id whatever the lookup finds.
				if (iss.length() > 0) iss += ",";
				
				// Linear scan of all records for each selected id, matching on the timestamp that
				// serves as the row id.
				for (Iterator iterator2 = persons.iterator(); iterator2.hasNext();)
				{
					ContentRecord record = (ContentRecord) iterator2.next();
					if (record.getTimestamp() == lng)
					{
						// Contact types 1 and 2 add the mail or phone value; any other type adds the
						// record id.
						if (contactType == 1) iss += record.getValues().getAsString(getString(R.string.column_contact_mail));
						else if (contactType == 2) iss += record.getValues().getAsString(getString(R.string.column_contact_phone));
						else iss += lng;
					}
				}
			}

			intent.putExtra("iss", iss);
			
			if(selectedItemId != -1)
				intent.putExtra("svi", selectedItemId);
			
			// contactType defaults to 0, so "ct" is sent back unless -1 was passed in.
			if(contactType != -1)
				intent.putExtra("ct", contactType);

			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	private void reload()
	{
		populateList(); 
	}

	/**
	 * Rebuilds the whole list from persons: a header row with a select-all checkbox, then one row
	 * per record that passes the name filter and, for types 1 and 2, has a non-empty mail or phone
	 * value.
	 */
	private void populateList()
	{
		((LinearLayout) findViewById(R.id.weekList)).removeAllViews();

		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewParams.topMargin = textViewParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.vPad5);

		int checkResid = ThemeUtils.getThemeResourceId(activity, R.attr.checkboxStyle);
		SelectableCheckBox box = new SelectableCheckBox(activity, -1);

		// Replaces the params built just above; the header and every record row use this
		// full-width one with only a top margin.
		textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textViewParams.topMargin = getResources().getDimensionPixelSize(R.dimen.vPad5);

		// header row whose checkbox toggles all entries
		SelectableCheckBox allChecks = new SelectableCheckBox(activity, -1);
		allChecks.setButtonDrawable(checkResid);
		allChecks.setChecked(false);
		allChecks.setSingleLine();
		allChecks.setText("");
		allChecks.setPadding(0, 0, 0, 0);
		// Walks every horizontal row of the list and sets each checkbox in it; each row checkbox's
		// own listener then updates selectedIds, so select-all only affects rows currently shown.
		allChecks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				int c = 0;
				while (c < (((LinearLayout) findViewById(R.id.weekList)).getChildCount()))
				{
					if (((LinearLayout) findViewById(R.id.weekList)).getChildAt(c) instanceof LinearLayout)
					{
						ViewGroup viewGroup = (ViewGroup) ((LinearLayout) findViewById(R.id.weekList)).getChildAt(c);

						for (int i = 0; i < viewGroup.getChildCount(); i++)
						{
							if (viewGroup.getChildAt(i) instanceof SelectableCheckBox)
							{
								((SelectableCheckBox) viewGroup.getChildAt(i)).setChecked(isChecked);
							}
						}
					}
					c++;
				}
			}
		});

		TextView tv = null;
		tv = new TextView(activity);
		tv.setTextAppearance(activity, R.style.AppMenuItemStyle);
		tv.setSingleLine();
		tv.setText("");
		tv.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColorPrimary));
		tv.setPadding(getResources().getDimensionPixelSize(R.dimen.hPadMenuItem), getResources().getDimensionPixelSize(R.dimen.vPad5), getResources().getDimensionPixelSize(R.dimen.vPad5), getResources().getDimensionPixelSize(R.dimen.vPad5));

		LinearLayout ll = null;
		ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.addView(allChecks, checkLayoutParams);
		ll.addView(tv);
		((LinearLayout) findViewById(R.id.weekList)).addView(ll, textViewParams);

		for (Iterator iterator = persons.iterator(); iterator.hasNext();)
		{
			ContentRecord r = (ContentRecord) iterator.next();

			LinearLayout linearLayout = null;
			linearLayout = new LinearLayout(activity);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setPadding(0, 0, 0, 0);

			if (((EditText) findViewById(R.id.edtFilter)).getText().toString().trim().length() > 0)
			{
				// The filter text is quoted so regex characters in it match literally, and wrapped
				// in .* because matches needs the whole string to match; e.g. filter "an" keeps
				// "Joanna".
				String search = ".*" + Pattern.quote(((EditText) findViewById(R.id.edtFilter)).getText().toString().trim().toLowerCase()) + ".*";

				// A record stays if either its first or last name contains the filter text,
				// ignoring case; a null name does not match.
				String fName = r.getValues().getAsString(activity.getString(R.string.column_contact_firstName));
				String lName = r.getValues().getAsString(activity.getString(R.string.column_contact_lastName));
				if ((fName == null || !fName.toLowerCase().matches(search)) && (lName == null || !lName.toLowerCase().matches(search)))
				{
					continue;
				}
			}

			SelectableCheckBox check_ = null;
			check_ = new SelectableCheckBox(activity, r.getTimestamp());
			check_.setButtonDrawable(checkResid);
			// Copied into a final local so the listener below can use it.
			final long id = r.getTimestamp();
			check_.setChecked(false);
			check_.setSingleLine();
			check_.setText("");
			check_.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColorPrimary));
			check_.setPadding(0, 0, 0, 0);

			// Keeps selectedIds in step with the box; remove gets a boxed Long, so it removes by
			// value, not by index, and the contains checks stop duplicates.
			check_.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (!isChecked)
					{
						if (selectedIds.contains(id)) selectedIds.remove(id);
					}
					else
					{
						if (!selectedIds.contains(id)) selectedIds.add(id);
					}
				}
			});

			// Restores an earlier check after a rebuild; the listener is already attached, but the
			// id is already present, so selectedIds does not change.
			if (selectedIds.size() > 0 && selectedIds.contains(r.getTimestamp())) check_.setChecked(true);

			linearLayout.addView(check_, checkLayoutParams);

			String firstName = r.getValues().getAsString(getString(R.string.column_contact_firstName));
			String lastName = "";
			if (firstName != null && !firstName.isEmpty()) lastName = firstName + " " + r.getValues().getAsString(getString(R.string.column_contact_lastName));
			else lastName = r.getValues().getAsString(getString(R.string.column_contact_lastName));
			
			// Rows of type 1 without mail, or type 2 without phone, are dropped here, after their
			// checkbox was built but before the row is added to the list.
			if(contactType == 1 && (r.getValues().getAsString(getString(R.string.column_contact_mail)) == null || r.getValues().getAsString(getString(R.string.column_contact_mail)).isEmpty())) 
				continue;
			else if(contactType == 2 && (r.getValues().getAsString(getString(R.string.column_contact_phone)) == null || r.getValues().getAsString(getString(R.string.column_contact_phone)).isEmpty())) 
				continue;
			
			tv = new TextView(activity);
			tv.setTextAppearance(activity, R.style.AppMenuItemStyle);
			tv.setSingleLine();
			tv.setGravity(Gravity.CENTER_VERTICAL);
			// The shown label is produced by formatName from the record id.
			tv.setText(BookmarksBackup.formatName(activity, dataHelper, r.getTimestamp(), 2));
			tv.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColorPrimary));
			linearLayout.addView(tv, textLayoutParams);

			linearLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});

			((LinearLayout) findViewById(R.id.weekList)).addView(linearLayout, textViewParams);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ThemeUtils.applyThemeWithDefault(activity);
		setContentView(R.layout.activity_sel_persons);

		if(getIntent() != null)
		{ 
			// Defaults of 0 and -1 apply when the extras are absent.
			this.contactType = getIntent().getIntExtra("ct", 0);
			this.selectedItemId = getIntent().getIntExtra("svi", -1);
		}
		
		settingsHelper = new PrefStore(getApplicationContext());
		settings = PrefStore.loadSettings(getApplicationContext());
		
		dataHelper = new DatabaseHelper(getApplicationContext());

		// Preselected ids from the caller; these become the initial checks when rows are built.
		selectedIds = DiscountRecords.parseIds(getIntent().getStringExtra("idss"));

		// Checkbox cells are fixed to the img_check height and centred vertically.
		checkLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (1.0f * ((float) (getResources().getDimensionPixelSize(R.dimen.img_check)))));
		checkLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.hPadMenuItem), 0, getResources().getDimensionPixelSize(R.dimen.vPad5), 0);
		checkLayoutParams.gravity = Gravity.CENTER_VERTICAL;

		textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.padding5), 0, getResources().getDimensionPixelSize(R.dimen.vPad5), 0);
		textLayoutParams.gravity = Gravity.CENTER_VERTICAL;

		((EditText) findViewById(R.id.edtFilter)).setText("");
		((EditText) findViewById(R.id.edtFilter)).setHint(getApplicationContext().getResources().getString(R.string.txt_filter));
		((EditText) findViewById(R.id.edtFilter)).addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
				populateList();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});

		findViewById(R.id.img_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleClick(v);
			}
		});

		findViewById(R.id.img_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleClick(v);
			}
		});

		// Shown until onStart has loaded the records and built the list.
		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy()
	{ 
		// Closes the database helper opened in onCreate.
		if (dataHelper != null) dataHelper.close();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{ 
		super.onStart();
		
		((LinearLayout) findViewById(R.id.weekList)).removeAllViews();
		
		// Reloads records on every start, so returning to the screen picks up changes; the
		// previous static list is replaced.
		persons = BookmarksBackup.loadRecords(activity, dataHelper);

		reload();

		findViewById(R.id.progressBar).setVisibility(View.GONE);
	}
}
