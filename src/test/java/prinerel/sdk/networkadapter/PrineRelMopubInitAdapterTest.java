package prinerel.sdk.networkadapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mopub.common.MoPub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        host.startInit();
        assertTrue(MoPub.isSdkInitialized());
        assertTrue(init.isInitialized());
        host.idleFor(1499);
        assertFalse(init.isInitAdNetworkCompletedSuccessfully);
        assertEquals(0, runs.get());
        host.idleFor(1);
        assertTrue(init.isInitAdNetworkCompletedSuccessfully);
        host.idleFor(5000);
        assertEquals(1, runs.get());
    }

    @Test
    public void listsEveryAdTypeAndKeepsTheLastNonEmptyUserId() {
        PrineRelAdNetworkInitInterface init = host.initAdapter();
        assertArrayEquals(new String[] {"banner_banner", "fullscreen_banner", "fullscreen_video",
                "fullscreen_native", "banner_native"}, init.getSupportedAdTypes());

        init.setUserId("user-1");
        init.setUserId("");
        init.setUserId(null);
        assertEquals("user-1", PrineRelMopubInitAdapter.getUserId());
    }
}
