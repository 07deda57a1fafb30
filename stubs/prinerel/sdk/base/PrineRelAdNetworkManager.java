package prinerel.sdk.base;

import prinerel.sdk.interfaces.PrineRelAdNetworkInitInterface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the mediation host's network manager: it creates the network adapters by name, as
 * the host loads its plug-ins, and keeps one init adapter a network.
 */
public class PrineRelAdNetworkManager {
    private static PrineRelAdNetworkManager instance = new PrineRelAdNetworkManager();

    private final Map<String, PrineRelAdNetworkInitInterface> initAdapters = new HashMap<>();

    public static PrineRelAdNetworkManager getInstance() {
        return instance;
    }

    static void reset() {
        instance = new PrineRelAdNetworkManager();
    }

    public PrineRelAdNetworkInitInterface getInitAdapter(String network) {
        return initAdapters.computeIfAbsent(network, n -> newAdapter(n, "Init"));
    }

    /** Creates a network's adapter of a kind ("Init", "Banner", "FullScreen"), e.g. MOPUB, Banner. */
    @SuppressWarnings("unchecked")
    public <T> T newAdapter(String network, String kind) {
        String name = network.charAt(0) + network.substring(1).toLowerCase(Locale.ROOT);
        try {
            return (T) Class.forName("prinerel.sdk.networkadapter.PrineRel" + name + kind + "Adapter")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No " + kind + " adapter for " + network, e);
        }
    }
}
