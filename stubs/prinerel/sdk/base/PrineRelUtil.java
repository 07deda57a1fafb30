package prinerel.sdk.base;

/** Stand-in for the mediation host's utilities that the adapters use. */
public class PrineRelUtil {

    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
