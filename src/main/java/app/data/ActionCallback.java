/*
 * Handles the reply from the delete confirmation. The confirm button deletes the listener's file,
 * or its whole tree if it is a directory, and reports 1 to the listener's callback; the other
 * button reports 0. Either way the file dialog is closed.
 */
package app.data;

import android.os.Handler;
import android.os.Message;

import gmin.app.reservations.dds.free.R;

class ActionCallback implements Handler.Callback {

    final DialogClickListener listener;
    ActionCallback(DialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message m) {
        int option = m.arg1;
        if (option == R.id.button_1) {
            if (!listener.file.isDirectory()) {
                listener.file.delete();
            }else{
                FileActions.deleteTree(listener.file);
            }
            FileActions.dismissWithResult(1, listener.dialog, listener.callback);
        } else if (option == R.id.button_2) {
            FileActions.dismissWithResult(0, listener.dialog, listener.callback);
        }
        if (listener.dialog != null)
            listener.dialog.dismiss();
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }
}
