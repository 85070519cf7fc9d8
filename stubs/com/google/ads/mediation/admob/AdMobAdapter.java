// Stand-in for the Google Mobile Ads AdMob mediation adapter class; the code only names it as the key
// of the network extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
