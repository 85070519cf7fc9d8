// Stand-in for Google's UMP ConsentInformation (com.google.android.ump.ConsentInformation), under the
// obfuscated name v2.c_2: a() = isConsentFormAvailable, b(...) = requestConsentInfoUpdate, c() = getConsentStatus.
// It answers as for a user where consent applies: status REQUIRED (2) until the IAB TCF consent strings
// are stored in the default shared preferences (what the stand-in form writes), then OBTAINED (3).
// The form is always available.
package v2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class c_2 {

    public static final int UNKNOWN = 0;
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    /** Stand-in for ConsentInformation.OnConsentInfoUpdateSuccessListener (a = onConsentInfoUpdateSuccess). */
    public interface b_2 {
        void a();
    }

    /** Stand-in for ConsentInformation.OnConsentInfoUpdateFailureListener (a = onConsentInfoUpdateFailure). */
    public interface a_2 {
        void a(e_2 formError);
    }

    private final Context context;
    private int consentStatus = UNKNOWN;
    private boolean formAvailable = false;

    c_2(Context context) {
        this.context = context;
    }

    /** isConsentFormAvailable */
    public synchronized boolean a() {
        return formAvailable;
    }

    /** requestConsentInfoUpdate: reads the stored consent and reports success on the main looper. */
    public void b(Activity activity, d_2 params, final b_2 successListener, final a_2 failureListener) {
        synchronized (this) {
            consentStatus = hasStoredConsent() ? OBTAINED : REQUIRED;
            formAvailable = true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                successListener.a();
            }
        });
    }

    /** getConsentStatus */
    public synchronized int c() {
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
