package prinerel.sdk.networkadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static prinerel.sdk.networkadapter.MopubHost.item;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;

import prinerel.sdk.PrineRelViewBinder;
import prinerel.sdk.base.PrineRelLocation;
import prinerel.sdk.interfaces.PrineRelBannerInterface;

@RunWith(RobolectricTestRunner.class)
public class PrineRelMopubBannerAdapterTest {
    private MopubHost host;
    private PrineRelBannerInterface adapter;
    private WeakReference<android.app.Activity> activity;

    @Before
    public void setUp() throws Exception {
        host = new MopubHost();
        // "unknown-unit" is deliberately left out, so the failure cases below get no fill.
        host.server.addUnit("banner-unit", "banner").addUnit("native-unit", "native");
        adapter = host.adapter("Banner");
        activity = new WeakReference<>(host.activity);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Adds the ad view to a parent, so the tests can later check that destroy detaches it.
     */
    private View viewIn(FrameLayout parent) {
        View view = adapter.getAdView(LayoutInflater.from(host.activity), activity, parent);
        parent.addView(view);
        return view;
    }

    @Test
    public void bannerIsReadyWithTheUnitsViewKeywordsAndLocationAndNoAutoRefresh() {
        host.host.setAge(25);
        host.host.setGender(1);
        Location location = new Location("host");
        location.setLatitude(52.5);
        // The location goes through PrineRelLocation, and assertSame below shows that the adapter
        // hands this same object to MoPubView.
        PrineRelLocation.start();
        PrineRelLocation.getInstance().onLocationChanged(location);
        host.init();

        // Loading after init returns true; the second test shows that a load before init returns
        // false yet still turns ready once init runs.
        assertTrue(adapter.load(item("banner_banner", "banner-unit"), activity, host));
        host.await("ready banner-unit");
        // On the banner path the adapter returns its MoPubView even with a null inflater and a
        // null parent.
        MoPubView view = (MoPubView) adapter.getAdView(null, activity, null);
        assertEquals("banner-unit", view.getAdUnitId());
        assertEquals("m_age:25,m_gender:f", view.getKeywords());
        assertSame(location, view.getLocation());
        // Automatic refresh stays off, so the view is not reloaded on MoPub's refresh timer.
        assertFalse(view.getAutorefreshEnabled());
    }

    @Test
    public void bannerFailsOnNoFillWaitsForInitAndLeavesItsParentOnDestroy() {
        // Gender 0 becomes m_gender:m, and the default age 0 leaves m_age out, giving just
        // "m_gender:m".
        host.host.setGender(0);
        assertFalse(adapter.load(item("banner_banner", "banner-unit"), activity, host));
        host.init();
        host.await("ready banner-unit");
        View view = viewIn(new FrameLayout(host.activity));
        assertEquals("m_gender:m", ((MoPubView) view).getKeywords());
        adapter.destroy();
        assertNull(view.getParent());

        PrineRelBannerInterface other = host.adapter("Banner");
        other.load(item("banner_banner", "unknown-unit"), activity, host);
        // A banner with no fill is reported with code 10000 and the message onBannerFailed.
        assertEquals("fail unknown-unit 10000 onBannerFailed", host.await("fail"));
        other.destroy();
    }

    @Test
    public void nativeIsReadyAndRendersTitleAndTextIntoTheBindersLayout() {
        host.init();
        PrineRelViewBinder binder = new PrineRelViewBinder(LayoutInflater.from(host.activity),
                android.R.layout.simple_list_item_2);
        binder.titleId = android.R.id.text1;
        binder.textId = android.R.id.text2;
        adapter.setViewBinder(binder);

        assertTrue(adapter.load(item("banner_native", "native-unit"), activity, host));
        host.await("ready native-unit");
        // Both flags come out true once the native ad has loaded.
        assertTrue(adapter.hasAdIcon && adapter.hasAdImage);
        View view = viewIn(new FrameLayout(host.activity));
        assertEquals("Stand-in title", ((TextView) view.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Stand-in text", ((TextView) view.findViewById(android.R.id.text2)).getText().toString());
        adapter.destroy();
        assertNull(view.getParent());
    }

    @Test
    public void nativeFailsWithoutBinderOrFillAndTogglesOrLogsThePrivacyIcon() {
        host.init();
        // With no binder set, the load fails at once with code 0, and the noneMatch check below
        // shows no ad request ever reached the server.
        assertFalse(adapter.load(item("banner_native", "native-unit"), activity, host));
        assertEquals("fail native-unit 0 loadNative: binder null", host.await("fail"));
        assertTrue(host.server.requests.stream().noneMatch(request -> request.startsWith("/m/ad")));

        LayoutInflater inflater = LayoutInflater.from(host.activity);
        PrineRelViewBinder binder = new PrineRelViewBinder(inflater, android.R.layout.activity_list_item);
        binder.privacyIconId = android.R.id.icon;
        View layout = inflater.inflate(binder.layoutId, null);
        // Adding AdChoices shows the view with the privacy icon id, and removing it hides that
        // view with GONE.
        adapter.addAdChoivesView(layout, binder);
        assertEquals(View.VISIBLE, layout.findViewById(android.R.id.icon).getVisibility());
        adapter.removeAdChoicesView(layout, binder);
        assertEquals(View.GONE, layout.findViewById(android.R.id.icon).getVisibility());
        // simple_list_item_2 has no android.R.id.icon, so the icon is not found and exactly one
        // line is logged under the PrineRel tag.
        adapter.addAdChoivesView(inflater.inflate(android.R.layout.simple_list_item_2, null), binder);
        assertEquals(1, ShadowLog.getLogsForTag("PrineRel").size());

        // Clearing the heard lines stops await("fail") from matching the earlier binder failure.
        host.heard.clear();
        adapter.setViewBinder(binder);
        adapter.load(item("banner_native", "unknown-unit"), activity, host);
        assertEquals("fail unknown-unit 10000 onNativeFailed", host.await("fail"));
    }
}
