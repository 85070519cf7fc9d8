// Stand-in for Google's User Messaging Platform entry class (com.google.android.ump.UserMessagingPlatform).
// No consent server exists here: the form always loads, and its result is delivered on the main looper.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {}

    /** One instance per process, like the real SDK. */
    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null)
            consentInformation = new ConsentInformation(context.getApplicationContext());
        return consentInformation;
    }

    /** The form loads without a network, so success is reported on the main looper. */
    public static void loadConsentForm(final Context context, final OnConsentFormLoadSuccessListener successListener,
            final OnConsentFormLoadFailureListener failureListener) {
        // The failure listener is never called, unlike the real SDK, which reports a FormError
        // when loading fails.
        final ConsentInformation info = getConsentInformation(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                successListener.onConsentFormLoadSuccess(new ConsentForm(info));
            }
        });
    }
}
