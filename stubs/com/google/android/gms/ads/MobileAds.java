// Stand-in for the Google Mobile Ads MobileAds entry class. a(context, listener) = initialize:
// there is no ad server here, so initialisation completes at once on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    public static void a(Context context, final c1.c_2 listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.a(new c1.b_2());
                }
            });
        }
    }
}
