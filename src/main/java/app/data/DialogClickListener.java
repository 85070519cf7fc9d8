/*
 * Handles a click on the file dialog's delete row. It asks for confirmation and passes itself to
 * an ActionCallback, which reads the file, dialog and callback fields kept here to do the delete
 * and report the result.
 */
package app.data;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import app.dialogs.TitleSizedDialog;

import gmin.app.reservations.dds.free.R;

import java.io.File;

class DialogClickListener implements View.OnClickListener {

    final Activity activity;
    final File file;
    final TitleSizedDialog dialog;
    final Handler.Callback callback;


    DialogClickListener(Activity activity, File file, TitleSizedDialog dialog, Handler.Callback callback) {
        this.activity = activity;
        this.file = file;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        ConfirmDialog.showConfirmDialog(v,
                activity.getString(R.string._question_file_delete),
                "",
                new ActionCallback(this), false);
    }
}
