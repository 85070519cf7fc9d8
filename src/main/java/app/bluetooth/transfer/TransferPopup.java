/*
 * Shows the progress and result popups of a transfer, and updates them from other threads by
 * posting work to the given Handler. showState creates the progress popup; in state 1 it adds a
 * cancel button that cancels the SyncThread. setState switches to state 2 or 3, which replaces the
 * progress popup with a result popup showing the passed or the failed panel. All popups are built
 * through one PopupHelper, so setMessage writes into whichever popup it created last. dismissAll
 * cancels the session and closes the popups that are showing.
 */
package app.bluetooth.transfer;

import app.data.ThemeUtils;
import app.dialogs.PopupHelper;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import gmin.app.reservations.dds.free.R;
import gmin.app.reservations.dds.free.sync.SyncThread;

public class TransferPopup {

    /**
     * Last requested state: 1 is progress, 2 is passed and 3 is failed; setState creates nothing
     * for any other value.
     */
    int state;
    PopupWindow mainPopup, resultPopup;
    View mainView, resultView;
    /**
     * Updates other than setState and getState post their view work through this handler, so views
     * are touched only on the handler's thread.
     */
    Handler handler;
    View anchorView;
    Activity activity;
    SyncThread syncSession;
    String modelLabel = Build.MODEL + "  ";
    /**
     * Holds the most recently created popup; setMessage and the message calls in setState act on
     * that one.
     */
    PopupHelper popupDialog;

    public TransferPopup(Activity activity, Handler handler, View anchorView, SyncThread syncSession) {
        this.activity = activity;
        this.handler = handler;
        this.syncSession = syncSession;
        this.anchorView = anchorView;
        popupDialog = new PopupHelper();
    }

    public void dismissAll() {
        // The cancel happens at once on the caller's thread; the dismissals are posted.
        if (null != syncSession)
            syncSession.cancel();
        handler.post(new Runnable() {
            public void run() {
                if (null != mainPopup) {
                    if (mainPopup.isShowing())
                        mainPopup.dismiss();
                    // This check is nested under the mainPopup check, so a result popup is left
                    // open when no progress popup was ever created.
                    if (null != resultPopup)
                        if (resultPopup.isShowing())
                            resultPopup.dismiss();
                    }
            }
        });
    }

    public void setProgress(int value) {
        handler.post(new Runnable() {
            public void run() {
                // Ignored until a result popup exists and is showing; the value goes straight to
                // the ProgressBar in its view.
                if (null != resultPopup)
                    if (resultPopup.isShowing()) {
                        ProgressBar pb = (ProgressBar) resultView.findViewById(R.id.pb_upgrade);
                        if (pb != null) {
                            pb.setProgress(value);
                            pb.invalidate();
                        }
                    }
            }
        });
    }

    public void setMessage(String message) {
        handler.post(new Runnable() {
            public void run() {
                if (null != mainPopup)
                    if (mainPopup.isShowing())
                        popupDialog.setMessage(message);
                // Both branches write through popupDialog, so the text lands in the last created
                // popup, whichever of the two is showing.
                if (null != resultPopup)
                    if (resultPopup.isShowing())
                        popupDialog.setMessage(message);
            }
        });
    }

    // show initial popup for transfer
    public void showState(int state) {
        // Stored before posting so getState reflects the request at once, while the popup itself
        // is built later on the handler thread.
        this.state = state;
        handler.post(new Runnable() {
            public void run() {
                if (activity == null)
                    return;
                popupDialog.createPopup(activity, R.layout.popup_transferprogress);
                mainView = popupDialog.getContentView();
                mainPopup = popupDialog.getPopupWindow();
                popupDialog.setMessage(activity.getString(R.string.text_transferring));

                // For state 1 this calls createPopup again and refreshes mainView and mainPopup,
                // so the buttons below are wired on the latest created views.
                setState(TransferPopup.this.state, true);

                // Main progress popup: has cancel button
                if (TransferPopup.this.state == 1) {
                    ImageButton ibCancel = (ImageButton) mainView.findViewById(R.id.button_cancel);
                    if (null != ibCancel)
                        ibCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancels the running transfer on the session.
                                syncSession.cancel();
                            }
                        });
                }
                ImageButton ibClose = (ImageButton) mainView.findViewById(R.id.button_close);
                if (null != ibClose)
                    ibClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissAll();
                        }
                    });
                popupDialog.showPopup(activity, anchorView, ThemeUtils.getThemeMode(activity));
            }
        });
    }

    // apply a new state on the handler's thread
    public void setStateLater(int newState, boolean force) {
        handler.post(new Runnable() {
            public void run() {
                setState(newState, force);
            }
        });
    }

    public int getState() {
        return state;
    }

    /**
     * Touches views directly, so callers on other threads use setStateLater; with force false,
     * states 2 and 3 only toggle panels and expect resultView to exist from an earlier forced
     * call.
     */
    public void setState(int newState, boolean force) {
        state = newState;
        // State 1 only builds the progress popup; showing it and wiring its buttons is left to
        // showState.
        if (newState == 1) {
            popupDialog.createPopup(activity, R.layout.popup_transferprogress);
            mainView = popupDialog.getContentView();
            mainPopup = popupDialog.getPopupWindow();
            popupDialog.setMessage(activity.getString(R.string.text_transferring));
            return;
        }

        if (newState == 2) {
            if (force) {
                if (null != mainPopup)
                    mainPopup.dismiss();
                // createPopup runs on every forced call, but resultView and resultPopup are
                // captured and shown only the first time; later calls keep the existing result
                // popup.
                popupDialog.createPopup(activity, R.layout.popup_result);
                if (null == resultView) {
                    resultView = popupDialog.getContentView();
                    resultPopup = popupDialog.getPopupWindow();
                    popupDialog.showPopup(activity, anchorView, ThemeUtils.getThemeMode(activity));
                }

                popupDialog.setMessage(activity.getString(R.string.text_transferring));

                ImageButton ibCancel = (ImageButton) resultView.findViewById(R.id.button_close);
                ibCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAll();
                    }
                });
            }
            // Shows the passed panel and hides the failed panel and the cancel button; the message
            // is set only when both panels are found.
            LinearLayout passedLayout = (LinearLayout) resultView.findViewById(R.id.li_result_passed);
            if (passedLayout != null) {
                passedLayout.setVisibility(View.VISIBLE);
                LinearLayout failedLayout = (LinearLayout) resultView.findViewById(R.id.li_result_failed);
                if (failedLayout != null) {
                    failedLayout.setVisibility(View.GONE);
                    if (popupDialog.getContentView() != null)
                        popupDialog.setMessage(activity.getString(R.string.text_transferpassed));
                    ImageButton ibSend = (ImageButton) resultView.findViewById(R.id.button_cancel);
                    ibSend.setVisibility(View.GONE);
                }
            }
            return;
        }

        if (newState == 3) {
            if (force) {
                if (null != mainPopup)
                    mainPopup.dismiss();
                // Unlike state 2, createPopup runs only when no result view exists yet.
                if (null == resultView) {
                    popupDialog.createPopup(activity, R.layout.popup_result);
                    resultView = popupDialog.getContentView();
                    resultPopup = popupDialog.getPopupWindow();
                    popupDialog.showPopup(activity, anchorView, ThemeUtils.getThemeMode(activity));
                }
                ImageButton ibCancel = (ImageButton) resultView.findViewById(R.id.button_close);
                ibCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAll();
                    }
                });
            }
            LinearLayout passedLayout = (LinearLayout) resultView.findViewById(R.id.li_result_passed);
            if (passedLayout != null) {
                passedLayout.setVisibility(View.GONE);
                LinearLayout failedLayout = (LinearLayout) resultView.findViewById(R.id.li_result_failed);
                if (failedLayout != null) {
                    // Mirrors state 2: the failed panel is visible and the passed panel and cancel
                    // button are hidden; the failure text is set only when the cancel button is
                    // found too.
                    failedLayout.setVisibility(View.VISIBLE);
                    ImageButton ibSend = (ImageButton) resultView.findViewById(R.id.button_cancel);
                    if (ibSend != null) {
                        ibSend.setVisibility(View.GONE);
                        if (popupDialog.getContentView() != null)
                            popupDialog.setMessage(activity.getString(R.string.text_transferfailed));
                    }
                }
            }
        }
    }

}
