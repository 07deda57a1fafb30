package prinerel.sdk.base;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the mediation host's SDK object: the activity it runs on, the user's age, gender
 * and id, and the host's configuration.
 */
public class PrineRel {
    private static PrineRel instance = new PrineRel();

    private Activity activity;
    private int age;
    private int gender = -1;
    private String userId = "";
    private final Configuration configuration = new Configuration();

    public static PrineRel getInstance() {
        return instance;
    }

    /** Starts the host on an activity, with default settings and no adapters created yet. */
    public static PrineRel start(Activity activity) {
        instance = new PrineRel();
        instance.activity = activity;
        PrineRelAdNetworkManager.reset();
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity.getApplicationContext();
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /** 0 for male, 1 for female, anything else for unknown. */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /** The host's settings that the adapters read. */
    public static class Configuration {
        public final Set<String> consentWindowNetworks = new HashSet<>();
        public boolean personalizedAd = true;
        public boolean https;

        public boolean isShowConsentWindow(String network) {
            return consentWindowNetworks.contains(network);
        }

        public boolean showPersonalizedAd() {
            return personalizedAd;
        }

        public boolean useHttps() {
            return https;
        }
    }
}
