package prinerel.sdk.interfaces;

import prinerel.sdk.listener.PrineRelInitializationListener;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mediation host's base of a network's init adapter: whether the network is ready
 * for loads, and the loads parked until it is.
 */
public abstract class PrineRelAdNetworkInitInterface {
    public boolean isInitAdNetworkCompletedSuccessfully;
    private boolean initialized;
    private final String[] supportedAdTypes;
    private final List<PrineRelInitializationListener> initListeners = new ArrayList<>();

    /** The stand-in keeps only the supported ad types of the host's settings for the network. */
    protected PrineRelAdNetworkInitInterface(boolean requiresActivity, int initType, int minApiLevel,
                                             boolean isSingleton, String[] supportedAdTypes) {
        this.supportedAdTypes = supportedAdTypes;
    }

    public abstract void initialize(Activity activity, String[] param);

    public abstract void setUserId(String value);

    public abstract String getAdapterVersion();

    public abstract String getMinSdkVersion();

    public String[] getSupportedAdTypes() {
        return supportedAdTypes;
    }

    public boolean isInitialized() {
        return initialized;
    }

    protected void setAsInitialized() {
        initialized = true;
    }

    /** Parks a listener until the network reports success. */
    public void setInitListener(PrineRelInitializationListener listener) {
        initListeners.add(listener);
    }

    /** Runs each parked listener once. */
    protected void sendSuccessToInitListeners() {
        List<PrineRelInitializationListener> parked = new ArrayList<>(initListeners);
        initListeners.clear();
        for (PrineRelInitializationListener listener : parked) {
            listener.onInitialized();
        }
    }
}
