package prinerel.sdk.listener;

/** Stand-in for the mediation host's listener that waits on a network's initialization. */
public interface PrineRelInitializationListener {
    void onInitialized();

    void onError(String message);
}
