/*
 * Wraps the Drive REST client for one backup run, with each step as a method that reports a Pair
 * of TaskResult and a message, id or null through the caller's ResultCallback. Network steps run
 * on a single-thread executor, so they execute in submission order and their callbacks fire on
 * that thread. Steps share state through fields: signIn sets drive, createLocalBackupFile sets
 * localFilePath, the folder lookup or creation sets folderId, and the file lookup or creation sets
 * fileId. uploadBackupFile needs all of these, so the steps must be called in that order.
 */
package app.drivebackup;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import com.google.api.client.http.FileContent;

import com.google.api.client.http.javanet.NetHttpTransport;

import app.json.io.JsonStreamFactory;

import app.data.DatabaseHelper;
import app.data.BackupManager;
import app.data.PrefStore;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import gmin.app.reservations.dds.free.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveBackupClient {


    /**
     * Outcome of each step. Every step has an OK value and an error value, and the two lookups add
     * NOT_EXIST for a missing folder or file.
     */
    public enum TaskResult {
        TASK_SIGN_IN_OK,
        TASK_SIGN_IN_ERROR,
        TASK_CREATE_LOCAL_BCP_FILE_OK,
        TASK_CREATE_LOCAL_BCP_FILE_ERR,
        TASK_QUERY_REMOTE_FOLDER_OK,
        TASK_QUERY_REMOTE_FOLDER_NOT_EXIST,
        TASK_QUERY_REMOTE_FOLDER_ERROR,
        TASK_CREATE_REMOTE_FOLDER_OK,
        TASK_CREATE_REMOTE_FOLDER_ERROR,
        TASK_QUERY_REMOTE_FILE_OK,
        TASK_QUERY_REMOTE_FILE_NOT_EXIST,
        TASK_QUERY_REMOTE_FILE_ERROR,
        TASK_CREATE_REMOTE_FILE_OK,
        TASK_CREATE_REMOTE_FILE_ERROR,
        TASK_UPLOAD_BCP_FILE_OK,
        TASK_UPLOAD_BCP_FILE_ERROR
    }

    /**
     * Receives results as Object. Every call in this class passes a Pair whose first is a
     * TaskResult and whose second is a message, a Drive id or null.
     */
    interface ResultCallback {
        void onResult(Object result);
    }

    Context context;
    /**
     * Null until signIn builds it. Every remote step dereferences it inside its try block, so a
     * missing client is reported as that step's error.
     */
    private Drive drive;
    private String fileName;
    private String localFilePath;
    private String folderName;
    /**
     * Set by queryRemoteFolder or createRemoteFolder; file creation, file lookup and upload all
     * require it.
     */
    private String folderId;
    /**
     * Set by queryRemoteFile or createRemoteFile; it names the remote file that uploadBackupFile
     * overwrites.
     */
    private String fileId;
    private String queryFileId;

    private final String notTrashedQuery = "trashed=false";
    private final String folderMimeType = "application/vnd.google-apps.folder";
    private final String fileMimeType = "application/x-binary";
    /**
     * Content type sent with the upload; it starts equal to the type used when creating the empty
     * remote file.
     */
    private String backupMimeType = fileMimeType;

    /**
     * One worker thread, so queued steps never overlap and each one sees the fields written by the
     * step before it.
     */
    private Executor executor = Executors.newSingleThreadExecutor();


    public DriveBackupClient(Context context) {
        this.context = context;
        drive = null;
        fileName = null;
        localFilePath = null;
        // Takes the company string, turns spaces into underscores and removes dots and commas,
        // then appends a hyphen and the folder resource. For example, "My Shop, Inc." becomes
        // "My_Shop,_Inc.", then "My_Shop,_Inc", then "My_Shop_Inc" before the suffix.
        folderName = context.getString(R.string.company).replaceAll("[ ]", "_")
                .replaceAll("[\\.]", "").replaceAll("[\\,]", "")
                + "-" + context.getString(R.string.ba_bcpfolder);
        folderId = null;
        fileId = null;
        queryFileId = null;
    }


    /**
     * Runs synchronously on the calling thread and writes a full backup into the folder stored in
     * preferences. An exception or a null or empty path is reported as ERR; anything else is OK.
     */
    public void createLocalBackupFile(final ResultCallback callback) {
        if (context == null)
            return;

        String bcpFolder = PrefStore.getSettingFor(context, context.getString(R.string.sp_StoragePath));
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        try {
            localFilePath = BackupManager.createBackup(bcpFolder, context, dbHelper, false);
        } catch (Exception ex) {
            localFilePath = null;
        }

        if (localFilePath == null || localFilePath.isEmpty()) {
            callback.onResult(Pair.create(TaskResult.TASK_CREATE_LOCAL_BCP_FILE_ERR, "Could not create backup file on the device."));
        } else {
            callback.onResult(Pair.create(TaskResult.TASK_CREATE_LOCAL_BCP_FILE_OK, "Could not sign in your Google account."));
        }

    }


    /**
     * Creates a folder with this name under the Drive root on the executor thread, stores its id
     * in folderId and passes that id as the OK message.
     */
    public void createRemoteFolder(final ResultCallback callback) {
        if (folderName == null || folderName.isEmpty()) {
            callback.onResult(Pair.create(TaskResult.TASK_CREATE_REMOTE_FOLDER_ERROR, "Empty Drive Bcp Folder Name."));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String folderName = DriveBackupClient.this.folderName;

                    File folderMetadata = new File()
                            .setParents(Collections.singletonList("root"))
                            .setMimeType(folderMimeType)
                            .setName(folderName);
                    File folder = drive.files().create(folderMetadata).execute();

                    if (folder == null) {
                        callback.onResult(Pair.create(TaskResult.TASK_CREATE_REMOTE_FOLDER_ERROR, "Could not create Drive folder."));
                    }
                    folderId = folder.getId();

                    callback.onResult(Pair.create(TaskResult.TASK_CREATE_REMOTE_FOLDER_OK, folderId));

                } catch (Exception ex) {
                    callback.onResult(Pair.create(TaskResult.TASK_CREATE_REMOTE_FOLDER_ERROR, "Create Drive folder EX"));
                }
            }
        });

    }


    /**
     * Creates an empty remote file inside folderId, named with fixed zero digits and the backup
     * extension. The upload later renames it to the local file's name.
     */
    public void createRemoteFile(final ResultCallback callback) {
        String tmpStr = "00000000";
        final String bcpName = "bcp-" + tmpStr + "-" + "0000" + context.getString(R.string.ba_bcpext);
        // Checked before queuing, so a missing folder id fails at once on the caller's thread.
        if (folderId == null || folderId.isEmpty()) {
            callback.onResult(Pair.create(TaskResult.TASK_CREATE_REMOTE_FILE_ERROR, "Empty Drive Bcp Folder ID."));
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Cleared first so that a failed create never leaves an older id for the upload.
                fileId = null;

                try {
                    File fileMetadata = new File()
                            .setMimeType(fileMimeType)
                            .setName(bcpName);
                    fileMetadata.setParents(Collections.singletonList(folderId));
                    File file = drive.files().create(fileMetadata).execute();

                    if (file != null) {
                        fileId = file.getId();
                    }

                    if (fileId == null || fileId.isEmpty())
                        callback.onResult(Pair.create(TaskResult.TASK_CREATE_REMOTE_FILE_ERROR, "Could not create Drive Bcp File."));
                    else
                        callback.onResult(Pair.create(TaskResult.TASK_CREATE_REMOTE_FILE_OK, "Created Bcp File."));
                } catch (Exception ex) {
                    callback.onResult(Pair.create(TaskResult.TASK_CREATE_REMOTE_FILE_ERROR, "Could not create Drive Bcp File."));
                }
            }
        });
    }

    /**
     * Looks in folderId for a backup named for today and stores the first matching file's id in
     * fileId. NOT_EXIST tells the controller to create the file.
     */
    public void queryRemoteFile(final ResultCallback callback) {
        if (context == null)
            return;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        // %tY%tm%td gives the local date as eight digits: the year, then a two-digit month and a
        // two-digit day. namePattern is therefore bcp-, that date, a hyphen, any four digits and
        // the backup extension, with the extension text inserted into the regex as written.
        String tmpStr = String.format(Locale.getDefault(), "%tY%tm%td-",
                cal, cal, cal);

        final String namePattern = "bcp-" + tmpStr + "[0-9]{4}" + context.getString(R.string.ba_bcpext);

        if (folderId == null || folderId.isEmpty()) {
            callback.onResult(Pair.create(TaskResult.TASK_QUERY_REMOTE_FILE_ERROR, "Empty Drive Bcp Folder ID."));
            return;
        }

        // Only non-trashed binary files whose parent is the backup folder are listed.
        String qstr = "";
        if (folderId != null && !folderId.isEmpty()) {
            qstr = "mimeType='" + fileMimeType + "' and " + notTrashedQuery
                    + " and '" + folderId + "' in parents";
        } else {
            qstr = "mimeType='" + fileMimeType + "' and " + notTrashedQuery;
        }

        final String query = qstr;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Both ids are reset so that a stale id from an earlier lookup cannot reach the
                // upload.
                fileId = null;
                queryFileId = null;

                try {
                    FileList fileList = drive.files().list()
                            .setQ(query)
                            .setSpaces("drive")
                            .execute();

                    if (fileList != null) {
                        for (File file : fileList.getFiles()) {
                            // Slashes are stripped before matching, and the loop stops at the
                            // first name that matches the whole pattern.
                            String fname = file.getName().replaceAll("/", "");
                            if (fname.matches(namePattern)) {
                                fileId = file.getId();
                                break;
                            }
                        }
                    }

                    if (fileId == null || fileId.isEmpty())
                        callback.onResult(Pair.create(TaskResult.TASK_QUERY_REMOTE_FILE_NOT_EXIST, null));
                    else
                        callback.onResult(Pair.create(TaskResult.TASK_QUERY_REMOTE_FILE_OK, fileId));
                } catch (Exception ex) {
                    callback.onResult(Pair.create(TaskResult.TASK_QUERY_REMOTE_FILE_ERROR, "Could not list drive files."));
                }
            }
        });

    }


    /**
     * Lists every non-trashed folder in Drive and keeps the id of the one whose name exactly
     * equals folderName. Because the loop does not stop early, the last match listed wins when
     * there are several.
     */
    public void queryRemoteFolder(final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Reset first so that an empty lookup reports NOT_EXIST instead of an older id.
                folderId = null;
                try {
                    FileList folderList = drive.files().list()
                            .setQ("mimeType='" + folderMimeType + "' and " + notTrashedQuery)
                            .setSpaces("drive")
                            .execute();
                    for (File file : folderList.getFiles()) {
                        if (file.getName().equals(folderName)) {
                            folderId = file.getId();
                        }
                    }

                    if (folderId == null || folderId.isEmpty())
                        callback.onResult(Pair.create(TaskResult.TASK_QUERY_REMOTE_FOLDER_NOT_EXIST, null));
                    else
                        callback.onResult(Pair.create(TaskResult.TASK_QUERY_REMOTE_FOLDER_OK, folderId));
                } catch (Exception ex) {
                    callback.onResult(Pair.create(TaskResult.TASK_QUERY_REMOTE_FOLDER_ERROR, "Drive bcp folder EX"));
                }
            }
        });
    }


    /**
     * Uses the account already signed in on the device, with no interactive prompt, and builds the
     * Drive client with the per-file drive scope. With no signed-in account it reports
     * SIGN_IN_ERROR.
     */
    public void signIn(final ResultCallback callback) {
        if (context == null)
            return;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                GoogleSignInAccount signedInAccount = GoogleSignIn
                        .getLastSignedInAccount(context);
                if (signedInAccount != null) {
                    signedInAccount.getEmail();
                    signedInAccount.getDisplayName();
                    // Use the authenticated account to sign in to the Drive service.
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2
                            (context, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                    credential.setSelectedAccount(signedInAccount.getAccount());

                    drive = new Drive.Builder(
                            new NetHttpTransport(),
                            new JsonStreamFactory(),
                            credential)
                            .setApplicationName(context.getString(R.string.app_name))
                            .build();

                    if (drive == null) {
                        callback.onResult(Pair.create(TaskResult.TASK_SIGN_IN_ERROR, "Could not sign in your Google account."));
                    } else {
                        callback.onResult(Pair.create(TaskResult.TASK_SIGN_IN_OK, "Ok - signed into Google account."));
                    }
                } else {
                    callback.onResult(Pair.create(TaskResult.TASK_SIGN_IN_ERROR, "Could not sign in your Google account."));
                }
            }
        });
    }


    /**
     * Overwrites the content of remote file fileId with the local backup and renames the remote
     * file to the local file name. The three precondition checks fail on the caller's thread
     * before anything is queued.
     */
    public void uploadBackupFile(final ResultCallback callback) {
        if (folderId == null || folderId.isEmpty()) {
            callback.onResult(Pair.create(TaskResult.TASK_UPLOAD_BCP_FILE_ERROR, "Empty Drive Bcp FOLDER_ID."));
            return;
        }

        if (fileId == null || fileId.isEmpty()) {
            callback.onResult(Pair.create(TaskResult.TASK_UPLOAD_BCP_FILE_ERROR, "Empty Drive Bcp FILE_ID."));
            return;
        }

        if (localFilePath == null || localFilePath.isEmpty()) {
            callback.onResult(Pair.create(TaskResult.TASK_UPLOAD_BCP_FILE_ERROR, "Empty Local Bcp FILE_PATH."));
            return;
        }

        // Keeps the text after the last slash; for example, a/b/c.bcp gives c.bcp. A path with no
        // slash is used whole, because lastIndexOf returns -1 and -1 + 1 is 0.
        fileName = localFilePath.substring(localFilePath.lastIndexOf("/") + 1);

        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    File fileMetadata = new File()
                            .setName(fileName);
                    java.io.File filePath = new java.io.File(localFilePath);
                    FileContent mediaContent = new FileContent(backupMimeType, filePath);

                    File file = drive.files().update(fileId, fileMetadata, mediaContent)
                            .execute();

                    callback.onResult(Pair.create(TaskResult.TASK_UPLOAD_BCP_FILE_OK, "App Backup File updated on Cloud Drive"));

                } catch (Exception ex) {
                    callback.onResult(Pair.create(TaskResult.TASK_UPLOAD_BCP_FILE_ERROR, "App Backup File Update Failed"));
                }
            }
        });

    }
}
