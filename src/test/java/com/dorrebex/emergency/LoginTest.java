/*
 * These tests drive the login screen against a running server. A correct sign-in fills the user
 * singleton and the stored preferences, starts the push service and opens home. Empty fields, a
 * wrong password, a missing server and a connection lost between sign-in and binding each end with
 * no session and no home. The tests share the user singleton and the static
 * InfoIntentService.isRegistered flag, which decides whether the login binds the client id itself
 * or leaves that to the service it starts. Any test that stops the server starts it again in a
 * finally block, so later tests can still reach it.
 */
package com.dorrebex.emergency;

import android.content.Intent;
import android.os.Looper;

import com.dorrebex.emergency.activities.HomeActivity;
import com.dorrebex.emergency.activities.LoginActivity;
import com.dorrebex.emergency.models.UserInfo;
import com.dorrebex.emergency.service.InfoIntentService;
import com.dorrebex.emergency.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: log in; J3: the bound client id opens home. */
public class LoginTest extends AppTestBase {

    @Test
    public void rightPasswordSavesSessionBindsPushAndOpensHome() {
        tapLogin("admin", "admin123");
        // The reply arrives asynchronously, so the test polls until a token is stored rather than
        // asserting at once.
        waitFor("sign-in", () -> UserInfo.getUserInstance().getToken() != null);
        UserInfo user = UserInfo.getUserInstance();
        assertEquals("王建国", user.getCnName());
        assertEquals("admin,leader", user.getRolesString());
        // ATAMWarning and ReportStatistics are dropped; the three tiles are general functions
        assertEquals(13, user.getSpecialFuncList().size());
        assertEquals(3, user.getGeneralFuncList().size());
        SharedPreferencesUtils sp = SharedPreferencesUtils.getSPInstance("user_prefernce");
        // The last argument of getInfo selects the stored type: 1 reads a string here, and 4 reads
        // a set on the line below, as the casts and compared values show.
        assertEquals(user.getToken(), sp.getInfo(app, "TOKEN", 1));
        assertEquals("王建国", sp.getInfo(app, "USER_CNNAME", 1));
        assertEquals(13, ((java.util.Set<?>) sp.getInfo(app, "SFUNC", 4)).size());

        // Home is looked for only after the service the login started has run. On a first login,
        // that run sets the push registration flag.
        runStartedService(InfoIntentService.class);
        assertTrue(InfoIntentService.isRegistered);
        Intent home = waitForStarted(HomeActivity.class);
        // The intent that opens home must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        tapLogin("", "admin123");
        // The toast is read without waiting, so the empty account field is refused on the main
        // thread before any request is sent.
        assertEquals(string(R.string.accout_null), latestToast());
        tapLogin("admin", "");
        assertEquals(string(R.string.pwd_null), latestToast());
        assertNull(UserInfo.getUserInstance().getToken());
    }

    @Test
    public void wrongPasswordShowsTheServersReason() {
        tapLogin("admin", "wrong");
        // This waits because the server's own message comes back asynchronously.
        waitForToast("密码错误");
        assertNull(UserInfo.getUserInstance().getToken());
        // No started service means push binding never begins after a refused sign-in.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void noServerShowsNetworkError() throws Exception {
        // With the server down, the sign-in request fails. The finally block restarts the server
        // even if the toast never appears.
        stopServer();
        try {
            tapLogin("admin", "admin123");
            waitForToast(string(R.string.login_err_net));
        } finally {
            startServer();
        }
    }

    @Test
    public void secondLoginBindsTheClientIdDirectly() {
        // The first login leaves push registered, so the second login takes the path that binds
        // the id itself.
        loginAdmin().pause();
        // push already registered: the login binds the id itself and opens home
        tapLogin("zhangwei", "123456");
        Intent home = waitForStarted(HomeActivity.class);
        assertNotNull(home);
        assertEquals("张伟", UserInfo.getUserInstance().getCnName());
    }

    @Test
    public void failedBindingAfterSignInShowsNetworkError() throws Exception {
        InfoIntentService.isRegistered = true; // push registered at an earlier login: the login binds
        // The held socket keeps the sign-in from answering until it is closed below, which lets
        // the test pick the moment the network drops.
        Socket held = holdServer();
        tapLogin("zhangwei", "123456");
        // Runs the tap's queued main-thread work before the reply is released.
        shadowOf(Looper.getMainLooper()).idle();
        held.close();
        // the sign-in answers; the network goes before its binding is sent
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(5);
        // The server stops only now, between the sign-in reply and the binding request, so only
        // the binding fails.
        stopServer();
        try {
            waitForToast(string(R.string.login_err_net));
            // A failed binding must also dismiss the progress dialog, and it must open no
            // activity.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            startServer();
        }
    }

    @Test
    public void bindingAfterTheLoginScreenWasLeftOpensNothing() throws Exception {
        ActivityController<LoginActivity> login = tapLogin("admin", "admin123");
        // A started service shows that the sign-in succeeded.
        waitFor("sign-in", () -> shadowOf(app).peekNextStartedService() != null);
        // The login screen is destroyed before its service binds the client id.
        login.pause().stop().destroy();
        runStartedService(InfoIntentService.class);
        // Fifty rounds of about 20 ms give the binding roughly a second to finish. Every round
        // checks that nothing was started.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedActivity());
            Thread.sleep(20);
        }
    }
}
