package prinerel.sdk.listener;

import prinerel.sdk.base.PrineRelBannerResponseItem;

/** Stand-in for the mediation host's listener that hears what an adapter reports on an item. */
public interface PrineRelInterfaceListener {
    default void onReady(PrineRelBannerResponseItem item) { }

    default void onFail(PrineRelBannerResponseItem item, int code, String message) { }

    default void onClick(PrineRelBannerResponseItem item) { }

    default void onDismiss(PrineRelBannerResponseItem item) { }

    default void onComplete(PrineRelBannerResponseItem item) { }
}
