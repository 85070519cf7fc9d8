// Stand-in for Google's UMP ConsentInformation (com.google.android.ump.ConsentInformation).
// It answers as for a user where consent applies: status REQUIRED (2) until the IAB TCF consent strings
// are stored in the default shared preferences (what the stand-in form writes), then OBTAINED (3).
// The form is always available.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentInformation {

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final Context context;
    private int consentStatus = ConsentStatus.UNKNOWN;
    private boolean formAvailable = false;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public synchronized boolean isConsentFormAvailable() {
        return formAvailable;
    }

    /** Reads the stored consent and reports success on the main looper. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener successListener,
            final OnConsentInfoUpdateFailureListener failureListener) {
        // The activity and parameters are not read, and the failure listener is never called,
        // while the real SDK asks its server and can report a FormError.
        synchronized (this) {
            consentStatus = hasStoredConsent() ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            formAvailable = true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                successListener.onConsentInfoUpdateSuccess();
            }
        });
    }

    public synchronized int getConsentStatus() {
        return consentStatus;
    }

    synchronized void setConsentStatus(int status) {
        consentStatus = status;
    }

    Context getContext() {
        return context;
    }

    private boolean hasStoredConsent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString("IABTCF_PurposeConsents", "").length() > 0;
    }
}
