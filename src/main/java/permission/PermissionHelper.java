package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Storage access: the folder the user granted through the system folder picker (kept as a
 * persisted tree URI), the restore-file picker, and file URIs for the viewer and for sharing.
 * Folder picks return through request 17032 (17033 when a backup follows), file picks through
 * 17034.
 */
public class PermissionHelper {

    public static final int REQUEST_FOLDER = 17032;
    public static final int REQUEST_FOLDER_BACKUP = 17033;
    public static final int REQUEST_RESTORE_FILE = 17034;

    private static final String KEY_FOLDER_URI = "permission_folder_uri";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The granted folder, or null when none was granted or the grant was withdrawn. */
    public Uri getFolderUri(Context context) {
        String stored = prefs(context).getString(KEY_FOLDER_URI, null);
        if (stored == null)
            return null;
        Uri folder = Uri.parse(stored);
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().equals(folder) && permission.isWritePermission())
                return folder;
        }
        return null;
    }

    public boolean hasPermission(Context context) {
        return getFolderUri(context) != null;
    }

    private void openFolderPicker(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Asks for a folder; the answer comes to onActivityResult with request 17032. */
    public void requestPermission(Activity activity) {
        openFolderPicker(activity, REQUEST_FOLDER);
    }

    public void selectBackupFolder(Activity activity) {
        openFolderPicker(activity, REQUEST_FOLDER);
    }

    /** Like requestPermission, but answers with 17033 so the caller runs the backup next. */
    public void requestFolderAccess(Activity activity) {
        openFolderPicker(activity, REQUEST_FOLDER_BACKUP);
    }

    /** Keeps the folder picked in the result, with read and write access over restarts. */
    public void handleResult(Activity activity, Intent data) {
        if (data == null || data.getData() == null)
            return;
        Uri folder = data.getData();
        activity.getContentResolver().takePersistableUriPermission(folder,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        prefs(activity).edit().putString(KEY_FOLDER_URI, folder.toString()).apply();
    }

    /** Opens the file picker for a backup to restore; the answer comes with request 17034. */
    public void pickRestoreFile(Activity activity, Uri startFolder) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (startFolder != null)
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, startFolder);
        activity.startActivityForResult(intent, REQUEST_RESTORE_FILE);
    }

    public Uri getResultUri(Activity activity, Intent data) {
        if (data == null)
            return null;
        return data.getData();
    }

    public void persistUri(Context context, Uri uri) {
        if (uri == null)
            return;
        try {
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            // the picker gave a one-time grant only; the URI is still readable now
        }
    }

    /** The URI of a file in folderPath, as the report viewer opens it. */
    public Uri getFileUri(Context context, String folderPath, String fileName) {
        return Uri.fromFile(new File(folderPath, fileName));
    }

    /** Offers the file to other apps through the FileProvider (authority package + ".provider"). */
    public void shareBackup(Context context, String folderPath, String fileName) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                new File(folderPath, fileName));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, fileName);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
