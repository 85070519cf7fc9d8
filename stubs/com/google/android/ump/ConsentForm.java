// Stand-in for Google's UMP ConsentForm (com.google.android.ump.ConsentForm).
// No form can be shown here: showing it stands for the user accepting all purposes. It stores the IAB TCF
// strings in the default shared preferences (as the real SDK does), sets the status to OBTAINED and
// reports the dismissal on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    /**
     * The activity is not used, while the real form is displayed in it.
     */
    public void show(Activity activity, final OnConsentFormDismissedListener dismissedListener) {
        StringBuilder vendors = new StringBuilder();
        for (int i = 0; i < 1000; i++)
            vendors.append('1');
        PreferenceManager.getDefaultSharedPreferences(consentInformation.getContext()).edit()
                .putString("IABTCF_PurposeConsents", "1111111111")
                .putString("IABTCF_PurposeLegitimateInterests", "1111111111")
                .putString("IABTCF_VendorConsents", vendors.toString())
                .putString("IABTCF_VendorLegitimateInterests", vendors.toString())
                .commit();
        consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissedListener.onConsentFormDismissed(null);
            }
        });
    }
}
