/*
 * Initializes the MoPub SDK for PrineRel and publishes which ad types this network supports. The
 * static block builds supportedAdTypes once, always adding "banner_banner" and adding
 * interstitial, rewarded and native types only when their MoPub classes are present. initialize
 * records the PrineRel user id and starts MoPub with param[0] as the ad unit, using a log level
 * that follows PrineRel's ad-network log setting. When MoPub finishes, consent is applied first.
 * Then, after a 1500 ms delay on the main thread, isInitAdNetworkCompletedSuccessfully is set and
 * init listeners are notified; the banner and full-screen adapters wait for that flag.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelLog;
import prinerel.sdk.base.PrineRelUtil;
import prinerel.sdk.interfaces.PrineRelAdNetworkInitInterface;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.network.Networking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrineRelMopubInitAdapter extends PrineRelAdNetworkInitInterface {

    /**
     * Shared by all instances and read by the full-screen adapter. It starts as "" and setUserId
     * only ever replaces it with a non-empty value.
     */
    private static String userId;
    SdkConfiguration sdkConfiguration;
    /**
     * Filled once in the static block and handed to the base constructor.
     */
    static String[] supportedAdTypes;
    PersonalInfoManager mPersonalInfoManager;

    static {
        List<String> supportedAdType = new ArrayList<>();
        supportedAdType.add("banner_banner");
        // Class checks decide the list, so a build without interstitial, rewarded or native
        // classes advertises only "banner_banner".
        if (PrineRelUtil.isClassAvailable("com.mopub.mobileads.MoPubInterstitial"))
            supportedAdType.add("fullscreen_banner");

        if (PrineRelUtil.isClassAvailable("com.mopub.mobileads.MoPubRewardedVideos"))
            supportedAdType.add("fullscreen_video");

        if (PrineRelUtil.isClassAvailable("com.mopub.nativeads.MoPubNative")) {
            supportedAdType.add("fullscreen_native");
            supportedAdType.add("banner_native");
        }

        supportedAdType.removeAll(Arrays.asList("", null));

        supportedAdTypes = supportedAdType.toArray(new String[0]);
        userId = "";
    }

    public PrineRelMopubInitAdapter() {
        super(true, 1, 16, true, supportedAdTypes);
    }

    @Override
    public void initialize(Activity activity, String[] param) {
        // The adapter is marked initialized before MoPub starts, while the success flag the load
        // paths check stays false until MoPub's callback and the delay have passed.
        setAsInitialized();
        // A null or empty id from PrineRel leaves the previously stored id in place.
        setUserId(PrineRel.getInstance().getUserId());

        if (PrineRelLog.isAdNetworkLogsEnabled()) {
            // param must hold at least one element; an empty array throws here before MoPub is
            // initialized.
            sdkConfiguration = new SdkConfiguration.Builder(param[0])
                    .withLogLevel(MoPubLog.LogLevel.DEBUG)
                    .build();
        } else {
            sdkConfiguration = new SdkConfiguration.Builder(param[0])
                    .withLogLevel(MoPubLog.LogLevel.NONE)
                    .build();
        }

        Networking.getRequestQueue(PrineRel.getInstance().getContext());
        
        MoPub.initializeSdk(activity, sdkConfiguration, initSdkListener());
    }

    private SdkInitializationListener initSdkListener() {
        return new SdkInitializationListener() {
                
            @Override
            public void onInitializationFinished() {
               
                // Consent is settled before the success flag is set, so no load starts earlier.
                checkMopubConsent();
                
                // The flag is set before sendSuccessToInitListeners, so loads retried from those
                // listeners pass their flag check.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isInitAdNetworkCompletedSuccessfully = true;
                        sendSuccessToInitListeners();
                    }
                }, 1500);
            }
        };
    }

    @Override
    public void setUserId(String value) {
        try {
            // Only non-null, non-empty values overwrite the shared id; any exception is printed
            // and swallowed.
            if (value != null && !value.equals(""))
                  PrineRelMopubInitAdapter.userId = value;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUserId() {
        return PrineRelMopubInitAdapter.userId;
    }

    @Override
    public String getAdapterVersion() {
        return ".a16";
    }

    @Override
    public String getMinSdkVersion() {
        return "2.0.7";
    }

    /* Consent handling */

    private void checkMopubConsent() {
        // With a consent window configured for MoPub, the dialog is loaded only when MoPub says it
        // should be shown. Otherwise consent is granted or revoked from showPersonalizedAd.
        mPersonalInfoManager = MoPub.getPersonalInformationManager();

        if (mPersonalInfoManager != null) {
            if (PrineRel.getInstance().getConfiguration().isShowConsentWindow("MOPUB")) {
                if (mPersonalInfoManager.shouldShowConsentDialog()) {
                    mPersonalInfoManager.loadConsentDialog(initDialogLoadListener());
                }
            } else {
                if (PrineRel.getInstance().getConfiguration().showPersonalizedAd()) {
                    mPersonalInfoManager.grantConsent();
                } else {
                    mPersonalInfoManager.revokeConsent();
                }
            }
        }
    } 
    
    private ConsentDialogListener initDialogLoadListener() {
        return new ConsentDialogListener() {
            @Override
            public void onConsentDialogLoaded() {
                // The dialog is shown only after it loads; a load failure is ignored and
                // initialization continues regardless.
                if (mPersonalInfoManager != null)
                    mPersonalInfoManager.showConsentDialog();
            }
    
            @Override
            public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode moPubErrorCode) {
            }
        };
    }
}
