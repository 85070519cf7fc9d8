/*
 * Gives task screens a buttons popup by forwarding to ButtonPopup.
 */
package app.tasks.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import app.data.ButtonPopup;

/**
 * The buttons popup of ButtonPopup.showButtonsPopup: the callback gets the clicked id in arg1.
 * PopupHelper always shows it centred, which is the gravity the callers ask for.
 */
public abstract class PopupMenuBuilder {

    public static void show(Activity activity, Handler.Callback callback, int layoutId, int[] buttonIds, String title, int gravity, View anchor) {
        // gravity is accepted but not passed on, so ButtonPopup alone decides where the popup
        // appears.
        ButtonPopup.showButtonsPopup(activity, callback, layoutId, buttonIds, title, anchor);
    }
}
