package prinerel.sdk.networkadapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentDialogActivity;
import com.mopub.common.privacy.ConsentStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.atomic.AtomicInteger;

import prinerel.sdk.interfaces.PrineRelAdNetworkInitInterface;
import prinerel.sdk.listener.PrineRelInitializationListener;

@RunWith(RobolectricTestRunner.class)
public class PrineRelMopubInitAdapterTest {
    private MopubHost host;

    @Before
    public void setUp() throws Exception {
        host = new MopubHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void initializesMoPubAndRunsParkedListenersOnce1500msAfterMoPubFinishes() {
        PrineRelAdNetworkInitInterface init = host.initAdapter();
        AtomicInteger runs = new AtomicInteger();
        init.setInitListener(new PrineRelInitializationListener() {
            @Override
            public void onInitialized() {
                runs.incrementAndGet();
            }

            @Override
            public void onError(String message) { }
        });

        // startInit waits only for MoPub's own init and not for the adapter's delay, so
        // isInitialized is already true while the completion flag is still false.
        host.startInit();
        assertTrue(MoPub.isSdkInitialized());
        assertTrue(init.isInitialized());
        // The flag is still false after 1499 ms and becomes true after one more, so the delay is
        // exactly 1500 ms of looper time.
        host.idleFor(1499);
        assertFalse(init.isInitAdNetworkCompletedSuccessfully);
        assertEquals(0, runs.get());
        host.idleFor(1);
        assertTrue(init.isInitAdNetworkCompletedSuccessfully);
        // Another 5000 ms still leaves one run, so the listener fires once and is not repeated.
        host.idleFor(5000);
        assertEquals(1, runs.get());
    }

    @Test
    public void listsEveryAdTypeAndKeepsTheLastNonEmptyUserId() {
        PrineRelAdNetworkInitInterface init = host.initAdapter();
        assertArrayEquals(new String[] {"banner_banner", "fullscreen_banner", "fullscreen_video",
                "fullscreen_native", "banner_native"}, init.getSupportedAdTypes());

        init.setUserId("user-1");
        // Neither the empty string nor null replaces the stored id, so "user-1" remains.
        init.setUserId("");
        init.setUserId(null);
        assertEquals("user-1", PrineRelMopubInitAdapter.getUserId());
    }

    /** Initializes MoPub with the host's consent settings, for a whitelisted publisher. */
    private ShadowApplication initWithConsent(boolean window, boolean personalized, boolean gdprApplies) {
        // Putting MOPUB in consentWindowNetworks is what makes isShowConsentWindow("MOPUB") true.
        if (window) {
            host.host.getConfiguration().consentWindowNetworks.add("MOPUB");
        }
        host.host.getConfiguration().personalizedAd = personalized;
        host.server.gdprApplies = gdprApplies;
        // Every consent test has the server's gdpr_sync answer report the publisher as
        // whitelisted.
        host.server.whitelisted = true;
        host.startInit();
        return shadowOf(host.activity.getApplication());
    }

    @Test
    public void consentWindowShowsMoPubsDialogWhenGdprApplies() {
        ShadowApplication application = initWithConsent(true, true, true);
        // The dialog activity is started only after the server's dialog answer arrives, so the
        // test waits for it rather than checking straight away.
        host.waitFor(() -> application.peekNextStartedActivity() != null);
        Intent dialog = application.getNextStartedActivity();
        assertEquals(ConsentDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertTrue(dialog.getStringExtra("html-page-content").contains("Stand-in consent dialog"));
    }

    @Test
    public void consentWindowShowsNoDialogWhenGdprDoesNotApply() {
        ShadowApplication application = initWithConsent(true, true, false);
        // A full 1500 ms with no activity started, together with UNKNOWN status, shows that
        // neither a dialog nor a consent change happened outside the GDPR region.
        host.idleFor(1500);
        assertNull(application.getNextStartedActivity());
        assertEquals(ConsentStatus.UNKNOWN, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());
    }

    @Test
    public void consentIsGrantedForPersonalizedAdsWithoutTheWindow() {
        initWithConsent(false, true, true);
        assertEquals(ConsentStatus.EXPLICIT_YES, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());
    }

    @Test
    public void consentIsRevokedWithoutPersonalizedAdsOrTheWindow() {
        initWithConsent(false, false, true);
        assertEquals(ConsentStatus.EXPLICIT_NO, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());
    }
}
