/*
 * Places a single anchored adaptive banner into a caller's LinearLayout. Each public entry point
 * starts Mobile Ads initialization without waiting for it, replaces the layout's children with a
 * new AdView carrying a fixed ad unit id, and passes it to loadBanner, which sizes the view to the
 * screen width and loads a request built by AdRequestBuilder.
 */
package app.data;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdBanner {

    /**
     * Converts the screen width to density-independent pixels, e.g. 1080 px at density 2.75 gives
     * 392 after truncation, and asks the SDK for the anchored banner size for that width in the
     * current orientation.
     */
    private AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    private void loadBanner(Activity activity, AdView mAdView, Boolean nonPersonalizedAds) {
        AdRequestBuilder adRequestBuilder = new AdRequestBuilder();

        // The size is set before loadAd because an AdView must have a size before it can load.
        mAdView.setAdSize(getAdSize(activity));
        if( nonPersonalizedAds == null){
            mAdView.loadAd(adRequestBuilder.createAdRequest(activity));
        }
        else {
            mAdView.loadAd(adRequestBuilder.createAdRequest(activity));

        }
    }

    public void showAd(Activity activity, LinearLayout layout) {

        // The listener is empty, so the banner load below is not held back until initialization
        // completes.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Clearing first keeps repeated calls from stacking banners in the same layout.
        layout.removeAllViews();
        AdView mAdView = new AdView(activity);
        layout.addView(mAdView);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        loadBanner(activity, mAdView, null);
    }

    public void showNonPersonalizedAd(Activity activity, LinearLayout layout) {

        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        layout.removeAllViews();
        AdView mAdView = new AdView(activity);
        layout.addView(mAdView);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        loadBanner(activity, mAdView, Boolean.FALSE);
    }

}
