package com.dorrebex.emergency;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrebex.emergency.activities.HomeActivity;
import com.dorrebex.emergency.activities.LoginActivity;
import com.dorrebex.emergency.service.InfoIntentService;
import com.dorrebex.emergency.utils.ThreadPoolUtils;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would under Robolectric: the backend stand-in on the port that the
 * pom's emergency.server setting names, the app's static session state cleared between tests, and
 * Picasso's provider created as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final int PORT = Integer.parseInt(System.getProperty("emergency.server").split(":")[1]);
    protected static HttpServer server;

    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        startServer();
        app = RuntimeEnvironment.getApplication();
        resetStatic("com.dorrebex.emergency.utils.SharedPreferencesUtils", "sPInstance", null);
        resetStatic("com.dorrebex.emergency.models.UserInfo", "userInstance", null);
        resetStatic("com.dorrebex.emergency.common.ActivityTools", "activityList", null);
        resetStatic("com.squareup.picasso.Picasso", "singleton", null);
        InfoIntentService.isRegistered = false;
        Robolectric.buildContentProvider(PicassoProvider.class).create();
    }

    /** Ends HomeFragment's 5-s count polling: a later test's resume would otherwise keep it going. */
    @After
    public void stopPolling() throws Exception {
        resetStatic("com.dorrebex.emergency.fragments.HomeFragment", "isCanGetUnProcess", false);
        ThreadPoolUtils.getExecutorInstance().shutdownNow();
        resetStatic("com.dorrebex.emergency.utils.ThreadPoolUtils", "executor", null);
    }

    protected static void startServer() throws IOException {
        if (server != null) return;
        try {
            server = BackendServer.start(PORT, Paths.get("stubs/server/data"));
        } catch (BindException alreadyRunning) {
            // another sandbox of this JVM started it
        }
    }

    protected static void stopServer() {
        server.stop(0);
        server = null;
    }

    /**
     * A slow network: the stand-in answers one request at a time, and this one's body never comes,
     * so it answers none until the returned socket is closed.
     */
    protected static Socket holdServer() throws Exception {
        Socket socket = new Socket("127.0.0.1", PORT);
        socket.getOutputStream().write("POST /hold HTTP/1.1\r\nHost: x\r\nContent-Length: 1\r\n\r\n".getBytes());
        Thread.sleep(200);
        return socket;
    }

    protected static void resetStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds: network replies come from other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected String string(int id) {
        return app.getString(id);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the toast with this text. */
    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(latestToast()));
    }

    /** The next activity that was started, of the given class. */
    protected Intent nextStarted(Class<? extends Activity> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the next started activity, which must be of the given class. */
    protected Intent waitForStarted(Class<? extends Activity> cls) {
        Intent[] started = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Does the system's part for a service that the app started: runs it with that intent. */
    protected void runStartedService(Class<?> cls) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("service not started: " + cls.getSimpleName(), intent);
        } while (!intent.getComponent().getClassName().equals(cls.getName()));
        if (cls == InfoIntentService.class) {
            Robolectric.buildService(InfoIntentService.class, intent).create().startCommand(0, 1);
        }
    }

    /** Types account and password into LoginActivity and taps the login button. */
    protected ActivityController<LoginActivity> tapLogin(String account, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        ((TextView) activity.findViewById(R.id.et_login_account)).setText(account);
        ((TextView) activity.findViewById(R.id.et_login_pwd)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in through LoginActivity and the push client id binding, and opens HomeActivity. */
    protected ActivityController<HomeActivity> loginToHome(String account, String password) {
        return Robolectric.buildActivity(HomeActivity.class, loginToHomeIntent(account, password)).setup();
    }

    /** Logs in as loginToHome does, up to the intent that would open HomeActivity. */
    protected Intent loginToHomeIntent(String account, String password) {
        tapLogin(account, password);
        waitFor("sign-in", () -> shadowOf(app).peekNextStartedService() != null);
        runStartedService(InfoIntentService.class);
        return waitForStarted(HomeActivity.class);
    }

    protected ActivityController<HomeActivity> loginAdmin() {
        return loginToHome("admin", "admin123");
    }

    /** The first view under root showing this text, or null. */
    protected static View findByText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
