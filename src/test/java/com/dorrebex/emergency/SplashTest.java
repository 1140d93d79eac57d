/*
 * These tests run the welcome screen, then advance the main looper by two seconds so its delayed
 * navigation fires. Without a stored token, it opens login and finishes. With a session stored by
 * a login and the in-memory user wiped, it rebuilds the user from preferences, opens home, and
 * starts the push service and then InfoIntentService with a client id.
 */
package com.dorrebex.emergency;

import android.content.Intent;
import android.os.Looper;

import com.dorrebex.emergency.activities.HomeActivity;
import com.dorrebex.emergency.activities.LoginActivity;
import com.dorrebex.emergency.activities.WelcomeActivity;
import com.dorrebex.emergency.models.FuncInfo;
import com.dorrebex.emergency.models.UserInfo;
import com.dorrebex.emergency.service.InfoIntentService;
import com.dorrebex.emergency.service.InfoPushService;
import com.igexin.sdk.GTIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the splash opens login without a stored token, else restores the session and opens home. */
public class SplashTest extends AppTestBase {

    /**
     * setup runs the activity through create, start and resume. idleFor then moves the looper
     * clock forward two seconds, running any tasks that were due.
     */
    private ActivityController<WelcomeActivity> splashFor2s() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return welcome;
    }

    @Test
    public void withoutTokenOpensLogin() {
        ActivityController<WelcomeActivity> welcome = splashFor2s();
        nextStarted(LoginActivity.class);
        assertTrue(welcome.get().isFinishing());
    }

    @Test
    public void storedSessionIsRestoredAndOpensHome() throws Exception {
        loginAdmin().pause();
        UserInfo before = UserInfo.getUserInstance();
        List<String> specialOrder = new ArrayList<>();
        // The function order is recorded so the restored list can be compared entry by entry.
        for (FuncInfo f : before.getSpecialFuncList()) specialOrder.add(f.getFuncEnName());
        // a new process: nothing in memory, the preferences stay
        resetStatic("com.dorrebex.emergency.models.UserInfo", "userInstance", null);
        while (shadowOf(app).getNextStartedService() != null) ;

        // The service queue was drained just before this, so the services read at the end are only
        // those the splash starts.
        splashFor2s();
        nextStarted(HomeActivity.class);
        UserInfo user = UserInfo.getUserInstance();
        assertEquals(before.getToken(), user.getToken());
        assertEquals("王建国", user.getCnName());
        assertEquals("add,edit,del,audit", user.getUserOpera());
        List<String> restored = new ArrayList<>();
        for (FuncInfo f : user.getSpecialFuncList()) {
            restored.add(f.getFuncEnName());
            // Restored functions start with no unprocessed-item mark.
            assertFalse(f.isHaveUnProcess());
        }
        // The order must match, even though the special functions are stored in preferences as a
        // set.
        assertEquals(specialOrder, restored);
        assertEquals(3, user.getGeneralFuncList().size());
        assertEquals(2, user.getRolesList().size());
        assertEquals(2, user.getRolesString().split(",").length);
        // push is started again
        assertEquals(InfoPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // InfoPushService is started first and InfoIntentService second, the second carrying a
        // client id extra.
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(InfoIntentService.class.getName(), push.getComponent().getClassName());
        assertNotNull(push.getStringExtra(GTIntentService.EXTRA_CLIENT_ID));
    }
}
