/*
 * Edits or creates one stored service row holding a name, description, price, quantity, period
 * code and status code. The "id" extra picks the row, with -1 meaning a new one, and in that case
 * the delete button is hidden. Period and status are chosen from popup menus whose callbacks store
 * negative code values and refresh the button labels, and onStart fills the form through
 * loadService. OK validates the fields and inserts or updates the row, delete asks for
 * confirmation first, and a save or confirmed delete finishes with RESULT_OK.
 */
package gmin.app.reservations.dds.free;

import app.data.DatabaseHelper;
import app.data.ConfirmDialog;
import app.data.ListMenuPopup;
import app.data.PanelAnimator;
import app.data.RowStore;
import app.data.PrefStore;
import app.data.ThemeUtils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class ServiceEditAct_dds extends Activity
{
	Activity activity = this;

	private DatabaseHelper dataHelper;

	private PanelAnimator presenter;

	/**
	 * Stays -1 unless a row id arrives in the "id" extra; it decides insert versus update and
	 * whether delete is offered.
	 */
	private long serviceId = -1;

	/**
	 * -1 means not chosen; the popup sets -9999 to -9996, and a stored row may supply its own
	 * value.
	 */
	private int periodCode = -1;

	private int statusCode = -1;

	/**
	 * Besides holding the stored quantity, -1 here marks that the form has not yet been filled,
	 * which loadService uses as its first-fill test.
	 */
	private int quantity = -1;

	/**
	 * Maps the chosen menu item, passed in arg1, to a period code; other items leave both the code
	 * and the label unchanged.
	 */
	Handler.Callback periodCallback = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.arg1)
			{
			case R.id.mnuMon:
				periodCode = -9999;
				break;

			case R.id.mnuTues:
				periodCode = -9998;
				break;

			case R.id.mnuWed:
				periodCode = -9997;
				break;

			case R.id.mnuThurs:
				periodCode = -9996;
				break;

			default:
				return true;
			}
			updatePeriodLabel();

			return true;
		}
	};

	Handler.Callback statusCallback = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.arg1)
			{
			case R.id.mnuCompleted:
				statusCode = -9994;
				break;

			case R.id.mnuUncompleted:
				statusCode = -9995;
				break;

			default:
				return true;
			}
			updateStatusLabel();

			return true;
		}
	};

	private void updateStatusVisibility()
	{
		// Only the completed status (-9994) shows divider2.
		if (statusCode == -9994)
			findViewById(R.id.divider2).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.divider2).setVisibility(View.GONE);
	}

	/**
	 * Runs when the confirmation dialog reports a button; only button_1 with an existing row
	 * deletes it and closes the screen.
	 */
	Handler.Callback deleteCallback = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.arg1)
			{
			case R.id.button_1:
				if (serviceId != -1)
				{
					RowStore.deleteById(serviceId, activity, dataHelper);

					setResult(RESULT_OK);
					finish();
				}
				break;

			default:
				return false;
			}
			return false;
		}
	};

	/**
	 * Validates name, then price, then period and status, stopping at the first failure with a
	 * message built from that field's label, e.g. a label "Price:" gives "Price !".
	 */
	private void handleButton(int resId)
	{
		ContentValues values = new ContentValues();

		if (resId == R.id.cmdDelete)
		{
			RowStore.deleteById(serviceId, activity, dataHelper);
		}
		else if (resId == R.id.img_ok)
		{
			if (((EditText) findViewById(R.id.edtName)).getText().toString() == null || ((EditText) findViewById(R.id.edtName)).getText().toString().isEmpty())
			{
				ThemeUtils.showProgressDialog(activity, getString(R.string.lblName).replace(":", "") + " !");
				return;
			}
			else if (((EditText) findViewById(R.id.edtPrice)).getText().toString() == null || ((EditText) findViewById(R.id.edtPrice)).getText().toString().isEmpty())
			{
				ThemeUtils.showProgressDialog(activity, getString(R.string.lblPrice).replace(":", "") + " !");
				return;
			}
			else if (periodCode == -1 || statusCode == -1 || ((Button) findViewById(R.id.cmdPeriod)).getText().toString() == null || ((Button) findViewById(R.id.cmdPeriod)).getText().toString().isEmpty() || ((Button) findViewById(R.id.cmdStatus)).getText().toString() == null || ((Button) findViewById(R.id.cmdStatus)).getText().toString().isEmpty())
			{
				ThemeUtils.showProgressDialog(activity, getString(R.string.txt_date_period).replace(":", "") + " !");
				return;
			}

			values.put(getResources().getString(R.string.column_service_name), ((EditText) findViewById(R.id.edtName)).getText().toString().trim());
			values.put(getResources().getString(R.string.column_service_description), ((EditText) findViewById(R.id.edtDescription)).getText().toString().trim());
			if (periodCode != -1) values.put(getResources().getString(R.string.column_service_period), periodCode); 
			if (statusCode != -1) values.put(getResources().getString(R.string.column_service_type), statusCode);
			
			Double price = 0.0;
			if (((EditText) findViewById(R.id.edtPrice)).getText().toString() != null && !((EditText) findViewById(R.id.edtPrice)).getText().toString().isEmpty())
			{
				try
				{
					String itemPrice = ((EditText) findViewById(R.id.edtPrice)).getText().toString();
					// A comma decimal separator is accepted, so "12,5" becomes 12.5; anything
					// unparseable is stored as 0.0.
					price = Double.parseDouble(itemPrice.replace(",", "."));
				}
				catch (Exception ex)
				{
					price = 0.0;
				}
			}
			values.put(getResources().getString(R.string.column_service_price), price);
			
			String edqty = ((EditText) findViewById(R.id.edtQty)).getText().toString();
			if (edqty == null || edqty.isEmpty()) edqty = "0";
			// An empty quantity is saved as 0; text that is not an integer is saved as 0 too.
			int qty = 0;
			try
			{
				qty = Integer.parseInt(edqty);
			}
			catch (NumberFormatException ex)
			{
				qty = 0;
			}
			values.put(getResources().getString(R.string.column_service_qty), qty);

			// A new row is inserted, and an existing one is updated by its id.
			if (serviceId == -1) RowStore.insert(values, activity, dataHelper);
			else RowStore.update3(serviceId, values, activity, dataHelper);
		}

		// Reached after a save, or after the cmdDelete branch above.
		setResult(RESULT_OK);
		finish();
	}

	private void loadService()
	{
		if (serviceId != -1)
		{
			ContentValues values = RowStore.getValues(serviceId, activity, dataHelper);

			// A missing or empty row leaves the form as it is, including the price label set
			// further down.
			if (values == null || values.size() == 0) return;

			// Name, description and price are applied once, like the quantity below.
			if (this.quantity == -1)
			{
				((EditText) findViewById(R.id.edtName)).setText(values.getAsString(activity.getString(R.string.column_service_name)));
				((EditText) findViewById(R.id.edtDescription)).setText(values.getAsString(activity.getString(R.string.column_service_description)));
				
				// The stored price shows without decimals when whole and with two otherwise, e.g.
				// 12.0 as "12" and 12.5 as "12.50"; the local named quantity holds this price.
				String format = "%.0f";
				Double quantity = values.getAsDouble(activity.getString(R.string.column_service_price));
				if (quantity % 1 != 0) format = "%.2f";
				((EditText) findViewById(R.id.edtPrice)).setText(String.format(format, quantity));
			}
			
			// A zero date column clears chkService; any other value checks it.
			if (values.getAsInteger(activity.getString(R.string.column_service_date)).intValue() == 0) 
			{
				((CheckBox) findViewById(R.id.chkService)).setChecked(false);
			}	 
			else
			{
				((CheckBox) findViewById(R.id.chkService)).setChecked(true);
			}
			
			// Row values fill the codes only while no popup choice is held, so a choice made
			// before a restart survives it.
			if (periodCode == -1) 
				periodCode = values.getAsInteger(activity.getString(R.string.column_service_period));
			updatePeriodLabel();
			
			
			if (statusCode == -1) 
				statusCode = values.getAsInteger(activity.getString(R.string.column_service_type));
			updateStatusLabel();
			
			if (this.quantity == -1)
			{
				this.quantity = values.getAsInteger(activity.getString(R.string.column_service_qty));
				((EditText) findViewById(R.id.edtQty)).setText(this.quantity + "");
			}
		}
		else if (this.quantity == -1)
		{
			((EditText) findViewById(R.id.edtPrice)).setText("0");
			this.quantity = 0;
			((EditText) findViewById(R.id.edtQty)).setText(this.quantity + "");
		}
		
		// Takes the first token of the currency setting split on commas and spaces, with a leading
		// space, e.g. "EUR, euro" gives " EUR", and shows it as the price label.
		String moneySymbol = " " + PrefStore.getSettingFor(activity, activity.getString(R.string.PREFS_ENTRY_CURRENCY)).trim().split("[,\\ ]")[0];
		
		if(moneySymbol != null && !moneySymbol.isEmpty()) 
			((TextView) findViewById(R.id.lblPrice)).setText(moneySymbol);
		
		updateStatusVisibility();
	}

	private void updateStatusLabel()
	{
		updateStatusVisibility();
		
		// Codes other than the two status values leave the button text as it is.
		int resid = -1;
		switch (statusCode)
		{
		case -9995:
			resid = R.string.txt_service_uncomplited;
			break;
			
		case -9994:
			resid = R.string.txt_service_complited;
			break;
		}

		if (resid == -1) return;

		((Button) activity.findViewById(R.id.cmdStatus)).setText(activity.getString(resid));
	}

	private void updatePeriodLabel()
	{
		// Each known period code picks its menu label; -1 or any other value leaves the button
		// unchanged.
		int resid = -1;
		switch (periodCode)
		{
		case -9999:
			resid = R.string.cmdItem6;
			break;

		case -9997:
			resid = R.string.cmdItem7;
			break;

		case -9996:
			resid = R.string.cmdItem5;
			break;

		case -9998:
			resid = R.string.cmdItem8;
			break;
		}

		if (resid == -1) return;

		((Button) activity.findViewById(R.id.cmdPeriod)).setText(activity.getString(resid));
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
		
		ThemeUtils.applyThemeWithDefault(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service);

		dataHelper = new DatabaseHelper(getApplicationContext());
		// -1 when the extra is absent, which makes this a new service.
		serviceId = getIntent().getLongExtra("id", -1);

		((Button) findViewById(R.id.cmdPeriod)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ListMenuPopup.showListMenuPopup(activity, v, activity.getString(R.string.txt_date_period), ListMenuPopup.KIND_8, periodCallback);
			}
		});

		((Button) findViewById(R.id.cmdStatus)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ListMenuPopup.showListMenuPopup(activity, v, activity.getString(R.string.txt_date_period), ListMenuPopup.KIND_10, statusCallback);
			}
		});

		((ImageButton) findViewById(R.id.img_ok)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				handleButton(v.getId());
			}
		});
		// Delete is offered only for an existing row and goes through a confirmation dialog that
		// reports to deleteCallback.
		if (serviceId != -1)
		{
			((ImageButton) findViewById(R.id.cmdDelete)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ConfirmDialog.showConfirmDialog(v, "?", "", deleteCallback, false);
				}
			});
		}
		else
			((ImageButton) findViewById(R.id.cmdDelete)).setVisibility(View.GONE);

		((ImageButton) findViewById(R.id.img_cancel)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		presenter = new PanelAnimator();
		presenter.setupPanel(activity);
	}

	@Override
	protected void onDestroy()
	{ 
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

		// Runs on every start; the form is filled from the stored row only on the first one.
		this.loadService();
	}
}
