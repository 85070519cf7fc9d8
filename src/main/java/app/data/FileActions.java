/*
 * Shows the action dialog for one file and carries out its actions. The open row starts a viewer
 * chosen by file extension, and the send row shares the file through a FileProvider. The delete
 * row goes through DialogClickListener and then ActionCallback, which call deleteTree and
 * dismissWithResult to report back to the caller's callback. Directories offer only delete and
 * cancel.
 */
package app.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.content.FileProvider;

import app.dialogs.TitleSizedDialog;

import gmin.app.reservations.dds.free.ActHtmlViewer;
import gmin.app.reservations.dds.free.PhotoView2Act;
import gmin.app.reservations.dds.free.R;

import java.io.File;
import java.util.Calendar;

public abstract class FileActions {

    /**
     * Deletes depth-first, children before the parent, because a directory can only be deleted
     * once it is empty. listFiles gives null for a non-directory or on an I/O error, and such an
     * entry is deleted directly. Failures are ignored, so a tree may be left partly removed.
     */
    private static void deleteRecursively(File f){
        if (!f.isDirectory() || f.listFiles()==null || (f.listFiles()!=null && f.listFiles().length==0)){
            try {
                f.delete();
            }catch(Exception e){
            }
            return;
        }
        for (File child : f.listFiles()) {
            deleteRecursively(child);
        }
        try {
            f.delete();
        }catch(Exception e){
        }

    }

    /**
     * Has the same effect as deleteRecursively on the folder. A plain file, an empty directory or
     * a directory that cannot be listed is deleted directly, without recursion.
     */
    static void deleteTree(File folder){
        if (!folder.isDirectory()){
            try {
                folder.delete();
            }catch(Exception e){
            }
            return;
        }
        if (folder.listFiles()==null || (folder.listFiles()!=null && folder.listFiles().length==0)){
            try {
                folder.delete();
            }catch(Exception e){
            }
            return;
        }
        for (File child : folder.listFiles()) {
            deleteRecursively(child);
        }
        try {
            folder.delete();
        }catch(Exception e){
        }
    }

    /**
     * The Handler is bound to the calling thread's Looper, so it must be created on a thread that
     * has one. The callback runs later on that thread, after the dialog has already been dismissed
     * here, and receives what as arg1 (1 after a delete, 0 otherwise). Always returns true.
     */
    public static boolean dismissWithResult(int what, Dialog dialog, Handler.Callback callback){
        Handler h = new Handler(callback);
        Message m = new Message();
        m.arg1 = what;
        h.sendMessage(m);
        dialog.dismiss();
        return true;
    }
    /**
     * The callback hears only from the delete path; open, send and cancel just close the dialog.
     */
    public static void showFileDialog(final Activity activity, final File file, final Handler.Callback callback){
        final Activity a = activity;

        final TitleSizedDialog dialog = new TitleSizedDialog(a, R.style.Theme2Dialog2);
        dialog.setContentView(R.layout.dialog_file_task);
        dialog.setTitle("?");
        ThemeUtils.applyDialogTitleStyle(dialog);
        dialog.setCancelable(true);
        // A directory cannot be opened or sent, so those rows and their v_ views are hidden.
        if (file.isDirectory()){
            dialog.findViewById(R.id.line_open).setVisibility(View.GONE);
            dialog.findViewById(R.id.v_open).setVisibility(View.GONE);
            dialog.findViewById(R.id.line_send).setVisibility(View.GONE);
            dialog.findViewById(R.id.v_send).setVisibility(View.GONE);
        }else{
            // The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and
            // the whole name is used. Matching uses endsWith on lowercase text, so "Notes.TXT" and
            // "page.xhtml" both open in ActHtmlViewer, and a file named "report" has its open row
            // hidden.
            String ext = file.getName().substring(file.getName().lastIndexOf(".") +1, file.getName().length());
            if (ext.toLowerCase().endsWith("html") || ext.toLowerCase().endsWith("txt")) {
                dialog.findViewById(R.id.line_open).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(a, ActHtmlViewer.class);
                        intent.putExtra("fp", file.getPath());
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        a.startActivity(intent);
                        dialog.dismiss();
                    }
                });
            }
            else if (ext.toLowerCase().endsWith("jpg") || ext.toLowerCase().endsWith("jpeg") ||
                    ext.toLowerCase().endsWith("gif") ||
                    ext.toLowerCase().endsWith("tile") || ext.toLowerCase().endsWith("tiff")){
                // Image files open in PhotoView2Act, which takes the path under the extra "ifp";
                // text files pass it as "fp".
                dialog.findViewById(R.id.line_open).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(a, PhotoView2Act.class);
                        intent.putExtra("ifp", file.getPath());
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        a.startActivity(intent);
                        dialog.dismiss();
                    }
                });
            }else{
                // Any other type cannot be opened, so its open row is hidden.
                dialog.findViewById(R.id.line_open).setVisibility(View.GONE);
                dialog.findViewById(R.id.v_open).setVisibility(View.GONE);
            }
            dialog.findViewById(R.id.line_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every file type is sent as application/zip. The content URI comes from the
                    // FileProvider whose authority is the package name plus ".provider", and the
                    // receiving app is granted read permission. The subject joins the app title,
                    // the backup label and the current date and time.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    Uri uri = FileProvider.getUriForFile(a,
                            a.getPackageName() + ".provider",
                            file);

                    sendIntent.setDataAndType(uri, "application/zip");
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, a.getString(R.string.applicationTitle) + " - " +
                            a.getString(R.string.backup) + "  " + TimeFormat.formatDateTime(a, Calendar.getInstance()));

                    a.startActivity(Intent.createChooser(sendIntent, a.getResources().getText(R.string.send_to)));
                    dialog.dismiss();
                }
            });
        }
        // Deleting needs confirmation first, and only that path reports a result to callback.
        dialog.findViewById(R.id.line_delete).setOnClickListener(new DialogClickListener(a, file, dialog, callback));
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

}
