// Stand-in for Google's User Messaging Platform entry class (com.google.android.ump.UserMessagingPlatform),
// under the obfuscated name v2.f_2 the app calls. a(ctx) = getConsentInformation, b(...) = loadConsentForm.
// No consent server exists here: the form always loads, and its result is delivered on the main looper.
package v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class f_2 {

    /** Stand-in for UserMessagingPlatform.OnConsentFormLoadSuccessListener (b = onConsentFormLoadSuccess). */
    public interface b_2 {
        void b(v2.b_2 consentForm);
    }

    /** Stand-in for UserMessagingPlatform.OnConsentFormLoadFailureListener (a = onConsentFormLoadFailure). */
    public interface a_2 {
        void a(e_2 formError);
    }

    private static c_2 consentInformation;

    private f_2() {}

    /** getConsentInformation: one instance per process, like the real SDK. */
    public static synchronized c_2 a(Context context) {
        if (consentInformation == null)
            consentInformation = new c_2(context.getApplicationContext());
        return consentInformation;
    }

    /** loadConsentForm: the form loads without a network, so success is reported on the main looper. */
    public static void b(final Context context, final b_2 successListener, final a_2 failureListener) {
        final c_2 info = a(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                successListener.b(new v2.b_2(info));
            }
        });
    }
}
