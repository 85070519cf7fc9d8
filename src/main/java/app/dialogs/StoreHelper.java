/*
 * Opens this app's store page, or a developer search, and shows the installed version name.
 * openStoreListing builds a market: intent and sends it straight to an activity of the
 * com.android.vending package when one resolves. Otherwise it launches a URL built from a string
 * resource plus the package name.
 */
package app.dialogs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

public class StoreHelper {
    public void openStoreListing(Activity activity, String pStore, boolean byDeveloper) {
        if (activity == null) {
            return;
        }
        String store="";
        if (pStore!=null) {
            if (!pStore.isEmpty()) {
                store=pStore;
            }
        }

        Intent webIntent;
        if (byDeveloper) {
            webIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("market://search?q=pub:" + store));
        } else {
            webIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + activity.getPackageName()));
        }

        // Lists every activity that can handle the market: intent. An empty list goes straight to
        // the web fallback.
        List <ResolveInfo> otherApps = activity.getPackageManager().queryIntentActivities(webIntent, 0);
        Iterator iterator = otherApps.iterator();

        while (iterator.hasNext()) {
            ResolveInfo otherApp = (ResolveInfo)iterator.next();
            // Only an activity from com.android.vending is used, and the first match wins.
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name);
                // These flags start the store in its own task, reset that task if needed and clear
                // activities above the target.
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                webIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Setting an explicit component sends the intent to that store activity without a
                // chooser.
                webIntent.setComponent(componentName);
                activity.startActivity(webIntent);
                return;
            }
        }

        // The developer fallback appends the package name, not the store name, to the developer
        // URL string.
        if (byDeveloper) {
            webIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse(activity.getString(Strings.storeDeveloperUrl)
                            + activity.getPackageName()));
        } else {
            webIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse(activity.getString(Strings.storeAppUrl)
                            + activity.getPackageName()));
        }

        // The fallback intent has no extra flags and no fixed component.
        activity.startActivity(webIntent);
    }

    public void showVersionName(Context context, TextView versionText) {
        PackageManager pm= context.getPackageManager();
        if (pm!=null) {
            try {
                // Flags 0 are enough, since only versionName is read.
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                String version_ = info.versionName;
                // If the lookup fails, the text view keeps whatever text it had.
                versionText.setText(version_);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

}
