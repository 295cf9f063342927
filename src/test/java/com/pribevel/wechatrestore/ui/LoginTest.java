/*
 * Tests LoginActivity and RegisterActivity by typing into their fields and pressing their buttons.
 * Results are checked through CacheUtil, the activity's finishing state, toasts, and a count of
 * LoginSuccessEvent posts on the default EventBus. The test object itself is the subscriber, so it
 * is registered before each test and unregistered after it. Otherwise a stale instance would keep
 * receiving events from later tests. The last tests check a cached login token and the error code
 * returned when the server cannot be reached.
 */
package com.pribevel.wechatrestore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pribevel.wechatrestore.AppTestBase;
import com.pribevel.wechatrestore.event.LoginSuccessEvent;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.stub.StubServer;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class LoginTest extends AppTestBase {

    /**
     * Counts LoginSuccessEvent posts during one test; each test gets a fresh instance, so it
     * starts at 0.
     */
    private int loginEvents;

    @Subscribe
    public void onLogin(LoginSuccessEvent event) {
        loginEvents++;
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registerLogsInAndCloses() {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        type(activity, R.id.etUserName, "alice");
        type(activity, R.id.etPassword, "secret");
        type(activity, R.id.etPasswordAgain, "secret");
        activity.findViewById(R.id.tvRegister).performClick();
        // Registration talks to the server off the main thread, so the test waits for the screen
        // to close before checking the login.
        waitFor(activity::isFinishing);
        assertTrue(CacheUtil.isLogin());
        // Exactly one event: registering and logging in must not post twice.
        assertEquals(1, loginEvents);
    }

    @Test
    public void loginClosesWithResultAndEvent() {
        HttpManager.registerByUser("bob", "pw1");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.etUserName, "bob");
        type(activity, R.id.etPassword, "pw1");
        activity.findViewById(R.id.tvLogin).performClick();
        waitFor(activity::isFinishing);
        // The login screen returns RESULT_OK to its caller and caches the user name it logged in
        // with.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, loginEvents);
        assertEquals("bob", CacheUtil.getUserPassword().getUserName());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        HttpManager.registerByUser("carol", "right");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.etUserName, "carol");
        type(activity, R.id.etPassword, "wrong");
        activity.findViewById(R.id.tvLogin).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The expected toast is fetched from the server with the same wrong credentials, so the
        // test does not depend on the wording of the message.
        assertEquals(HttpManager.login("carol", "wrong").getMessage(), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(CacheUtil.isLogin());
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.tvLogin).performClick();
        // The empty-field checks show their toast synchronously, so no waitFor is needed; the user
        // name is checked before the password.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.etUserName, "dave");
        activity.findViewById(R.id.tvLogin).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedCredentialsLogInSilently() {
        registerAndLogin("erin", "pw");
        CacheUtil.exitLogin();
        CacheUtil.setUserPassword("erin", "pw");
        // Only create() runs: the cached user name and password are enough for the screen to log
        // in and finish on its own.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).create();
        waitFor(() -> controller.get().isFinishing());
        assertTrue(CacheUtil.isLogin());
    }

    @Test
    public void urlSafeTokenKeepsTheLogin() {
        registerAndLogin("fay", "pw");
        // The three non-ASCII characters make the URL-safe Base64 of the payload contain '_',
        // which the next line asserts. The exp value is one hour after now, in seconds.
        String payload = "{\"n\":\"\u00ff\u00ff\u00ff\",\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String part = Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        assertTrue(part, part.contains("_"));
        // The token keeps the three dot-separated parts around the encoded payload; the test
        // expects the login to remain valid with it.
        CacheUtil.setLoginData(CacheUtil.getLoginData().setToken("h." + part + ".s"));
        assertTrue(CacheUtil.isLogin());
    }

    @Test
    public void unreachableServerGivesNetworkError() throws Exception {
        StubServer.stop();
        try {
            // With no server listening, login must come back with code "-2" rather than throw.
            assertEquals("-2", HttpManager.login("x", "y").getCode());
        } finally {
            // Restarted in finally because the server is otherwise started only once per class,
            // and later tests need it.
            startServer();
        }
    }
}
