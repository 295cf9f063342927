/*
 * Runs the splash screen as the launcher would, with ad ids set in the server's configs, and waits
 * for it to finish. It then checks that the configs were cached and that an ad request was
 * attempted. Next it opens the activity that the splash started from its own Intent and gathers
 * every visible text on that screen. It prints the screen's name and texts and requires the app
 * name among them.
 */
package com.pribevel.wechatrestore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.AppTestBase;
import com.pribevel.wechatrestore.stub.StubServer;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.solneto.xbqad.utils.AdConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The start, as the launcher runs it; also the README's start command, which prints what it reached. */
public class StartTest extends AppTestBase {

    @Test
    public void splashCachesConfigsAsksForAnAdAndOpensTheMainScreen() {
        // With an app id in the configs, the ad SDK can be initialised once the splash has cached
        // them.
        StubServer.setConfig("csj_app_id", "5000001");
        StubServer.setConfig("csj_kp_id", "887000001");
        ShadowLog.clear();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        waitFor(splash::isFinishing);

        assertEquals("true", CacheUtil.getConfigs().get("is_charge"));
        assertEquals("887000001", AdConfig.INSTANCE.csjKpId());
        // The ad request is expected to fail under Robolectric; a log line starting with onError
        // shows that it was made.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("onError")));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);

        // The next screen is built from the splash's own Intent so it receives the same extras.
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        List<String> texts = new ArrayList<>();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Reached " + screen.getClass().getSimpleName() + ", showing: " + texts);
        assertTrue(texts.contains(screen.getString(R.string.app_name)));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void collectTexts(View view, List<String> out) {
        // An invisible view hides its whole subtree, so its children are skipped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
