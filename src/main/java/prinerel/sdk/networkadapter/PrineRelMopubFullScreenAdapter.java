/*
 * Loads and shows MoPub interstitials and rewarded videos for PrineRel full-screen placements,
 * reporting to the base class with onAmrReady, onAmrFail, onAmrClick, onAmrDismiss and
 * onAmrComplete. Each load first checks the shared "MOPUB" init flag. If the flag is not set, it
 * registers a listener that calls the same load method again once initialization succeeds.
 * Interstitials are kept in mAd1 only after they report ready. Rewarded videos are handled by
 * MoPub's static rewarded-video API and shown by ad unit id. Age and gender keywords go on
 * interstitials only, and the init adapter's user id goes with rewarded requests when it is
 * non-empty.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelAdNetworkManager;
import prinerel.sdk.interfaces.PrineRelFullScreenInterface;
import prinerel.sdk.listener.PrineRelInitializationListener;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.network.Networking;

import java.util.Set;

public class PrineRelMopubFullScreenAdapter extends PrineRelFullScreenInterface {

    public PrineRelMopubFullScreenAdapter() {
        if (PrineRel.getInstance().getConfiguration().useHttps())
            Networking.useHttps(true);

        isSingleton = true;
        isSingletonForIntAndRewardedBoth = false;
    }

    @Override
    protected void loadInterstitial() {

        if (!PrineRelAdNetworkManager.getInstance().getInitAdapter("MOPUB").isInitAdNetworkCompletedSuccessfully) {
            PrineRelAdNetworkManager.getInstance().getInitAdapter("MOPUB").setInitListener(new PrineRelInitializationListener() {
                @Override
                public void onInitialized() {
                    // Reruns this same method, which now passes the flag check because the init
                    // adapter sets the flag before notifying listeners.
                    PrineRelMopubFullScreenAdapter.this.loadInterstitial();
                }

                @Override
                public void onError(String message) {
                    onAmrFail(mBannerResponseItem, "onError() " +message);
                }
            });
            return;
        }

        // Unlike the banner, the interstitial is built on PrineRel's current activity.
        final MoPubInterstitial ad = new MoPubInterstitial(PrineRel.getInstance().getActivity(), mBannerResponseItem.AdSpaceId);
        ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                // The load callback alone is not taken as success. If isReady is false, the ad is
                // destroyed and reported as failed, and mAd1 keeps its previous value.
                if (ad.isReady()) {
                    mAd1 = ad;
                    onAmrReady();
                } else {
                    destroyInterstitialInternal(ad);
                    onAmrFail(mBannerResponseItem, "onInterstitialLoaded() isReady false");
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                onAmrClick();
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                onAmrDismiss();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // A failed interstitial is destroyed here since it never reached mAd1; a null
                // error code leaves an empty suffix in the message.
                destroyInterstitialInternal(ad);
                onAmrFail(mBannerResponseItem, "onInterstitialFailed: " + (errorCode == null ? "" : errorCode.getIntCode()));
            }
        });

        String mopubKeywords = getMopubKeywords();
        if (mopubKeywords.length() > 0) {
            ad.setKeywords(mopubKeywords);
        }

        ad.load();
    }

    @Override
    protected void showInterstitial() {
        ((MoPubInterstitial)mAd1).show();
    }

    @Override
    protected void destroyInterstitial() {
        destroyInterstitialInternal(((MoPubInterstitial)mAd1));
    }

    /**
     * Destroys the ad, then drops its listener; a null argument is ignored and any exception is
     * printed and swallowed.
     */
    private void destroyInterstitialInternal(MoPubInterstitial mopubFullscreen) {
        try {
            if (mopubFullscreen != null) {
                mopubFullscreen.destroy();
                mopubFullscreen.setInterstitialAdListener(null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadVideo() {
        if (!PrineRelAdNetworkManager.getInstance().getInitAdapter("MOPUB").isInitAdNetworkCompletedSuccessfully) {
            PrineRelAdNetworkManager.getInstance().getInitAdapter("MOPUB").setInitListener(new PrineRelInitializationListener() {
                @Override
                public void onInitialized() {
                    PrineRelMopubFullScreenAdapter.this.loadVideo();
                }

                @Override
                public void onError(String message) {
                    onAmrFail(mBannerResponseItem, "init listener error: " + message);
                }
            });
            return;
        }

        // Registers the current activity with MoPub before setting the listener and starting the
        // rewarded load.
        MoPub.onCreate(PrineRel.getInstance().getActivity());
        // The listener is set on the static MoPubRewardedVideos API rather than on an ad object,
        // and its callbacks ignore the ad unit id they receive.
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                onAmrReady();
            }
    
            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                onAmrFail(mBannerResponseItem, "onRewardedVideoLoadFailure: " + (errorCode == null ? "" : errorCode.getIntCode()));
            }
    
            @Override
            public void onRewardedVideoStarted(String adUnitId) { }
    
            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                // A playback error is reported through the same failure path as a load failure.
                onAmrFail(mBannerResponseItem, "onRewardedVideoPlaybackError: " + (errorCode == null ? "" : errorCode.getIntCode()));
            }
    
            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                onAmrClick();
            }
    
            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                onAmrDismiss();
            }
    
            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                onAmrComplete();
            }
        });
        // A non-null, non-empty user id goes in the last field of the request parameters;
        // otherwise the load is made without request parameters.
        String userId = PrineRelMopubInitAdapter.getUserId();

        if (userId != null && !userId.equals("")) {
            MoPubRewardedVideoManager.RequestParameters requestParam = new MoPubRewardedVideoManager.RequestParameters(null, null, null, userId);
            MoPubRewardedVideos.loadRewardedVideo(mBannerResponseItem.AdSpaceId, requestParam, new MediationSettings[0]);
        }
        else {
            MoPubRewardedVideos.loadRewardedVideo(mBannerResponseItem.AdSpaceId, new MediationSettings[0]);
        }
    }

    @Override
    protected void destroyVideo() {

    }

    @Override
    protected void showVideo() {
        // Nothing is kept in mAd1 for videos; the ad is looked up by the placement's ad unit id.
        MoPubRewardedVideos.showRewardedVideo(mBannerResponseItem.AdSpaceId);
    }

    /**
     * Same rules as the banner adapter. For example, age 30 and gender 0 give
     * "m_age:30,m_gender:m", while age 0 and gender 2 give an empty string, so no keywords are
     * set.
     */
    private String getMopubKeywords() {
        String mopubKeywords = "";

        int age = PrineRel.getInstance().getAge();
        if (age > 0) {
            mopubKeywords += "m_age:" + PrineRel.getInstance().getAge();
        }

        int genderId = PrineRel.getInstance().getGender();
        String separator = mopubKeywords.isEmpty() ? "" : ",";
        switch (genderId) {
            case 0:
                mopubKeywords += separator + "m_gender:m";
                break;
            case 1:
                mopubKeywords += separator + "m_gender:f";
                break;
        }

        return mopubKeywords;
    }

    @Override
    public boolean isSafeForCache() {
        return false;
    }
}
