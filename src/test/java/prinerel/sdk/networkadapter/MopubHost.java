package prinerel.sdk.networkadapter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.mopub.common.ClientMetadata;
import com.mopub.common.MoPub;
import com.mopub.network.StandInAdServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelAdNetworkManager;
import prinerel.sdk.base.PrineRelBannerResponseItem;
import prinerel.sdk.interfaces.PrineRelAdNetworkInitInterface;
import prinerel.sdk.listener.PrineRelInterfaceListener;

/**
 * The host's part, on Robolectric as the Android host: a fresh MoPub pointed at the stand-in ad
 * server, the host stand-in started on an activity, and a listener that prints and keeps one line
 * for everything the host hears.
 */
class MopubHost implements PrineRelInterfaceListener {
    final StandInAdServer server;
    final Activity activity;
    final PrineRel host;
    final List<String> heard = new CopyOnWriteArrayList<>();

    MopubHost() throws Exception {
        Method reset = MoPub.class.getDeclaredMethod("resetMoPub");
        reset.setAccessible(true);
        reset.invoke(null);
        ClientMetadata.clearForTesting();
        server = StandInAdServer.start();
        server.pointMoPubAt();
        Application application = RuntimeEnvironment.getApplication();
        // Granted as an app's merged manifest would: MoPub's native request checks it.
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = PrineRel.start(activity);
    }

    PrineRelAdNetworkInitInterface initAdapter() {
        return PrineRelAdNetworkManager.getInstance().getInitAdapter("MOPUB");
    }

    /** Initializes MoPub through the host's init adapter and waits until MoPub has finished. */
    void startInit() {
        initAdapter().initialize(activity, new String[] {"init-unit"});
        waitFor(MoPub::isSdkInitialized);
    }

    /** Initializes MoPub and lets the adapter's 1500 ms pass. */
    void init() {
        startInit();
        idleFor(1500);
    }

    <T> T adapter(String kind) {
        return PrineRelAdNetworkManager.getInstance().newAdapter("MOPUB", kind);
    }

    static PrineRelBannerResponseItem item(String adType, String adUnitId) {
        return new PrineRelBannerResponseItem(adType, adUnitId);
    }

    void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while MoPub's network threads answer, until the condition holds. */
    void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out; heard " + heard, condition.getAsBoolean());
    }

    /** Waits until the host has heard a line that starts with the given text. */
    String await(String start) {
        waitFor(() -> heard.stream().anyMatch(line -> line.startsWith(start)));
        return heard.stream().filter(line -> line.startsWith(start)).findFirst().get();
    }

    void close() {
        server.stop();
    }

    private void hear(String line) {
        System.out.println("host heard: " + line);
        heard.add(line);
    }

    @Override
    public void onReady(PrineRelBannerResponseItem item) {
        hear("ready " + item.AdSpaceId);
    }

    @Override
    public void onFail(PrineRelBannerResponseItem item, int code, String message) {
        hear("fail " + item.AdSpaceId + " " + code + " " + message);
    }

    @Override
    public void onClick(PrineRelBannerResponseItem item) {
        hear("click " + item.AdSpaceId);
    }

    @Override
    public void onDismiss(PrineRelBannerResponseItem item) {
        hear("dismiss " + item.AdSpaceId);
    }

    @Override
    public void onComplete(PrineRelBannerResponseItem item) {
        hear("complete " + item.AdSpaceId);
    }
}
