package prinerel.sdk.base;

import android.util.Log;

/** Stand-in for the mediation host's log: error lines go to Android's log under the tag PrineRel. */
public class PrineRelLog {
    private static boolean adNetworkLogsEnabled;

    public static boolean isAdNetworkLogsEnabled() {
        return adNetworkLogsEnabled;
    }

    public static void setAdNetworkLogsEnabled(boolean enabled) {
        adNetworkLogsEnabled = enabled;
    }

    public static void e(String message) {
        Log.e("PrineRel", message);
    }
}
