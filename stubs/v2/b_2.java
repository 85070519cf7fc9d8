// Stand-in for Google's UMP ConsentForm (com.google.android.ump.ConsentForm), under the obfuscated name
// v2.b_2: a(activity, listener) = show(activity, OnConsentFormDismissedListener).
// No form can be shown here: showing it stands for the user accepting all purposes. It stores the IAB TCF
// strings in the default shared preferences (as the real SDK does), sets the status to OBTAINED and
// reports the dismissal on the main looper.
package v2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class b_2 {

    /** Stand-in for ConsentForm.OnConsentFormDismissedListener (a = onConsentFormDismissed). */
    public interface a_2 {
        void a(e_2 formError);
    }

    private final c_2 consentInformation;

    b_2(c_2 consentInformation) {
        this.consentInformation = consentInformation;
    }

    /** show */
    public void a(Activity activity, final a_2 dismissedListener) {
        StringBuilder vendors = new StringBuilder();
        for (int i = 0; i < 1000; i++)
            vendors.append('1');
        PreferenceManager.getDefaultSharedPreferences(consentInformation.getContext()).edit()
                .putString("IABTCF_PurposeConsents", "1111111111")
                .putString("IABTCF_PurposeLegitimateInterests", "1111111111")
                .putString("IABTCF_VendorConsents", vendors.toString())
                .putString("IABTCF_VendorLegitimateInterests", vendors.toString())
                .commit();
        consentInformation.setConsentStatus(c_2.OBTAINED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissedListener.a(null);
            }
        });
    }
}
