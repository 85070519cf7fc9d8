/*
 * Decides from stored IAB TCF consent strings whether ads may be personalised, and builds AdMob
 * requests that carry the answer. Each consent string is a run of '0' and '1' flags read from
 * default shared preferences and indexed by 1-based positions. isConsentGranted tests one
 * position, and allGranted and anyConsentGranted combine several positions with per-vendor flags.
 * Both request builders call hasConsentForAds to choose the value stored under the R.string.rdp
 * extra key.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import gmin.app.reservations.dds.free.R;

// Helper class for consent handling
public class AdRequestBuilder {

    /**
     * Treats the string as 1-based flags: for "1011", ordinal 3 reads charAt(2) = '1' and is
     * granted, ordinal 2 reads '0' and is not, and ordinal 5 is past the length 4 and is not
     * granted; a null or empty string grants nothing.
     */
    private boolean isConsentGranted(String consent, int ordinal){
        if (consent == null){
            return false;
        }
        if (consent.length() < ordinal){
            return false;
        }
        return ( consent.charAt( ordinal - 1 ) == '1' );
    }

    /**
     * Requires every listed position to be '1' in the consent string and then returns
     * consentGranted; an empty list returns consentGranted alone.
     */
    private boolean allGranted(List<Integer> values, String consent, boolean consentGranted) {
        for(int v : values) {
            if(!isConsentGranted(consent, v)) {
                return false;
            }
        }
        return consentGranted;
    }

    /**
     * A position passes if the interest string has a '1' there and the interest flag is set, or
     * the consent string has a '1' there and the consent flag is set; one position failing both
     * returns false, and an empty list returns true.
     */
    private boolean anyConsentGranted(List<Integer> values, String consents, String interestConsents, boolean customConsentGranted, boolean customInterestConsentGranted) {
        for(int v : values) {
            boolean interestGranted = isConsentGranted( interestConsents, v ) && customInterestConsentGranted;
            boolean consentGranted = isConsentGranted( consents, v ) && customConsentGranted;
            if(!interestGranted && !consentGranted){
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the standard IABTCF_ keys directly and checks only positions 2, 7, 9 and 10 of the
     * purpose strings, without the position 1, 3 and 4 check that hasConsentForAds adds.
     */
    public boolean hasAdConsent(Context applicationContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext.getApplicationContext());
        String purposeConsent = prefs.getString("IABTCF_PurposeConsents", "");
        String vendorConsent = prefs.getString("IABTCF_VendorConsents", "");
        String vendorInterest = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeInterest = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
        boolean vendorAllowed = isConsentGranted( vendorConsent, 755 );
        boolean vendorInterested = isConsentGranted( vendorInterest, 755 );

        List<Integer> vendorIds = Arrays.asList(2,7,9,10);
        return anyConsentGranted( vendorIds, purposeConsent, purposeInterest, vendorAllowed, vendorInterested );
    }

    public boolean hasConsentForAds ( Context applicationContext ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( applicationContext.getApplicationContext() );
        // These keys come from string resources rather than the IABTCF_ names used by
        // hasAdConsent, so the two checks can read different stored values.
        String purposeConsent = prefs.getString( applicationContext.getString(R.string.key_webview_purpose_consent), "" );
        String vendorConsent = prefs.getString( applicationContext.getString(R.string.key_webview_vendor_consent), "" );
        String vendorInterest = prefs.getString( applicationContext.getString(R.string.key_webview_vendor_interest), "" );
        String purposeInterest = prefs.getString( applicationContext.getString(R.string.key_webview_purpose_interest), "" );
        boolean vendorAllowed = isConsentGranted( vendorConsent , 755 );
        boolean vendorInterested = isConsentGranted( vendorInterest, 755 );

        List<Integer> requiredPurposeIds = new ArrayList<Integer>();
        requiredPurposeIds.add(1);
        requiredPurposeIds.add(3);
        requiredPurposeIds.add(4);
        List<Integer> requiredVendorIds = new ArrayList<Integer>();
        requiredVendorIds.add(2);
        requiredVendorIds.add(7);
        requiredVendorIds.add(9);
        requiredVendorIds.add(10);
        // Example: purpose consents "1011" with vendor position 755 consented pass positions 1, 3
        // and 4; positions 2, 7, 9 and 10 fail on consent (a '0' at 2, the rest past the end), so
        // each must come through the purpose interest string and the vendor interest flag, or the
        // result is false.
        boolean required = this.allGranted(requiredPurposeIds,
                                           purposeConsent, vendorAllowed) &&
                this.anyConsentGranted(requiredVendorIds, purposeConsent, purposeInterest,
                                       vendorAllowed, vendorInterested );

        return required;
    }

    public AdRequest createAdRequest (Context applicationContext) {
        AdRequest adRequest = null;

        try {
            Bundle extras = new Bundle();

            // Consent yields "0" under the R.string.rdp key and its absence yields "1"; the two
            // branches build the request the same way otherwise.
            if ( hasConsentForAds ( applicationContext ) ) {
                extras.putString( applicationContext.getString(R.string.rdp), "0" );
                adRequest =  new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            else {
                extras.putString( applicationContext.getString(R.string.rdp), "1" );
                adRequest =  new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
        }
        catch (Exception ex) {
        }

        // Null when any exception was thrown while building, so callers must check before loading
        // an ad.
        return adRequest;
    }

    public AdRequest createCollapsibleAd (Context applicationContext, boolean top) {
        AdRequest adRequest = null;

        try {
            Bundle extras = new Bundle();
            if ( top )
                extras.putString("collapsible", "top");
            else
                extras.putString("collapsible", "bottom");
            // A new random UUID is generated on every call, so each request carries its own
            // collapsible_request_id.
            extras.putString("collapsible_request_id", UUID.randomUUID().toString());

            if ( hasConsentForAds ( applicationContext ) ) {
                extras.putString(applicationContext.getString(R.string.rdp), "0");

                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            else {
                extras.putString(applicationContext.getString(R.string.rdp), "1");

                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }


        }
        catch (Exception ex) {
        }

        return adRequest;
    }
}
