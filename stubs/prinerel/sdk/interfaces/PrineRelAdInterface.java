package prinerel.sdk.interfaces;

import prinerel.sdk.base.PrineRelBannerResponseItem;
import prinerel.sdk.listener.PrineRelInterfaceListener;

/**
 * Stand-in for the mediation host's common part of its ad adapters: the item being loaded, the
 * host's listener, and the onAmr* calls that reach that listener.
 */
public abstract class PrineRelAdInterface {
    protected PrineRelBannerResponseItem mBannerResponseItem;
    protected PrineRelInterfaceListener mInterfaceListener;

    protected void keep(PrineRelBannerResponseItem item, PrineRelInterfaceListener listener) {
        mBannerResponseItem = item;
        mInterfaceListener = listener;
    }

    protected void onAmrReady() {
        mInterfaceListener.onReady(mBannerResponseItem);
    }

    /** A failure that has no error code is reported with 0. */
    protected void onAmrFail(PrineRelBannerResponseItem item, String message) {
        onAmrFail(item, 0, message);
    }

    protected void onAmrFail(PrineRelBannerResponseItem item, int code, String message) {
        mInterfaceListener.onFail(item, code, message);
    }

    protected void onAmrClick() {
        mInterfaceListener.onClick(mBannerResponseItem);
    }

    protected void onAmrDismiss() {
        mInterfaceListener.onDismiss(mBannerResponseItem);
    }

    protected void onAmrComplete() {
        mInterfaceListener.onComplete(mBannerResponseItem);
    }
}
