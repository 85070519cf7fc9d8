// Stand-in for the Google Mobile Ads InterstitialAd under its obfuscated name j1.a_2:
// b = load, c = setFullScreenContentCallback, e = show. No ad server exists here: the load succeeds on the
// main looper, and showing opens a dialog with a plain placeholder view; closing it dismisses the ad.
package j1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class a_2 {
    private com.google.android.gms.ads.FullScreenContentCallback callback;
    private boolean shown;

    public static void b(Context context, String adUnitId, com.google.android.gms.ads.AdRequest request, final b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loadCallback.b(new a_2());
            }
        });
    }

    public void c(com.google.android.gms.ads.FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void e(Activity activity) {
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new com.google.android.gms.ads.AdError()); // the ad has already been shown
            }
            return;
        }
        shown = true;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        dialog.setContentView(placeholder);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
    }
}
