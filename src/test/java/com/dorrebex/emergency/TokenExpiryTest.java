/*
 * The test gets a home intent from a real login and swaps the token for one the server no longer
 * accepts. It then starts home with that intent. The rejecting reply clears the stored token,
 * shows the second binding-failure message and opens login while home finishes.
 */
package com.dorrebex.emergency;

import android.content.Intent;

import com.dorrebex.emergency.activities.HomeActivity;
import com.dorrebex.emergency.activities.LoginActivity;
import com.dorrebex.emergency.models.UserInfo;
import com.dorrebex.emergency.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J14: a reply with code 40001 clears the stored session, toasts and opens login. */
public class TokenExpiryTest extends AppTestBase {

    @Test
    public void staleTokenEndsOnLogin() {
        Intent home = loginToHomeIntent("admin", "admin123");
        // the server no longer knows the token
        UserInfo.getUserInstance().setToken("expired");

        // setup runs home's lifecycle, and the requests it sends carry the stale token.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        waitForStarted(LoginActivity.class);
        assertTrue(controller.get().isFinishing());
        assertNull(SharedPreferencesUtils.getSPInstance("user_prefernce").getInfo(app, "TOKEN", 1));
        // The same message is shown as for a refused client id binding from home.
        assertTrue(latestToast().equals(string(R.string.login_err_clientid_bind_failed_2)));
        controller.pause();
    }
}
