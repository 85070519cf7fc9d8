/*
 * Shows a themed dialog with a text and two buttons. One button opens a URL and closes the calling
 * activity; the other only closes the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public abstract class LinkDialogUtils {
    public static void showLinkDialog(Activity activity, String title, String content, String url) {
        Dialog dialog = new Dialog(activity, Styles.dialogTheme);
        dialog.setContentView(Layouts.linkDialog);
        ((TextView)dialog.findViewById(ViewIds.linkContent)).setText(content);
        dialog.findViewById(ViewIds.linkOpenButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order is dialog cancelled, then the VIEW intent for the URL started, then
                // the host activity finished, so after a tap the user lands in whatever app
                // handles the URL.
                dialog.cancel();
                Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                activity.startActivity(browserIntent);
                activity.finish();
            }
        });
        dialog.findViewById(ViewIds.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // Back press or an outside tap can also dismiss the dialog.
        dialog.setCancelable(true);

        // show() may throw, for example when the activity's window is gone. Any exception is
        // caught and the method returns with no dialog on screen.
        try {
            dialog.show();
        } catch (Exception e) {
            return;
        }
    }
}
