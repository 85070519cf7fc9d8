package gmin.app.reservations.dds.free;

import app.data.AdRequestBuilder;

/**
 * Called when the consent form is dismissed; reopens the form until consent is obtained and ads
 * may be requested.
 */
class ConsentDismissListener implements v2.b_2.a_2
{
    final ConsentFormLoadListener loadListener;

    ConsentDismissListener(ConsentFormLoadListener loadListener) { this.loadListener = loadListener; }

    @Override
    public void a(v2.e_2 formError)
    {
        // Consent status 3: consent obtained
        if (loadListener.outer.consentInformation.c() == 3 && new AdRequestBuilder().hasAdConsent(loadListener.activity))
        {
            loadListener.outer.openMainScreen(loadListener.activity, "onConsentFormDismissed()");
        }
        else
        {
            // A new form load starts on every dismissal without consent, so the user can't pass
            // without consenting.
            loadListener.outer.showConsentForm(loadListener.activity);
        }
    }
}
