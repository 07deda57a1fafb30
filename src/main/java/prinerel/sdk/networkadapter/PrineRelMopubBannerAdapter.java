/*
 * Loads MoPub banner and native ads for PrineRel and hands each loaded object to the base class
 * through mAd, reporting outcomes with onAmrReady, onAmrFail and onAmrClick. Both load paths first
 * check the shared "MOPUB" init adapter's success flag. If it is not set, they register an init
 * listener that restarts the load through load and return false. Banners use a MoPubView with
 * auto-refresh off. Natives use a MoPubNative whose renderer wraps a MoPubStaticNativeAdRenderer
 * built from the app's PrineRelViewBinder ids and reused across loads. requestedNativeAd holds the
 * pending native request until it loads or fails, and nativeView holds the rendered view so it can
 * be reused and later detached.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.PrineRelViewBinder;
import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelAdNetworkManager;
import prinerel.sdk.base.PrineRelLocation;
import prinerel.sdk.base.PrineRelLog;
import prinerel.sdk.interfaces.PrineRelBannerInterface;
import prinerel.sdk.listener.PrineRelInitializationListener;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;
import com.mopub.network.Networking;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

public class PrineRelMopubBannerAdapter extends PrineRelBannerInterface {

    /**
     * The native request in flight. It is set right after construction, cleared when the ad loads
     * (the NativeAd then lives in mAd), and destroyed on failure or in destroyNative.
     */
    private MoPubNative requestedNativeAd;
    /**
     * Last view returned by prepareNativeAd. It is passed back to AdapterHelper as the view to
     * reuse, and destroyNative removes it from its parent.
     */
    private View nativeView;
    /**
     * Built from mBinder's ids on the first native load and reused until destroyNative clears it,
     * so later id changes in mBinder take effect only after a destroy.
     */
    private ViewBinder mopubBinder;
    /**
     * Registered on every MoPubNative. It is kept across loads so its inner static renderer is
     * created only once.
     */
    private CustomStaticNativeAdRenderer customRenderer;


    /**
     * Switches MoPub networking to HTTPS only when the PrineRel configuration asks for it;
     * otherwise the Networking setting is left untouched.
     */
    public PrineRelMopubBannerAdapter () {
        if (PrineRel.getInstance().getConfiguration().useHttps())
            Networking.useHttps(true);
    }

    @Override
    protected void pauseBanner() {

    }

    @Override
    protected void resumeBanner() {

    }

    /**
     * Returns true once a MoPubView request is started, and false when the load is deferred until
     * MoPub initialization finishes; the actual result arrives later through the listener.
     */
    @Override
    public boolean loadBanner(final WeakReference<Activity> activity) {
        // The flag becomes true only after the init adapter's delayed post that follows MoPub's
        // initialization callback, so any load before that takes this deferred path.
        if (!PrineRelAdNetworkManager.getInstance().getInitAdapter("MOPUB").isInitAdNetworkCompletedSuccessfully) {
            // On success the whole load is restarted through load with the stored response item,
            // the same activity and the interface listener; on init failure the item is reported
            // failed with the message.
            PrineRelAdNetworkManager.getInstance().getInitAdapter("MOPUB").setInitListener(new PrineRelInitializationListener() {
                @Override
                public void onInitialized() {
                    load(mBannerResponseItem, activity, mInterfaceListener);
                }

                @Override
                public void onError(String message) {
                    onAmrFail(mBannerResponseItem, "onError: " + message);
                }
            });
            return false;
        }

        // Built on the application context rather than the activity, consistent with
        // isActivityRequiredForLoad returning false.
        final MoPubView ad = new MoPubView(PrineRel.getInstance().getContext().getApplicationContext());
        ad.setAdUnitId(mBannerResponseItem.AdSpaceId);
        ad.setBannerAdListener(new MoPubView.BannerAdListener() {

            @Override
            public void onBannerLoaded(MoPubView banner) {
                // mAd is assigned only on success, so getBannerAdView and destroyBanner see the
                // view only once it has loaded.
                mAd = ad;
                onAmrReady();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                // The failed view is destroyed here because mAd was never pointed at it, so
                // destroyBanner would not reach it; a null error code is reported as -1.
                if (ad != null) ad.destroy();
                onAmrFail(mBannerResponseItem, errorCode == null ? -1 : errorCode.getIntCode(), "onBannerFailed");
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                onAmrClick();
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });

        // Location is attached only when PrineRel location tracking is started and has found a
        // position.
        if (PrineRelLocation.isStarted()) {
            if (PrineRelLocation.getInstance().isFound()) {
                ad.setLocation(PrineRelLocation.getInstance().location());
            }
        }

        String mopubKeywords = getMopubKeywords();
        // An empty string (age not above 0 and gender neither 0 nor 1) leaves the keywords unset.
        if (mopubKeywords.length() > 0) {
            ad.setKeywords(mopubKeywords);
        }

        // With auto-refresh off, each loadBanner call yields a single load on this view.
        ad.setAutorefreshEnabled(false);

        ad.loadAd();

        return true;
    }

    @Override
    protected boolean loadNative(final WeakReference<Activity> activity) {
        // The MoPub ViewBinder below is built from this binder's ids, so the load fails at once
        // without it.
        if (mBinder == null) {
            onAmrFail(mBannerResponseItem, "loadNative: binder null");
            return false;
        }

        if (!PrineRelAdNetworkManager.getInstance().getInitAdapter("MOPUB").isInitAdNetworkCompletedSuccessfully) {
            PrineRelAdNetworkManager.getInstance().getInitAdapter("MOPUB").setInitListener(new PrineRelInitializationListener() {
                @Override
                public void onInitialized() {
                    load(mBannerResponseItem, activity, mInterfaceListener);
                }

                @Override
                public void onError(String message) {
                    onAmrFail(mBannerResponseItem, "onError: " + message);
                }
            });
            return false;
        }

        // Context is chosen in order: the binder's inflater context, then the activity if the weak
        // reference is still alive, then PrineRel's stored context.
        Context context = (mBinder.inflater != null) ? mBinder.inflater.getContext()
                : ((activity.get() != null) ? activity.get() : PrineRel.getInstance().getContext());

        MoPubNative moPubNative = new MoPubNative(context, mBannerResponseItem.AdSpaceId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {

                    }

                    @Override
                    public void onClick(View view) {
                        onAmrClick();
                    }
                });
                // The request has finished, so the loaded NativeAd replaces it in mAd; hasAdIcon
                // and hasAdImage tell the base class that both image assets are present.
                requestedNativeAd = null;
                mAd = nativeAd;
                hasAdIcon = true;
                hasAdImage = true;
                // Clearing the inflater means the next loadNative picks its context from the
                // activity or PrineRel's context unless a new inflater is set.
                if (mBinder != null)
                    mBinder.inflater = null;
                onAmrReady();
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                onFailNativeAd(errorCode);
            }
        });
        // Stored before the request starts so onFailNativeAd and destroyNative can destroy it.
        requestedNativeAd = moPubNative;

        if (mopubBinder == null) {
            mopubBinder = new ViewBinder.Builder(mBinder.layoutId)
                    .titleId(mBinder.titleId)
                    .textId(mBinder.textId)
                    .iconImageId(mBinder.iconImageId)
                    .mainImageId(mBinder.mainImageId)
                    .callToActionId(mBinder.callToActionId)
                    .privacyInformationIconImageId(mBinder.privacyIconId)
                    .build();
        }

        if(customRenderer == null) {
            customRenderer = new CustomStaticNativeAdRenderer();
        }

        // Only created when missing, so the same static renderer instance serves every load until
        // destroyNative nulls it.
        if(customRenderer.mopubNativeRenderer == null) {
            customRenderer.mopubNativeRenderer = new MoPubStaticNativeAdRenderer(mopubBinder);
        }
        moPubNative.registerAdRenderer(customRenderer);

        // Asks MoPub for title, body text, call-to-action text, main image, icon image and star
        // rating.
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.STAR_RATING);

        RequestParameters.Builder rpb = new RequestParameters.Builder();
        rpb.desiredAssets(desiredAssets);

        if (PrineRelLocation.isStarted()) {
            if (PrineRelLocation.getInstance().isFound()) {
                rpb.location(PrineRelLocation.getInstance().location());
            }
        }

        String mopubKeywords = getMopubKeywords();
        if (mopubKeywords.length() > 0) {
            rpb.keywords(mopubKeywords);
        }

        // The request runs asynchronously; the true returned below only means the request was
        // started.
        moPubNative.makeRequest(rpb.build());

        return true;
    }

    @Override
    public boolean isActivityRequiredForLoad(Activity activity) {
        // Loads need no activity: banners use the application context and natives fall back to
        // PrineRel's context.
        return false;
    }

    /**
     * Destroys the pending request before reporting the failure; a null error code becomes -1.
     */
    private void onFailNativeAd(NativeErrorCode error) {

        if (requestedNativeAd != null) {
            requestedNativeAd.destroy();
            requestedNativeAd = null;
        }

        onAmrFail(mBannerResponseItem, error == null ? -1 : error.getIntCode(), "onNativeFailed");
    }

    @Override
    public void destroyBanner() {
        // Casts mAd to MoPubView, so this is only valid while the adapter holds a banner rather
        // than a NativeAd.
        if (mAd != null) ((MoPubView)mAd).destroy();
        clearParentView();
    }


    /**
     * Tears down in order: the pending request, the loaded ad (listener detached first so no
     * further clicks arrive), the binder, the view's link to its parent, then the renderer.
     * Exceptions are printed and swallowed, so nativeView is still cleared at the end.
     */
    @Override
    protected void destroyNative() {

        try {
            if (requestedNativeAd != null) {
                requestedNativeAd.destroy();
                requestedNativeAd = null;
            }

            if (mAd != null) {
                ((NativeAd) mAd).setMoPubNativeEventListener(null);
                ((NativeAd) mAd).destroy();
                mAd = null;
            }

            mopubBinder = null;

            if (nativeView != null) {
                ViewGroup parent = (ViewGroup) nativeView.getParent();
                if (parent != null) {
                    parent.removeView(nativeView);
                }
            }
            if (customRenderer != null)
                customRenderer.mopubNativeRenderer = null;
            customRenderer = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

        nativeView = null;
    }

    @Override
    protected View getNativeAdView(LayoutInflater inflater, PrineRelViewBinder prineRelViewBinder, WeakReference<Activity> activity, ViewGroup listView) {
        // The passed binder and activity are not used; the view comes from the NativeAd in mAd.
        return prepareNativeAd(inflater, listView);
    }

    @Override
    protected View getBannerAdView(WeakReference<Activity> activity) {
        return (View) mAd;
    }

    private View prepareNativeAd(LayoutInflater inflater, ViewGroup listView) {
        AdapterHelper adapterHelper = new AdapterHelper(inflater.getContext(), 0, 3);
        // The previous nativeView is offered for reuse and the returned view replaces it, so
        // destroyNative can later detach it.
        nativeView = adapterHelper.getAdView(nativeView, listView, (NativeAd) mAd, new ViewBinder.Builder(0).build());
        return nativeView;
    }

    @Override
    public void addAdChoivesView(View nativeAdLayout, PrineRelViewBinder binder) {
        // Makes the privacy icon visible, or logs an error when binder.privacyIconId is not found
        // in the layout.
        ImageView privacyIcon = nativeAdLayout.findViewById(binder.privacyIconId);
        if (privacyIcon != null) {
            privacyIcon.setVisibility(View.VISIBLE);
        } else {
            PrineRelLog.e("You need to set privacyIconId in your PrineRelViewBinder. Please look at the PrineRel docs related to Native Ads.");
        }
    }

    @Override
    public void removeAdChoicesView(View nativeAdLayout, PrineRelViewBinder binder) {
        // Mirrors addAdChoivesView but hides the icon with GONE.
        ImageView privacyIcon = nativeAdLayout.findViewById(binder.privacyIconId);
        if (privacyIcon != null) {
            privacyIcon.setVisibility(View.GONE);
        } else {
            PrineRelLog.e("You need to set privacyIconId in your PrineRelViewBinder. Please look at the PrineRel docs related to Native Ads");
        }
    }

    /**
     * Example: age 25 and gender 1 give "m_age:25,m_gender:f". With age 0 and gender 0 the result
     * is "m_gender:m". Other gender values add nothing.
     */
    private String getMopubKeywords() {
        // The comma separator is used only when an age part was added first.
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

    /**
     * Create and render calls are delegated to mopubNativeRenderer, which must be set before MoPub
     * uses this renderer; only StaticNativeAd instances are accepted.
     */
    private static class CustomStaticNativeAdRenderer implements MoPubAdRenderer<StaticNativeAd> {

        MoPubStaticNativeAdRenderer mopubNativeRenderer;

        @NonNull
        @Override public View createAdView(@NonNull final Context context, @Nullable final ViewGroup parent) {
            // mopubNativeRenderer is nulled in destroyNative, where the renderer itself is dropped
            // as well.
            return mopubNativeRenderer.createAdView(context, parent);
        }

        @Override public void renderAdView(@NonNull final View view,
                                           @NonNull final StaticNativeAd staticNativeAd) {
            mopubNativeRenderer.renderAdView(view, staticNativeAd);
        }

        @Override public boolean supports(@NonNull final BaseNativeAd nativeAd) {
            return nativeAd instanceof StaticNativeAd;
        }
    }
}
