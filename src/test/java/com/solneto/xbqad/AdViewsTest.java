/*
 * Robolectric tests of the ad views TTSplashView, TTExpressBannerView and TTNativeExpressView, and
 * of AdConfig's rules. Every test resets AdConfig with an empty map, and place puts a view into a
 * 300 by 100 px FrameLayout as the activity's content. In these tests each ad load attempt logs
 * one "onError: " line under the view's tag, so the number of such lines counts loads, and the
 * line shows the code id and size sent. fakeAd lets a test give a view an ad whose destroy calls
 * are counted; completions counts splash finish callbacks.
 */
package com.solneto.xbqad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.pribevel.wechatrestore.AppTestBase;
import com.solneto.xbqad.csj.TTExpressBannerView;
import com.solneto.xbqad.csj.TTNativeExpressView;
import com.solneto.xbqad.csj.TTSplashView;
import com.solneto.xbqad.utils.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kotlin.Unit;

/** Density 2, so 300 px of width is 150 dp. */
@Config(qualifiers = "xhdpi")
public class AdViewsTest extends AppTestBase {

    private Activity activity;
    /**
     * How many times a splash view's finish callback ran.
     */
    private int completions;
    /**
     * How many times destroy was called on any ad from fakeAd.
     */
    private int destroyed;

    @Before
    public void setUp() {
        // AdConfig.INSTANCE is shared by all tests, so an empty map clears what the previous test
        // set.
        AdConfig.INSTANCE.init(map());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        // Arguments are read as key, value pairs in order.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Adds the view 300 px wide; it has no size until the next layout pass. */
    private <V extends View> V place(V view) {
        FrameLayout root = new FrameLayout(activity);
        // The 100 px height does not reach the load: the logged sizes below show a height of 0.
        root.addView(view, new FrameLayout.LayoutParams(300, 100));
        activity.setContentView(root);
        return view;
    }

    private static List<String> errors(String tag) {
        // ShadowLog keeps all lines of the test, so counts grow as loads happen.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg)
                .filter(m -> m.startsWith("onError: ")).collect(Collectors.toList());
    }

    private TTSplashView splash() {
        TTSplashView v = place(new TTSplashView(activity));
        v.init(() -> {
            completions++;
            return Unit.INSTANCE;
        });
        return v;
    }

    private TTNativeExpressAd fakeAd() {
        // The proxy answers every call with null and only counts destroy.
        return (TTNativeExpressAd) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TTNativeExpressAd.class}, (p, m, a) -> {
                    if (m.getName().equals("destroy")) destroyed++;
                    return null;
                });
    }

    @Test
    public void splashLoadsOnceAndCompletesOnceWhetherOffMissingOrNoAd() {
        // With ad_show_kp "false" the callback runs within init, with no load and no error.
        AdConfig.INSTANCE.init(map("csj_app_id", "a1", "csj_kp_id", "kp1", "ad_show_kp", "false"));
        splash();
        assertEquals(1, completions);
        // Without a kp id the same happens.
        AdConfig.INSTANCE.init(map("csj_app_id", "a1"));
        splash();
        assertEquals(2, completions);
        // Letting pending work run once shows that no second completion was queued.
        waitFor(() -> true);
        assertEquals(2, completions);
        assertTrue(errors("TTSplashView").isEmpty());

        AdConfig.INSTANCE.init(map("csj_app_id", "a1", "csj_kp_id", "kp1"));
        // With both ids the callback waits: nothing loads until the view has been laid out.
        TTSplashView v = splash();
        assertEquals(2, completions);
        waitFor(() -> v.getWidth() > 0);
        // The one load attempt, with codeId=kp1, ends in an error and the callback runs once.
        assertEquals(3, completions);
        List<String> e = errors("TTSplashView");
        assertEquals(1, e.size());
        assertTrue(e.get(0), e.get(0).contains("codeId=kp1"));
        // Resizing to 200 px neither loads again nor completes again: a splash view loads once.
        v.getLayoutParams().width = 200;
        v.requestLayout();
        waitFor(() -> v.getWidth() == 200);
        assertEquals(1, errors("TTSplashView").size());
        assertEquals(3, completions);
    }

    @Test
    public void bannerLoadsAtItsWidthInDpAndHidingOrLeavingClearsItsAd() {
        String tag = "TTExpressBannerView";
        TTExpressBannerView v = place(new TTExpressBannerView(activity));
        v.init(activity, "b1");
        assertTrue(errors(tag).isEmpty());
        waitFor(() -> v.getWidth() > 0);
        List<String> e = errors(tag);
        assertEquals(1, e.size());
        // 300 px at density 2 gives 150.0 dp wide; the failed load leaves no ad.
        assertTrue(e.get(0), e.get(0).contains("codeId=b1 expressViewAcceptedSize=150.0x0.0"));
        assertNull(v.getMTTAd());

        v.setMTTAd(fakeAd());
        // With an ad held, loadAd does not start another load.
        v.loadAd();
        assertEquals(1, errors(tag).size());
        // Hiding destroys and drops the ad; showing again starts a new load, the second error.
        v.setVisibility(View.GONE);
        assertNull(v.getMTTAd());
        assertEquals(1, destroyed);
        v.setVisibility(View.VISIBLE);
        assertEquals(2, errors(tag).size());
        v.setMTTAd(fakeAd());
        // Replacing the content view detaches the banner, which destroys and drops its ad.
        activity.setContentView(new FrameLayout(activity));
        assertEquals(2, destroyed);
        assertNull(v.getMTTAd());
    }

    @Test
    public void nativeLoadsAfterLayoutAsTheReadmeShowsOrOnNewId() {
        // TTNativeExpressView logs under the banner's tag.
        String tag = "TTExpressBannerView";
        ActivityController<Activity> ac = Robolectric.buildActivity(Activity.class).create();
        activity = ac.get();
        TTNativeExpressView v = place(new TTNativeExpressView(activity));
        v.init(activity, "n1");
        // The activity is only created, so the posted loadAd waits until start, resume and visible
        // let the view be attached and laid out.
        v.post(v::loadAd);
        assertTrue(errors(tag).isEmpty());
        ac.start().resume().visible();
        waitFor(() -> !errors(tag).isEmpty());
        assertEquals(1, errors(tag).size());
        assertTrue(errors(tag).get(0), errors(tag).get(0).contains("codeId=n1 expressViewAcceptedSize=150.0x0.0"));
        // The same id again does not reload.
        v.init(activity, "n1");
        assertEquals(1, errors(tag).size());
        v.setMTTAd(fakeAd());
        // A new id destroys the held ad and loads with n2.
        v.init(activity, "n2");
        assertEquals(1, destroyed);
        assertEquals(2, errors(tag).size());
        assertTrue(errors(tag).get(1).contains("codeId=n2"));
    }

    @Test
    public void adConfigRules() {
        // Defaults: empty ids, no splash and banner on.
        assertEquals("", AdConfig.INSTANCE.csjAppId());
        assertEquals("", AdConfig.INSTANCE.csjKpId());
        assertFalse(AdConfig.INSTANCE.showKaiping());
        assertTrue(AdConfig.INSTANCE.showBanner());
        // Both ids turn the splash on without ad_show_kp.
        AdConfig.INSTANCE.init(map("csj_app_id", "a1", "csj_kp_id", "kp1"));
        assertTrue(AdConfig.INSTANCE.showKaiping());
        // "TRUE" counts as true, and "no" turns the banner off.
        AdConfig.INSTANCE.init(map("csj_app_id", "a1", "csj_kp_id", "kp1", "ad_show_kp", "TRUE",
                "ad_show_banner", "no"));
        assertTrue(AdConfig.INSTANCE.showKaiping());
        assertFalse(AdConfig.INSTANCE.showBanner());
    }
}
