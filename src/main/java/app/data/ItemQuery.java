/*
 * Turns a serialized list of entries into priced lines followed by one total line. Each entry from
 * DiscountRecords.parseEntries is looked up with RowStore.getValues. The stored fields choose the
 * billing unit, group pricing and discount, while dwMs and the counts rprg and rprgG scale the
 * cost. Every line becomes a ReservationItem with a title, a readable breakdown, its cost and a
 * unit count.
 */
package app.data;

import app.model.ReminderEntry;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import gmin.app.reservations.dds.free.R;

public class ItemQuery {

    /**
     * Title of the closing total line, which also carries id -1 and count 1.
     */
    public final String totalKey = "S00R00U00N";

    private void visitEntries(ArrayList<ReservationItem> entries) {

        for (ReservationItem entry : entries) {

        }
    }

    public ArrayList<ReservationItem> buildLines(Context applicationContext, DatabaseHelper databaseHelper,
                                                 String entriesOfPackages, long dwMs, int rprg, int rprgG) {
        ArrayList<ReservationItem> itemList = new ArrayList<>();

        if (dwMs <= 0L) return itemList;

        // Keeps the first token of the currency setting after splitting on commas or spaces, and
        // adds a leading space, so "EUR, €" becomes " EUR".
        String currency = " " + PrefStore.getSettingFor(applicationContext, applicationContext.getString(R.string.key_currency)).trim().split("[,\\ ]")[0];

        boolean anySelected = false;
        double totalCost = 0.0;
        String totalFormat;

        ArrayList<ReminderEntry> list = DiscountRecords.parseEntries(entriesOfPackages);

        for (ReminderEntry entry : list) {
            ContentValues values = RowStore.getValues(entry.getId(), applicationContext, databaseHelper);

            // Entries whose row is missing or empty are skipped and leave anySelected unchanged.
            if (values != null && values.size() > 0) {
                anySelected = true;

                double cost;

                // A price of -1.0 on the entry falls back to the cost stored for the service.
                if (entry.getPrice() != -1.0) cost = entry.getPrice();
                else cost = values.getAsDouble(applicationContext.getString(R.string.field_cost)).doubleValue();

                int disc = values.getAsInteger(applicationContext.getString(R.string.field_discount));

                // Group
                boolean isGroup = false;

                if (-9994 == values.getAsInteger(applicationContext.getString(R.string.field_grp)).intValue()) {
                    isGroup = true;
                }

                // Duration
                double duration;

                // -9996 bills the entry's own amount, -9997 whole days and -9998 hours of dwMs,
                // and any other value one unit. Days truncate: 36 h is 129,600,000 ms, giving 1.5
                // and then 1. Hours round up: 90 min is 5,400,000 ms, giving 1.5 and then 2.
                switch (values.getAsInteger(applicationContext.getString(R.string.field_duration)).intValue()) {
                    case -9996:
                        duration = entry.getAmount();
                        break;
                    case -9997:
                        duration = (int) (dwMs / 8.64E07);
                        break;
                    case -9998:
                        duration = dwMs / 3.6E06;
                        double w = duration % 1;
                        if (w > 0.0) duration = duration - w + 1; // round up partial hours
                        break;
                    default:
                        duration = 1;
                        break;
                }

                // calc dis% /w two dec point only iff needed
                double discPerc = (100.0 - disc) / 100.0;
                String format;

                // Example: disc 20 gives discPerc 0.8; cost 25 discounts to 20 and prints with no
                // decimals, while cost 13 discounts to 10.4 and prints with two.
                if (cost * discPerc % 1 != 0.0) format = "%.2f"; // dis% /w two dec point
                else format = "%.0f";

                String specDeail = "( " + String.format("%.0f", duration);

                // The day count is whole, so only exactly 1 takes the singular; 0 and anything
                // from 2 up use the plural.
                if (-9997 == values.getAsInteger(applicationContext.getString(R.string.field_duration)).intValue()) {
                    // -9997 means days
                    if (duration > 0.0 && duration < 2.0) {
                        specDeail = specDeail + " " + applicationContext.getString(R.string.field_value_day);
                    } else {
                        specDeail = specDeail + " " + applicationContext.getString(R.string.field_value_days);
                    }
                }
                else if (-9998 == values.getAsInteger(applicationContext.getString(R.string.field_duration)).intValue()) {
                    specDeail = specDeail + " " + applicationContext.getString(R.string.field_value_no_total);
                }

                double itemCost = 0.0;
                double totalDuration = duration;
                String rateDisc = "";
                String rateSpec = "";

                if (isGroup)
                {
                    // Groups bill per counted unit, rprg at full price and rprgG at the discounted
                    // price. Example: cost 10, 2 units, rprg 3, rprgG 1 and disc 50 give 10*2*3 =
                    // 60 plus 5*2*1 = 10, so itemCost is 70 and totalDuration is 8.
                    totalDuration = 0;

                    if (rprg + rprgG > 0) totalDuration = (rprg + rprgG) * duration;

                    if (rprg > 0) {
                        // Concatenating the double prints it unformatted, so a cost of 10 shows as
                        // 10.0 here, while discounted amounts go through format.
                        rateSpec = cost + currency + " * " + String.format("%.0f", duration);
                        itemCost += (cost * duration) * rprg;

                        specDeail = specDeail + " / " + rprg + " " + applicationContext.getString(R.string.rprget).replace(":", "").toLowerCase();

                        rateSpec = rateSpec + " * " + rprg;
                    }

                    if (rprgG > 0) {
                        // with discount in place
                        String totalString = String.format(format, cost * discPerc) + currency + " * " + String.format("%.0f", duration);
                        itemCost += (cost * discPerc) * duration * rprgG;

                        specDeail = specDeail + " / " + rprgG + " " + applicationContext.getString(R.string.rprge_g).replace(":", "").toLowerCase();

                        rateDisc = totalString + " * " + rprgG;
                    }
                } else {
                    rateSpec = cost + currency + " * " + String.format("%.0f", duration);
                    itemCost += cost * duration;
                }

                specDeail = specDeail + " )";

                // add to Total calc
                totalCost = totalCost + itemCost;

                // calc /w two dec point only iff needed
                if (itemCost % 1 != 0.0) totalFormat = "%.2f"; // dis% /w two dec point
                else totalFormat = "%.0f";

                // Discount calc shown only for groups with discounted participants
                if (rprgG > 0 && isGroup) {
                    if (rprg == 0) {
                        // only discounted participants so show corresponding amounts
                        specDeail = specDeail + "\n" + rateDisc + " = " + String.format(totalFormat, itemCost) + " " + currency;
                    } else {
                        // both kinds exist so show everything
                        specDeail = specDeail + "\n" + rateSpec + " + " + rateDisc + " = " + String.format(totalFormat, itemCost) + " " + currency;
                    }
                }
                else {
                    // A group with both counts at zero has an empty rateSpec and a cost of 0, so
                    // it gets no calculation line.
                    if (!rateSpec.isEmpty()) specDeail = specDeail + "\n" + rateSpec + " = " + String.format(totalFormat, itemCost) + " " + currency;
                }

                ReservationItem item = new ReservationItem(
                        values.getAsString(applicationContext.getString(R.string.field_service_title)), specDeail,
                        itemCost, entry.getId(), (int) totalDuration);

                // Lines keep the order of the parsed entries, and the total line is appended after
                // all of them.
                itemList.add(item);
            }
        }

        // Added only when at least one entry resolved to a row, so if none resolve the list comes
        // back empty.
        if (anySelected == true) {
            if ((totalCost * 1) % 1 != 0) totalFormat = "%.2f"; // dis% /w two dec point
            else totalFormat = "%.0f";

            String itemTotalSpecDeail = "   " + String.format(totalFormat, totalCost) + currency;

            ReservationItem item = new ReservationItem(totalKey, itemTotalSpecDeail,
                    totalCost, -1L, 1);

            itemList.add(item);
        }

        visitEntries(itemList);

        return itemList;
    }
}
