package prinerel.sdk.networkadapter;

import static prinerel.sdk.networkadapter.MopubHost.item;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

import prinerel.sdk.PrineRelViewBinder;
import prinerel.sdk.interfaces.PrineRelBannerInterface;
import prinerel.sdk.interfaces.PrineRelFullScreenInterface;

/**
 * The host's part, run by `mvn -B test -Dtest=MopubExample`: initializes MoPub through the host's
 * init adapter, then loads a banner, a native ad, an interstitial and a rewarded video from the
 * stand-in ad server and shows the two full-screen ones, printing what the host hears and gets.
 */
@RunWith(RobolectricTestRunner.class)
public class MopubExample {

    @Test
    public void run() throws Exception {
        MopubHost host = new MopubHost();
        host.server.addUnit("banner-unit", "banner").addUnit("native-unit", "native")
                .addUnit("interstitial-unit", "interstitial").addUnit("rewarded-unit", "rewarded_video");
        // The adapters read these settings; the banner test shows age 25 with gender 1 sent to
        // MoPub as the keywords "m_age:25,m_gender:f".
        host.host.setAge(30);
        host.host.setGender(1);
        host.host.setUserId("example-user");
        host.host.getConfiguration().personalizedAd = true;
        // Waits for MoPub's isSdkInitialized and then advances the main looper by 1500 ms, so the
        // completion flag printed next is already set.
        host.init();
        System.out.println("host: MoPub initialized: " + host.initAdapter().isInitAdNetworkCompletedSuccessfully);

        WeakReference<android.app.Activity> activity = new WeakReference<>(host.activity);
        LayoutInflater inflater = LayoutInflater.from(host.activity);
        // The "Banner" kind serves both banner and native ads; the item's ad type, banner_banner
        // or banner_native, picks which one loads.
        PrineRelBannerInterface banner = host.adapter("Banner");
        banner.load(item("banner_banner", "banner-unit"), activity, host);
        // await runs the main looper up to 500 times, 10 ms apart, and fails with everything heard
        // if no line starts with the text.
        host.await("ready banner-unit");
        print("banner", banner.getAdView(inflater, activity, null));

        PrineRelBannerInterface nativeAd = host.adapter("Banner");
        // simple_list_item_2 holds text1 and text2, so the title goes into text1 and the text into
        // text2; print reads back those same ids.
        PrineRelViewBinder binder = new PrineRelViewBinder(inflater, android.R.layout.simple_list_item_2);
        binder.titleId = android.R.id.text1;
        binder.textId = android.R.id.text2;
        nativeAd.setViewBinder(binder);
        nativeAd.load(item("banner_native", "native-unit"), activity, host);
        host.await("ready native-unit");
        print("native", nativeAd.getAdView(inflater, activity, new FrameLayout(host.activity)));

        // fullscreen_banner loads the interstitial unit and fullscreen_video loads the rewarded
        // one.
        for (String[] ad : new String[][] {{"fullscreen_banner", "interstitial-unit"}, {"fullscreen_video", "rewarded-unit"}}) {
            PrineRelFullScreenInterface fullScreen = host.adapter("FullScreen");
            fullScreen.load(item(ad[0], ad[1]), host);
            host.await("ready " + ad[1]);
            fullScreen.show();
            // Waiting for the dismissal keeps the next ad's load from overlapping this ad's show.
            host.await("dismiss " + ad[1]);
        }
        host.close();
    }

    /**
     * Prints the view's class, then the text of any text1 or text2 it contains; a view with
     * neither id prints only its class name.
     */
    private static void print(String name, View view) {
        StringBuilder texts = new StringBuilder("host got the " + name + " view: " + view.getClass().getSimpleName());
        for (int id : new int[] {android.R.id.text1, android.R.id.text2}) {
            android.widget.TextView text = view.findViewById(id);
            if (text != null) {
                texts.append(" \"").append(text.getText()).append('"');
            }
        }
        System.out.println(texts);
    }
}
