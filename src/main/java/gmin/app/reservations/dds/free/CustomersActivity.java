/*
 * Lists customers with a live search field and per-customer action menus, and can serve as a
 * picker that returns a chosen customer id. filterCustomers rebuilds the whole list from
 * RecordQueries records on start, resume, configuration change, return from another activity and
 * every text change, and highlightMatches colours the search text inside each row. Tapping a row
 * opens showCustomerItemMenuPopup, which shows only the actions that the settings, the device and
 * the customer's contact data allow, and routes each button through handleActionClick using the
 * shared selectedItem. In pick mode, set by the ppm extra, a tap instead sets RESULT_OK with the
 * pid extra and finishes.
 */
package gmin.app.reservations.dds.free;

import app.data.DatabaseHelper;
import app.data.BookmarksBackup;
import app.data.ColorLookup;
import app.data.AccessUtil;
import app.data.PanelAnimator;
import app.data.PermissionUtil;
import app.data.PhoneActions;
import app.data.RecordQueries;
import app.data.PrefStore;
import app.data.ThemeUtils;

import app.dialogs.PopupHelper;
import app.dialogs.UiUtils;

import views.CustomerItemView;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import gmin.app.reservations.dds.free.srch2.SearchRsv_v2;
import gmin.app.reservations.dds.free.timeline.ActTimeLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class CustomersActivity extends ComponentActivity
{
    private DatabaseHelper dbHelper = null;
    private PrefStore prefsStore = null;
    private Handler handler = null;
    /**
     * Holds one row per matching customer; filterCustomers empties and refills it on each pass.
     */
    LinearLayout listContainer = null;
    AutoCompleteTextView searchField = null;
    /**
     * Records reloaded on every filter pass, each split on | into id, name, surname, a third
     * searchable field and an optional fifth part used as a colour-map key.
     */
    String[] allCustomers = null;
    ComponentActivity activity = this;
    /**
     * Set from the ppm extra; in pick mode a row tap returns the customer id instead of opening
     * the action menu.
     */
    private boolean pickMode = false;

    private PanelAnimator customerSync;

    /**
     * Set by a row tap and read by the popup and handleActionClick, so those must run only after a
     * tap; it is null before the first one.
     */
    CustomerItemView selectedItem = null;
    /**
     * Static snapshot loaded in onCreate; the popup reads the caller flag from it to decide
     * whether to wire call and SMS.
     */
    static ContentValues settings;

    /**
     * Rebuilds every row from fresh database records on each call instead of hiding existing ones,
     * so it can be called after any data change. The lowercased filter is quoted with
     * Pattern.quote and wrapped in .*, so typed regex characters match literally, and an empty
     * filter matches every record. A record stays when its id parses to a non-negative number and
     * its name, surname or third field contains the filter: filter "An" keeps a record whose
     * lowercased surname is "dan".
     */
    private void filterCustomers(String filter)
    {
        ViewGroup.MarginLayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lparams.setMargins(0, 0, 0, 0);
        // Size and margins of the coloured marker view placed before each row's text, centred
        // vertically.
        LinearLayout.LayoutParams vparam = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.x_el32),
                getResources().getDimensionPixelSize(2131165423));
        vparam.setMargins(getResources().getDimensionPixelSize(R.dimen.x_el10), 0,
                getResources().getDimensionPixelSize(R.dimen.x_el18), 0);
        vparam.gravity = Gravity.CENTER_VERTICAL;

        CustomerItemView cuTextView;
        String[] arr;

        // Maps colour keys to background resources; looked up below with each record's fifth part.
        HashMap<Long, Integer> hmap = ColorLookup.getColorMap(activity, dbHelper);
        int textViewColor = ThemeUtils.getThemeColor(activity, R.attr.itemText);

        allCustomers = RecordQueries.getRecordNames(getApplicationContext(), dbHelper);
        listContainer.removeAllViews();

        // Screen width less twice the x_el17 dimension; applied as each row's minimum width only
        // when above 100.
        int sw = UiUtils.getScreenWidth(activity) - getResources().getDimensionPixelSize(R.dimen.x_el17) * 2;

        if (allCustomers != null)
        {
            String namePtrn = (filter == "") ? ".*" : ".*" + Pattern.quote(filter.toLowerCase()) + ".*";

            for (String cuname : allCustomers)
            {
                arr = cuname.split("[|]");
                if (arr.length < 4)
                    continue;

                // Stays -1 when the id does not parse, and the check below then drops the record.
                long cuID = -1;

                try
                {
                    cuID = Long.parseLong(arr[0]);
                }
                catch (Exception ig) {}

                String sName = arr[1].toLowerCase(), sSurnm = arr[2].toLowerCase(), sPesel = arr[3].toLowerCase();

                if (cuID < 0 || (sName.matches(namePtrn) == false && sSurnm.matches(namePtrn) == false && sPesel.matches(namePtrn) == false))
                    continue;

                View view = new View(activity);
                view.setClickable(false);

                // A missing fifth part, an unparsable key or a key absent from the map throws and
                // is swallowed, leaving the marker without a colour.
                try
                {
                    view.setBackgroundResource(hmap.get(Long.parseLong(arr[4].trim())));
                }
                catch (Exception e) {}

                final LinearLayout itemNavigator = new LinearLayout(activity);
                itemNavigator.setOrientation(LinearLayout.HORIZONTAL);
                itemNavigator.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.itemAccentBg));

                // Final copy of the id for the click listener, which returns it as the pid extra
                // in pick mode.
                final long cid = cuID;
                itemNavigator.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (pickMode == false)
                        {
                            // The first child is the marker view, so the loop picks the
                            // CustomerItemView and opens the menu anchored on it.
                            for (int i = 0; i < itemNavigator.getChildCount(); i++)
                                if (itemNavigator.getChildAt(i) instanceof CustomerItemView)
                                {
                                    selectedItem = (CustomerItemView) itemNavigator.getChildAt(i);
                                    showCustomerItemMenuPopup(selectedItem);
                                    break;
                                }
                        }
                        else
                        {
                            Intent intent = new Intent();
                            intent.putExtra("pid", cid);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });

                itemNavigator.setPadding(
                        activity.getResources().getDimensionPixelSize(R.dimen.x_el11),
                        activity.getResources().getDimensionPixelSize(R.dimen.x_el11),
                        activity.getResources().getDimensionPixelSize(R.dimen.x_el11),
                        activity.getResources().getDimensionPixelSize(R.dimen.x_el11));

                itemNavigator.addView(view, vparam);

                // Row text is name and surname, plus the third field when it is not blank; parts
                // A, B and 7 give "A B  /  7".
                cuname = arr[1] + " " + arr[2];
                if (arr.length > 3 && arr[3].trim().isEmpty() == false)
                    cuname += "  /  " + arr[3];

                cuTextView = new CustomerItemView(getApplicationContext(), cuID);
                ThemeUtils.setTextViewAppearance(activity, cuTextView, 2131887327);
                cuTextView.setTextColor(textViewColor);
                cuTextView.setSingleLine(true);
                cuTextView.setGravity(Gravity.CENTER_VERTICAL);
                cuTextView.setText(cuname);
                // Must follow setText, since highlighting restyles the text already set on the
                // view.
                highlightMatches(cuTextView);

                // Content description is cu_ plus the raw id part, one per row.
                cuTextView.setContentDescription("cu_" + arr[0]);
                cuTextView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.x_el10),
                        activity.getResources().getDimensionPixelSize(R.dimen.x_el11),
                        activity.getResources().getDimensionPixelSize(R.dimen.x_el11),
                        activity.getResources().getDimensionPixelSize(R.dimen.x_el11));

                if (sw > 100)
                    itemNavigator.setMinimumWidth(sw);

                itemNavigator.addView(cuTextView);
                listContainer.addView(itemNavigator, lparams);
            }
        }

        listContainer.invalidate();
    }

    /**
     * Colours each case-insensitive occurrence of the search field's current text in the row,
     * reading the field directly rather than the filter argument. Text with fewer than two
     * non-blank characters leaves the row unstyled. After a hit the search resumes one character
     * later, so overlapping hits are all coloured: "aa" in "aaa" colours positions 0 to 2 and 1 to
     * 3, then the next search finds nothing and sets st to the end, which stops the loop.
     */
    private void highlightMatches(TextView textView)
    {
        Spannable wordToSpan = new SpannableString(textView.getText());
        String text = ((AutoCompleteTextView) findViewById(R.id.search_loc_suggestions)).getText().toString();

        if (text == null || text.isEmpty() == true)
            return;

        int valid_color = ThemeUtils.getThemeColor(activity, R.attr.itemSpanText);
        int st = 0;

        if (text.trim().length() >= 2)
        {
            ArrayList<Integer> spannablePos = new ArrayList<>();
            spannablePos.clear();

            for (int loc = 0; st < textView.getText().length(); loc++)
            {
                int pos = textView.getText().toString().toLowerCase().indexOf(text.toLowerCase(), st);

                if (pos >= 0)
                {
                    spannablePos.add(loc, new Integer(pos));
                    wordToSpan.setSpan(new ForegroundColorSpan(valid_color), pos, text.length() + pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    st = pos + 1;
                }
                else
                    st = textView.getText().length();
            }

            textView.setText(wordToSpan);
        }
    }

    /**
     * Dispatches popup buttons by view id, always for selectedItem's customer, and always returns
     * true. Results of edit and timeline come back through onActivityResult, which rebuilds the
     * list.
     */
    public boolean handleActionClick(View btn)
    {
        switch (btn.getId())
        {
            // Edit customer data
            case R.id.btn_edit:
            {
                Intent intent = new Intent(getApplicationContext(), CreateUserActivity.class);
                intent.putExtra("user_db_id", selectedItem.customerId);
                startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.CODE_PEOPLE));
                break;
            }

            case R.id.btn_form_call:
            case R.id.btn_form_mail:
            case R.id.btn_form_sms:
            {
                // Without stored values for the customer the action is dropped.
                ContentValues cv = BookmarksBackup.getCustomerValues(selectedItem.customerId, activity, dbHelper);
                if (cv == null)
                    break;

                String udata = cv.getAsString(getApplicationContext().getResources().getString(R.string.cu_key_vphone));
                udata = (udata == null) ? "" : udata.trim();

                // The stored SMS template gets MP1 and MP2 replaced by customer fields 0 and 1 and
                // MP4 by the sell point setting; the same text goes to e-mail and SMS.
                String txtmsg = prefsStore.getSetting(activity.getString(R.string.MKEY_SMS_TEXT)).replace(activity.getString(R.string.MP1), BookmarksBackup.getCustomerField(activity, dbHelper, selectedItem.customerId, 0))
                        .replace(activity.getString(R.string.MP2), BookmarksBackup.getCustomerField(activity, dbHelper, selectedItem.customerId, 1))
                        .replace(activity.getString(R.string.MP4), prefsStore.getSetting(activity.getString(R.string.MKEY_SELL_POINT)));

                if (btn.getId() == R.id.btn_form_mail)
                {
                    // Mail switches from the phone value to the e-mail value.
                    udata = cv.getAsString(activity.getString(R.string.cu_key_vmail));
                    udata = (udata == null) ? "" : udata.trim();
                    // Values shorter than four characters count as missing here and in the SMS and
                    // call branches.
                    if (udata.length() < 4)
                        break;

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{udata});
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, new String(" ... ?"));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, txtmsg);
                    // The message/rfc822 type limits the chooser to apps that handle e-mail.
                    sendIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_msg)));
                }
                else if (btn.getId() == R.id.btn_form_sms)
                {
                    if (udata.length() < 4)
                        break;
                    PhoneActions.sendSms(this, udata, txtmsg);
                }
                else
                {
                    // The remaining id in this case is btn_form_call, which dials the number.
                    if (udata.length() < 4)
                        break;
                    PhoneActions.dial(this, udata);
                }
                break;
            }
            // Show customer timeline
            case R.id.btn_timeline:
            {
                Intent intent = new Intent(activity, ActTimeLine.class);
                intent.putExtra("pi", new Long(selectedItem.customerId));
                startActivityForResult(intent, 19492);
                break;
            }

            // Open search form to list all appointments for the customer
            case R.id.btn_srs:
            {
                Intent intent = new Intent(getApplicationContext(), SearchRsv_v2.class);
                intent.putExtra("cid", selectedItem.customerId);
                startActivity(intent);
                break;
            }

            case R.id.btn_add_contact:
            case R.id.add_contact_layout:
            {
                // Same customer lookup as the messaging actions; the phone number and combined
                // name feed the add-contact dialog.
                ContentValues cv = BookmarksBackup.getCustomerValues(selectedItem.customerId, activity, dbHelper);
                if (cv == null)
                    break;

                String udata = cv.getAsString(getApplicationContext().getResources().getString(R.string.cu_key_vphone));
                udata = (udata == null) ? "" : udata.trim();

                String name = "" + cv.getAsString(getString(R.string.cu_key_name));
                if (name.isEmpty() == false)
                    name += " " + cv.getAsString(getString(R.string.cu_key_surname));

                AccessUtil.showContactDialog(activity, udata, name);
                break;
            }
        }
        return true;
    }

    /**
     * Any return from an activity started here reloads the cache and rebuilds the list without a
     * filter, whatever the request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        BookmarksBackup.refreshCache(activity, dbHelper);
        filterCustomers("");
    }

    /**
     * Insets are reapplied and the list is rebuilt with the trimmed search text, so row minimum
     * widths follow the new screen width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        ThemeUtils.applyEdgeToEdge(activity, R.id.brc);

        if (searchField != null && searchField.getEditableText().toString() != null)
            filterCustomers(searchField.getEditableText().toString().trim());
        else
            filterCustomers("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtils.applyThemeWithDefault(activity);
        Intent i = getIntent();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customer_list_activity);
        ThemeUtils.applyEdgeToEdge(activity, R.id.brc);

        // Pick mode hides the phone contacts button, and that button's click listener is set only
        // outside pick mode.
        if (getIntent() != null && getIntent().hasExtra("ppm"))
        {
            pickMode = getIntent().getBooleanExtra("ppm", false);
            View phonesImv = findViewById(R.id.imv_phones);
            phonesImv.setVisibility(View.GONE);
        }

        dbHelper = new DatabaseHelper(getApplicationContext());
        prefsStore = new PrefStore(getApplicationContext());
        // Fills the static settings snapshot used by the popup.
        settings = PrefStore.loadSettings(getApplicationContext());

        setTitle(getApplicationContext().getResources().getString(R.string.USERS_LIST));
        handler = new Handler();

        listContainer = (LinearLayout) findViewById(R.id.TxtRemindListLayout);
        searchField = (AutoCompleteTextView) findViewById(R.id.search_loc_suggestions);
        searchField.setHint(getApplicationContext().getResources().getString(R.string.lpi_search));
        // Each keystroke rebuilds the whole list with the untrimmed text.
        searchField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                filterCustomers("" + s);
            }

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });

        ImageButton addButton = (ImageButton) findViewById(R.id.faCreateBtn);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), CreateUserActivity.class);
                intent.putExtra("user_db_id", -1L); // New record
                startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.CODE_PEOPLE));
            }
        });

        if (pickMode == false)
        {
            View phonesImv = findViewById(R.id.imv_phones);
            phonesImv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getApplicationContext(), PhoneContactsListAct.class);
                    startActivity(intent);
                }
            });
        }

        customerSync = new PanelAnimator();
        customerSync.setupPanel(activity);
    }

    @Override
    protected void onDestroy()
    {
        // The helper opened in onCreate is closed after the base class teardown.
        super.onDestroy();
        dbHelper.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // When PermissionUtil reports 0 and a row was selected, a click is performed on that row's
        // text view.
        if (0 == PermissionUtil.handlePermissionResult(this, new Handler(), requestCode, permissions, grantResults))
        {
            if (selectedItem != null)
                selectedItem.performClick();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs after onStart on each return to the screen, reapplying the current search text to
        // the refreshed list.
        BookmarksBackup.refreshCache(activity, dbHelper);

        if (searchField != null && searchField.getEditableText().toString() != null)
            filterCustomers(searchField.getEditableText().toString().trim());
        else
            filterCustomers("");
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Reloads the cache and builds the unfiltered list; onResume then rebuilds it with the
        // search text.
        BookmarksBackup.refreshCache(activity, dbHelper);
        filterCustomers("");
    }

    @Override
    protected void onStop() { super.onStop(); }

    /**
     * Builds the action menu for the tapped row, using its text as both the popup message and the
     * anchor. Edit, search and timeline are always wired; mail needs bit 2 of the contact flags,
     * and add-contact needs the AccessUtil check and bit 1. Each button dismisses the popup before
     * dispatching to handleActionClick.
     */
    public void showCustomerItemMenuPopup(View anchor)
    {
        TextView elementName = ((TextView) anchor);

        PopupHelper ph = new PopupHelper();
        ph.createPopup(activity, R.layout.customer_popup_menu_v2);
        View v = ph.getContentView();
        PopupWindow popup = ph.getPopupWindow();

        ph.setMessage(elementName.getText().toString());

        View actionBtn = v.findViewById(R.id.btn_edit);
        actionBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popup.dismiss();
                handleActionClick(v);
            }
        });

        View srsBtn = v.findViewById(R.id.btn_srs);
        srsBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popup.dismiss();
                handleActionClick(v);
            }
        });

        // The ll_fe2 section is always made visible here.
        v.findViewById(R.id.ll_fe2).setVisibility(View.VISIBLE);

        actionBtn = v.findViewById(R.id.btn_timeline);
        actionBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popup.dismiss();
                handleActionClick(v);
            }
        });

        // Read live through PrefStore; only Y, after trimming, enables calls and SMS.
        boolean isCallerEnabled = PrefStore.getSettingFor(activity, activity.getString(R.string.MKEY_IS_CALLER_ENABLED)).trim().equals("Y");

        // The call and SMS rows are hidden separately when the device cannot place calls or cannot
        // send SMS.
        if (isCallerEnabled == false || PhoneActions.isVoiceCapable(activity) == false)
        {
            View phonesLayout = v.findViewById(R.id.phones_layout);
            phonesLayout.setVisibility(View.GONE);
        }

        if (isCallerEnabled == false || PhoneActions.isSmsCapable(activity) == false)
            v.findViewById(R.id.sms_layout).setVisibility(View.GONE);

        // Bit 1: customer has a phone number, bit 2: customer has an e-mail address
        int flags = BookmarksBackup.getContactFlags(selectedItem.customerId, activity, dbHelper);

        // Flags 3 show mail and allow the phone actions, flags 1 drop mail, and flags 0 drop both.
        if ((flags & 2) != 0)
        {
            Button mailBtn = (Button) v.findViewById(R.id.btn_form_mail);
            mailBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    popup.dismiss();
                    handleActionClick(v);
                }
            });
        }
        else
        {
            View divLayout = v.findViewById(R.id.mail_layout);
            divLayout.setVisibility(View.GONE);
        }

        // Call and SMS are wired only when the settings snapshot has the caller flag on and the
        // customer has a phone number; otherwise both rows are hidden even if the checks above
        // kept them.
        if (settings.getAsString(getResources().getString(R.string.MKEY_IS_CALLER_ENABLED)).trim().equals("Y") && (flags & 1) != 0)
        {
            Button actionBtnSms = (Button) v.findViewById(R.id.btn_form_sms);
            actionBtnSms.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    popup.dismiss();
                    handleActionClick(v);
                }
            });

            actionBtn = (Button) v.findViewById(R.id.btn_form_call);
            actionBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    popup.dismiss();
                    handleActionClick(v);
                }
            });
        }
        else
        {
            v.findViewById(R.id.sms_layout).setVisibility(View.GONE);
            v.findViewById(R.id.phones_layout).setVisibility(View.GONE);
        }

        boolean contactsEnabled = AccessUtil.isPackageInstalled(activity);

        // Add-contact shows only when AccessUtil reports the package installed and the customer
        // has a phone number.
        if (contactsEnabled == true && (flags & 1) != 0)
        {
            v.findViewById(R.id.add_contact_layout).setVisibility(View.VISIBLE);

            View cbtn = v.findViewById(R.id.btn_add_contact);
            cbtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    popup.dismiss();
                    handleActionClick(v);
                }
            });
        }
        else
        {
            v.findViewById(R.id.add_contact_layout).setVisibility(View.GONE);
        }

        // Shows the popup anchored on the row text, styled by the current theme mode.
        ph.showPopup(activity, elementName, ThemeUtils.getThemeMode(activity));
    }
}
