/*
 * Decides whether purchased products are still valid, using purchase timestamps stored in the
 * package's SharedPreferences. Each product key maps to a fixed period in days, which is added to
 * its timestamp and compared with the current time. isExpired and formatExpiryLabel apply this to
 * one key, while the isXActive checks take the latest end time over a product family's keys. A key
 * that was never written reads as 0, so its end falls long before now and counts as expired.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProductExpiry {

    /**
     * The keys also serve as SharedPreferences names holding purchase timestamps in milliseconds.
     */
    private static String adb100Key = "adb.100";
    private static String adb180Key = "adb.180";

    /**
     * webcal30Key and webcal360Key have no getters and are read only inside this class.
     */
    private static String webcal30Key = "webcal.30";
    private static String webcal100Key = "webcal.100";
    private static String webcal180Key = "webcal.180";
    private static String webcal360Key = "webcal.360";

    private static String ntbcp181Key = "ntbcp.181";

    public static String getAdb100Key() {
        return adb100Key;
    }

    public static String getAdb180Key() {
        return adb180Key;
    }

    public static String getNtbcp181Key() {
        return ntbcp181Key;
    }

    public static String getWebcal100Key() {
        return webcal100Key;
    }

    public static String getWebcal180Key() {
        return webcal180Key;
    }

    /**
     * Returns true when expKey is null or empty. An unknown non-empty key adds no period, so it
     * counts as expired once its timestamp is in the past.
     */
    public boolean isExpired(String expKey, long key_timestamp) {
        if (expKey != null && !expKey.isEmpty())
        {
            long keyExpAdditionMilliseconds = 0;

            if (expKey.equals(ntbcp181Key)) {
                // 183 days is 15,811,200,000 ms; the L suffix keeps the product in long, because
                // it exceeds the int range.
                keyExpAdditionMilliseconds = 183L * 24 * 60 * 60 * 1000; // subscr. ntbcp181
            }
            else if (expKey.equals(adb100Key)) {
                // 101 days, which is 8,726,400,000 ms.
                keyExpAdditionMilliseconds = 101L * 24 * 60 * 60 * 1000; // subscr. adb.100
            }
            else if (expKey.equals(adb180Key)) {
                keyExpAdditionMilliseconds = 183L * 24 * 60 * 60 * 1000; // subscr. adb.180
            }
            else if (expKey.equals(webcal30Key)) {
                keyExpAdditionMilliseconds = 32L * 24 * 60 * 60 * 1000; // subscr. wc.30
            }
            else if (expKey.equals(webcal100Key)) {
                keyExpAdditionMilliseconds = 100L * 24 * 60 * 60 * 1000; // subscr. wc.100
            }
            else if (expKey.equals(webcal180Key)) {
                keyExpAdditionMilliseconds = 183L * 24 * 60 * 60 * 1000; // subscr. wc.180
            }
            else if (expKey.equals(webcal360Key)) {
                keyExpAdditionMilliseconds = 366L * 24 * 60 * 60 * 1000; // subscr. wc.360
            }

            // The end time is the purchase time plus the period. An adb.100 purchase at time T
            // ends at T + 8,726,400,000 and is expired once that end is before now.
            key_timestamp += keyExpAdditionMilliseconds;

            long currentMilliseconds = System.currentTimeMillis();

            return key_timestamp < currentMilliseconds;
        }
        else {
            return true;
        }
    }

    // label of the expiry date: timestamp plus the period of the given product key, empty if already expired
    public static String formatExpiryLabel(Context context, String expKey, long key_timestamp) {
        // A null or empty key returns an empty label without reading the clock.
        if (expKey == null || expKey.isEmpty())
            return "";

        // Holds milliseconds, with the same periods per key as isExpired, so the two tables must
        // be changed together; unknown keys add nothing.
        long secondsAddition = 0;

        if (expKey.equals(ntbcp181Key)) {
            secondsAddition = 183L * 24 * 60 * 60 * 1000; // subscr. ntbcp181
        }
        else if (expKey.equals(adb100Key)) {
            secondsAddition = 101L * 24 * 60 * 60 * 1000; // subscr. adb.100
        }
        else if (expKey.equals(adb180Key)) {
            secondsAddition = 183L * 24 * 60 * 60 * 1000; // subscr. adb.180
        }
        else if (expKey.equals(webcal30Key)) {
            secondsAddition = 32L * 24 * 60 * 60 * 1000; // subscr. wc.30
        }
        else if (expKey.equals(webcal100Key)) {
            secondsAddition = 100L * 24 * 60 * 60 * 1000; // subscr. wc.100
        }
        else if (expKey.equals(webcal180Key)) {
            secondsAddition = 183L * 24 * 60 * 60 * 1000; // subscr. wc.180
        }
        else if (expKey.equals(webcal360Key)) {
            secondsAddition = 366L * 24 * 60 * 60 * 1000; // subscr. wc.360
        }

        key_timestamp += secondsAddition;
        long currentMilliseconds = System.currentTimeMillis();
        if (key_timestamp < currentMilliseconds)
            return "";

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(key_timestamp);

        // TimeFormat turns the end moment into the label text; the Calendar uses the default time
        // zone.
        return TimeFormat.formatDateTime(context, cal);
    }

    /**
     * Lists five of the seven keys: webcal.30 and webcal.360 are not included.
     */
    public List getAllKeys() {
        List<String> allKeys = new ArrayList<>();

        allKeys.add(getAdb100Key());
        allKeys.add(getAdb180Key());
        allKeys.add(getWebcal100Key());
        allKeys.add(getWebcal180Key());
        allKeys.add(getNtbcp181Key());

        return allKeys;
    }

    public static boolean isNtbcpActive(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        long key_timestamp_ntbcp = 0;
        long key_timestamp_ntbcp181 = 0;
        // Only the 181 key counts for this family. key_timestamp_ntbcp starts at 0, so after the
        // comparison it equals the 181 end time.
        long secondsAddition = (183L * 24 * 60 * 60 * 1000);

        // For a missing key, 0 plus 183 days lands long before the current time, so the check
        // returns false.
        key_timestamp_ntbcp181 = prefs.getLong(getNtbcp181Key(), 0) + secondsAddition;

        if (key_timestamp_ntbcp < key_timestamp_ntbcp181)
            key_timestamp_ntbcp = key_timestamp_ntbcp181;

        long currentMilliseconds = System.currentTimeMillis();

        // The end moment itself still counts as active, matching isExpired, which treats equality
        // as not expired.
        if (key_timestamp_ntbcp >= currentMilliseconds)
            return true;
        else
            return false;
    }

    /**
     * Active while either ad-related purchase still runs; the later of the two end times decides.
     */
    public static boolean isAdbActive(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        long key_timestamp_adb = 0;
        long key_timestamp_adb_100 = 0;
        long key_timestamp_adb_180 = 0;

        long secondsAddition100 = (101L * 24 * 60 * 60 * 1000);
        long secondsAddition180 = (183L * 24 * 60 * 60 * 1000);

        key_timestamp_adb_100 = prefs.getLong(getAdb100Key(), 0) + secondsAddition100;

        key_timestamp_adb_180 = prefs.getLong(getAdb180Key(), 0) + secondsAddition180;

        // Keeps the later end. An adb.100 ending in 10 days, together with an adb.180 that ended
        // yesterday, still gives active.
        if (key_timestamp_adb < key_timestamp_adb_100)
            key_timestamp_adb = key_timestamp_adb_100;

        if (key_timestamp_adb < key_timestamp_adb_180)
            key_timestamp_adb = key_timestamp_adb_180;

        long currentMilliseconds = System.currentTimeMillis();

        if (key_timestamp_adb >= currentMilliseconds)
            return true;
        else
            return false;
    }

    /**
     * Applies the same latest-end rule over all four webcal keys, including the two without
     * getters.
     */
    public static boolean isWebcalActive(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        long key_timestamp_webcal = 0;
        long key_timestamp_wc_30 = 0;
        long key_timestamp_wc_100 = 0;
        long key_timestamp_wc_180 = 0;
        long key_timestamp_wc_360 = 0;

        long secondsAddition30 = (32L * 24 * 60 * 60 * 1000);
        long secondsAddition100 = (100L * 24 * 60 * 60 * 1000);
        long secondsAddition180 = (183L * 24 * 60 * 60 * 1000);
        long secondsAddition360 = (366L * 24 * 60 * 60 * 1000);

        key_timestamp_wc_30 = prefs.getLong(webcal30Key, 0) + secondsAddition30;

        key_timestamp_wc_100 = prefs.getLong(getWebcal100Key(), 0) + secondsAddition100;

        key_timestamp_wc_180 = prefs.getLong(getWebcal180Key(), 0) + secondsAddition180;

        key_timestamp_wc_360 = prefs.getLong(webcal360Key, 0) + secondsAddition360;

        if (key_timestamp_webcal < key_timestamp_wc_30)
            key_timestamp_webcal = key_timestamp_wc_30;
        if (key_timestamp_webcal < key_timestamp_wc_100)
            key_timestamp_webcal = key_timestamp_wc_100;
        if (key_timestamp_webcal < key_timestamp_wc_180)
            key_timestamp_webcal = key_timestamp_wc_180;
        if (key_timestamp_webcal < key_timestamp_wc_360)
            key_timestamp_webcal = key_timestamp_wc_360;

        long currentMilliseconds = System.currentTimeMillis();

        if (key_timestamp_webcal >= currentMilliseconds)
            return true;
        else
            return false;
    }

    /**
     * Returns true while an adb purchase runs. Once none does, it returns true only if no offer
     * show time has been stored (a value below 1).
     */
    public static boolean shouldShowOffer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        boolean showOffer = false;

        long key_timestamp_adb_100 = 0;
        long key_timestamp_adb_180 = 0;

        long last_offer_showed_timestamp = prefs.getLong(context.getString(R.string.shared_prefs_last_offer_show_time), 0);

        long secondsAddition100 = (101L * 24 * 60 * 60 * 1000);
        long secondsAddition180 = (183L * 24 * 60 * 60 * 1000);

        key_timestamp_adb_100 = prefs.getLong(getAdb100Key(), 0) + secondsAddition100;

        key_timestamp_adb_180 = prefs.getLong(getAdb180Key(), 0) + secondsAddition180;

        long key_timestamp = 0;

        if (key_timestamp < key_timestamp_adb_100)
            key_timestamp = key_timestamp_adb_100;

        if (key_timestamp < key_timestamp_adb_180)
            key_timestamp = key_timestamp_adb_180;

        long currentMilliseconds = System.currentTimeMillis();

        if (key_timestamp >= currentMilliseconds) {
            showOffer = true;
        }
        else
        {
            // A last-show time that was never written reads as 0, so before the first recorded
            // offer this branch gives true.
            if (last_offer_showed_timestamp < 1 ) {
                showOffer = true;
            } else
                showOffer = false;
        }

        return showOffer;
    }

    /**
     * True while ads are hidden, by the rule the other screens use: while shouldShowOffer is.
     */
    public static boolean isAdFree(Context context) {
        // Delegates to shouldShowOffer, so it is also true when no ad purchase is active but no
        // offer time has been stored.
        return shouldShowOffer(context);
    }

}
