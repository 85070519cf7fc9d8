/*
 * Fetches a notification campaign from Firebase Remote Config, copies it into the package-named
 * SharedPreferences, and reports whether the campaign applies now. fetchConfig fetches and
 * activates the values, saveConfig stores five of them under the same resource-named keys and then
 * notifies the caller, and isInCampaign reads only the stored copy. As a result, it keeps working
 * with the last fetched campaign when no fetch succeeds.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import gmin.app.reservations.dds.free.R;

import java.util.Locale;

public class RemoteConfigLoader {

    /**
     * commit writes synchronously, so isInCampaign already sees the new values. The callback
     * receives arg1 1 when in the campaign and 0 otherwise, through a Handler on the current
     * thread's Looper.
     */
    private void saveConfig(Context context, Handler.Callback callback, String notification, long start, long end, long id, long maxNr) {
        SharedPreferences config = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = config.edit();
        editor.putString(context.getString(R.string.val_notification), notification);
        editor.putLong(context.getString(R.string.val_start), start);
        editor.putLong(context.getString(R.string.val_end), end);

        editor.putLong(context.getString(R.string.rs_campaign_id), id);
        editor.putLong(context.getString(R.string.rs_max_shown_nr), maxNr);

        editor.commit();
        if (callback!=null){
            Handler h = new Handler(callback);
            Message m = new Message();
            if (!isInCampaign(context))
                m.arg1 = 0;
            else
                m.arg1 = 1;
            h.sendMessage(m);
        }
    }
    /**
     * notification holds comma-separated language codes. The campaign applies when one code equals
     * the device language, ignoring case, and the current time lies strictly between start and
     * end. For example, "en,de" on a German device is true inside that window, but " de" with a
     * leading space never matches. Missing values fall back to null or -1, which give false.
     */
    public boolean isInCampaign(Context context){
        SharedPreferences config = context.getSharedPreferences(context.getPackageName(), 0);
        String notification = config.getString(context.getString(R.string.val_notification), null);
        long start = config.getLong(context.getString(R.string.val_start), -1),
                end = config.getLong(context.getString(R.string.val_end), -1),
                id = config.getLong(context.getString(R.string.rs_campaign_id), 1);

        if (notification == null)
            return false;
        String[] langCodes = notification.split(",");
        for (int i = 0; i < langCodes.length; i++) {
            if (langCodes[i].toLowerCase().equals(Locale.getDefault().getLanguage().toLowerCase())) {
                return System.currentTimeMillis() > start && System.currentTimeMillis() < end;
            }
        }
        return false;
    }
    public void fetchConfig(final Activity activity, Handler.Callback callback){
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Values are refetched at most once every 60 seconds, and the XML defaults apply until a
        // fetch succeeds.
        config.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(60L)
                .build());
        config.setDefaultsAsync(R.xml.ad_nots);

        // The listener is tied to the activity and removed when the activity stops. On a failed
        // fetch, nothing is saved and the callback is never called.
        config.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    String notification = config.getString(activity.getString(R.string.val_notification));
                    long start = config.getLong(activity.getString(R.string.val_start));
                    long end = config.getLong(activity.getString(R.string.val_end));
                    long id = config.getLong(activity.getString(R.string.rs_campaign_id));
                    long maxNr = config.getLong(activity.getString(R.string.rs_max_shown_nr));
                    saveConfig(activity, callback, notification, start, end, id, maxNr);
                }
            }
        });
    }
}
