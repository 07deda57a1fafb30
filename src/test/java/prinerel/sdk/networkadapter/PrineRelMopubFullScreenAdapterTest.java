/*
 * Checks the MOPUB "FullScreen" adapter with an interstitial and a rewarded unit. It verifies that
 * a load issued before init completes once init runs and that the keywords reach the ad request.
 * It also confirms each ad's callbacks arrive as heard lines in order, and that no fill turns into
 * a failure line with code 0 and MoPub's code in the message.
 */
package prinerel.sdk.networkadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prinerel.sdk.networkadapter.MopubHost.item;

import com.mopub.network.StandInCreatives;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prinerel.sdk.interfaces.PrineRelFullScreenInterface;

@RunWith(RobolectricTestRunner.class)
public class PrineRelMopubFullScreenAdapterTest {
    private MopubHost host;

    @Before
    public void setUp() throws Exception {
        host = new MopubHost();
        host.server.addUnit("interstitial-unit", "interstitial").addUnit("rewarded-unit", "rewarded_video");
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void interstitialWaitsForInitSendsKeywordsAndIsDismissedAfterShow() {
        host.host.setAge(25);
        host.host.setGender(0);
        PrineRelFullScreenInterface adapter = host.adapter("FullScreen");
        // This load comes before init and only turns ready once host.init() has run.
        adapter.load(item("fullscreen_banner", "interstitial-unit"), host);
        host.init();
        host.await("ready interstitial-unit");
        assertTrue(host.server.requests.stream().anyMatch(request ->
                request.startsWith("/m/ad") && request.contains("m_age:25,m_gender:m")));
        adapter.show();
        host.await("dismiss interstitial-unit");
        adapter.destroy();

        // Age 0 drops m_age, so the next request's "q" field carries only "m_gender:m".
        host.host.setAge(0);
        PrineRelFullScreenInterface other = host.adapter("FullScreen");
        other.load(item("fullscreen_banner", "unknown-unit"), host);
        assertEquals("fail unknown-unit 0 onInterstitialFailed: 10000", host.await("fail"));
        assertTrue(host.server.requests.stream().anyMatch(request -> request.contains("\"q\":\"m_gender:m\"")));
    }

    @Test
    public void rewardedVideoCarriesTheUserIdCompletesAndCloses() {
        host.host.setUserId("user-7");
        host.init();
        PrineRelFullScreenInterface adapter = host.adapter("FullScreen");
        adapter.load(item("fullscreen_video", "rewarded-unit"), host);
        host.await("ready rewarded-unit");
        // The host's user id reaches the creative's local extras under the key
        // rewarded-ad-customer-id.
        assertEquals("user-7", StandInCreatives.Rewarded.lastLocalExtras.get("rewarded-ad-customer-id"));
        adapter.show();
        host.await("dismiss rewarded-unit");
        // The exact list shows that the creative's started callback produces no heard line, and
        // that completion comes before dismissal.
        assertEquals("[ready rewarded-unit, complete rewarded-unit, dismiss rewarded-unit]", host.heard.toString());

        host.heard.clear();
        adapter.load(item("fullscreen_video", "unknown-unit"), host);
        assertEquals("fail unknown-unit 0 onRewardedVideoLoadFailure: 10000", host.await("fail"));
    }
}
