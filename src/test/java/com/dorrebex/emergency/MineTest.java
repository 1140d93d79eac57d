/*
 * These tests open the "mine" tab after an admin login. They check the profile fields loaded for
 * the user and that the alarm-record and settings rows open their screens. They also check that
 * logout clears the stored token, the name, the in-memory token and the special function list,
 * then opens login while home finishes.
 */
package com.dorrebex.emergency;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrebex.emergency.H5Plugins.CommonPlugins;
import com.dorrebex.emergency.activities.AccidentRecordActivity;
import com.dorrebex.emergency.activities.HomeActivity;
import com.dorrebex.emergency.activities.LoginActivity;
import com.dorrebex.emergency.activities.SettingActivity;
import com.dorrebex.emergency.models.UserInfo;
import com.dorrebex.emergency.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: mine. */
public class MineTest extends AppTestBase {

    @Test
    public void mineShowsUserOpensRecordAndSettingsAndLogsOut() {
        ActivityController<HomeActivity> home = loginAdmin();
        HomeActivity activity = home.get();
        ((ViewGroup) activity.findViewById(R.id.rl_home).getParent()).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView name = activity.findViewById(R.id.tv_username);
        // The profile loads asynchronously, so the test waits for the name before reading the
        // other fields.
        waitFor("user record", () -> "王建国".equals(name.getText().toString()));
        assertEquals("13800000001", text(activity, R.id.tv_phone_content));
        assertEquals("应急管理办公室", text(activity, R.id.tv_department_content));
        // The two post names appear on separate lines, joined by a newline.
        assertEquals("系统管理员\n应急总指挥", text(activity, R.id.tv_e_post_content));

        // The flag is set to "no" first, so the check that follows proves the click itself set it
        // to "yes".
        CommonPlugins.isMyAlarm = "no";
        activity.findViewById(R.id.ll_alarm_record).performClick();
        nextStarted(AccidentRecordActivity.class);
        assertEquals("yes", CommonPlugins.isMyAlarm);
        activity.findViewById(R.id.ll_setting).performClick();
        nextStarted(SettingActivity.class);

        SharedPreferencesUtils sp = SharedPreferencesUtils.getSPInstance("user_prefernce");
        assertNotNull(sp.getInfo(app, "TOKEN", 1));
        activity.findViewById(R.id.btn_logout).performClick();
        // Logout removes both preference keys at once, not only the token.
        assertNull(sp.getInfo(app, "TOKEN", 1));
        assertNull(sp.getInfo(app, "USER_CNNAME", 1));
        assertNull(UserInfo.getUserInstance().getToken());
        assertTrue(UserInfo.getUserInstance().getSpecialFuncList().isEmpty());
        nextStarted(LoginActivity.class);
        // Home must finish, so back does not return to it after logout.
        assertTrue(activity.isFinishing());
        home.pause();
    }

    /**
     * Reads the text of the view with the given id. It throws ClassCastException if that view is
     * not a TextView.
     */
    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
