/*
 * Runs when the consent form is closed: if the stored consent status is OBTAINED and the
 * ad-consent check on the activity also passes, it opens the main screen, otherwise it asks the
 * start activity to load and show the form again.
 */
package gmin.app.reservations.dds.free;

import app.data.AdRequestBuilder;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

class ConsentDismissListener implements ConsentForm.OnConsentFormDismissedListener
{
    final ConsentFormLoadListener loadListener;

    ConsentDismissListener(ConsentFormLoadListener loadListener) { this.loadListener = loadListener; }

    @Override
    public void onConsentFormDismissed(FormError formError)
    {
        // Consent status 3: consent obtained
        if (loadListener.outer.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED && new AdRequestBuilder().hasAdConsent(loadListener.activity))
        {
            loadListener.outer.openMainScreen(loadListener.activity, "onConsentFormDismissed()");
        }
        else
        {
            loadListener.outer.showConsentForm(loadListener.activity);
        }
    }
}
