/*
 * Base class for the Robolectric tests. It starts StubServer once per test class, then before each
 * test resets the server and clears the cached login. Subclasses use waitFor to drive the main
 * looper until asynchronous work shows its effect. They use registerAndLogin and loadConfigs to
 * put the app into a logged-in or configured state through the same HttpManager, CacheUtil and
 * LoginUtil calls the app itself makes.
 */
package com.pribevel.wechatrestore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribevel.wechatrestore.stub.StubServer;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.login.LoginUtil;
import com.pribevel.wechatrestore.http.HttpManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.function.BooleanSupplier;

/**
 * Runs each test in Robolectric against the backend stand-in, started once on the port that the
 * wxr.base_url setting names (surefire sets it). Every test starts logged out with a fresh server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(URI.create(System.getProperty("wxr.base_url")).getPort());
    }

    @Before
    public void resetState() {
        // The server is reset first and the cached login dropped second, so no test sees accounts,
        // orders or a session left by the one before.
        StubServer.reset();
        CacheUtil.exitLogin();
    }

    /** Runs the main looper until the condition holds; background work gets up to 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms from the first call. The condition is checked before the
        // deadline, so a result that lands on the last pass still counts.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs every task queued on the main looper, including callbacks that
            // background threads posted since the last pass, so the condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // A 20 ms pause between passes lets background threads progress without spinning;
                // an interrupt fails the test rather than being swallowed.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Registers an account on the server and logs in with it, as RegisterActivity does. */
    public static void registerAndLogin(String user, String password) {
        HttpManager.registerByUser(user, password);
        // The result of registration is ignored, so a user who is already registered still logs
        // in; only a failed login fails the test.
        if (!LoginUtil.login(user, password).isOk()) {
            throw new AssertionError("login failed");
        }
    }

    /** Caches the server's configs, as the start does. */
    public static void loadConfigs() {
        // Tests call this after StubServer.setConfig so screens opened afterwards read the changed
        // values from the cache.
        CacheUtil.setConfigs(HttpManager.configs().getData());
    }
}
