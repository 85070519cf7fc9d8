/*
 * Takes over once the consent form has loaded: it stores the form on the start activity, then
 * shows it when consent is required or the ad-consent check fails, passing itself to a dismiss
 * listener that re-checks on close; in every other case it opens the main screen.
 */
package gmin.app.reservations.dds.free;

import app.data.AdRequestBuilder;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

class ConsentFormLoadListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener
{
    final CsAppStartActivity outer;
    final Activity activity;

    ConsentFormLoadListener(CsAppStartActivity outer, Activity activity)
    {
        this.outer = outer;
        this.activity = activity;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm consentForm)
    {
        AdRequestBuilder adRequestBuilder = new AdRequestBuilder();
        outer.consentForm = consentForm;

        // Consent status 2: consent required
        if (outer.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED || adRequestBuilder.hasAdConsent(activity) == false)
        {
            // Leaving stateLoading means the worker in CsAppStartActivity no longer defers its own
            // openMainScreen call.
            outer.consentState = outer.stateFormShown;
            outer.consentForm.show(activity, new ConsentDismissListener(this));
        }
        else
        {
            outer.openMainScreen(activity, "onConsentFormLoadSuccess() ConsentStatus != REQUIRED");
        }
    }
}
