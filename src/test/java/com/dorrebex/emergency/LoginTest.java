package com.dorrebex.emergency;

import com.dorrebex.emergency.activities.HomeActivity;
import com.dorrebex.emergency.models.UserInfo;
import com.dorrebex.emergency.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** J2: log in. */
public class LoginTest extends AppTestBase {

    @Test
    public void rightPasswordSavesSessionAndOpensHome() {
        ActivityController<HomeActivity> home = loginAdmin();
        UserInfo user = UserInfo.getUserInstance();
        assertNotNull(user.getToken());
        assertEquals("王建国", user.getCnName());
        assertEquals("admin,leader", user.getRolesString());
        assertEquals(13, user.getSpecialFuncList().size());
        assertEquals(3, user.getGeneralFuncList().size());
        SharedPreferencesUtils sp = SharedPreferencesUtils.getSPInstance("user_prefernce");
        assertEquals(user.getToken(), sp.getInfo(app, "TOKEN", 1));
        assertEquals("王建国", sp.getInfo(app, "USER_CNNAME", 1));
        home.pause();
    }
}
