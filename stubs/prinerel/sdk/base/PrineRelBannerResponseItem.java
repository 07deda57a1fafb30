package prinerel.sdk.base;

/**
 * Stand-in for the mediation host's ad item: the network's ad unit to load and its ad type, one of
 * the init adapters' supported ad types (e.g. "banner_banner", "banner_native", "fullscreen_banner",
 * "fullscreen_video").
 */
public class PrineRelBannerResponseItem {
    public final String AdType;
    public final String AdSpaceId;

    public PrineRelBannerResponseItem(String adType, String adSpaceId) {
        AdType = adType;
        AdSpaceId = adSpaceId;
    }
}
