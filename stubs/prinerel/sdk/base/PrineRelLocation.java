package prinerel.sdk.base;

import android.location.Location;

/**
 * Stand-in for the mediation host's location tracking: started by the host, it holds the last fix
 * found.
 */
public class PrineRelLocation {
    private static PrineRelLocation instance;

    private Location location;

    public static boolean isStarted() {
        return instance != null;
    }

    public static PrineRelLocation getInstance() {
        return instance;
    }

    public static void start() {
        instance = new PrineRelLocation();
    }

    public void onLocationChanged(Location location) {
        this.location = location;
    }

    public boolean isFound() {
        return location != null;
    }

    public Location location() {
        return location;
    }
}
