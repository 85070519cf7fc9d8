/*
 * Turns stored event records into list rows and fills the expanded details panel for one record.
 * loadItems picks a query by SearchMode and filters the records by type code or user id in memory.
 * It also maps each type code to an icon and names each row after the record's user, skipping
 * records whose user has no name. bindDetails reloads one record by id and shows its times,
 * duration, address, counts, description, price totals, notes and origin address, hiding optional
 * parts whose data is empty. When a query is present, it passes the description and notes through
 * highlightMatches, which trims long text around the first match and can color each match.
 */
package app.appointments;

import app.data.AppointmentDataAccess;
import app.data.BookmarksBackup;
import app.data.ContentRecord;
import app.data.DatabaseHelper;
import app.data.DiscountRecords;
import app.data.PriceTableFormatter;
import app.data.ThemeUtils;
import app.data.TimeFormat;

import search.SearchMode;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Loads appointment rows and fills the appointment details view
 */
public class AppointmentBinder
{
    /**
     * Newlines become spaces. The start of s is cut when the first match lies past half of len,
     * and the result is capped at len characters. With doHighlight, each case-insensitive match of
     * a query that is at least two characters after trimming gets a background span and a theme
     * foreground span.
     */
    private static SpannableString highlightMatches(Context context, String s, String q, int len, boolean doHighlight)
    {
        // newlines to spaces
        s = s.replace("\n", " ");

        int firstMatch = s.toLowerCase().indexOf(q.toLowerCase());

        int half = len / 2;

        // Example with len 10 and a first match at index 8: half is 5, so s starts at index 3 with
        // "..." in front. A query that is not found gives -1, and nothing is cut.
        if(firstMatch > half)
        {
            s = s.substring(s.toLowerCase().indexOf(q.toLowerCase()) - half);
            s = "..."+s;
        }

        // The "..." prefix counts toward len here, and a further "..." is added after the cut.
        if(s.length() > len)
            s = s.substring(0, len) + "...";

        SpannableString sResult = new SpannableString(s);

        if(doHighlight && q.trim().length() >= 2) {

            int highlightColor = ThemeUtils.getThemeColor(context, R.attr.highlightEditingBk);

            // Theme modes 4 and above use the alternate highlight color.
            if(ThemeUtils.getThemeMode(context) >= 4)
                highlightColor = ThemeUtils.getThemeColor(context, R.attr.highlightEditingBk2);

            int pos = 0;
            while(pos < s.length()) {
                // The search resumes one character after each match start, so overlapping matches
                // are all found. For example, "aaa" with query "aa" marks spans 0–2 and 1–3. When
                // indexOf returns -1, pos jumps to the end and the loop stops.
                pos = s.toLowerCase().indexOf(q.toLowerCase(), pos);
                if(pos >= 0) {
                    pos += 1;
                    // Matches are found in the lowercased text, but the spans use the same offsets
                    // on the original text.
                    sResult.setSpan(new BackgroundColorSpan(0x33BBBBBB), pos - 1, pos - 1 + q.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    sResult.setSpan(new ForegroundColorSpan(highlightColor), pos - 1, pos - 1 + q.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                else {
                    pos = sResult.length();
                }
            }
        }

        return sResult;
    }

    /**
     * Returns rows for one year and month, and passes the AC_DELETED resource value to each query
     * helper. A null or empty text query returns an empty list. A mode other than the four handled
     * here leaves events null, which also gives an empty list.
     */
    public ArrayList loadItems(final long sid, SearchMode searchMode, final Handler handler,
                               final Activity activity, final DatabaseHelper db, final ContentValues data, long year, long month, final String query)
    {
        ArrayList<ContentRecord> events = null;

        ArrayList<AppointmentItem> itemList = new ArrayList<>();

        // Only BY_SERVICE narrows the query itself by sid. BY_USER and BY_GROUP load the same
        // range with -9999L for both ids and filter by sid in the loop below.
        if (searchMode == SearchMode.BY_SERVICE) {
            events = DiscountRecords.queryRangeFiltered(true, -9999L, sid, activity, db, year, month, activity.getResources().getInteger(R.integer.AC_DELETED));
        } else
            if (searchMode == SearchMode.BY_USER) {
                events = DiscountRecords.queryRangeFiltered(true, -9999L, -9999L, activity, db, year, month, activity.getResources().getInteger(R.integer.AC_DELETED));
            } else
                if (searchMode == SearchMode.BY_GROUP) {
                    events = DiscountRecords.queryRangeFiltered(true, -9999L, -9999L, activity, db, year, month, activity.getResources().getInteger(R.integer.AC_DELETED));
                } else
                    if (searchMode == SearchMode.BY_TEXT) {
                        if (query == null || query.isEmpty())
                            return itemList;

                        // Each % and _ gets a backslash before it, so 10%_a reaches
                        // searchRecordsFiltered as 10\%\_a.
                        String queryDb = query.replace("%", "\\%");
                        queryDb = queryDb.replace("_", "\\_");

                        events = DiscountRecords.searchRecordsFiltered(true, activity, db, year, month, queryDb);
                    }

        if (events != null && events.size() > 0) {
            Calendar cal2 = Calendar.getInstance();

            // User names are loaded once per call and looked up by each record's suser value.
            HashMap<Long, String> userNames = AppointmentDataAccess.loadNames(activity, db);

            for (ContentRecord r : events) {

                long sType = r.getValues().getAsInteger(activity.getString(R.string.app_sqlite_events_stype));

                // In BY_GROUP, sid is compared with the record's type code.
                if(searchMode == SearchMode.BY_GROUP && sid != sType)
                    continue;

                // In BY_USER, sid must appear among the ids parsed from the record's sservice
                // field. For example, sid 7 keeps a record whose ids parse to 3 and 7.
                if(searchMode == SearchMode.BY_USER) {
                    ArrayList<Long> users = DiscountRecords.parseIds(r.getValues().getAsString(activity.getString(R.string.app_sqlite_events_sservice)));
                    boolean isForUser = false;
                    for(long uid : users)
                        if(uid == sid) {
                            isForUser = true;
                            break;
                        }
                    if(!isForUser)
                        continue;
                }

                // After the round trip through Calendar, dateTimeStamp equals the stored value,
                // and it becomes the row's startTime.
                cal2.setTimeInMillis(r.getValues().getAsLong(activity.getString(R.string.app_sqlite_events_datetime_active)));

                long dateTimeStamp = cal2.getTimeInMillis();

                // Stays 0 (no icon) when the type matches none of the known codes below.
                int icon = 0;

                // Type codes are compared with integer resources in order, and the first match
                // sets the icon.
                if(sType == activity.getResources().getInteger(R.integer.CS_BUSINESS))
                    icon = R.drawable.business_xs_0;
                else if(sType == activity.getResources().getInteger(R.integer.CS_CELEBRATION))
                    icon = R.drawable.celebration_xs_0;
                else if(sType == activity.getResources().getInteger(R.integer.CS_ALTERNATIVE))
                    icon = R.drawable.alternative_xs_0;
                else if(sType == activity.getResources().getInteger(R.integer.CS_AUTO))
                    icon = R.drawable.auto_xs_0;

                else if(sType == activity.getResources().getInteger(R.integer.CS_FAMILY))
                    icon = R.drawable.family_xs_0;

                else if(sType == activity.getResources().getInteger(R.integer.CS_HOUSEWORK))
                    icon = R.drawable.housework_xs_0;

                else if(sType == activity.getResources().getInteger(R.integer.CS_FRIEND))
                    icon = R.drawable.friend_xs_0;

                else if(sType == activity.getResources().getInteger(R.integer.CS_VISIT))
                    icon = R.drawable.visit_xs_0;

                else if(sType == activity.getResources().getInteger(R.integer.CS_WELCOME))
                    icon = R.drawable.welcome_xs_0;

                else if(sType == activity.getResources().getInteger(R.integer.CS_HOLIDAYS))
                    icon = R.drawable.holidays_xs_0;
                else if(sType == activity.getResources().getInteger(R.integer.CS_MONTH))
                    icon = R.drawable.month_xs_0;
                else if(sType == activity.getResources().getInteger(R.integer.CS_TODAY))
                    icon = R.drawable.today_xs_0;
                else if(sType == activity.getResources().getInteger(R.integer.CS_WEEK))
                    icon = R.drawable.week_xs_0;
                else if(sType == activity.getResources().getInteger(R.integer.CS_WEEKEND))
                    icon = R.drawable.weekend_xs_0;
                else if(sType == activity.getResources().getInteger(R.integer.CS_YEAR))
                    icon = R.drawable.year_xs_0;

                String subject = userNames.get(r.getValues().getAsLong(activity.getString(R.string.app_sqlite_events_suser)));

                // A record whose suser has no entry in the names map produces no row.
                if (subject == null)
                    continue;

                String subtitle = "";

                // The row id is the record's getTimestamp() value. The adapter later passes it
                // back as the id for bindDetails and for the editor intent.
                AppointmentItem item = new AppointmentItem(r.getTimestamp(), dateTimeStamp, icon, subject, subtitle);
                itemList.add(item);
            }
        }
        return itemList;
    }

    /**
     * Returns early and leaves the view unchanged if the record or its user record cannot be
     * loaded. bkEffect 1 emphasises the start time, 2 emphasises the end time, and any other value
     * emphasises neither.
     */
    public void bindDetails(final Activity activity, final DatabaseHelper db,
                            LinearLayout view, long id, final String query, int bkEffect)
    {
        // These flags come from the preferences file named after the package, not the
        // app_preferences_class file that ActionMenu writes. Each flag defaults to true.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), activity.MODE_PRIVATE);
        boolean highlightTerms = prefs.getBoolean(activity.getString(R.string.app_preferences_highlight_terms), true);
        boolean highlightSubject = prefs.getBoolean(activity.getString(R.string.app_preferences_highlight_subject), true);
        boolean highlightMessage = prefs.getBoolean(activity.getString(R.string.app_preferences_highlight_message), true);


        ContentValues values = DiscountRecords.loadValues(id, activity, db);

        if (values == null)
            return;

        Calendar cal2 = Calendar.getInstance();

        cal2.setTimeInMillis(values.getAsLong(activity.getString(R.string.app_sqlite_events_datetime_active)));

        ContentValues userValues = AppointmentDataAccess.loadRecord(values.getAsLong(activity.getString(R.string.app_sqlite_events_suser)), activity, db);

        if (userValues == null)
            return;

        ((TextView) view.findViewById(R.id.lay_appointment_listing_row_title)).setText(userValues.getAsString(activity.getString(2131821062)));

        final String desc = values.getAsString(activity.getString(R.string.app_sqlite_events_description));

        if (desc != null && !desc.isEmpty()) {
            // Coloring needs both the terms and subject preferences. With any query, though, the
            // text still goes through highlightMatches, which turns newlines into spaces.
            if (query != null && !query.isEmpty()) {
                SpannableString descriptionText = highlightMatches(activity, desc, query, 10000, highlightTerms && highlightSubject);
                ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_subject)).setText(descriptionText);
            }
            else
                ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_subject)).setText(desc);

            view.findViewById(R.id.lay_appointment_details_listing_row_subject).setVisibility(View.VISIBLE);
        }
        else
            view.findViewById(R.id.lay_appointment_details_listing_row_subject).setVisibility(View.GONE);

        ((TextView)view.findViewById(R.id.lay_appointment_details_listing_row_time_from)).setText(
                TimeFormat.formatDateTime(activity, cal2));
        // Moves the calendar forward by the stored length in milliseconds. A 10:00 start with
        // length 5400000 therefore shows an end time of 11:30.
        cal2.add(Calendar.MILLISECOND, values.getAsInteger(activity.getString(R.string.app_sqlite_events_datetime_length)));
        ((TextView)view.findViewById(R.id.lay_appointment_details_listing_row_time_to)).setText(
                TimeFormat.formatDateTime(activity, cal2));

        ((TextView)view.findViewById(R.id.lay_appointment_details_listing_row_delta)).setText(
                TimeFormat.formatDuration(activity,
                values.getAsLong(activity.getString(R.string.app_sqlite_events_datetime_length))));
        view.findViewById(R.id.lay_appointment_details_listing_row_delta).setVisibility(View.VISIBLE);

        //highlight effect
        if(bkEffect == 1) {
            ((ImageView) view.findViewById(R.id.lay_appointment_from_icon)).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.lay_appointment_icon3)).setVisibility(View.GONE);

            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_time_from)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.activityTextPrimaryColor));
            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_time_from)).setTypeface(null, Typeface.BOLD);

            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_time_to)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.activityTextColor));
            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_time_to)).setTypeface(null, Typeface.ITALIC);
            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_time_to)).setCompoundDrawables(null, null, null, null);
        }
        else if(bkEffect == 2) {
            ((ImageView) view.findViewById(R.id.lay_appointment_from_icon)).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.lay_appointment_icon3)).setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_time_from)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.activityTextColor));
            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_time_from)).setTypeface(null, Typeface.ITALIC);
            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_time_from)).setCompoundDrawables(null, null, null, null);

            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_time_to)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.activityTextPrimaryColor));
            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_time_to)).setTypeface(null, Typeface.BOLD);
        }
        else {
            ((ImageView) view.findViewById(R.id.lay_appointment_from_icon)).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.lay_appointment_icon3)).setVisibility(View.VISIBLE);

            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_time_from)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.activityTextColor));
            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_time_from)).setTypeface(null, Typeface.ITALIC);

            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_time_to)).setTextColor(ThemeUtils.getThemeColor(activity, R.attr.activityTextColor));
            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_time_to)).setTypeface(null, Typeface.ITALIC);

        }

        // The row-level details view inside this panel is always hidden here.
        view.findViewById(R.id.lay_appointment_listing_row_details).setVisibility(View.GONE);

        // The address line is the bookmark title looked up from the record's sservice value.
        String address = BookmarksBackup.getBookmarkTitle(activity, db, values.getAsString(activity.getString(R.string.app_sqlite_events_sservice)));

        if(address != null && !address.isEmpty()) {
            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_function)).setText(address);
            view.findViewById(R.id.lay_appointment_details_listing_row_function).setVisibility(View.VISIBLE);
        }
        else
            view.findViewById(R.id.lay_appointment_details_listing_row_function).setVisibility(View.GONE);

        String stat = "";

        // Each count appears only when it is above zero, and the two are joined by " / ". Users 2
        // and services 3 give "<users label>  2 / <services label>  3".
        if(values.getAsInteger(activity.getString(R.string.app_sqlite_events_users)) > 0)
            stat = activity.getString(R.string.app_label_users) + "  " + values.getAsString(activity.getString(R.string.app_sqlite_events_users));

        if(values.getAsInteger(activity.getString(R.string.app_sqlite_events_services)) > 0) {
            if (!stat.isEmpty())
                stat += " / ";

            stat += activity.getString(R.string.app_label_services) + "  " + values.getAsString(activity.getString(R.string.app_sqlite_events_services));
        }

        if(!stat.isEmpty()) {
            ((TextView) view.findViewById(R.id.lay_appointment_listing_row_services)).setText(stat);
            view.findViewById(R.id.lay_appointment_listing_row_services).setVisibility(View.VISIBLE);
        }
        else {
            ((TextView) view.findViewById(R.id.lay_appointment_listing_row_services)).setText("");
            view.findViewById(R.id.lay_appointment_listing_row_services).setVisibility(View.GONE);
        }

        // The text built from the id and the notification field fills the repeat row.
        final String auxText = DiscountRecords.buildDescription(id, values.getAsString(activity.getString(R.string.app_sqlite_events_notification)), activity, db);

        if(auxText != null && !auxText.isEmpty()) {
            ((TextView) view.findViewById(R.id.lay_appointment_listing_row_repeat)).setText(auxText);
            view.findViewById(R.id.lay_appointment_listing_row_repeat).setVisibility(View.VISIBLE);
        }
        else
            view.findViewById(R.id.lay_appointment_listing_row_repeat).setVisibility(View.GONE);

        // When cost, deposit and balance are all zero, the four price text fields are blanked and
        // the table is hidden. Otherwise PriceTableFormatter fills the table with currency, cost,
        // prepayment, deposit and balance.
        if(values.getAsDouble(activity.getString(R.string.app_sqlite_events_cost)) == 0 &&
                values.getAsDouble(activity.getString(R.string.app_sqlite_events_deposit)) == 0 &&
                values.getAsDouble(activity.getString(R.string.app_sqlite_events_balance)) == 0) {
            int[] fields = {2131297479, 2131297118, 2131297121, 2131297119};
            for(int field : fields)
                ((TextView)view.findViewById(field)).setText("");

            view.findViewById(R.id.lay_appointment_details_listing_row_table).setVisibility(View.GONE);
        }
        else {
            PriceTableFormatter ptf = new PriceTableFormatter();
            ptf.showTotals((TableLayout)view.findViewById(R.id.lay_appointment_details_listing_row_table),
                    values.getAsString(activity.getString(R.string.app_sqlite_events_currency)),
                    values.getAsDouble(activity.getString(R.string.app_sqlite_events_cost)),
                    values.getAsDouble(activity.getString(R.string.app_sqlite_events_prepayment)),
                    values.getAsDouble(activity.getString(R.string.app_sqlite_events_deposit)),
                    values.getAsDouble(activity.getString(R.string.app_sqlite_events_balance)));

            view.findViewById(R.id.lay_appointment_details_listing_row_table).setVisibility(View.VISIBLE);
        }

        final String snotes = values.getAsString(activity.getString(R.string.app_sqlite_events_notes));

        if(snotes != null && !snotes.isEmpty()) {
            if (query != null && !query.isEmpty()) {
                // Coloring the notes needs the message preference together with the terms
                // preference.
                SpannableString contentNotesText = highlightMatches(activity, snotes, query, 10000, highlightMessage && highlightTerms);
                ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_comment)).setText(contentNotesText);
            }
            else
                ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_comment)).setText(snotes);

            view.findViewById(R.id.lay_appointment_details_listing_row_comment).setVisibility(View.VISIBLE);
        }
        else
            view.findViewById(R.id.lay_appointment_details_listing_row_comment).setVisibility(View.GONE);

        // The origin address is shown as plain text, without highlighting.
        final String coords = values.getAsString(activity.getString(R.string.app_sqlite_events_origin_address));

        if(coords != null && !coords.isEmpty()) {
            ((TextView) view.findViewById(R.id.lay_appointment_details_listing_row_address)).setText(coords);
            view.findViewById(R.id.lay_appointment_details_listing_row_address).setVisibility(View.VISIBLE);
        }
        else
            view.findViewById(R.id.lay_appointment_details_listing_row_address).setVisibility(View.GONE);
    }
}
