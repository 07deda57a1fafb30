package prinerel.sdk;

import android.view.LayoutInflater;

/**
 * Stand-in for the mediation host's native view binder: the app's layout and the ids of the views
 * that a native ad is rendered into.
 */
public class PrineRelViewBinder {
    public LayoutInflater inflater;
    public int layoutId;
    public int titleId;
    public int textId;
    public int iconImageId;
    public int mainImageId;
    public int callToActionId;
    public int privacyIconId;

    public PrineRelViewBinder(LayoutInflater inflater, int layoutId) {
        this.inflater = inflater;
        this.layoutId = layoutId;
    }
}
