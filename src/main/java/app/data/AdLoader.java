/*
 * Loads a banner and a full-screen interstitial ad and shows the interstitial on request.
 * doInBackground only posts one Runnable to the given Handler. SDK initialization, the banner
 * request and the interstitial request therefore all run on that Handler's thread, and execute()
 * returns before any ad has loaded. The loaded interstitial is kept in a field that
 * showInterstitial reads. Both loading and showing need a nonzero ad start time in the package's
 * SharedPreferences, and closing a shown interstitial finishes the activity.
 */
package app.data;

import app.dialogs.NetworkUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import gmin.app.reservations.dds.free.R;

public  class AdLoader  extends AsyncTask<Object, Void, Integer> {

    Activity activity;
    private AdView adView;
    /**
     * Set only by the load callback, and cleared after the ad has shown or failed to load;
     * showInterstitial shows nothing while it is null.
     */
    private InterstitialAd interstitialAd;
    final String adUnitId ="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Both constructors look these up; they are null when the activity's layout has no such
     * containers.
     */
    LinearLayout bannerTop = null, bannerBottom = null;
    private boolean loading = false;
    /**
     * Written by disableAds, enableAds and the remote config callback.
     */
    private boolean adEnabled = true;
    /**
     * Runs the whole load sequence and the delayed finish after a closed interstitial, so it must
     * be bound to a Looper.
     */
    Handler handler;

    /**
     * Use this constructor when a banner view should be loaded as well as the interstitial.
     */
    public AdLoader(Activity activity, Handler handler, AdView adView) {
        this.activity = activity;
        this.adView = adView;
        this.interstitialAd = null;
        this.handler = handler;

        bannerTop = activity.findViewById(R.id.banner_container_top);
        bannerBottom = activity.findViewById(R.id.banner_container_bottom);
    }

    /**
     * Interstitial only: with adView null, the banner branch in doInBackground is skipped.
     */
    public AdLoader(Activity activity, Handler handler) {
        this.activity = activity;
        this.adView = null;
        this.interstitialAd = null;
        this.handler = handler;

        bannerTop = activity.findViewById(R.id.banner_container_top);
        bannerBottom = activity.findViewById(R.id.banner_container_bottom);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Integer doInBackground(Object... params) {

        // Posting hands the work to the Handler's thread, so the ad SDK calls below run there and
        // not on the AsyncTask worker.
        handler.post(new Runnable() {
            @Override
            public void run() {

            // Initialization is started without waiting for its listener; the load requests below
            // are issued straight after it.
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {

                    // initialization finished, nothing to do
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                });

            // createAdRequest may return null; each load below is skipped in that case.
            AdRequestBuilder adRequestFactory = new AdRequestBuilder();

            NetworkUtils.isNetworkConnected(activity);

                if (adView != null) {

                    // Every override only calls the base class, so banner load results change
                    // nothing in this class.
                    adView.setAdListener(new AdListener() {

                        @Override
                        protected void finalize() throws Throwable {
                            super.finalize();
                        }

                        @Override
                        public void onAdClicked()  {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdLoaded()  {
                            super.onAdLoaded();
                        }

                    });

                    AdRequest adRequest = adRequestFactory.createAdRequest(activity);
                    if (adRequest != null)
                        adView.loadAd(adRequest);
                }

                // Any exception while reading preferences or starting the load is swallowed, and
                // no interstitial is loaded.
                try {
                    // A second request is built for the interstitial; a null request, like a zero
                    // start time, means no interstitial is loaded.
                    AdRequest adRequest = adRequestFactory.createAdRequest(activity);

                    SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

                    // A stored 0, which is also the default when the key was never written, blocks
                    // the interstitial load.
                    long offerTimestamp = prefs.getLong(activity.getString(R.string.shared_prefs_ad_start_time), 0);

                    if (adRequest != null && offerTimestamp != 0) {

                        InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Clearing the field makes showInterstitial return 1 after a
                                // failed load.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(Object object) {
                                onAdReady((InterstitialAd) object);
                            }

                            public void onAdReady(InterstitialAd ad) {
                                interstitialAd = ad;
                                // Attached when the ad arrives, so this ad's close and show events
                                // update the activity and the field.
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        if (activity != null) {
                                            try {
                                                // After the user closes the ad, the activity is
                                                // finished 600 ms later on the Handler's thread;
                                                // exceptions from posting are ignored.
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        activity.finish();
                                                    }
                                                }, 600);
                                            } catch (Exception ex) {

                                            }
                                        }
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // The reference is dropped once the ad is shown, so a
                                        // second showInterstitial call returns 1 instead of
                                        // showing the same ad again.
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                                    }
                                });
                            }

                        });
                    }
                } catch (Exception ex) {
                }
            }});

        // Returned as soon as the Runnable is posted, not when the ads have loaded.
        return 1;
    }

    public void disableAds() {

        this.adEnabled = false;

    }

    /**
     * Receives the remote config result. arg1 0 turns ads off, 1 turns them on, and any other
     * value leaves the flag as it is. Returning false lets the Handler's own handleMessage run as
     * well.
     */
    Handler.Callback  messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null)
                return false;

            if(msg.arg1 == 0)
                adEnabled = false;
            else if(msg.arg1 == 1)
                adEnabled = true;

            return false;
        }
    };


    /**
     * The flag is set to true first and may be overwritten later, when RemoteConfigLoader delivers
     * its message to messageCallback.
     */
    public void enableAds() {

        this.adEnabled = true;

        RemoteConfigLoader remoteConfigLoader = new RemoteConfigLoader();
        remoteConfigLoader.fetchConfig(this.activity, messageCallback);

    }

    // 0 when the interstitial was shown, 1 otherwise
    public int showInterstitial() {

        int result = 1;

        // Without a loaded ad and an activity nothing is shown, and the method returns 1.
        if (interstitialAd != null && activity != null)
        {
            try
            {
                SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

                long offerTimestamp = prefs.getLong(activity.getString(R.string.shared_prefs_ad_start_time), 0);


                // The same stored start time that gated loading is checked again, so a value
                // cleared after loading still stops the show.
                if (offerTimestamp != 0) {

                    interstitialAd.show(activity);

                    result = 0;
                }
                else
                    result = 1;

            }
            catch (Exception ex) {
                // A failure while showing is reported as 1, the same as not shown.
                result =  1;
            }
        }
        return result;
    }
}
