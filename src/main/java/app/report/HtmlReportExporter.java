/*
 * Writes HTML reports about reservations, rooms, items, customers and to-do tasks into an HTML
 * folder under a storage path, and opens most of them in ActHtmlViewer. Each export opens a
 * FileWriter on the target file and copies in a raw style resource. It then builds header and data
 * tables as strings from database lookups, adds a totals row and a footer, and closes the file.
 * Last, it builds a viewer URI through PermissionHelper. The monthly calendar export must call
 * writeTimeline before writeBookings, because the grid's row order, label width and left offset
 * are kept in static fields that writeBookings reads. Most IOExceptions are caught and dropped, so
 * a failed write leaves a partial file instead of raising an error.
 */
package app.report;

import app.data.ColorLookup;
import app.data.DatabaseHelper;
import app.data.AlarmStore;
import app.data.AppointmentDataAccess;
import app.data.ContentRecord;
import app.data.DiscountRecords;
import app.data.ItemStore;
import app.data.BookmarksBackup;
import app.data.RecordQueries;
import app.data.ReservationValuesReader;
import app.data.PrefStore;
import app.data.ThemeUtils;
import app.data.TimeFormat;
import app.tasks.ui.TaskAppointmentAdapter;
import app.tasks.ui.TaskItem;
import permission.PermissionHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import gmin.app.reservations.dds.free.ActHtmlViewer;
import gmin.app.reservations.dds.free.R;
import gmin.app.reservations.dds.free.SearchReservationActivity;
import gmin.app.reservations.dds.free.tdl.ToDoTasksActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Holds only static members, so callers use it without an instance. The static layout fields below
 * are shared by every export on the class, so each calendar export overwrites them for the next
 * one.
 */
public abstract class HtmlReportExporter {

    /**
     * Appends one closing row to a report table that is already open. The row has a bold
     * grand-total label cell, then nColumnIndex minus 3 empty cells, then a cell holding a nested
     * three-line table of total, discount and total minus discount, each followed by the currency
     * symbol. Nothing is written when nColumnIndex is below 2. An IOException stops the row
     * silently and may leave it unfinished.
     */
    private static void appendTotalsRow (Context context, FileWriter fWriter, double dTotal, double dDiscount, int nColumnIndex) {
        String totalString = "", discountString = "",priceString = "";
        // Guards against tables too narrow for the label and figures cells. With 0 or 1 the method
        // returns before any markup is written.
        if (nColumnIndex < 2)
            return;
        try {
            // The discount is subtracted as an amount, not applied as a rate: a total of 120 and a
            // discount of 15 give 105.
            double dAfterDiscount = dTotal - dDiscount;

            // '#.##' keeps at most two fraction digits and drops trailing zeros, so 105.0 prints
            // as 105, 12.5 as 12.5 and 3.456 as 3.46. No grouping separators are added, and the
            // decimal separator follows the default locale.
            DecimalFormat df = new DecimalFormat("#.##");
            totalString = df.format (dTotal);
            discountString = df.format (dDiscount);
            priceString = df.format (dAfterDiscount);

            // Reads the stored currency setting keyed by the defCurrency resource string. Only its
            // text up to the first space or comma is used.
            String sCurrencySymbol = PrefStore.getSettingFor
                    (context, context.getString (R.string.defCurrency));
            // Splits on a space or comma, so a setting such as '$ USD' or '$,USD' yields '$' as
            // the first piece. That piece is trimmed and given one leading space so it sits apart
            // from the number. A setting that begins with a separator yields an empty first piece,
            // and only the space remains.
            String[] currencySymbolComponents = sCurrencySymbol.split ("[\\ ,]");
            sCurrencySymbol = " " + currencySymbolComponents[0].trim(); // component[0] is $,€,,A etc.

            // Add a row
            fWriter.append("<tr>");

            // Builds the nested three-row table of total, discount and grand total, each amount in
            // bold inside a cell with id rgt. With the 120/15 example the cells read 120, 15 and
            // 105, each followed by the symbol.
            String totalString2 =
                    "<td id=\"cdt1\"><table class=\"bwrdo\"><tr><td id=\"c1\"><i>" +context.getString(R.string.lbl_Total) + "</i></td>"
                            +
                            "<td id=\"rgt\">" + "&nbsp;<b>" + totalString + "</b> " + sCurrencySymbol + "</td></tr>"
                            +
                            "<tr><td id=\"c1\"><i>" + context.getString(R.string.discountLabel) + "</i></td>"
                            +
                            "<td id=\"rgt\">" + "&nbsp;<b>" + discountString + "</b> " + sCurrencySymbol + "</td></tr>"
                            +
                            "<tr><td id=\"c1\"><i>" + context.getString(R.string.grandTotal) + "</i></td>"
                            +
                          "<td id=\"rgt\">" + "&nbsp;<b>" + priceString + "</b> " + sCurrencySymbol + "</td></tr></table></td>";

            // Leading cell of the totals row. It carries only the grand-total label in bold
            // italics; the nested table carries the figures.
            String totalString1 = "<td id=\"cdt1\"><i><b>" + context.getString(R.string.grandTotal) + "</b></i></td>";

            // "Total" cell
            fWriter.append (totalString1);

            // Empty cells from 3 to <col_count-1>
            for (int nEl = 2; nEl < nColumnIndex - 1; nEl++)
                fWriter.append("<td></td>");

            // Price cell
            fWriter.append("<td>" + totalString2 + "</td>");
            fWriter.append("</tr>");
        } catch (IOException ioe) {
        }
    }

    /**
     * Half the pixel width of the room-label column in the calendar grid. writeTimeline sets it
     * from the longest room name; until then it stays -1.
     */
    static int labelHalfWidth = -1;
    /**
     * Left pixel position where the first time column starts. writeTimeline sets it to 2 ×
     * labelHalfWidth + 3, and writeBookings measures every bar's left edge from it, so
     * writeTimeline must run first in the same export.
     */
    static int timelineOffset = -1;
    /**
     * CSS colour strings for booking bars, indexed directly by an item's Item_COLOR value, so that
     * value must lie between 0 and 15. Entry 0 keeps its literal value. loadColorHexes overwrites
     * entries 1 to 15 from colour resources each time writeBookings runs, so those literals are
     * replaced before any bar reads them.
     */
    final static String [] colorHexes = {
            "#ffffff",
            "#aaccaa",
            "#aabbfe",
            "#dd9988",
            "#cccc88",
            "#99cec3",
            "#c692de",
            "#db91de",
            "#c2d587",
            "#77b6c6",
            "#d1b777",
            "#b7cafa",
            "#a7daea",
            "#b1ceb7",
            "#fba7da",
            "#e7b1a1"
    };

    /**
     * Grid row order of the printable rooms: the index is the row number below the header row and
     * the value is the room ID. writeTimeline allocates and fills it, and writeBookings reads it
     * to find a booking's row, so it is null until writeTimeline has run. Slots past the number of
     * printable rooms stay 0.
     */
    static long [] rowIds = null;

    /**
     * Writes the reservation table used by the summary and by the hour-mode monthly report.
     * Columns follow per-column boolean preferences, all shown by default. Records come from
     * DiscountRecords.queryRange for the normalized range, and each written row's payment figures
     * are summed for an optional totals row. A start or end of -1 leaves that side of the range
     * open. When nYOffsetLeft is not -1, the table is wrapped in an absolutely positioned div at
     * that pixel top.
     */
    private static void writeRecordTable
            (Activity activity, DatabaseHelper oDbh, PrefStore oSS, long nStartTime,
             long nEndTime, FileWriter fWriter, int nYOffsetLeft) {
        double dTotal = 0.0;
        double overallTotalDiscount = 0.0;
        Resources rsrc = activity.getResources();

        // Column toggles are read from the app's private preferences file named after the package,
        // not from PrefStore. The header and the rows test the same keys with the same default of
        // true, which keeps header and body column counts equal.
        SharedPreferences prefs = activity.getSharedPreferences (activity.getPackageName(), Context.MODE_PRIVATE);
        Integer.parseInt (oSS.getSetting (activity.getString (R.string.calendarModeMONVIEW_key)));

        // A value of -1 means inline placement. The summary passes -1; the monthly report passes a
        // pixel top below the calendar grid. The div opened here is closed after the table at the
        // end of the method, under the same test.
        if (nYOffsetLeft != -1) {
            try {
                fWriter.append("<div  style=\" position: absolute; top: " + nYOffsetLeft + "px; left: 20px; text-align: center; color: #000;\">");
            } catch (IOException ioe) {ioe.printStackTrace();}

        }

        try {
            // Date and time is the only column that is always present. Each following header cell
            // appears only when its preference is true.
            fWriter.append("<table class=\"bbrdo\"><tr>"
                    + "<th>" + rsrc.getString (R.string.dateAndTime)+"</th>");
            if (prefs.getBoolean (activity.getString (R.string.rPairtDuration), true)) {
                fWriter.append("<th>" + rsrc.getString(R.string.lbl_duration) + "</th>");
            }
            if (prefs.getBoolean (activity.getString (R.string.rPairtRoom), true)) {
                fWriter.append("<th>" + rsrc.getString (R.string.lbl_item_group) + "</th>");
            }
            if (prefs.getBoolean (activity.getString (R.string.rPairtItemName), true)) {
                fWriter.append("<th>" + rsrc.getString(R.string.lblItem) + "</th>");
            }
            if (prefs.getBoolean (activity.getString (R.string.rPairtCustomers), true)) {
                fWriter.append("<th>" + rsrc.getString(R.string.lblCustomers) + "</th>");
            } if (prefs.getBoolean (activity.getString (R.string.rPairtStatus), true)) {
                fWriter.append("<th>" + rsrc.getString (R.string.colHdr_Status) + "</th>");
            } if (prefs.getBoolean (activity.getString (R.string.rPairtPrice), true)) {
                fWriter.append("<th>" + rsrc.getString(R.string.columnPriceHeader) + "</th>");
            } if (prefs.getBoolean (activity.getString (R.string.rPairtMemo), true)) {
                fWriter.append("<th>" + rsrc.getString(R.string.memo) + "</th>");
            }

            fWriter.append("</tr>");
        } catch (IOException ioe) {}

        // Moves the start back to 00:00:00 of its day and the end forward to 23:59:00 of its day,
        // so passing the same instant for both covers that whole calendar day. Milliseconds are
        // left as they were.
        Calendar c = Calendar.getInstance();
        if (nStartTime != -1L) {
            c.setTimeInMillis (nStartTime);
            c.set (Calendar.SECOND, 0);
            c.set (Calendar.MINUTE, 0);
            c.set (Calendar.HOUR_OF_DAY, 0);
            nStartTime = c.getTimeInMillis();
        }
        if (nEndTime != -1L) {
            c.setTimeInMillis (nEndTime);
            c.set (Calendar.SECOND, 0);
            c.set (Calendar.MINUTE, 59);
            c.set (Calendar.HOUR_OF_DAY, 23);
            nEndTime = c.getTimeInMillis ();
        }

        // recordSet - a list of reservation records
        ArrayList<ContentRecord> recordSet = DiscountRecords.queryRange
                (-9999L, -9999L, activity,
                        oDbh, nStartTime, nEndTime, rsrc.getInteger (R.integer.lst_main_MODE));
        // Treats a null query result as an empty list, so the header and a totals row of zeros are
        // still written.
        if (recordSet == null)
            recordSet = new ArrayList<>();
        ContentValues roomValues;
        Calendar startingCal = Calendar.getInstance();
        Calendar endingCal = Calendar.getInstance();
        ContentValues itemValues;
        // Each record must pass several filters before its row is written: its item must exist and
        // be printable, it must overlap the range, and its room must exist and be printable. Only
        // records that reach the row are added to the totals.
        for (ContentRecord oInfoRecord : recordSet) {
            itemValues = ColorLookup.getValuesById
                    (oInfoRecord.getValues ()
                            .getAsLong (activity.getString (R.string.InfoR_ITEM_ID)),
                            activity, oDbh);
            // Drops the record before any time formatting or payment lookup when the item is
            // missing or its Item_PRINTABLE value is 0.
            if ((itemValues == null) || itemValues.getAsInteger
                    (activity.getString (R.string.Item_PRINTABLE)) == 0)
                continue;
            long nDuration = oInfoRecord.getValues ().getAsLong
                    (activity.getString (R.string.InfoR_DURATION_MS));
            // Both calendars are reused across iterations. The end is the start plus the duration
            // in milliseconds: a start at 10:00 with 5,400,000 ms ends at 11:30.
            startingCal.setTimeInMillis(oInfoRecord.getValues().getAsLong(activity.getString(R.string.InfoR_STARTING_TIME)));
            endingCal.setTimeInMillis(oInfoRecord.getValues().getAsLong(activity.getString(R.string.InfoR_STARTING_TIME)) + nDuration);
            // Overlap test: a record is kept if it ends at or after the range start and starts at
            // or before the range end. A booking from 22:00 the evening before to 01:00 today
            // therefore still appears in today's table. A bound set to -1 disables its check.
            if (nStartTime != -1) {
                if (endingCal.getTimeInMillis() < nStartTime)
                    continue;
            }
            if (nEndTime != -1) {
                if (startingCal.getTimeInMillis() > nEndTime)
                    continue;
            }
            // Builds a two-letter weekday tag from the locale's short weekday name, with the first
            // letter upper-cased and the second lower-cased, so an English 'Mon' becomes 'Mo'. The
            // format ignores the extra calendar argument. A one-letter name keeps just its
            // upper-cased letter.
            String startingTime = String.format(Locale.getDefault(), "%ta", startingCal, startingCal).substring(0,1).toUpperCase();
            if (String.format(Locale.getDefault(), "%ta", startingCal, startingCal).length () > 1)
                startingTime += String.format (Locale.getDefault(), "%ta", startingCal, startingCal).substring (1,2).toLowerCase();
            String endingTime = String.format(Locale.getDefault(), "%ta",
                            endingCal,
                            endingCal).substring(0,1).toUpperCase();
            if (String.format(Locale.getDefault(), "%ta",
                    endingCal,
                    endingCal).length () > 1)
                endingTime += String.format (Locale.getDefault(), "%ta", endingCal, endingCal).substring (1,2).toLowerCase ();
            // Start cell text: the bold weekday tag, the date, then the time in bold, separated by
            // non-breaking spaces.
            String timeString = "<b>" + startingTime + "</b>" + "&nbsp;&nbsp;" + TimeFormat.formatDate
                    (activity, startingCal)
                    +
                    "&nbsp;&nbsp;" + "<b>" + TimeFormat.formatTime(activity, startingCal)
                    + "</b>";
            // Adds the end date and time on a second line only when the rPairtDate preference is
            // true; otherwise the cell shows the start alone.
            if (prefs.getBoolean (activity.getString (R.string.rPairtDate), true))
                timeString += "  ...<br>&nbsp;&nbsp;&nbsp;" + "<b>" + endingTime + "</b>" + "&nbsp;&nbsp;" + TimeFormat.formatDate(activity, endingCal) + "&nbsp;&nbsp;" + "<b>" + TimeFormat.formatTime(activity, endingCal) + "</b>";
            String durationStr = TimeFormat.formatDuration
                    (activity, nDuration);
            roomValues = new ContentValues ();
            // Table and person counts form a prefix for the customer cell, and counts of zero or
            // below are omitted. With 2 tables and 5 persons the prefix is the tables label and 2,
            // then '  /  ', then the persons label and 5, ending in a newline. With only persons,
            // no separator is added.
            int nTmpTables = oInfoRecord.getValues().getAsInteger(activity.getString(R.string.InfoR_NUM_TABLES));
            int nTmpPersons = oInfoRecord.getValues().getAsInteger(activity.getString(R.string.InfoR_NUM_PERSONS));
            String sTmpPersons = "";
            if (nTmpTables > 0)
                sTmpPersons = activity.getString(R.string.info_num_tables)+" " + nTmpTables;
            if (nTmpPersons > 0) {
                if (!sTmpPersons.isEmpty())
                    sTmpPersons += "  /  ";
                sTmpPersons += activity.getString(R.string.info_num_persons)+" "+nTmpPersons;
            }
            if (!sTmpPersons.isEmpty())
                sTmpPersons += "\n";
            // Customer IDs come from the record's customers text via DiscountRecords.parseIds.
            // Each customer found is appended as an optional first name plus the nick name, with
            // ',<br>' between entries and after the count prefix. IDs whose lookup returns null
            // are skipped.
            ArrayList<Long> customerIds = DiscountRecords.parseIds(oInfoRecord.getValues().getAsString(activity.getString(R.string.InfoR_CUSTOMERS)));
            String syAllGroups = sTmpPersons;
            for (Long nCustomerId : customerIds) {
                roomValues = BookmarksBackup.getCustomer (nCustomerId, activity, oDbh);
                if (roomValues == null)
                    continue;
                if (syAllGroups.length () > 0)
                    syAllGroups += ",<br>";
                // Adds the first name and its trailing space only when the first name is
                // non-empty, so a customer with no first name shows the nick name alone.
                if (roomValues.getAsString (activity.getString (R.string.BK_first_name)).length() > 0)
                    syAllGroups += roomValues.get(activity.getString(R.string.BK_first_name)) + " ";
                syAllGroups +=  roomValues.get(activity.getString(R.string.BK_nickName));
            }
            // roomValues is reused: it held the last customer and now holds the reservation's
            // room. A missing or empty room record drops the row, even though the time and
            // customer text were already built.
            roomValues = AppointmentDataAccess.getRoom
                    (oInfoRecord.getValues().getAsLong (activity.getString (R.string.InfoR_ROOM_ID)),
                            activity, oDbh);
            if ((roomValues == null) || (roomValues.size() == 0))
                continue;
            // Leaves rooms with Room_PRINTABLE 0 out of the table and out of the totals, because
            // the payment sums below sit inside this branch.
            if (roomValues.getAsInteger (activity.getString (R.string.Room_PRINTABLE)) != 0) {

                // Custom-field text is looked up by the record's timestamp and its custom-field
                // string. Its newlines become <br> in the status cell.
                String sCustomFieldValues = DiscountRecords.describeCustomFields(
                                oInfoRecord.getTimestamp(),
                                oInfoRecord.getValues().getAsString(activity.getString(R.string.InfoR_CUSTOM_FIELD)),
                                activity, oDbh);
                // getPayments returns displayable payment text under 'txt' and the numbers for the
                // totals row under 'tot' and 'dsc'. The totals therefore cover exactly the rows
                // written.
                ContentValues paymentsTableValues = DiscountRecords.getPayments
                                (oInfoRecord.getTimestamp(), activity, oDbh);
                String sPayments = paymentsTableValues.getAsString("txt");
                dTotal += paymentsTableValues.getAsDouble ("tot");
                overallTotalDiscount += paymentsTableValues.getAsDouble ("dsc");

                // The two personal fields form the memo cell. The second is appended after a
                // dashed separator line only when it is non-empty.
                String sMemo = oInfoRecord.getValues().getAsString(activity.getString(R.string.InfoRPersonals_04));
                String sMemo_2 = oInfoRecord.getValues().getAsString(activity.getString(R.string.InfoRPersonals_05));
                if (sMemo_2 != null && !sMemo_2.isEmpty())
                    sMemo += "\n-------\n" + sMemo_2;

                // Writes the row cells in the same order and under the same preference tests as
                // the header, so toggling a column removes both its header and its body cells. An
                // IOException mid-row is swallowed and the loop continues with the next record.
                try {
                    fWriter.append("<tr>");
                    fWriter.append("<td id=\"cdt1\">" + timeString + "</td>");
                    if (prefs.getBoolean (activity.getString (R.string.rPairtDuration), true))
                        fWriter.append("<td id=\"c2\">" + durationStr + "</td>");
                    if (prefs.getBoolean (activity.getString (R.string.rPairtRoom), true))
                        fWriter.append("<td id=\"cdt1\">" + roomValues.get (activity.getString (R.string.Room_FIRST_NAME)) + "</td>");
                    if (prefs.getBoolean (activity.getString (R.string.rPairtItemName), true)) {
                        fWriter.append("<td id=\"cdt1\">" +
                                oInfoRecord.getValues().getAsString(activity.getString(R.string.InfoR_items_details)) + "</td>");
                    }
                    if (prefs.getBoolean(activity.getString(R.string.rPairtCustomers), true)) {
                        fWriter.append ("<td id=\"cdt1\">" + syAllGroups + "</td>");
                    }
                    if (prefs.getBoolean(activity.getString(R.string.rPairtStatus), true))
                        fWriter.append ("<td id=\"cdt1\">" + sCustomFieldValues.replace("\n", "<br>") + "</td>");
                    if (prefs.getBoolean(activity.getString(R.string.rPairtPrice), true)) {
                        fWriter.append("<td id=\"cdt1\">" + sPayments.trim() + "</td>");
                    }
                    if (prefs.getBoolean(activity.getString(R.string.rPairtMemo), true)) {
                        fWriter.append("<td id=\"cdt1\">" + sMemo.replace("\n", "<br>") + "</td>");
                    } fWriter.append("</tr>");
                } catch (IOException ioe) {}
            }
        }
        String totalString;
        String totalString2;
        String grandTotalString = "";
        String sCurrencySymbol;
        // The rPairtTotaltItem preference controls the totals row and defaults to shown. Its
        // figures are formatted as in appendTotalsRow: total and discount summed over the written
        // rows, and the grand total as their difference.
        if (prefs.getBoolean(activity.getString(R.string.rPairtTotaltItem), true)) {
            DecimalFormat df = new DecimalFormat("#.##");
            totalString = df.format(dTotal);
            totalString2 = df.format(overallTotalDiscount);
            grandTotalString = df.format(dTotal - overallTotalDiscount);
            sCurrencySymbol = PrefStore.getSettingFor(activity, activity.getString(R.string.defCurrency));
            sCurrencySymbol = " " + sCurrencySymbol.split("[\\ ,]")[0].trim(); // component[0] is $,A etc.

            totalString2 =
                    "<td id=\"cdt1\"><table class=\"bwrdo\"><tr><td id=\"c1\"><i>" + activity.getString(R.string.lbl_Total) + "</i></td>"
                            +
                            "<td id=\"rgt\">" + "&nbsp;<b>" + totalString + "</b> " + sCurrencySymbol + "</td></tr>"
                            +
                            "<tr><td id=\"c1\"><i>" + activity.getString(R.string.discountLabel) + "</i></td>"
                            +
                            "<td id=\"rgt\">" + "&nbsp;<b>" + totalString2 + "</b> " + sCurrencySymbol + "</td></tr>"
                            +
                            "<tr><td id=\"c1\"><i>" + activity.getString(R.string.grandTotal) + "</i></td>"
                            +
                            "<td id=\"rgt\">" + "&nbsp;<b>" + grandTotalString + "</b> " + sCurrencySymbol + "</td></tr></table></td>";

            // totalString is reused here for the label cell; totalString2 already holds the nested
            // figures table.
            totalString = "<td id=\"cdt1\"><i><b>" + activity.getString(R.string.grandTotal) + "</b></i></td>";

            // Add a row
            try {
                fWriter.append("<tr>");
                fWriter.append(totalString);
                // With the price column hidden, the figures table follows the label cell directly.
                // With it shown, an empty cell is written for each other shown column so that the
                // figures land under the price header. With all columns shown, the row is the
                // label, five empty cells, the figures, and an empty memo cell, eight cells in all
                // like the header.
                if (!prefs.getBoolean(activity.getString(R.string.rPairtPrice), true)) {
                    fWriter.append(totalString2);
                } else {
                    if (prefs.getBoolean(activity.getString(R.string.rPairtDuration), true))
                        fWriter.append("<td id=\"c2\"></td>");
                    if (prefs.getBoolean(activity.getString(R.string.rPairtRoom), true))
                        fWriter.append("<td id=\"cdt1\"></td>");
                    if (prefs.getBoolean(activity.getString(R.string.rPairtItemName), true))
                        fWriter.append("<td id=\"cdt1\"></td>");
                    if (prefs.getBoolean(activity.getString(R.string.rPairtCustomers), true))
                        fWriter.append("<td id=\"cdt1\"></td>");
                    if (prefs.getBoolean(activity.getString(R.string.rPairtStatus), true))
                        fWriter.append("<td id=\"cdt1\"></td>");
                    if (prefs.getBoolean(activity.getString(R.string.rPairtPrice), true)) {
                        fWriter.append(totalString2);
                    }
                    if (prefs.getBoolean(activity.getString(R.string.rPairtMemo), true))
                        fWriter.append("<td id=\"cdt1\"></td>");
                }
                fWriter.append("</tr>");
            } catch (IOException ioe) {}
        }
        // Closes the reservation table, and also the positioned div when one was opened above.
        try {
            fWriter.append("</table>");
            if (nYOffsetLeft != -1)
                fWriter.append("</div>");
        } catch (IOException ioe) {}
    }

    /**
     * Appends one div of class lbl holding the quoted footer_disclaimer text followed by the
     * MessageWorkingTitle3 text. Callers write it after closing their last table and before
     * </body></html>. An IOException is ignored.
     */
    public static void writeFooterLabel (FileWriter fWriter, Context context) {
        try {
            fWriter.append("<div class=\"lbl\" style=\" left: 20px; text-align: center; color: #000;\">"+
                            "'" + context.getString(R.string.footer_disclaimer) + "' " + context.getResources().getString(R.string.MessageWorkingTitle3) +
                            "</div>"
            );
        } catch (IOException ioe) {}
    }

    /**
     * Writes a reservation report over the given date range into sRepDefaultPath/HTML/sReportName,
     * either for one customer (MODE_ID) or for a text search, then opens it in ActHtmlViewer. In
     * MODE_ID, nRoomId is used as a customer ID, both for the header lookup and to keep only
     * records whose customers list contains it. Any mode other than MODE_ID takes the search path,
     * and only MODE_SEARCH escapes the text. Rows carry time span, duration, room, item details,
     * custom fields, customers, payments and memo, and the payment figures are summed into a
     * totals row.
     */
    public static void exportReport (Activity activity, DatabaseHelper oDbh,
                                    long nRoomId, Calendar oStartingDate,
                                    Calendar oEndingDate, String sRepDefaultPath, String sReportName,
                                    String sCustomer, int nMode) {
        double dTotal = 0.0;
        double overallTotalDiscount = 0.0;

        // In MODE_SEARCH, a null or empty search text ends the method before any file is created.
        // Otherwise each SQL LIKE wildcard, % and _, gets a backslash in front, so '50%' becomes
        // '50\%'.
        String sSearchPattern = sCustomer;
        // Convert simple chars to SQL pattern chars
        if (nMode == SearchReservationActivity.MODE_SEARCH) {
            if ((sCustomer == null) || (sCustomer.isEmpty ()))
                return;
            else
                sSearchPattern = sCustomer.replace("%", "\\%").replace("_", "\\_");
        }

        Resources rsrc = activity.getResources ();
        FileWriter fWriter = null;
        try {
            // writing the file
            File fDir = new File(sRepDefaultPath + "/HTML");
            // The HTML subfolder is created on demand. If it cannot be created, the FileWriter
            // constructor below throws and the error-dialog path is taken.
            if (!fDir.exists ())
                fDir.mkdirs ();
            File fReport = new File(fDir, sReportName);
            // FileWriter truncates any existing file of the same name, so exporting again under a
            // name replaces the earlier report.
            fWriter = new FileWriter(fReport);
        } catch (Exception within_e) {
            fWriter = null;
        }
        // Any exception while preparing the file ends up here as a null writer. The generic
        // cannot-write dialog is shown and the method stops.
        if (fWriter == null) {
            HtmlReportExporter.showError(activity, false, "");
            return;
        }

        try {
            // Copies in the raw html_style resource text first. The body written afterwards is
            // closed with </body></html> at the end.
            fWriter.append(readRawResource (activity, R.raw.html_style));
        } catch (IOException ioe) {
        }

        if (nMode == SearchReservationActivity.MODE_ID) {
            // Looks up nRoomId as a customer record. When none is found, the method returns at
            // this point.
            ContentValues rVal = BookmarksBackup.getCustomer (nRoomId, activity, oDbh);
            if ((rVal == null) || (rVal.size () == 0))
                return;

            // Customer header: name, phone, email, departure field and memo, then the period, with
            // each end formatted as day of month, short month name and year.
            try {
                fWriter.append("<table class=\"bbrdo\">" +
                                "<tr><td id=\"c1\"><i>" + activity.getResources().getString(R.string.firstLast) + ":" + "</i></td>" +
                                "<td><b>" + rVal.get(rsrc.getString(R.string.BK_first_name)) + " " + rVal.get(rsrc.getString(R.string.BK_nickName)) + "</b></td></tr>" +
                                "<tr><td id=\"c1\"><i>" + activity.getResources().getString(R.string.phone) + ":" + "</i></td>" +
                                "<td>" + rVal.get(rsrc.getString(R.string.Room_PHONE_NO)) + "</td></tr>" +
                                "<tr><td id=\"c1\"><i>" + activity.getResources().getString(R.string.email) +    ":" + "</i></td>" +
                                "<td>" + rVal.get(rsrc.getString(R.string.Room_EMAIL_ADDRESS)) + "</td></tr>" +
                                "<tr><td id=\"c1\"><i>" + activity.getResources().getString(R.string.dateDeparture) + ":" + "</i></td>" +
                                "<td>" + rVal.get(rsrc.getString(R.string.Room_DATE_Dep)) + "</td></tr>" +
                                "<tr><td id=\"c1\"><i>" + activity.getResources().getString(R.string.memo) + ":" + "</i></td>" +
                                "<td>" + rVal.get(rsrc.getString(R.string.Room_OTHER_MNUMBERS)).toString().replace("\n", "<br>") + "</td></tr>" +
                                "<tr><td id=\"c1\"><i>" + activity.getResources().getString(R.string.statisticsFRAMETitle) + ":" + "</i></td>" +
                                "<td id=\"nowrp\"><b>" + String.format (Locale.getDefault(), "%te %tb %tY", oStartingDate, oStartingDate, oStartingDate) + "&nbsp; .... &nbsp;" + String.format (Locale.getDefault(), "%te %tb %tY", oEndingDate, oEndingDate, oEndingDate) + "</b></td></tr></table><p>");
            } catch (IOException ioe) {}
        } else
        try {
            // Search header: the raw search text between ellipses, and the period, here using the
            // full month name (%tB) instead of the short one.
            fWriter.append("<table class=\"bbrdo\">" +
                            "<tr><td id=\"c1\"><i>" + activity.getResources().getString(R.string.memo) + ":" + "</i></td>" +
                            "<td>" + "... " + sCustomer + " ... </td></tr>" +
                            "<tr><td id=\"c1\"><i>" + activity.getResources().getString(R.string.statisticsFRAMETitle) + ":" + "</i></td>" +
                            "<td id=\"nowrp\"><b>" + String.format(Locale.getDefault(), "%te %tB %tY", oStartingDate, oStartingDate, oStartingDate) + "&nbsp; .... &nbsp;" + String.format(Locale.getDefault(), "%te %tB %tY", oEndingDate, oEndingDate, oEndingDate) + "</b></td></tr></table><p>");
        } catch (IOException ioe) {}

        // recordSet - a list of reservation records
        ArrayList<ContentRecord> recordSet;
        // MODE_ID lists every record of the period and filters by customer in the loop. The search
        // path has DiscountRecords.searchRecordsFiltered match the prepared pattern.
        if (nMode == SearchReservationActivity.MODE_ID)  {
            recordSet = DiscountRecords.listRecords
                    (true, -9999L, -9999L, activity, oDbh,
                            oStartingDate.getTimeInMillis(),
                            oEndingDate.getTimeInMillis(),
                            activity.getResources().getInteger(R.integer.lst_main_MODE));
        } else {
            recordSet = DiscountRecords.searchRecordsFiltered
                    (true, activity, oDbh,
                            oStartingDate.getTimeInMillis(),
                            oEndingDate.getTimeInMillis(),
                            sSearchPattern);
        }
        if (recordSet == null)
            recordSet = new ArrayList<>();

        Calendar startingCal = Calendar.getInstance();
        Calendar endingCal = Calendar.getInstance();
        try {
            // Column headers are fixed here, unlike writeRecordTable, which picks them from
            // preferences.
            fWriter.append("<table class=\"bbrdo\">" +
                            "<tr><th>" + activity.getResources().getString(R.string.dateAndTime) + "</th>" +
                                "<th>" + activity.getResources().getString(R.string.tblHdg_Time) + "</th>" +
                                "<th>" + activity.getResources().getString(R.string.lblRoom) + "</th>" +
                                "<th>" + activity.getResources().getString(R.string.lblItem) + "</th>" +
                                "<th>" + activity.getResources().getString(R.string.colHdr_Status) + "</th>" +
                                 "<th>" + activity.getResources().getString(R.string.lblCustomers) + "</th>" +
                                 "<th>" + activity.getString(R.string.columnPriceHeader)+"</th>" +
                                 "<th>" + activity.getResources().getString(R.string.memo) + "</th>" +
                            "</tr>");
        } catch (IOException ioe) {}
        // Loads room names once into an ID-to-name map. A record whose room ID is missing from the
        // map is skipped below.
        HashMap<Long, String> mapIdToSurname = AppointmentDataAccess.getRoomNames(activity, oDbh);
        ArrayList<Long> occupantIds;
        int nTmpPersons_, nTmpTables_;
        String sTmpPersons_;
        for (int i = 0; i < recordSet.size(); i++) {
            ContentRecord oInfoRecord = recordSet.get(i);
            occupantIds = DiscountRecords.parseIds(oInfoRecord.getValues().getAsString(activity.getString(R.string.InfoR_CUSTOMERS)));
            if (nMode == SearchReservationActivity.MODE_ID) {
                // Customer filter for MODE_ID. contains compares by equals, so the boxed nRoomId
                // matches any equal parsed ID.
                if (!occupantIds.contains(nRoomId))
                    continue;
            }
            startingCal.setTimeInMillis(oInfoRecord.getValues().getAsLong(rsrc.getString(R.string.InfoR_STARTING_TIME)));
            endingCal.setTimeInMillis(oInfoRecord.getValues().getAsLong(rsrc.getString(R.string.InfoR_STARTING_TIME)) + oInfoRecord.getValues().getAsLong(rsrc.getString(R.string.InfoR_DURATION_MS)));
                // Overlap test against the caller's calendars as given, without moving them to day
                // boundaries as writeRecordTable does.
                if (endingCal.getTimeInMillis() < oStartingDate.getTimeInMillis())
                    continue;
                if (startingCal.getTimeInMillis() > oEndingDate.getTimeInMillis())
                    continue;
            String  timeString = TimeFormat.formatDateTime (activity, startingCal)
                          +
                "  ...<br>&nbsp;&nbsp;&nbsp;" + TimeFormat.formatDateTime (activity, endingCal);

            String  durationStr = TimeFormat.formatDuration
                      (activity, oInfoRecord.getValues().getAsLong (activity.getString(R.string.InfoR_DURATION_MS)));
            String  tmpStr = mapIdToSurname.get (oInfoRecord.getValues().getAsLong(rsrc.getString(R.string.InfoR_ROOM_ID)));
            if (tmpStr == null)
                continue;

            String sCustomFieldValues = DiscountRecords.describeCustomFields(
                            oInfoRecord.getTimestamp(),
                            oInfoRecord.getValues().getAsString(activity.getString(R.string.InfoR_CUSTOM_FIELD)),
                            activity, oDbh);
            ContentValues paymentsTableValues = DiscountRecords.getPayments
                            (oInfoRecord.getTimestamp(), activity, oDbh);
            String sPayments = paymentsTableValues.getAsString("txt");
            dTotal += paymentsTableValues.getAsDouble("tot");
            overallTotalDiscount += paymentsTableValues.getAsDouble("dsc");

            nTmpTables_ = oInfoRecord.getValues().getAsInteger(activity.getString(R.string.InfoR_NUM_TABLES));
            nTmpPersons_ = oInfoRecord.getValues().getAsInteger(activity.getString(R.string.InfoR_NUM_PERSONS));
            sTmpPersons_ = "";
            if (nTmpTables_ > 0)
                sTmpPersons_ = activity.getString(R.string.info_num_tables)+" " + nTmpTables_;
            if (nTmpPersons_ > 0) {
                if (!sTmpPersons_.isEmpty())
                    sTmpPersons_ += "  /  ";
                sTmpPersons_ += activity.getString(R.string.info_num_persons)+" "+nTmpPersons_;
            }
            if (!sTmpPersons_.isEmpty())
                sTmpPersons_ += "\n";
            String syAllGroups_ = sTmpPersons_;
            // Each customer is described by BookmarksBackup.describeCustomer with 2 as its last
            // argument, and the entries are joined with <br>. The table and person prefix comes
            // first.
            for (Long nId : occupantIds) {
                if (!syAllGroups_.isEmpty())
                    syAllGroups_ += "<br>";
                syAllGroups_ += BookmarksBackup.describeCustomer(activity, oDbh, nId, 2);
            }

            try {
                // Row order matches the fixed header. The two memo fields are always joined by a
                // dashed line, even when the second is empty.
                fWriter.append(
                                "<tr><td id=\"cdt1\">" + timeString + "</td>" +
                                    "<td id=\"c2\">" + durationStr + "</td>" +
                                    "<td>" + tmpStr + "</td>" +
                                    "<td>" + oInfoRecord.getValues().getAsString (rsrc.getString(R.string.InfoR_items_details)) + "</td>" +
                                    "<td>" + sCustomFieldValues.replace("\n", "<br>") + "</td>" +
                                    "<td>" + syAllGroups_ + "<br>" +
                                    "<td id=\"cdt1\">" + sPayments.replace("\n", "<br>") + "</td>" +
                                    "<td>" + oInfoRecord.getValues().getAsString(rsrc.getString(R.string.InfoRPersonals_04)).replace("\n", "<br>")
                                    + "<br>-----<br>" + oInfoRecord.getValues().getAsString(rsrc.getString(R.string.InfoRPersonals_05)).replace("\n", "<br>")
                                    + "</td>" +
                                    "</tr>");
            } catch (IOException ioe) {}
        }

        // With 7, appendTotalsRow writes four empty cells between the label cell and the figures
        // cell.
        appendTotalsRow (activity, fWriter, dTotal, overallTotalDiscount, 7);

        // Closing order matters: table end, footer, then document end. Flush and close must finish
        // before the viewer reads the file.
        try {
            fWriter.append("</table>");
            writeFooterLabel(fWriter, activity);
            fWriter.append("</body></html>");
            fWriter.flush();
            fWriter.close();
        } catch (IOException ioe) {}

        // Builds the viewer URI from the stored sp_StoragePath setting, not from sRepDefaultPath,
        // so the URI names the written file only when the two folders are the same.
        String sExportPath = PrefStore.getSettingFor (activity,
                activity.getResources().getString(R.string.sp_StoragePath));
        PermissionHelper oPerHel = new PermissionHelper();
        // PermissionHelper.getFileUri turns the folder and file name into the Uri that the viewer
        // receives as the 'fp' string extra, next to the theme mode under 'thx'.
        Uri uri = oPerHel.getFileUri (activity,
            sExportPath + File.separator + "HTML", sReportName);
        Intent intent = new Intent(activity, ActHtmlViewer.class);
        intent.putExtra("fp", uri.toString());
        intent.putExtra ("thx", ThemeUtils.getThemeMode
                (activity));
        // NEW_TASK lets the viewer start from this context outside the caller's stack.
        // REORDER_TO_FRONT brings an already running viewer forward instead of stacking another
        // one.
        intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity (intent);
    }

    /**
     * Writes the report for one item, nItemId, over the period. The header shows the item's last
     * and first name fields joined without a separator, and its memo. Each record of that item
     * that overlaps the range becomes a row, with the room name looked up per row, and a totals
     * row follows. File setup, closing and viewer launch work as in exportReport.
     */
    public static void exportStaffReport (Activity activity, DatabaseHelper oDbh,
                                    long nItemId, Calendar oStartingDate,
                                    Calendar oEndingDate, String sRepDefaultPath, String sReportName) {
        double dTotal = 0.0;
        double dTotalDiscount = 0;

        Resources rsrc = activity.getResources ();
        FileWriter fWriter = null;
        try {
            // writing the file
            File fDir = new File(sRepDefaultPath + "/HTML");
            if (!fDir.exists ())
                fDir.mkdirs ();
            File fReport = new File(fDir, sReportName);
            fWriter = new FileWriter(fReport);
        } catch (Exception within_e) {
            fWriter = null;
        }
        if (fWriter == null) {
            HtmlReportExporter.showError(activity, false, "");
            return;
        }

        try {
            fWriter.append(readRawResource (activity, R.raw.html_style));
        } catch (IOException ioe) {
        }

        // A missing item leaves the name and memo empty, but the report is still written.
        ContentValues nameValues = ColorLookup.getValuesById (nItemId, activity, oDbh);

        String firstLast, memo;
        if (nameValues != null) {
            firstLast = nameValues.getAsString(activity.getString(R.string.Item_LAST_NAME)) +
                    nameValues.getAsString(activity.getString(R.string.Item_FIRST_NAME));
            memo = nameValues.getAsString(activity.getString(R.string.Item_MEMO));
        } else
            firstLast = memo = "";


        try {
            fWriter.append(
                    "<table class=\"bbrdo\">" +
                    "<tr><td id=\"c1\"><i>" + activity.getResources().getString(R.string.lbl_editItemName) + ":" + "</i></td>" +
                    "<td><b>" + firstLast +  "</b></td></tr>" +
                    "<tr><td id=\"c1\"><i>" + activity.getResources().getString(R.string.memo) + ":" + "</i></td>" +
                    "<td>" + memo.toString().replace("\n", "<br>") + "</td></tr>" +
                    "<tr><td id=\"c1\"><i>" + activity.getResources().getString(R.string.statisticsFRAMETitle) + ":" + "</i></td>" +
                    "<td id=\"nowrp\"><b>" + String.format (Locale.getDefault(), "%te %tb %tY", oStartingDate, oStartingDate, oStartingDate) + "&nbsp; .... &nbsp;" + String.format (Locale.getDefault(), "%te %tb %tY", oEndingDate, oEndingDate, oEndingDate) + "</b></td></tr></table><p>");
        } catch (IOException ioe) {}

        // Fetches every record of the period; the loop applies the item filter.
        ArrayList<ContentRecord> records = DiscountRecords.listRecords
                (true, -9999L, -9999L, activity, oDbh,
                        oStartingDate.getTimeInMillis(),
                        oEndingDate.getTimeInMillis(),
                        activity.getResources().getInteger(R.integer.lst_main_MODE));

        if (records == null)
            records = new ArrayList<>();

        String totalString;
        Calendar startingCal = Calendar.getInstance();
        Calendar endingCal = Calendar.getInstance();
        try {
            fWriter.append("<table class=\"bbrdo\">" +
                    "<tr><th>" + activity.getResources().getString(R.string.dateAndTime) + "</th>" +
                    "<th>" + activity.getResources().getString(R.string.tblHdg_Time) + "</th>" +
                    "<th>" + activity.getResources().getString(R.string.lblRoom) + "</th>" +
                    "<th>" + activity.getResources().getString(R.string.lblItem) + "</th>" +
                    "<th>" + activity.getResources().getString(R.string.lblCustomers) + "</th>" +
                    "<th>" + activity.getResources().getString(R.string.colHdr_Status) + "</th>" +
                    "<th>" + activity.getString(R.string.columnPriceHeader) + "</th>" +
                    "<th>" + activity.getResources().getString(R.string.memo) + "</th>" +
                    "</tr>");
        } catch (IOException ioe) {}
        for (ContentRecord record : records) {
            long nDuration = record.getValues ().getAsLong(activity.getString(R.string.InfoR_DURATION_MS));
            startingCal.setTimeInMillis(record.getValues().getAsLong(rsrc.getString(R.string.InfoR_STARTING_TIME)));
            endingCal.setTimeInMillis(record.getValues().getAsLong(rsrc.getString(R.string.InfoR_STARTING_TIME)) + nDuration);
            if (endingCal.getTimeInMillis() < oStartingDate.getTimeInMillis())
                continue;
            if (startingCal.getTimeInMillis() > oEndingDate.getTimeInMillis())
                continue;
            // Comparing the primitive nItemId with the record's boxed item ID unboxes it, so
            // records of other items are skipped by value.
            if (nItemId != record.getValues().getAsLong(activity.getString(R.string.InfoR_ITEM_ID)))
                continue;

            String timeString = TimeFormat.formatDateTime (activity, startingCal)
                    +
                    "  ...<br>&nbsp;&nbsp;&nbsp;" + TimeFormat.formatDateTime (activity, endingCal);

            String durationStr =
                    TimeFormat.formatDuration (activity, nDuration);
            ContentValues tmpValues = AppointmentDataAccess.getRoom
                    (record.getValues().getAsLong(rsrc.getString(R.string.InfoR_ROOM_ID)),
                            activity, oDbh);
            // A missing room gives an empty room cell instead of dropping the row, unlike
            // writeRecordTable.
            String sRoomName = tmpValues != null ?
                    tmpValues.getAsString(activity.getString(R.string.Room_FIRST_NAME)) : "";

            int nTmpTables_ = record.getValues().getAsInteger(activity.getString(R.string.InfoR_NUM_TABLES));
            int nTmpPersons_ = record.getValues().getAsInteger(activity.getString(R.string.InfoR_NUM_PERSONS));
            String sTmpPersons_ = "";
            if (nTmpTables_ > 0)
                sTmpPersons_ = activity.getString(R.string.info_num_tables)+" " + nTmpTables_;
            if (nTmpPersons_ > 0) {
                if (!sTmpPersons_.isEmpty())
                    sTmpPersons_ += "  /  ";
                sTmpPersons_ += activity.getString(R.string.info_num_persons)+" "+nTmpPersons_;
            }
            if (!sTmpPersons_.isEmpty())
                sTmpPersons_ += "\n";

            ArrayList<Long> customerIds = DiscountRecords.parseIds(record.getValues().getAsString(rsrc.getString(R.string.InfoR_CUSTOMERS)));

            String sCustomers = sTmpPersons_;
            // Same customer formatting as writeRecordTable, except that TextUtils.isEmpty also
            // treats a null first name as empty.
            for (Long nCustomerId : customerIds) {
                tmpValues = BookmarksBackup.getCustomer(nCustomerId, activity, oDbh);
                if (tmpValues == null)
                    continue;
                if (sCustomers.length () > 0)
                    sCustomers += ",<br>";
                if (!TextUtils.isEmpty(tmpValues.getAsString(rsrc.getString(R.string.BK_first_name))))
                    sCustomers += tmpValues.get(rsrc.getString(R.string.BK_first_name)) + " ";
                sCustomers +=  tmpValues.get(rsrc.getString(R.string.BK_nickName));
            }

            String sCustomFieldValues = DiscountRecords.describeCustomFields(
                            record.getTimestamp(),
                            record.getValues().getAsString(activity.getString(R.string.InfoR_CUSTOM_FIELD)),
                            activity, oDbh);
            // 'txt' fills the price cell, and 'tot' and 'dsc' feed the running sums for the totals
            // row.
            ContentValues paymentsTableValues = DiscountRecords.getPayments (record.getTimestamp(), activity, oDbh);
            totalString = paymentsTableValues.getAsString("txt");
            dTotal += paymentsTableValues.getAsDouble("tot");
            dTotalDiscount += paymentsTableValues.getAsDouble ("dsc");

            try {
                fWriter.append("<tr><td id=\"cdt1\">" + timeString + "</td>");
                fWriter.append("<td id=\"c2\">" + durationStr + "</td>");
                fWriter.append("<td id=\"cdt1\">" + sRoomName + "</td>");
                fWriter.append("<td>" + record.getValues().getAsString(rsrc.getString(R.string.InfoR_items_details)) + "</td>");
                fWriter.append("<td id=\"cdt1\">" + sCustomers + "</td>");
                fWriter.append("<td>" + sCustomFieldValues.replace("\n", "<br>") + "</td>");
                fWriter.append("<td id=\"cdt1\">" + totalString.replace("\n", "<br>") + "</td>");
                fWriter.append("<td>" + record.getValues().getAsString(rsrc.getString(R.string.InfoRPersonals_04)).replace("\n", "<br>")
                        + "<br>-----<br>" + record.getValues().getAsString(rsrc.getString(R.string.InfoRPersonals_05)).replace("\n", "<br>")
                        + "</td></tr>");
            } catch (IOException ioe) {}
        }

        appendTotalsRow (activity, fWriter, dTotal, dTotalDiscount, 7);

        try {
            fWriter.append("</table>");
            writeFooterLabel(fWriter, activity);
            fWriter.append("</body></html>");
            fWriter.flush();
            fWriter.close();
        } catch (IOException ioe) {}

        String sExportPath = PrefStore.getSettingFor (activity,
                activity.getResources().getString(R.string.sp_StoragePath));
        PermissionHelper oPerHel = new PermissionHelper();
        Uri uri = oPerHel.getFileUri (activity,
                sExportPath + File.separator + "HTML", sReportName);
        Intent intent = new Intent(activity, ActHtmlViewer.class);
        intent.putExtra("fp", uri.toString());
        intent.putExtra ("thx", ThemeUtils.getThemeMode
                (activity));
        intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity (intent);
    }

    /**
     * Builds the summary report. It writes catalogue tables of items, rooms, packages and
     * customers, then a reservation table for a period, into the storage path setting's HTML
     * folder under a name derived from the period. It returns '/HTML/' plus the file name, or the
     * MessageNoWriteSummary text when the file cannot be opened. Being static synchronized, it
     * shares the class lock with exportMonthlyReport, so the two never run at the same time.
     */
    synchronized public static String exportSummary(
            Activity activity, DatabaseHelper dbHelper, boolean showViewer) {
        PrefStore oSS = new PrefStore(activity);
        String sRepDefaultPath;
        ContentValues rVal = PrefStore.loadSettings (activity);
        Resources rsrc = activity.getResources ();
        Calendar c = Calendar.getInstance ();

        SharedPreferences prefs = activity.getSharedPreferences (activity.getPackageName(), Context.MODE_PRIVATE);

        // The default period starts today at 00:00:00 with milliseconds kept, and is open-ended
        // (-1).
        Calendar localCal = Calendar.getInstance();
        localCal.setTimeInMillis (System.currentTimeMillis());
        localCal.set (Calendar.SECOND, 0);
        localCal.set (Calendar.MINUTE, 0);
        localCal.set (Calendar.HOUR_OF_DAY, 0);
        long startTime = localCal.getTimeInMillis();
        long nCustomStartTime = prefs.getLong (activity.getString (R.string.divTimestart), 0);
        long endTime = -1;
        // A stored custom start or end replaces the default only when showViewer is true and the
        // stored value is positive. Without the viewer, the summary always starts today and has no
        // end.
        if (showViewer) {
            if (nCustomStartTime > 0) {
                localCal.setTimeInMillis(nCustomStartTime);
                startTime = nCustomStartTime;
            }
            long nCustomEndTime = prefs.getLong (activity.getString (R.string.divEndtime), 0);
            if (nCustomEndTime > 0)
                endTime = nCustomEndTime;
        }
        // The title shows the start date followed by ' ... '; the end date is appended only when
        // an end is set.
        String sDateString = TimeFormat.formatDate (activity, localCal) + " ... ";
        // File name: defaultSummaryReportName without '.html', an underscore, and the start as
        // four-digit year, two-digit month and two-digit day. An end adds '-' and its date in the
        // same form, then '.html' is appended, so a period with both ends gives
        // base_YYYYMMDD-YYYYMMDD.html.
        String sFileName = rsrc.getString (R.string.defaultSummaryReportName).replace (".html", "") + "_" + String.format(Locale.getDefault(), "%tY%tm%td", localCal, localCal, localCal);
        if (endTime > 0) {
            localCal.setTimeInMillis(endTime);
            sDateString += TimeFormat.formatDate (activity, localCal);
            sFileName += "-" + String.format(Locale.getDefault(), "%tY%tm%td", localCal, localCal, localCal);
        }
        sFileName += ".html";
        // A storage path setting that is empty after trimming falls back to the external storage
        // root, so the file lands in that root's HTML folder.
        sRepDefaultPath = rVal.getAsString(activity.getResources().getString(R.string.sp_StoragePath));
        if (sRepDefaultPath.trim().equals("")) // last resort if default path is empty
            sRepDefaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        FileWriter fWriter = null;
        try { // writing the file
            File fDir = new File(sRepDefaultPath + "/HTML");
            if (!fDir.exists())
                fDir.mkdirs();
            File fReport = new File(fDir, sFileName);
            fWriter = new FileWriter(fReport);
        } catch (Exception within_e) {
            fWriter = null;
        }
        // Unlike the other exports, a failed open returns the message text to the caller without
        // showing a dialog.
        if (fWriter == null) {
            return rsrc.getString (R.string.MessageNoWriteSummary);
        }

        try {
            fWriter.append (readRawResource (activity, R.raw.html_style));
        } catch (IOException ioe) { }

        new ReservationValuesReader (activity, dbHelper);

        // Title
        try {
            fWriter.append (
                    "<table class=\"bbrdo\">" +
                    "<tr>" +
                    "<td id=\"c1\"><i>" + activity.getResources().getString(R.string.statisticsFRAMETitle) + "</i></td>" +
                    "<td><b>" + sDateString + "</b></td>" +
                    "</tr>" +
                    "</table><p>");
        } catch (IOException ioe) {}

        boolean br;
        // Items
        br = prefs.getBoolean (activity.getString (R.string.sumr_items), true);
        // Equivalent to '!showViewer || br': without a viewer every catalogue section is written,
        // and with one each section follows its sumr_ preference, which defaults to shown.
        if (!showViewer || (showViewer && br)) {
            try {
                fWriter.append("<table class=\"bbrdo\"><tr><th>" + activity.getResources().getString(R.string.lbl_editItemName) + "</th>" +
                                "<th>" + activity.getResources().getString(R.string.memo)+"</th></tr>");
            } catch (IOException ioe) {
            }

            String sTableName = rsrc.getString(R.string.tblName_Items);
            // The item's last and first name fields are queried so they can be joined with no
            // separator in the name cell.
            String[] sTableFields = {rsrc.getString(R.string.Item_LAST_NAME), rsrc.getString(R.string.Item_FIRST_NAME),
                    rsrc.getString(R.string.Item_MEMO)
            };

            // Reads every row of the table with no selection or ordering, so rows come in whatever
            // order SQLite returns them.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cur = db.query(sTableName, sTableFields, null, null, null, null, null, null);

            if (cur.moveToFirst()) {
                Long nCurAlbumId = 0L;
                do {
                    try {
                        // The row string is fully built before append is called, so a row whose
                        // field access throws is left out whole and the loop goes on.
                        fWriter.append("<tr><td id=\"cgrpnm\">" + cur.getString(cur.getColumnIndex(rsrc.getString(R.string.Item_LAST_NAME)))
                                + cur.getString(cur.getColumnIndex(rsrc.getString(R.string.Item_FIRST_NAME)))
                                + "</td><td>" + cur.getString(cur.getColumnIndex(rsrc.getString(R.string.Item_MEMO))).replace("\n", "<br>")
                                + "</td></tr>"
                        );
                    } catch (Exception e) {
                    }
                } while (cur.moveToNext());
            }

            try {fWriter.append("</table>");} catch (IOException ioe) {}
        }

        // Rooms
        br = prefs.getBoolean (activity.getString (R.string.sumr_groups), true);
        if (!showViewer || (showViewer && br)) {
            try {
                fWriter.append("<table class=\"bbrdo\"><tr><th>" + activity.getResources().getString(R.string.lblRoom) + "</th>" +
                                "<th>" + activity.getResources().getString(R.string.memo) + "</th>" +
                                "<th>" + activity.getResources().getString(R.string.mov_short_list_dscr) + "</th></tr>");
            } catch (IOException ioe) {
            }

            // _id is queried so each room's ID can be passed to ItemStore.describe for the third
            // column; the Room_LAST_NAME field fills the memo column.
            String sTableName = rsrc.getString(R.string.tblName_Rooms);
            String[] sTableFields = {
                    "_id",
                    rsrc.getString(R.string.Room_FIRST_NAME),
                    rsrc.getString(R.string.Room_LAST_NAME)
            };

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cur = db.query(sTableName, sTableFields, null, null, null, null, null, null);

            if (cur.moveToFirst()) {
                do {
                    long roomId = cur.getLong
                            (cur.getColumnIndex (sTableFields[0]));
                    try {
                        fWriter.append(
                                "<tr><td id=\"cgrpnm\">" + cur.getString(cur.getColumnIndex(rsrc.getString(R.string.Room_FIRST_NAME)))
                                        + "</td><td>" + cur.getString(cur.getColumnIndex(rsrc.getString(R.string.Room_LAST_NAME))).replace("\n", "<br>")
                                        + "</td><td>" + ItemStore.describe (roomId, activity, dbHelper).replace("\n", "<br>")
                                        + "</td></tr>"
                        );
                    } catch (Exception e) {
                    }
                } while (cur.moveToNext());
            }

            try {
                fWriter.append("</table>");
            } catch (IOException ioe) {}
        }

        // Packages
        br = prefs.getBoolean (activity.getString (R.string.sumr_packages), true);
        if (!showViewer || (showViewer && br)) {
            try {
                fWriter.append("<table class=\"bbrdo\"><tr>" +
                                "<th>" + activity.getResources().getString(R.string.lbl_package) + "</th>" +
                                "<th>" + activity.getResources().getString(R.string.lbl_Total).replace (":", "") + "</th>" +
                                "<th>" + activity.getResources().getString(R.string.statisticsFRAMENum).replace(":", "") + "</th>" +
                                "<th>" + activity.getResources().getString(R.string.memo) + "</th>" +
                                "</tr>");
            } catch (IOException ioe) {
            }

            String sTableName = rsrc.getString (R.string.tblName_Packages);
            String [] sTableFields = {
                    rsrc.getString (R.string.Package_NAME),
                    rsrc.getString (R.string.Package_PRICE),
                    rsrc.getString (R.string.Package_STATUS),
                    rsrc.getString (R.string.Package_PAYMENT),
                    rsrc.getString (R.string.Package_DEF_TAX),
                    rsrc.getString (R.string.Package_MEMO)
            };

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cur = db.query(sTableName, sTableFields, null, null, null, null, null, null);

            // Trims the currency setting before splitting on comma or space, so leading blanks do
            // not produce an empty symbol. Here it is read through this PrefStore instance rather
            // than PrefStore.getSettingFor.
            String sCurrencySymbol = " " + oSS.getSetting(rsrc.getString(R.string.defCurrency)).trim().split("[,\\ ]")[0];
            // Package rows: the name, the price as stored plus the currency symbol, the status and
            // payment codes turned into text by describeStatus, and the memo.
            if (cur != null && cur.moveToFirst()) {
                Long nCurAlbumId = 0L;
                do {
                    try {
                        fWriter.append("<tr><td id=\"cgrpnm\">" + cur.getString(cur.getColumnIndex(sTableFields[0]))
                                        + "</td><td>" + cur.getString(cur.getColumnIndex(sTableFields[1])) + sCurrencySymbol
                                        + "</td><td>"
                                        + describeStatus(activity,
                                                cur.getInt(cur.getColumnIndex(sTableFields[2])),
                                                cur.getInt(cur.getColumnIndex(sTableFields[3])))
                                        + "</td><td>"
                                        + cur.getString(cur.getColumnIndex(sTableFields[5])).replace("\n", "<br>")
                                        + "</td></tr>"
                        );
                    } catch (Exception e) {
                    }
                } while (cur.moveToNext());
                cur.close();
            }

            try { fWriter.append("</table>"); } catch (IOException ioe) {}
        }

        // Customers
        br = prefs.getBoolean (activity.getString (R.string.sumr_customers), true);
        // Customer rows come from the bookmarks table: first and nick name, phone above email, the
        // departure field, and the memo.
        if (!showViewer || (showViewer && br)) {
            try {
                fWriter.append("<table class=\"bbrdo\"><tr>" +
                                "<th>" + rsrc.getString(R.string.lblCustomerName) + "</th>" +
                                "<th>" + rsrc.getString(R.string.phone) +
                                "<br>" + rsrc.getString(R.string.email) + "</th>" +
                                "<th>" + rsrc.getString(R.string.dateDeparture) + "</th>" +
                                "<th>" + rsrc.getString(R.string.memo) + "</th></tr>"
                );
            } catch (IOException ioe) {
            }

            String sTableName = rsrc.getString (R.string.tblName_BookMarks);
            String[] sTableFields = {rsrc.getString (R.string.BK_first_name),
                    rsrc.getString (R.string.BK_nickName), rsrc.getString (R.string.Room_PHONE_NO),
                    rsrc.getString (R.string.Room_EMAIL_ADDRESS),
                    rsrc.getString (R.string.Room_DATE_Dep),
                    rsrc.getString (R.string.Room_OTHER_MNUMBERS)
            };

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cur = db.query(sTableName, sTableFields, null, null, null, null, null, null);

            if (cur.moveToFirst()) {
                do {
                    try {
                        fWriter.append("<tr><td id=\"cgrpnm\">" + cur.getString(cur.getColumnIndex(rsrc.getString (R.string.BK_first_name)))
                                + " " + cur.getString(cur.getColumnIndex(rsrc.getString(R.string.BK_nickName)))
                                + "</td><td>" + cur.getString(cur.getColumnIndex(rsrc.getString(R.string.Room_PHONE_NO)))
                                + "<br>" + cur.getString(cur.getColumnIndex(rsrc.getString(R.string.Room_EMAIL_ADDRESS)))
                                + "</td><td>" + cur.getString(cur.getColumnIndex(rsrc.getString(R.string.Room_DATE_Dep))).replace("\n", "<br>")
                                +
                                "</td><td>" + cur.getString(cur.getColumnIndex(rsrc.getString(R.string.Room_OTHER_MNUMBERS))).replace("\n", "<br>") +
                                "</td></tr>"
                        );
                    } catch (Exception e) {
                    }
                } while (cur.moveToNext());
            }

            try {
                fWriter.append("</table>");
            } catch (IOException ioe) {
            }
        }

        // Reservations
        writeRecordTable(activity, dbHelper, oSS, startTime, endTime, fWriter, -1);
        // Runs after writeRecordTable has written the reservation table inline (offset -1) for
        // startTime to endTime, a range that method widens to whole days.
        try {
            writeFooterLabel(fWriter, activity);
            fWriter.append("</body></html>");
            fWriter.flush();
            fWriter.close();
        } catch (IOException ioe) {}
        String sExportPath = PrefStore.getSettingFor(activity, activity.getResources().getString(R.string.sp_StoragePath));
        PermissionHelper oPerHel = new PermissionHelper();
        Uri uri = oPerHel.getFileUri(activity, sExportPath + File.separator + "HTML", sFileName);
        // Starts the viewer only on request, and here only NEW_TASK is set, without
        // REORDER_TO_FRONT.
        if (showViewer) {
            Intent intent = new Intent(activity, ActHtmlViewer.class);
            intent.putExtra("fp", uri.toString());
            intent.putExtra ("thx", ThemeUtils.getThemeMode
                    (activity));
            intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity (intent);
        }

        // The returned path is relative to the storage folder, for example
        // '/HTML/base_YYYYMMDD.html'.
        String sOverrideFileName = "/HTML/" + sFileName;
        return sOverrideFileName;
    }

    /**
     * Writes the calendar grid report for the period starting at oCurMonthDate. writeTimeline
     * draws room rows and time columns and records the row layout; writeBookings then places
     * coloured bars on it. A positioned footer follows and, in hour mode, the day's reservation
     * table. The file is named Rpt_ plus the start date, under the storage path's HTML folder.
     * Returns '/HTML/' plus that name, or the MessageNoWriteExport text after showing the error
     * dialog; oCurMonthDate is modified in place.
     */
    synchronized public static String exportMonthlyReport(Activity activity, DatabaseHelper dbHelper, PrefStore oSS,
                                          Calendar oCurMonthDate, boolean showViewer) {
        String sRepDefaultPath;
        ContentValues rVal = PrefStore.loadSettings (activity);

        sRepDefaultPath = rVal.getAsString(activity.getResources().getString(R.string.sp_StoragePath));
        if (sRepDefaultPath.trim().equals("")) // last resort if default path is empty
            sRepDefaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String sReportFileName = "Rpt_" + String.format(Locale.getDefault(), "%tY%tm%td", oCurMonthDate, oCurMonthDate, oCurMonthDate) + ".html";

        FileWriter fWriter = null;
        try { // writing the file
            File fDir = new File(sRepDefaultPath + "/HTML");
            if (!fDir.exists())
                fDir.mkdirs();
            File fReport = new File(fDir, sReportFileName);
            fWriter = new FileWriter(fReport);
        } catch (Exception within_e) {
            fWriter = null;
        }
        if (fWriter == null) {
            HtmlReportExporter.showError(activity, false, "");
            return activity.getResources().getString (R.string.MessageNoWriteExport);
        }

        // This report copies in the html_header resource before the style, unlike the other
        // exports.
        try {
            fWriter.append (readRawResource (activity, R.raw.html_header));
            fWriter.append (readRawResource (activity, R.raw.html_style));
        } catch (IOException ioe) {
        }

        // Both settings are stored as text and parsed here; a non-numeric value throws
        // NumberFormatException out of the method.
        int nStartedHour =
                Integer.parseInt (oSS.getSetting (activity.getResources().getString(R.string.calendarViewGeneric_STARTINGTIME)));
        int nMONTHLY_CALENDAR_MODE =
                Integer.parseInt (oSS.getSetting (activity.getString(R.string.calendarModeMONVIEW_key)));

        // In hour mode (0) the grid starts at the configured starting hour of the given day; in
        // other modes the hour is left as passed, and writeBookings later sets it to 0 for day
        // mode. Minutes and seconds are zeroed in every mode, milliseconds are not.
        if (nMONTHLY_CALENDAR_MODE == 0)
            oCurMonthDate.set (Calendar.HOUR_OF_DAY, nStartedHour);

        oCurMonthDate.set (Calendar.MINUTE, 0);
        oCurMonthDate.set (Calendar.SECOND, 0);

        // writeTimeline returns the number of printable rooms drawn, or -1 when there are no
        // rooms. That count, not a pixel value, places what follows.
        int nYOffset = writeTimeline(oCurMonthDate, activity, dbHelper, oSS, fWriter);

        // writeBookings relies on the rowIds, labelHalfWidth and timelineOffset set by the call
        // just above, so these two calls must stay in this order.
        writeBookings(nYOffset, oCurMonthDate, false, activity, dbHelper, oSS, fWriter);

        try {
            // The footer sits one 33-pixel row below the last grid row: with 4 rooms shown, its
            // top is 33 × 5 = 165 px; with -1 it lands at 0.
            fWriter.append("<div class=\"lbl\" style=\" position: absolute; top: " + (33 * (nYOffset + 1)) + "px; left: 20px; text-align: center; color: #000;\">"+
                        "'" + activity.getString(R.string.footer_disclaimer) + "' " + activity.getResources().getString(R.string.MessageWorkingTitle3) +
                    "</div>"
            );
            // In hour mode this instant carries the starting hour, but writeRecordTable widens it
            // to the whole day. With 4 rooms shown, the table's top is (4 + 3) × 33 = 231 px.
            long nCurMonthStart = oCurMonthDate.getTimeInMillis();
            int nGENERIC_DURATION = rVal.getAsInteger (activity.getString(R.string.calendarViewGeneric_NUMDAYS));
            // Only hour mode (0) adds the reservation table below the grid. It covers the whole
            // day of the shown start, and is placed 3 rows under the last grid row at 33 px
            // per row.
            if (nMONTHLY_CALENDAR_MODE == 0)
                writeRecordTable(activity, dbHelper, oSS, nCurMonthStart, nCurMonthStart, fWriter, (nYOffset + 3) * 33);
            fWriter.append ("</body></html>");
            fWriter.flush ();
            fWriter.close ();
        } catch (IOException ioe) {}
        String sExportPath = PrefStore.getSettingFor(activity, activity.getResources().getString(R.string.sp_StoragePath));
        PermissionHelper oPerHel = new PermissionHelper();
        Uri uri = oPerHel.getFileUri(activity, sExportPath + File.separator + "HTML", sReportFileName);
        if (showViewer) {
            Intent intent = new Intent(activity, ActHtmlViewer.class);
            intent.putExtra("thx", ThemeUtils.getThemeMode
                    (activity));
            intent.putExtra("fp", uri.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }

        String sOverrideFileName = "/HTML/" + sReportFileName;
        return sOverrideFileName;
    }

    /**
     * Writes the report for one room over the period. When nRoomId matches no stored room, the
     * header shows the tlt_GuquOrder text, nRoomId becomes -9999L, and the table gains a room
     * column filled per row. Records come from listRecords with the room ID, possibly replaced.
     * Rows also show the item name looked up by item ID.
     */
    public static void exportRoomReport (Activity activity, DatabaseHelper oDbh,
                                     long nRoomId, Calendar oStartingDate,
                                     Calendar oEndingDate, String sRepDefaultPath, String sReportName
    ) {
        double dTotal = 0.0;
        double overallTotalDiscount = 0.0;

        Resources rsrc = activity.getResources ();
        FileWriter fWriter = null;
        try {
            // writing the file
            File fDir = new File(sRepDefaultPath + "/HTML");
            if (!fDir.exists ())
                fDir.mkdirs ();
            File fReport = new File(fDir, sReportName);
            fWriter = new FileWriter(fReport);
        } catch (Exception within_e) {
            fWriter = null;
        }
        if (fWriter == null) {
            HtmlReportExporter.showError (activity, false, "");
            return;
        }

        try {
            fWriter.append(readRawResource (activity, R.raw.html_style));
        } catch (IOException ioe) {
        }

        ContentValues values = AppointmentDataAccess.getRoom
                (nRoomId, activity, oDbh);
        String roomName = activity.getResources().getString(R.string.tlt_GuquOrder);
        if ((values != null) && (values.size() > 0)) {
            roomName = values.getAsString(rsrc.getString(R.string.Room_FIRST_NAME));
        } else
            nRoomId = -9999L;
        try {
            fWriter.append("<table class=\"bbrdo\">" +
                            "<tr><td id=\"c1\"><i>" + activity.getResources().getString(R.string.lblRoom) + ":" + "</i></td>" +
                            "<td><b>" + roomName +  "</b></td></tr>" +
                            "<tr><td id=\"c1\"><i>" + activity.getResources().getString(R.string.memo) + ":" + "</i></td>" +
                            "<td>" + "</td></tr>" +
                            "<tr><td id=\"c1\"><i>" + activity.getResources().getString(R.string.statisticsFRAMETitle) + ":" + "</i></td>" +
                            "<td id=\"nowrp\"><b>" + String.format (Locale.getDefault(), "%te %tb %tY", oStartingDate, oStartingDate, oStartingDate)
                            + "&nbsp; .... &nbsp;"
                            + String.format (Locale.getDefault(), "%te %tb %tY", oEndingDate, oEndingDate, oEndingDate)
                            + "</b></td></tr></table><p>");
        } catch (IOException ioe) {}

        // The room ID goes into listRecords' third argument, where the other reports pass -9999L;
        // the loop filters only by time.
        ArrayList<ContentRecord> records = DiscountRecords.listRecords
                (true, -9999L, nRoomId, activity, oDbh,
                        oStartingDate.getTimeInMillis(),
                        oEndingDate.getTimeInMillis(),
                        activity.getResources().getInteger(R.integer.lst_main_MODE));

        if (records == null)
            records = new ArrayList<>();

        String totalString;
        Calendar startingCal = Calendar.getInstance();
        Calendar endingCal = Calendar.getInstance();
        ContentValues itemValues;
        try {
            fWriter.append("<table class=\"bbrdo\">" +
                    "<tr><th>" + activity.getResources().getString(R.string.dateAndTime) + "</th>" +
                    "<th>" + activity.getResources().getString(R.string.tblHdg_Time) + "</th>" +
                    "<th>" + activity.getResources().getString(R.string.lblItem) + "</th>");
            // Adds the extra room header only for the -9999L case, matching the row cell written
            // under i_room_case 0.
            if (nRoomId == -9999L)
                fWriter.append("<th>" + activity.getResources().getString(R.string.lblRoom) + "</th>");
            fWriter.append(
                    "<th>" + activity.getResources().getString(R.string.lbl_editItemName) + "</th>" +
                    "<th>" + activity.getResources().getString(R.string.lblCustomers) + "</th>" +
                    "<th>" + activity.getResources().getString(R.string.colHdr_Status) + "</th>" +
                    "<th>" + activity.getString(R.string.columnPriceHeader)+"</th>" +
                    "<th>" + activity.getResources().getString(R.string.memo) + "</th>" +
                    "</tr>");
        } catch (IOException ioe) {}
        ContentValues occupantValues_;
        ArrayList<Long> occupantIds;
        int nTmpPersons, nTmpTables;
        String sTmpPersons;
        for (int i = 0; i < records.size(); i++) {
            ContentRecord record = records.get(i);
            long nDuration = record.getValues().getAsLong(activity.getString (R.string.InfoR_DURATION_MS));
            startingCal.setTimeInMillis(record.getValues().getAsLong(rsrc.getString(R.string.InfoR_STARTING_TIME)));
            endingCal.setTimeInMillis(record.getValues().getAsLong(rsrc.getString(R.string.InfoR_STARTING_TIME)) + nDuration);
            if (endingCal.getTimeInMillis() < oStartingDate.getTimeInMillis())
                continue;
            if (startingCal.getTimeInMillis() > oEndingDate.getTimeInMillis())
                continue;

            String  timeString = TimeFormat.formatDateTime (activity, startingCal)
                    +
                    "  ...<br>&nbsp;&nbsp;&nbsp;" + TimeFormat.formatDateTime (activity, endingCal);

            String  durationStr = TimeFormat.formatDuration (activity, nDuration);
            ContentValues roomValues;
            String sRoomValue;
            // Three-way case from nRoomId: below -9999L gives -1, exactly -9999L gives 0, anything
            // else gives 1. Only case 0 fills sRoomValue from a lookup and writes a room cell.
            int i_room_case = nRoomId < -9999L ? -1 : (nRoomId == -9999L ? 0 : 1);
            switch (i_room_case) {
                case -1:
                    sRoomValue = "";
                    break;
                case 0: // no room given: the room column is shown
                    roomValues = AppointmentDataAccess.getRoom
                            (record.getValues().getAsLong(rsrc.getString (R.string.InfoR_ROOM_ID)), activity, oDbh);
                    sRoomValue = roomValues == null ? "" :
                            roomValues.getAsString(activity.getString(R.string.Room_FIRST_NAME));
                break;
                default:
                    sRoomValue = "";
            }

            itemValues = ColorLookup.getValuesById
                    (record.getValues().getAsLong (rsrc.getString (R.string.InfoR_ITEM_ID)),
                            activity, oDbh);
            String sItemDescription = "";
            if (itemValues != null) {
                sItemDescription = itemValues.getAsString(activity.getString(R.string.Item_LAST_NAME)) +
                        itemValues.getAsString (activity.getString(R.string.Item_FIRST_NAME));
            }

            nTmpTables = record.getValues().getAsInteger(activity.getString(R.string.InfoR_NUM_TABLES));
            nTmpPersons = record.getValues().getAsInteger(activity.getString(R.string.InfoR_NUM_PERSONS));
            sTmpPersons = "";
            if (nTmpTables > 0)
                sTmpPersons = activity.getString(R.string.info_num_tables)+" " + nTmpTables;
            if (nTmpPersons > 0) {
                if (!sTmpPersons.isEmpty())
                    sTmpPersons += "  /  ";
                sTmpPersons += activity.getString(R.string.info_num_persons)+" "+nTmpPersons;
            }
            if (!sTmpPersons.isEmpty())
                sTmpPersons += "\n";

            occupantIds = DiscountRecords.parseIds(record.getValues().getAsString(rsrc.getString(R.string.InfoR_CUSTOMERS)));

            String sCustomers = sTmpPersons;
            for (Long occupantId : occupantIds) {
                occupantValues_ = BookmarksBackup.getCustomer(occupantId, activity, oDbh);
                if (occupantValues_ == null)
                    continue;
                if (sCustomers.length() > 0)
                    sCustomers += ",<br>";
                if (!TextUtils.isEmpty(occupantValues_.getAsString(rsrc.getString(R.string.BK_first_name))))
                    sCustomers += occupantValues_.get(rsrc.getString(R.string.BK_first_name)) + " ";
                sCustomers += occupantValues_.get(rsrc.getString(R.string.BK_nickName));
            }

            // sPayments here holds the custom-field text and totalString holds the payment text.
            // In the row, the custom fields go under the status header and the payment text under
            // the price header.
            String sPayments = DiscountRecords.describeCustomFields(
                            record.getTimestamp(),
                            record.getValues().getAsString(activity.getString(R.string.InfoR_CUSTOM_FIELD)),
                            activity, oDbh);
            ContentValues paymentsTableValues = DiscountRecords.getPayments (
                    record.getTimestamp(), activity, oDbh);
            totalString = paymentsTableValues.getAsString("txt");
            dTotal += paymentsTableValues.getAsDouble("tot");
            overallTotalDiscount += paymentsTableValues.getAsDouble("dsc");

            try {
                fWriter.append("<tr><td id=\"cdt1\">" + timeString + "</td>");
                fWriter.append("<td id=\"c2\">" + durationStr + "</td>");
                fWriter.append("<td>" + record.getValues().getAsString(rsrc.getString(R.string.InfoR_items_details)) +
                        "</td>");
                if (i_room_case == 0)
                    fWriter.append("<td id=\"cdt1\">" + sRoomValue + "</td>");
                fWriter.append (
                        "<td id=\"cdt1\">" + sItemDescription + "</td>" +
                        "<td id=\"cdt1\">" + sCustomers + "</td>" +
                        "<td>" + sPayments.replace ("\n", "<br>") + "</td>" +
                        "<td id=\"cdt1\">" + totalString.replace("\n", "<br>") + "</td>" +
                        "<td>" + record.getValues().getAsString(rsrc.getString(R.string.InfoRPersonals_04)).replace("\n", "<br>")
                        + "<br>-----<br>" + record.getValues().getAsString(rsrc.getString(R.string.InfoRPersonals_05)).replace("\n", "<br>")
                        + "</td></tr>"
                );
            } catch (IOException ioe) {}
        }

        // The count passed is one less than the number of header cells: 8 with the room column,
        // giving five empty cells in the totals row, and 7 without it, giving four.
        if (nRoomId == -9999L)
            appendTotalsRow (activity, fWriter, dTotal, overallTotalDiscount, 8);
        else
            appendTotalsRow (activity, fWriter, dTotal, overallTotalDiscount, 7);

        try {
            fWriter.append ("</table>");
            writeFooterLabel (fWriter, activity);
            fWriter.append ("</body></html>");
            fWriter.flush ();
            fWriter.close ();
        } catch (IOException ioe) {}

        String sExportPath = PrefStore.getSettingFor (activity,
                activity.getResources().getString(R.string.sp_StoragePath));
        PermissionHelper oPerHel = new PermissionHelper();
        Uri uri = oPerHel.getFileUri (activity,
                sExportPath + File.separator + "HTML", sReportName);
        Intent intent = new Intent(activity, ActHtmlViewer.class);
        intent.putExtra("fp", uri.toString());
        intent.putExtra ("thx", ThemeUtils.getThemeMode
                (activity));
        intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity (intent);
    }

    /**
     * Writes the to-do report for the given task list. A task becomes a row when it is due no
     * later than nTaskMaxDate, is not completed, and passes tabMode's parent filter. Each row
     * shows a day offset from today, the time, room, description and two memo cells. The file name
     * is fixed by defaultHtmlTaskRepName, so each export replaces the previous one, and the viewer
     * is always opened.
     */
    public static void exportTaskReport (
            ArrayList<TaskItem> taskData, int tabMode, int nSort_ROOMS,
            int nSort_ASC, long nTaskMaxDate, Activity activity, DatabaseHelper dbHelper
        ) {
            PrefStore oSS = new PrefStore (activity);
            ContentValues rVal = PrefStore.loadSettings (activity);
            Resources rsrc = activity.getResources();

            String sRepDefaultPath = rVal.getAsString (activity.getString(R.string.sp_StoragePath));
            if (sRepDefaultPath.trim().equals("")) // last resort if default path is empty
                sRepDefaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            FileWriter fWriter = null;
            File fReport = null;
            try { // writing the file
                File fDir = new File(sRepDefaultPath + "/HTML");
                if (!fDir.exists())
                    fDir.mkdirs();
                fReport = new File (fDir, activity.getString (R.string.defaultHtmlTaskRepName));
                fWriter = new FileWriter(fReport);
            } catch (Exception within_e) {
                fWriter = null;
            }
            if (fWriter == null) {
                HtmlReportExporter.showError(activity, false, "");
                return;
            }

            try {
                fWriter.append(readRawResource(activity, R.raw.html_style));
            } catch (IOException ioe) { }

            Calendar todayCal = Calendar.getInstance();

            try {
            fWriter.append("<table class=\"bbrdo\">" +
                    "<tr><td id=\"c1\"><i>" + activity.getResources().getString (R.string.statisticsFRAMETitle) + "</i></td>" +
                    "<td><b>" +
                    String.format (Locale.getDefault(), "%te %tb %tY", todayCal, todayCal, todayCal)
                    + "</b></td></tr>" +
                    "<tr><td>" + activity.getResources().getString (R.string.sort_by_group) + "</td><td>" +
                            ToDoTasksActivity.describeFilter (nSort_ROOMS, activity) +
                    "</table><p>");
            } catch (IOException ioe) {}

            try {
                fWriter.append("<table class=\"bbrdo\">" +
                                "<tr><th>" + activity.getResources().getString(R.string.colHdr_When) + "</th>");
                // tabMode 2 drops the room column, both here and in each row.
                if (tabMode != 2)
                    fWriter.append("<th>" +
                                activity.getResources().getString(R.string.lblTaskRoom) + "</th>");
                fWriter.append("<th>"+ activity.getResources().getString(R.string.lblItem) + "</th>" +
                "<th>" + activity.getResources ().getString(R.string.memo) + "</th>" +
                "<th>" + activity.getResources ().getString(R.string.memo_risposta) + "</th></tr>");
            } catch (IOException ioe) {}

            Calendar c = Calendar.getInstance();
            Calendar c_observed = Calendar.getInstance();
            // c first lands on yesterday 23:59:59 (nEndTime), then one day later on today 23:59:59
            // (nStartTime). These two marks decide the sign of a task's day offset; milliseconds
            // come from the current time.
            c.add (Calendar.DATE, -1);
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            long nEndTime = c.getTimeInMillis();
            c.add(Calendar.DATE, 1);
            long nStartTime = c.getTimeInMillis();
            // Loads room and item names once as ID-to-name maps for tasks that have a parent
            // record.
            HashMap<Long, String> roomID2Names = AppointmentDataAccess.getRoomNames (
                    activity, dbHelper);
            HashMap<Long, String> idColor2NameMap =
                    ColorLookup.getNames (activity, dbHelper);
            int nDayOffset;
            String sDayOffsetString;
            int nHour, nMinute;
            String sDescription;
            ContentValues masterRecordValues = null;
            ContentValues taskValues;
            // Each TaskItem contributes only its ID. All values shown come from
            // AlarmStore.getValuesById and, for tasks with a parent, from
            // DiscountRecords.loadValues.
            for (int i = 0; i < taskData.size(); i++) {
                taskValues = AlarmStore.getValuesById (
                    (taskData.get (i)).getId(), activity, dbHelper);
                if ((taskValues == null) || (taskValues.size() == 0))
                    continue;
                // For a task with a parent (Task_PARENT_ID not -1), the parent record is loaded
                // into masterRecordValues inside the condition, and the task is skipped if it
                // cannot be loaded. For a task without a parent the assignment is short-circuited,
                // so masterRecordValues is read below only where the same parent test is repeated.
                if ((taskValues.getAsLong (activity.getString (
                        R.string.Task_PARENT_ID)) != -1L) &&
                        ((masterRecordValues = DiscountRecords.loadValues(taskValues.getAsLong (
                                activity.getString(
                                        R.string.Task_PARENT_ID)),
                                activity, dbHelper)) == null))
                    continue;

                // Leaves out tasks whose snooze time is after nTaskMaxDate; the snooze time serves
                // as the due time.
                if (taskValues.getAsLong(activity.getString(R.string.Task_SNOOZE)) <= nTaskMaxDate) {
                    nDayOffset = 0;
                    // tabMode 2 keeps only tasks without a parent, and tabMode 1 only tasks with
                    // one; other modes keep both.
                    if ((tabMode == 2) && (taskValues.getAsLong(activity.getString (
                            R.string.Task_PARENT_ID)) != -1L))
                        continue;
                    if ((tabMode == 1) && (taskValues.getAsLong(activity.getString (
                            R.string.Task_PARENT_ID)) == -1L))
                        continue;
                    if (taskValues.getAsInteger (activity.getString(R.string.Task_COMPLETED)) == 1)
                        continue;
                    c_observed.setTimeInMillis(taskValues.getAsLong(activity.getString(R.string.Task_SNOOZE)));
                    nHour = c_observed.get(Calendar.HOUR_OF_DAY);
                    nMinute = c_observed.get(Calendar.MINUTE);

                    String sTaskDateTime;
                    sTaskDateTime = TimeFormat.formatHourMinute (activity, nHour, nMinute);

                    // count the days between today and the task date, giving up after 5370 days
                    if (c_observed.getTimeInMillis() > nStartTime) {
                        // Counts whole-day steps. A task later than today 23:59:59 is moved back
                        // one day at a time until it no longer is, so tomorrow at 10:00 takes one
                        // step and gets offset 1. A task earlier than yesterday 23:59:59 is moved
                        // forward, so yesterday at 15:00 gets -1. Today's tasks stay at 0, and a
                        // task needing more than 5370 steps is skipped.
                        while (c_observed.getTimeInMillis() > nStartTime) {
                            c_observed.add (Calendar.DATE, -1);
                            if (++nDayOffset > 5370)
                                break;
                        }
                        if (nDayOffset > 5370)
                            continue;
                    } else if (c_observed.getTimeInMillis() < nEndTime) {
                        while (c_observed.getTimeInMillis() < nEndTime) {
                            c_observed.add(Calendar.DATE, 1);
                            if (--nDayOffset < -5370)
                                break;
                        }
                        if (nDayOffset < -5370)
                            continue;
                    }

                    // Offset text: a non-breaking space for today, otherwise the signed number
                    // ('+2', '-1'). Then comes the today label in bold for 0, the tomorrow label
                    // for 1, and plural_days for any other value, negatives included.
                    sDayOffsetString = "";
                    if (nDayOffset == 0)
                        sDayOffsetString += "&nbsp;";
                    else if (nDayOffset < 0) {
                        sDayOffsetString += nDayOffset;
                    } else if (nDayOffset > 0) {
                        sDayOffsetString += "+";
                        sDayOffsetString += nDayOffset;
                    }
                    sDayOffsetString += "&nbsp;&nbsp;";
                    if (nDayOffset == 0)
                        sDayOffsetString += "<b>"+activity.getString(R.string.btn_Today)+"</b>";
                    else if (nDayOffset == 1)
                        sDayOffsetString +=activity.getString(R.string.tomorrow);
                    else
                        sDayOffsetString +=activity.getString(R.string.plural_days);

                    // Tasks with a parent are described by TaskAppointmentAdapter.describeRecord
                    // from the parent's item name, item details and customers; standalone tasks
                    // use their own description.
                    if (taskValues.getAsLong(activity.getString(R.string.Task_PARENT_ID)) != -1L)
                        sDescription = TaskAppointmentAdapter.describeRecord(activity, dbHelper,
                            idColor2NameMap.get (masterRecordValues.getAsLong (
                                activity.getString(R.string.InfoR_ITEM_ID))),
                            masterRecordValues.getAsString(activity.getString(R.string.InfoR_items_details)),
                            masterRecordValues.getAsString(activity.getString(R.string.InfoR_CUSTOMERS)));
                    else
                        sDescription = taskValues.getAsString (activity.getString(R.string.Task_DESCRIPTION));

                    String sRoomValue, sMemo, sMemo_2;
                    // Room and memo cells follow the same split: the parent's room name and two
                    // personal fields, or an empty room with the task's Task_LAST_REFERENCE_NO and
                    // Task_COMMENTS as the memos.
                    if (taskValues.getAsLong(activity.getString(R.string.Task_PARENT_ID)) != -1L) {
                        sRoomValue = roomID2Names.get (
                                masterRecordValues.getAsLong (
                                        activity.getString(R.string.InfoR_ROOM_ID)));
                        sMemo = masterRecordValues.getAsString(activity.getString(R.string.InfoRPersonals_04));
                        sMemo_2 = masterRecordValues.getAsString(activity.getString(R.string.InfoRPersonals_05));
                    } else {
                        sRoomValue = "";
                        sMemo = taskValues.getAsString(activity.getString(R.string.Task_LAST_REFERENCE_NO));
                        sMemo_2 = taskValues.getAsString (activity.getString(R.string.Task_COMMENTS));
                    }

                    // Any exception while writing a row moves on to the next task; cells already
                    // appended for that row stay in the file.
                    try {
                        fWriter.append (
                                "<tr><td id=\"cgrpnm\">" + sDayOffsetString +
                                "&nbsp;&nbsp;@&nbsp;" + sTaskDateTime +
                                "</td>"
                        );
                        if (tabMode != 2)
                            fWriter.append ("<td>" + sRoomValue + "</td>");
                        fWriter.append (
                                "<td>" + sDescription + "</td>" +
                                "<td>" + sMemo.replace ("\n", "<br>") + "</td>" +
                                "<td>" + sMemo_2.replace ("\n", "<br>") + "</td>" +
                                "</tr>"
                        );
                    } catch (Exception e) { continue; }
                }
        }
        try {
            fWriter.append ("</table>");
           writeFooterLabel(fWriter, activity);
            fWriter.append("</body></html>");
            fWriter.flush();
            fWriter.close();
        } catch (IOException ioe) {}

        // Builds the viewer URI from the fixed file name and the sp_StoragePath setting read
        // through PrefStore.getSettingFor.
        String sOverrideFileName = fReport.getName();
        String sExportPath = PrefStore.getSettingFor(activity, activity.getResources().getString(R.string.sp_StoragePath));
        PermissionHelper oPerHel = new PermissionHelper();
        Uri uri = oPerHel.getFileUri(activity, sExportPath + File.separator + "HTML", sOverrideFileName);
        Intent intent = new Intent(activity, ActHtmlViewer.class);
        intent.putExtra("fp", uri.toString());
        intent.putExtra ("thx", ThemeUtils.getThemeMode
                (activity));
        intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity (intent);
    }

    /**
     * Returns the label text for a calendar bar of the reservation with ID nTaskId_. The
     * mov_htmlDefaultDetails setting picks the source. With choice_mov_regarding it is the item
     * details if non-empty, else the customer names, else the item name. With
     * choice_mov_regarding_group it is the customer names, else the item name. Any other value
     * gives the item name.
     */
    private static String buildTaskSummary
            (Activity activity, DatabaseHelper oDbh,
             PrefStore oSS, long nTaskId_) {
        // The setting is stored as text and parsed so it can be compared with the integer choice
        // resources.
        int nHtmlReports_Regarding = Integer.parseInt (oSS.getSetting(activity.getString(R.string.mov_htmlDefaultDetails)));
        ContentValues masterRecordValues = DiscountRecords.loadValues (nTaskId_, activity, oDbh);
        ContentValues itemValues = ColorLookup.getValuesById
                (masterRecordValues.getAsLong (activity.getString (
                        R.string.InfoR_ITEM_ID)), activity, oDbh);
        // Item name is the last and first name fields joined without a separator, or empty when
        // the item is missing.
        String sItemDescription = itemValues == null ? "" :
                itemValues.getAsString(activity.getString(R.string.Item_LAST_NAME)) +
                        itemValues.getAsString (activity.getString(R.string.Item_FIRST_NAME));
        ArrayList<Long> occupantIds = DiscountRecords.parseIds(
                    masterRecordValues.getAsString(
                            activity.getString(R.string.InfoR_CUSTOMERS)));
        Iterator<Long> i = occupantIds.iterator();
        ContentValues customerValues_;
        String sAllOccupantIds = "";
        String sTemp;
        Long nOccurrence;
        // Joins customer names with ', ' and skips missing or empty customer records. A nick name
        // is appended after a space only when the first name is also non-empty.
        while (i.hasNext()) {
            nOccurrence = i.next();
            customerValues_ = BookmarksBackup.loadCustomer
                    (nOccurrence, activity, oDbh);
            if ((customerValues_ == null) || (customerValues_.size() == 0))
                continue;
            sTemp = customerValues_.getAsString(activity.getString(R.string.BK_first_name));
            if (sTemp == null) sTemp = "";
            if (!sTemp.isEmpty() && !TextUtils.isEmpty(customerValues_.getAsString(activity.getString(R.string.BK_nickName))))
                sTemp += " " + customerValues_.getAsString(activity.getString(R.string.BK_nickName));
            if (!sAllOccupantIds.isEmpty())
                sAllOccupantIds += ", ";
            sAllOccupantIds += sTemp;
        }

        // The final else belongs to the else-if, so any setting value that matches neither choice
        // returns the item name.
        if (nHtmlReports_Regarding ==
                activity.getResources().getInteger (R.integer.choice_mov_regarding)) {
            if (masterRecordValues.getAsString(
                    activity.getString (R.string.InfoR_items_details)).length() != 0)
                return masterRecordValues.getAsString(
                        activity.getString (R.string.InfoR_items_details));
            else if (sAllOccupantIds.length () != 0)
                return sAllOccupantIds;
            else
                return sItemDescription;
        }
        else if (nHtmlReports_Regarding ==
                activity.getResources().getInteger (R.integer.choice_mov_regarding_group))
            if (sAllOccupantIds.length () != 0)
                return sAllOccupantIds;
            else
                return sItemDescription;
        else
            return sItemDescription;
    }

    /**
     * Overwrites colorHexes[1] to colorHexes[15] with '#rrggbb' strings from the app's colour
     * resources; index 0 is never touched.
     */
    private static void loadColorHexes (Context context) {
        for (int i = 1; i < colorHexes.length; i++
                ) {
            int nIdx = -1;
            switch (i) { // Max is 15, the last entry
                case 1: nIdx = R.color.todayTextView; break;
                case 2: nIdx = R.color.demoPastel1Color; break;
                case 3: nIdx = R.color.demoPastel2Color; break;
                case 4: nIdx = R.color.demoPastel3Color; break;
                case 5: nIdx = R.color.demoPastel4Color; break;
                case 6: nIdx = R.color.demoPastel5Color; break;
                case 7: nIdx = R.color.demoPastel6Color; break;
                case 8: nIdx = R.color.demoPastel7Color; break;
                case 9: nIdx = R.color.demoPastel8Color; break;
                case 10: nIdx = R.color.demoDark1Color; break;
                case 11: nIdx = R.color.demoDark2Color; break;
                case 12: nIdx = R.color.demoDark3Color; break;
                case 13: nIdx = R.color.demoDark4Color; break;
                case 14: nIdx = R.color.demoDark5Color; break;
                case 15: nIdx = R.color.demoDark6Color; break;
            }
            // %x formats the ARGB colour int in hex. An opaque colour gives eight digits, such as
            // ff80c0e0, whose leading alpha pair is cut, leaving 80c0e0 and then #80c0e0. A colour
            // with alpha 0 prints fewer digits and is kept as printed.
            colorHexes[i] =
                    String.format("%x", ContextCompat.getColor(context, nIdx));
            if (colorHexes[i].length() > 6)
                colorHexes[i] = colorHexes[i].substring(2, colorHexes[i].length());
            colorHexes[i] = "#"+colorHexes[i];
        }
    }

    /**
     * Draws the calendar grid skeleton with absolutely positioned divs. It writes one 30-pixel row
     * per printable room at a 33-pixel pitch below a header row at top 0, and up to 35 time
     * columns: days in mode 1, hours otherwise. It sets the shared labelHalfWidth, timelineOffset
     * and rowIds that writeBookings needs. It returns the number of rows drawn, or -1 when the
     * room list is null.
     */
    public static int writeTimeline
            (Calendar oStartCal, Activity activity, DatabaseHelper oDbh, PrefStore oSS,
             FileWriter oWriter) {

        int nStartedHour =
            Integer.parseInt (oSS.getSetting
                    (activity.getResources().getString(R.string.calendarViewGeneric_STARTINGTIME)));
        int nEndingHour =
                Integer.parseInt (oSS.getSetting (
                    activity.getResources().getString(R.string.calendarViewGeneric_ENDINGHOUR)));
        int nGENERIC_DURATION =
                Integer.parseInt (oSS.getSetting (
                    activity.getResources().getString(R.string.calendarViewGeneric_NUMDAYS)));
        int nMONTHLY_CALENDAR_MODE =
                Integer.parseInt (oSS.getSetting (activity.getString(R.string.calendarModeMONVIEW_key)));

        // In hour mode the column count becomes the span between starting and ending hour, so 8 to
        // 20 gives 12 columns; other modes keep the configured day count.
        if (nMONTHLY_CALENDAR_MODE == 0)
            nGENERIC_DURATION = nEndingHour - nStartedHour;

        Calendar localCal = Calendar.getInstance();

        ArrayList<ContentRecord> oRoomSet = AppointmentDataAccess.getRooms
                (activity, oDbh);
        if (oRoomSet == null)
            return -1; // No room

        // Sized for every room but filled only for printable ones, in list order.
        rowIds = new long [oRoomSet.size ()];
        int nRowsShown = 0;
        int nMaxLabelWidth = 0;
        // The label width comes from the longest Room_FIRST_NAME among all rooms, printable or
        // not.
        for (ContentRecord rec : oRoomSet) {
            if (nMaxLabelWidth <
                    rec.getValues ().getAsString(activity.getString(R.string.Room_FIRST_NAME)).length())
                nMaxLabelWidth =
                    rec.getValues ().getAsString(activity.getString(R.string.Room_FIRST_NAME)).length();
        }
        // Allows about 10 pixels per character plus 10. A longest name of 8 characters gives (80 +
        // 10) / 2 = 45, so labels are 90 px wide and timelineOffset becomes 93.
        labelHalfWidth = (nMaxLabelWidth * 10 + 10) / 2; // absolute position in HTML
        timelineOffset = labelHalfWidth * 2 + 3; // absolute position in HTML

        ContentValues r;
        int nXOffset;
        // The first room row starts at 33 px, leaving the header row at 0; each later row moves
        // down another 33.
        int nYOffset = 33;
        // Sets the grid-body width for the separator line under each row at 100 px per column. The
        // separator's left and right borders are each half of that plus 3, it starts just right of
        // the label column, and it sits 32 px below the row's top.
        int nPersonsCellWidth = 100 * nGENERIC_DURATION;

        int bgcolor;
        // Top and bottom borders are h pixels thick each, giving 30-pixel-tall blocks inside the
        // 33-pixel row pitch.
        int h = 15;
        String sLabel, sHrcolor, sBgcolor;

        for (ContentRecord rec : oRoomSet) {
            if (rec.getValues ().getAsInteger(activity.getString(R.string.Room_PRINTABLE)) == 0)
                continue; // room not included into calendar grid table
            // The room's ID is its record timestamp, stored at the row index; writeBookings maps
            // bookings back to rows through this.
            rowIds[nRowsShown] = rec.getTimestamp(); // index: row No.; value: ID of room
            nRowsShown++;

            r = rec.getValues ();

            // A stored colour of -1 means none and gives a grey background with black label text.
            // Otherwise the background and border colours are formatted as eight hex digits with
            // the alpha pair dropped, so ff336699 gives #336699.
            bgcolor = r.getAsInteger(activity.getString(R.string.Room_colorBG));
            // -1: no color set
            if (bgcolor != -1) {
                sBgcolor = String.format("%x", bgcolor);
                sBgcolor = sBgcolor.substring (2);
                sBgcolor = "#" + sBgcolor;
                sHrcolor = String.format("%x",
                        r.getAsInteger (activity.getString (R.string.Room_colorBORDER)));
                sHrcolor = sHrcolor.substring (2);
                sHrcolor = "#" + sHrcolor;
            } else {
                sHrcolor = "#000000";
                sBgcolor = "#eeeeee";
            }
            try {
                nXOffset = 1;

                // Label block: an empty div whose four borders paint a box 2 × labelHalfWidth wide
                // and 30 pixels tall in the room colour, at left 1.
                oWriter.append("<div class=\"hr\" style=\"position: absolute; " +
                        " border-top: " + h + "px solid " + sBgcolor + ";" +
                        " border-bottom: " + h + "px solid " + sBgcolor + ";" +
                        " border-left: " + labelHalfWidth + "px solid " + sBgcolor + ";" +
                        " border-right: " + labelHalfWidth + "px solid " + sBgcolor + ";" +
                        "top: " + nYOffset + "px; left: " + nXOffset + "px; " +
                        "\"></div>"); // Row begins
                // Centres the room name over that box in a div of the same width, using
                // line-height 30px for vertical centring, in the border colour.
                oWriter.append (
                        "<div class=\"lbl\" style=\"position: absolute; top: " + nYOffset + "px; " +
                                "left: " + nXOffset + "px; " +
                                "width: " + 2 * labelHalfWidth + "px; " +
                                "color: " + sHrcolor + "; text-align: center; " +
                                "line-height: 30px;" +
                                "\">" +
                                r.getAsString(activity.getString(R.string.Room_FIRST_NAME)) +
                                "</div>"
                );

                // Add next row separator
                oWriter.append("<div style=\"position: absolute; " +
                        " border-top: 1px solid " + "#eeeeee" + ";" +
                        " border-bottom: 1px solid " + "#eeeeee" + ";" +
                        " border-left: " + (nPersonsCellWidth / 2 + 3) + "px solid " + "#eeeeee" + ";" +
                        " border-right: " + (nPersonsCellWidth / 2 + 3) + "px solid " + "#eeeeee" + ";" +
                        "top: " + (nYOffset + 32) + "px; left: " + (2 * labelHalfWidth + 3) + "px; " +
                        "\"></div>");
            } catch (IOException ioe) {}
            nYOffset += 33; // ready for next row
        } // Row ends

        // Columns start from the given start instant. Hour labels use its hour, so in hour mode
        // the caller sets the starting hour beforehand.
        localCal.setTimeInMillis(oStartCal.getTimeInMillis ());
        int nNumColumns = nGENERIC_DURATION;
        int nColumnWidth_ = 100;
        for (int i = 0; i < nNumColumns; i++) { // Columns are days or hours
            // Draws at most 35 columns, however large the configured count.
            if (i >= 35) // at most 35 columns
                break;

            // Each column advances 102 px: 100 px wide, plus 1 px from the multiplier and 1 px
            // more from the '+ i'. Column 2 with timelineOffset 93 starts at 93 + 2 × 101 + 2 =
            // 297.
            nXOffset = timelineOffset + i * (nColumnWidth_ + 1) + i;

            // Sundays
            if (localCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                // Sunday columns get a pink background with red text, other days grey with black
                // text. In hour mode, every column falling on a Sunday is marked.
                sBgcolor="#ffdddd";
                sHrcolor = "#cc0000";
            } else {
                sBgcolor="#eeeeee";
                sHrcolor = "#000";
            }
            try {
                oWriter.append("<div class=\"hr\" style=\"position: absolute; " +
                        " border-top: " + h + "px solid " + sBgcolor + ";" +
                        " border-bottom: " + h + "px solid " + sBgcolor + ";" +
                        " border-left: " + (nColumnWidth_ / 2) + "px solid " + sBgcolor + ";" +
                        " border-right: " + (nColumnWidth_ / 2) + "px solid " + sBgcolor + ";" +
                        "top: " + 0 + "px; left: " + nXOffset + "px; " +
                        "\"></div>"); // Row begins

                // Header text is the day of month and short month name in day mode, or the
                // formatted clock time in hour mode.
                sLabel = String.format(Locale.getDefault(), "%te %tb", localCal, localCal);
                if (nMONTHLY_CALENDAR_MODE == 0)
                    sLabel = TimeFormat.formatTime(activity, localCal);

                oWriter.append (
                        "<div class=\"lbl\" style=\"position: absolute; top: " + 0 + "px; " +
                                "left: " + nXOffset + "px; " +
                                "width: " + nColumnWidth_ + "px; " +
                                "line-height: 30px; " +
                                "text-align: center; " +
                                "color: " + sHrcolor + "; " +
                                "\">" +
                                sLabel +
                                "</div>"
                );
            } catch (IOException ioe) {}

            // Next column
            if (nMONTHLY_CALENDAR_MODE == 1) { // day
                // Any mode other than 1 advances by one hour per column.
                localCal.add (Calendar.DAY_OF_MONTH, 1);
            } else {
                localCal.add (Calendar.HOUR_OF_DAY, 1);
            }
        }

        // Returns the count of printable rooms drawn, which callers use as the number of grid
        // rows.
        return nRowsShown;
    }

    /**
     * Draws one coloured bar with a text label for each reservation overlapping the grid's period.
     * Each bar sits on its room's row from rowIds and is scaled at 101 px per time unit from
     * timelineOffset, the unit being a day in mode 1 and an hour in mode 0. It depends on
     * writeTimeline having run with the same settings, and in day mode it changes oStartCal's hour
     * to 0.
     */
    public static void writeBookings
            (int nYOffset, Calendar oStartCal, boolean b, Activity activity, DatabaseHelper dbHelper, PrefStore oSS, FileWriter oWriter) {
        // Refreshes colorHexes from resources before any bar picks its colour.
        loadColorHexes (activity);
        Resources resources = activity.getResources ();
        int nStartedHour =
                Integer.parseInt(oSS.getSetting (resources.getString(R.string.calendarViewGeneric_STARTINGTIME)));
        int nEndingHour =
                Integer.parseInt(oSS.getSetting (resources.getString(R.string.calendarViewGeneric_ENDINGHOUR)));
        int nGENERIC_DURATION =
                Integer.parseInt(oSS.getSetting (resources.getString(R.string.calendarViewGeneric_NUMDAYS)));
        int nMONTHLY_CALENDAR_MODE =
                Integer.parseInt (oSS.getSetting (resources.getString(R.string.calendarModeMONVIEW_key)));

        if (nMONTHLY_CALENDAR_MODE == 0)
            nGENERIC_DURATION = nEndingHour - nStartedHour;

        int nMILLIS_IN_DAY = 24*3600*1000;
        int nMILLIS_IN_HOUR = 3600*1000;
        // Sets the unit length for converting milliseconds to columns: a day in mode 1, an hour in
        // mode 0, and -1 otherwise.
        long nTimeUnit = nMONTHLY_CALENDAR_MODE == 1 ? nMILLIS_IN_DAY : (nMONTHLY_CALENDAR_MODE == 0 ? nMILLIS_IN_HOUR : -1L);

        // Sets the period end: the start's day at 23:56:00, moved forward by the configured day
        // count in day mode, or the same day at nEndingHour:56 in hour mode. Hour mode with ending
        // hour 20 ends at 20:56; day mode with 7 days from a Monday ends the following Monday at
        // 23:56.
        Calendar c = Calendar.getInstance ();
        c.setTimeInMillis(oStartCal.getTimeInMillis());
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 56);
        c.set(Calendar.SECOND, 0);
        // Changes oStartCal in place so that day mode counts from midnight.
        if (nMONTHLY_CALENDAR_MODE == 1) {
            c.add(Calendar.DATE, nGENERIC_DURATION);
            oStartCal.set(Calendar.HOUR_OF_DAY, 0);
        } else
            c.set (Calendar.HOUR_OF_DAY, nEndingHour);
        long nStartingDate = oStartCal.getTimeInMillis ();
        long nEndingDate = c.getTimeInMillis ();

        // Records for the whole grid period come from DiscountRecords.queryRange with the same
        // pass-through arguments as writeRecordTable.
        ArrayList<ContentRecord> records = DiscountRecords.queryRange
                (-9999L, -9999L, activity, dbHelper,
                        nStartingDate,
                        nEndingDate,
                        activity.getResources().getInteger(R.integer.lst_main_MODE));
        ArrayList<ContentRecord> ial = new ArrayList<>();

        long nDatumInMs;
        long nDuration;
        long nEndInMs;
        String sGroupName_;
        String timeString;
        int h = 15;

        long nCurRowId;
        int nColumnWidth, nXOffSet, nBarXOffset;
        for (ContentRecord rec : records) {
            nCurRowId = rec.getValues ().getAsLong (resources.getString(R.string.InfoR_ROOM_ID));
            nDatumInMs = rec.getValues ().getAsLong (resources.getString(R.string.InfoR_STARTING_TIME));
            nDuration = rec.getValues ().getAsLong (resources.getString(R.string.InfoR_DURATION_MS));
            nEndInMs = nDatumInMs + nDuration;
            // Skips records entirely outside the period before any lookups.
            if ((nDatumInMs > nEndingDate) || (nEndInMs < nStartingDate))
                continue;

            // the bar is shortened by 3 minutes at both ends
            long nBarStart = nDatumInMs + 180000L;
            long nBarDuration = nDuration - 180000L;
            long nBarEnd = nEndInMs - 180000L;
            float fTimeUnit = nTimeUnit;
            // Width in pixels is 101 per unit, truncated toward zero. A 90-minute booking in hour
            // mode gives (5,400,000 − 180,000) / 3,600,000 × 101 ≈ 146.45, so 146 px.
            nColumnWidth = (int) (nBarDuration / fTimeUnit * 101.0F);

            nYOffset = -1;
            // Row lookup: the booking's room ID is searched in rowIds, and row i gets top (i + 1)
            // × 33 + 2, so the first row is at 35, two pixels below its room block. A booking
            // whose room is not in the grid is skipped.
            for (int i = 0; i < rowIds.length; i++)
                if (rowIds[i] == nCurRowId) {
                    nYOffset = (i + 1) * 33 + 2;
                    break;
                }
            if (nYOffset == -1)
                continue;

            // Re-checks the room and item for printability, so a non-printable item hides its
            // bookings even on a printable room's row.
            ContentValues roomValues = AppointmentDataAccess.getRoom (
                nCurRowId, activity, dbHelper);
            if ((roomValues == null) || (roomValues.getAsInteger (resources.getString(R.string.Room_PRINTABLE)) == 0))
                continue;

            ContentValues itemValues = ColorLookup.getValuesById
                    (rec.getValues ().getAsLong (activity.getString(R.string.InfoR_ITEM_ID)),
                            activity, dbHelper);
            if ((itemValues == null) || (itemValues.getAsInteger (resources.getString(R.string.Item_PRINTABLE)) == 0))
                continue;

            // The item's Item_COLOR value indexes colorHexes directly, so it must be 0 to 15.
            String sBgColor_ = colorHexes[itemValues.getAsInteger(resources.getString(R.string.Item_COLOR))];

            if (itemValues.size () > 0) {
                sGroupName_ =
                    itemValues.getAsString (
                        resources.getString (R.string.Item_LAST_NAME)) +
                itemValues.getAsString (
                        resources.getString (R.string.Item_FIRST_NAME));
            } else
                sGroupName_ = "";

            nXOffSet = timelineOffset;
            // Bar left edge is the distance from the period start in units × 101, plus
            // timelineOffset. With the grid at 08:00 and a booking at 10:00, the bar starts at
            // 10:03, and 2.05 × 101 ≈ 207 puts it 207 px right of timelineOffset.
            nBarXOffset = (int) ((nBarStart - nStartingDate) / fTimeUnit * 101.0F) + nXOffSet;

            // A second overlap test, this time on the shortened bar.
            if ((nBarEnd < nStartingDate) || (nBarStart > nEndingDate))
                continue;

            // Clipping cases. A bar spanning the whole period gets the full grid width. One
            // starting before the period keeps timelineOffset as its left and loses the hidden
            // part from its width. One ending after the period runs from its own left edge to the
            // grid's right end plus 50 px. Otherwise the bar sits at its computed left with its
            // computed width.
            if ((nBarStart < nStartingDate) && (nBarEnd > nEndingDate)) // covers the whole grid
                nColumnWidth = nGENERIC_DURATION * 101;
            else if (nBarStart < nStartingDate)
                nColumnWidth -= (int) (
                                ((float) nStartingDate - nBarStart)
                                        /
                                        fTimeUnit * 101.0F);
            else if (nBarEnd > nEndingDate) {
                nColumnWidth = nGENERIC_DURATION * 101 - (nBarXOffset - timelineOffset) + 50;
                nXOffSet = nBarXOffset;
            } else
                nXOffSet = nBarXOffset;

            Calendar.getInstance ().setTimeInMillis(nBarStart);
            // Gets the label text from buildTaskSummary for this reservation's timestamp.
            timeString = buildTaskSummary (
                    activity, dbHelper, oSS, rec.getTimestamp());

            // 8 characters per unit of time
            long nCharTimeUnit = nMONTHLY_CALENDAR_MODE == 1 ? 72000000L : 3000000L;
            // The label is limited to 8 characters per text unit of bar duration, a unit being 50
            // minutes in hour mode and 20 hours in day mode. The 90-minute bar above has 5,220,000
            // / 3,000,000 = 1 unit, so at most 8 characters; a shorter bar with 0 units gets an
            // empty label.
            long nTextUnits = nBarDuration / nCharTimeUnit;
            if (timeString.length () > 8L * nTextUnits) {
                timeString = timeString.substring (0, (int) nTextUnits * 8);
            }

            try {
                // Draws the bar box with borders, like the grid blocks. The width is split into
                // two integer halves, so an odd width loses one pixel: 147 becomes 73 + 73.
                oWriter.append (
                        "<div class=\"" + "" + "\" style=\"position: absolute;" +
                                " border-top: " + h + "px solid " + sBgColor_ + ";" +
                                " border-bottom: " + h + "px solid " + sBgColor_ + ";" +
                                " border-left: " + nColumnWidth / 2 + "px solid " + sBgColor_ + ";" +
                                " border-right: " + nColumnWidth / 2 + "px solid " + sBgColor_ + ";" +
                                "top: " + nYOffset + "px; left: " + nXOffSet + "px; " +
                                "\"></div>");
                // Centres a white label over the bar in a div of the full computed width.
                oWriter.append (
                        "<div class=\"" + "lbl" + "\" style=\"position: absolute; border-style: none;" +
                                "top: " + nYOffset + "px; " +
                                "left: " + nXOffSet + "px;" +
                                "width: " + nColumnWidth + "px; " +
                                "line-height: 30px; " +
                                "color: " + "#ffffff" + "; " +
                                "text-align: center; " +
                                "\">" +
                                timeString +
                                "</div>"
                );
            } catch (IOException ioe) {
            }

        }
    }

    /**
     * Returns the raw resource's text decoded as UTF-8, with each line ended by a single '\n', so
     * CRLF line ends come back as '\n'. On an IOException it returns null.
     */
    private static String readRawResource (Context context, int nResourceId) {
        StringBuilder b = new StringBuilder();
        try {
            InputStream is = context.getResources().openRawResource (nResourceId);
            InputStreamReader isr = new InputStreamReader (is, "UTF-8");
            BufferedReader br = new BufferedReader (isr);
            String line;

            while ((line = br.readLine()) != null) {
                b.append (line);
                b.append ('\n');
            }
        } catch (IOException ioe) {
            return null;
        }
        return b.toString ();
    }

    /**
     * Turns a package's status and payment codes into display text. Four status codes map to
     * status strings and any other code to '?'. The payment code -9994 appends ' / ' plus the
     * already-paid text, lower-cased in the default locale.
     */
    private static String describeStatus (Context context, int status, int payment) {
        String sEnforcedStatus;
        switch (status) {
            case -9999:
                sEnforcedStatus = context.getString (R.string.String_RoomStatus_Booked);
                break;
            case -9998:
                sEnforcedStatus = context.getString (R.string.String_RoomStatus_Occupied);
                break;
            case -9997:
                sEnforcedStatus = context.getString (R.string.String_RoomStatus_CheckedOut);
                break;
            case -9996:
                sEnforcedStatus = context.getString (R.string.String_RoomStatus_Canceled);
                break;
            default:
                sEnforcedStatus = "?";
        }
        if (payment == -9994)
            sEnforcedStatus += " / " +
                context.getString (R.string.payment_AlreadyPaid).toLowerCase();
        return sEnforcedStatus;
    }

    /**
     * Shows a simple alert titled with statisticsFRAMETitle. With bPath it shows the path-specific
     * message followed by sPath with '/mnt' removed; otherwise the generic cannot-write message.
     * Does nothing when the activity is null or finishing.
     */
    public static synchronized void showError (
        Activity activity, boolean bPath, String sPath) {
        if ((activity == null) || (activity.isFinishing ()))
            return;
        final AlertDialog alertDialog =
                new AlertDialog.Builder (activity).create ();
        if (bPath) {
            alertDialog.setTitle (activity.getResources().getString(R.string.statisticsFRAMETitle));

            // replace removes every occurrence of '/mnt', so '/mnt/sdcard/x' becomes '/sdcard/x'.
            alertDialog.setMessage (
                    activity.getResources().getString (
                        R.string.MessageNoWriteExportPath) +
                ":\n" + sPath.replace ("/mnt", ""));

            // The two-argument setButton wires a single OK button whose handler only cancels the
            // dialog.
            alertDialog.setButton (
                    "OK", new DialogInterface.OnClickListener () {
                @Override
                public void onClick (final DialogInterface dialog, final int which) {
                    dialog.cancel ();
                }
            });
        }  else {
            alertDialog.setTitle (activity.getResources().getString(R.string.statisticsFRAMETitle));
            alertDialog.setMessage (
                activity.getResources().getString (R.string.MessageNoWriteExport));
            alertDialog.setButton (
                    "OK", new DialogInterface.OnClickListener () {
                @Override
                public void onClick (final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });
        }

        // show() can throw when the activity's window is no longer valid; such failures are
        // dropped so the export call still returns normally.
        try {
            alertDialog.show ();
        } catch (Exception e) {}
    }
}
