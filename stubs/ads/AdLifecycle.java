// Stand-in for the Google Mobile Ads view life cycle (BaseAdView resume/pause/destroy) under the name
// ads.AdLifecycle that AppConfigActivity uses; the stand-in AdView implements it.
package ads;

public interface AdLifecycle {
    void resume();

    void pause();

    void destroy();
}
