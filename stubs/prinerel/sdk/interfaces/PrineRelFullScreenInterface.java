package prinerel.sdk.interfaces;

import prinerel.sdk.base.PrineRelBannerResponseItem;
import prinerel.sdk.listener.PrineRelInterfaceListener;

/**
 * Stand-in for the mediation host's base of a full-screen adapter, which serves interstitial
 * ("fullscreen_banner") and rewarded video ("fullscreen_video") items; mAd1 holds the loaded ad.
 */
public abstract class PrineRelFullScreenInterface extends PrineRelAdInterface {
    protected Object mAd1;
    protected boolean isSingleton;
    protected boolean isSingletonForIntAndRewardedBoth;

    /** Keeps the item and the host's listener, then loads the item by its ad type. */
    public void load(PrineRelBannerResponseItem item, PrineRelInterfaceListener listener) {
        keep(item, listener);
        if (isVideo()) {
            loadVideo();
        } else {
            loadInterstitial();
        }
    }

    public void show() {
        if (isVideo()) {
            showVideo();
        } else {
            showInterstitial();
        }
    }

    public void destroy() {
        if (isVideo()) {
            destroyVideo();
        } else {
            destroyInterstitial();
        }
    }

    private boolean isVideo() {
        return "fullscreen_video".equals(mBannerResponseItem.AdType);
    }

    protected abstract void loadInterstitial();

    protected abstract void showInterstitial();

    protected abstract void destroyInterstitial();

    protected abstract void loadVideo();

    protected abstract void destroyVideo();

    protected abstract void showVideo();

    public abstract boolean isSafeForCache();
}
