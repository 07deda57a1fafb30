package prinerel.sdk.interfaces;

import prinerel.sdk.PrineRelViewBinder;
import prinerel.sdk.base.PrineRelBannerResponseItem;
import prinerel.sdk.listener.PrineRelInterfaceListener;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the mediation host's base of a banner adapter, which serves banner ("banner_banner")
 * and native ("banner_native") items; mAd holds the loaded ad.
 */
public abstract class PrineRelBannerInterface extends PrineRelAdInterface {
    protected Object mAd;
    protected PrineRelViewBinder mBinder;
    public boolean hasAdIcon;
    public boolean hasAdImage;

    /** Keeps the item and the host's listener, then loads the item by its ad type. */
    public boolean load(PrineRelBannerResponseItem item, WeakReference<Activity> activity,
                        PrineRelInterfaceListener listener) {
        keep(item, listener);
        return isNative() ? loadNative(activity) : loadBanner(activity);
    }

    public void setViewBinder(PrineRelViewBinder binder) {
        mBinder = binder;
    }

    /** The loaded ad's view: the banner itself, or the native ad rendered into the binder's layout. */
    public View getAdView(LayoutInflater inflater, WeakReference<Activity> activity, ViewGroup parent) {
        return isNative() ? getNativeAdView(inflater, mBinder, activity, parent) : getBannerAdView(activity);
    }

    public void destroy() {
        if (isNative()) {
            destroyNative();
        } else {
            destroyBanner();
        }
    }

    private boolean isNative() {
        return "banner_native".equals(mBannerResponseItem.AdType);
    }

    /** Takes the banner view out of its parent. */
    protected void clearParentView() {
        if (mAd instanceof View && ((View) mAd).getParent() instanceof ViewGroup) {
            ((ViewGroup) ((View) mAd).getParent()).removeView((View) mAd);
        }
    }

    protected abstract void pauseBanner();

    protected abstract void resumeBanner();

    protected abstract boolean loadBanner(WeakReference<Activity> activity);

    protected abstract boolean loadNative(WeakReference<Activity> activity);

    public abstract boolean isActivityRequiredForLoad(Activity activity);

    public abstract void destroyBanner();

    protected abstract void destroyNative();

    protected abstract View getNativeAdView(LayoutInflater inflater, PrineRelViewBinder binder,
                                            WeakReference<Activity> activity, ViewGroup listView);

    protected abstract View getBannerAdView(WeakReference<Activity> activity);

    public abstract void addAdChoivesView(View nativeAdLayout, PrineRelViewBinder binder);

    public abstract void removeAdChoicesView(View nativeAdLayout, PrineRelViewBinder binder);
}
