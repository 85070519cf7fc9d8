/*
 * Builds and drives a contact action dialog. showContactDialog resolves a name and two contact ids
 * through the contacts provider, then wires the share, call and message buttons to listeners that
 * all share one Intent. Each listener routes its click through handleDialogButton. That method
 * either posts a message to the listener's callback and dismisses the dialog, or shows a progress
 * dialog with the no-connection text. The callbacks run later on the handler's looper and fill in
 * the shared Intent before launching it, while the lookup helpers close their cursors and fall
 * back to 0 or an empty string.
 */
package app.data;

import gmin.app.reservations.dds.free.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import app.dialogs.TitleSizedDialog;
import java.util.List;

public abstract class AccessUtil {

    /**
     * Returns true in both branches. When the offer check passes, the message carries the clicked
     * view's id in arg1 and the button label in obj, or "" for a non-button view; the three
     * callbacks here ignore both.
     */
    public static boolean handleDialogButton(View v, Dialog d, Handler.Callback callback2) {
        if (ProductExpiry.shouldShowOffer(d.getContext())) {
            // The Handler binds to the calling thread's looper, so the callback runs on a later
            // loop pass, after the dismiss below.
            Handler h = new Handler(callback2);
            Message m = new Message();
            m.arg1 = v.getId();
            m.obj = "";
            if (v instanceof Button) {
                m.obj = ((Button) v).getText().toString();
            }
            h.sendMessage(m);
            d.dismiss();
        } else {
            ThemeUtils.showProgressDialog(d.getContext(), d.getContext().getString(R.string.no_internet_conn));
        }
        return true;
    }

    //if the contact is added to the phone, return its ContactId
    public static int findContactIdByName(String contactName, Context context) {
        // 0 is the not-found result; showContactDialog disables a button when it sees it.
        int contactId = 0;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{contactName, context.getString(R.string.android_prefix) + context.getString(R.string.android_suffix_dial)},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        );

        // Matches rows whose display name equals the argument and whose mimetype is the dial
        // resource pair. With several matches the display-name sort decides the order, and
        // moveToNext from the starting position lands on the first row.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        }
        if (cursor != null) {
            cursor.close();
        }
        return contactId;
    }

    // return the first contact with given name
    public static int findContactIdOfFirst(String contactName, Context context) {
        // Same query as findContactIdByName except for the send mimetype suffix, so one name can
        // yield different ids for the two actions.
        int contactId = 0;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{contactName, context.getString(R.string.android_prefix) + context.getString(R.string.android_suffix_send)},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        );
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        }
        if (cursor != null) {
            cursor.close();
        }
        return contactId;
    }

    public static String getDisplayNameByPhone(String phone, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME};

        // Stays "" when the cursor is null or PhoneLookup finds no row.
        String name = "";
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }

        return name;

    }

    //check if a given package is already installed
    public static boolean isPackageInstalled(Context context) {
        // Compares every installed package name against the action_name resource and returns true
        // on the first match.
        List<PackageInfo> packList = context.getApplicationContext().getPackageManager().getInstalledPackages(0);
        for (PackageInfo packInfo : packList) {
            if (packInfo.packageName.equals(context.getString(R.string.action_name))) {
                return true;
            }
        }
        return false;
    }


    public static void showContactDialog(final Activity activity, final String contactName, final String phone) {
        final TitleSizedDialog d = new TitleSizedDialog(activity, R.style.Heading);
        d.setContentView(R.layout.central_dialog);
        d.setTitle(activity.getString(R.string.contact) + ": " + phone);
        ThemeUtils.applyDialogTitleStyle(d);
        d.setCancelable(true);

        // A true result from the permission request returns before show(), so the dialog is built
        // but never displayed.
        if (PermissionUtil.requestPermissions(activity, new Handler(), 5)) {
            return;
        }

        // contactName is passed as the phone argument of the PhoneLookup query.
        String displayName = getDisplayNameByPhone(contactName, activity);

        final int contactId = findContactIdByName(displayName, activity);

        final int contactId2 = findContactIdOfFirst(displayName, activity);

        // This single Intent is shared by all three listeners; whichever callback runs sets its
        // data, type and package before launching it.
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);


        (d.findViewById(R.id.share)).setOnClickListener(new ShareClickListener(d, intent, activity, contactName));


        // A 0 id dims the button to 65% opacity and disables it instead of attaching a listener.
        if (contactId == 0) {
            (d.findViewById(R.id.callWith)).setAlpha(0.65f);
            (d.findViewById(R.id.callWith)).setEnabled(false);
        } else {
            (d.findViewById(R.id.callWith)).setOnClickListener(new FirstActionClickListener(d, intent, activity, contactId));
        }

        if (contactId2 == 0) {
            (d.findViewById(R.id.sendMessageWith)).setAlpha(0.65f);
            (d.findViewById(R.id.sendMessageWith)).setEnabled(false);
        } else {

            (d.findViewById(R.id.sendMessageWith)).setOnClickListener(new SecondActionClickListener(d, intent, activity, contactId2));
        }

        (d.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }
}
