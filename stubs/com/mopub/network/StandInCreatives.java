package com.mopub.network;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.StaticNativeAd;

import java.util.Map;

/**
 * Stand-in creatives that the stand-in ad server's answers name, one a format, in place of a real
 * ad network's: each loads at once and, when shown, runs through its format's callbacks.
 */
public final class StandInCreatives {

    /**
     * A format with no creative throws here; StandInAdServer.handle catches this and answers the
     * ad request with status 400 and the exception's text.
     */
    static Class<?> forFormat(String format) {
        switch (format) {
            case "banner":
                return Banner.class;
            case "interstitial":
                return Interstitial.class;
            case "rewarded_video":
                return Rewarded.class;
            case "native":
                return Native.class;
            default:
                throw new IllegalArgumentException("No stand-in creative for " + format);
        }
    }

    /** A plain text view. */
    public static class Banner extends CustomEventBanner {
        @Override
        protected void loadBanner(Context context, CustomEventBannerListener listener,
                                  Map<String, Object> localExtras, Map<String, String> serverExtras) {
            TextView view = new TextView(context);
            view.setText("Stand-in banner");
            listener.onBannerLoaded(view);
        }

        @Override
        protected void onInvalidate() { }
    }

    /** Loaded at once; shown, then dismissed. */
    public static class Interstitial extends CustomEventInterstitial {
        private CustomEventInterstitialListener listener;

        @Override
        protected void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                        Map<String, Object> localExtras, Map<String, String> serverExtras) {
            this.listener = listener;
            listener.onInterstitialLoaded();
        }

        @Override
        protected void showInterstitial() {
            listener.onInterstitialShown();
            listener.onInterstitialDismissed();
        }

        @Override
        protected void onInvalidate() { }
    }

    /** Loaded at once; shown, it starts, completes with a reward and closes. */
    public static class Rewarded extends CustomEventRewardedVideo {
        /** The local extras MoPub handed to the last load. */
        public static Map<String, Object> lastLocalExtras;
        private boolean loaded;

        @Override
        protected LifecycleListener getLifecycleListener() {
            return null;
        }

        @Override
        protected boolean checkAndInitializeSdk(Activity activity, Map<String, Object> localExtras,
                                                Map<String, String> serverExtras) {
            return false;
        }

        @Override
        protected void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras,
                                              Map<String, String> serverExtras) {
            lastLocalExtras = localExtras;
            loaded = true;
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(Rewarded.class, getAdNetworkId());
        }

        @Override
        protected String getAdNetworkId() {
            return "stand-in";
        }

        @Override
        protected void onInvalidate() {
            loaded = false;
        }

        @Override
        protected boolean hasVideoAvailable() {
            return loaded;
        }

        @Override
        protected void showVideo() {
            MoPubRewardedVideoManager.onRewardedVideoStarted(Rewarded.class, getAdNetworkId());
            MoPubRewardedVideoManager.onRewardedVideoCompleted(Rewarded.class, getAdNetworkId(),
                    MoPubReward.success("coins", 1));
            MoPubRewardedVideoManager.onRewardedVideoClosed(Rewarded.class, getAdNetworkId());
        }
    }

    /** A static native ad with a title and a text. */
    public static class Native extends CustomEventNative {
        @Override
        protected void loadNativeAd(Context context, CustomEventNativeListener listener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
            StaticNativeAd ad = new StaticNativeAd() { };
            ad.setTitle("Stand-in title");
            ad.setText("Stand-in text");
            listener.onNativeAdLoaded(ad);
        }
    }
}
