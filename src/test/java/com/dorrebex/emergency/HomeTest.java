/*
 * Tests HomeActivity after a login: the bottom tabs swapping fragments, the call permission path
 * from a fragment, the first Back only warning, the banner moving on by itself, the paged grid of
 * special functions with page indicators and count badges, the company notice, the count poller
 * surviving pause and resume, each function's target screen, and the one-key warning. tapFunction
 * and badge find grid items by their text across pages. Server-driven parts are awaited with
 * waitFor or bounded sleeps, because the loading happens off the main thread.
 */
package com.dorrebex.emergency;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrebex.emergency.H5Plugins.CommonPlugins;
import com.dorrebex.emergency.activities.AccidentCaseActivity;
import com.dorrebex.emergency.activities.AccidentRecordActivity;
import com.dorrebex.emergency.activities.AccidentReportActivity;
import com.dorrebex.emergency.activities.AlarmActivity;
import com.dorrebex.emergency.activities.DoorControlSystemActivity;
import com.dorrebex.emergency.activities.EmergencyArchiveActivity;
import com.dorrebex.emergency.activities.EmergencyKnowBaseActivity;
import com.dorrebex.emergency.activities.EnviromentDailyActivity;
import com.dorrebex.emergency.activities.ExpertContactActivity;
import com.dorrebex.emergency.activities.HomeActivity;
import com.dorrebex.emergency.activities.MyMessageActivity;
import com.dorrebex.emergency.activities.MytaskActivity;
import com.dorrebex.emergency.activities.PreAlarmActivity;
import com.dorrebex.emergency.activities.RescueGroupActivity;
import com.dorrebex.emergency.activities.SafetyCommitmentActivity;
import com.dorrebex.emergency.activities.SpecialTreatmentActivity;
import com.dorrebex.emergency.activities.TroubleshootingActivity;
import com.dorrebex.emergency.fragments.ContactsFragment;
import com.dorrebex.emergency.fragments.MineFragment;
import com.dorrebex.emergency.models.FuncInfo;
import com.dorrebex.emergency.models.UserInfo;
import com.dorrebex.emergency.utils.ThreadPoolUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J5 home tabs, J6 home screen, J7 open a function, J15 one-key warning. */
public class HomeTest extends AppTestBase {

    @Test
    public void tabsSwitchFragmentsCallAndFirstBackOnlyWarns() {
        ActivityController<HomeActivity> home = loginAdmin();
        HomeActivity activity = home.get();
        // the bottom bar's tabs: home, contacts, mine (list rows reuse the ids rl_contacts and tv_contacts)
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.rl_home).getParent();
        // The index of each child is the same index that assertShown takes as selected.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(tabs, activity, ContactsFragment.class, 1);
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(tabs, activity, MineFragment.class, 2);

        // a tel: URI from a fragment asks for CALL_PHONE; denied: toast, granted: dials
        Uri tel = Uri.parse("tel:13900000101");
        ((ContactsFragment) fragment(activity, ContactsFragment.class)).onButtonPressed(tel);
        // The fragment hands the tel: URI to the activity, which asks for CALL_PHONE with request
        // code 108.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(108, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        // Taking the recorded permission-request intent now keeps it from being read later as the
        // call intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(108, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.access_phone_call_hand), latestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The grant has to be in place before the second result, because the activity checks the
        // permission before dialling.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(108, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(tel, call.getData());

        // The first Back only shows exit_app, and the activity does not finish.
        activity.onBackPressed();
        assertEquals(string(R.string.exit_app), latestToast());
        assertFalse(activity.isFinishing());
        home.pause();
    }

    @Test
    public void homeShowsBannerFunctionPagesTilesBadgesAndNotice() throws Exception {
        ActivityController<HomeActivity> home = loginAdmin();
        HomeActivity activity = home.get();

        // banner: the server's slides, loaded and moving on every 3 s
        ViewPager banner = activity.findViewById(R.id.bv_propaganda);
        // The adapter is set only once the server's slide list arrives.
        waitFor("banner adapter", () -> banner.getAdapter() != null);
        // Up to 25 rounds of a 200 ms real sleep plus 100 ms of looper time, about 5 s, while the
        // images load on background threads.
        for (int i = 0; i < 25 && !slidesLoaded(banner); i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("slides not loaded", slidesLoaded(banner));
        Bitmap first = shownSlide(banner);
        // Moving the looper clock on by 3 s fires the auto-advance once, which lands on item 1
        // with a different bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, banner.getCurrentItem());
        assertNotEquals(first, shownSlide(banner));

        // special functions: 13 in pages of 6, one indicator per page
        ViewPager pages = activity.findViewById(R.id.vp_func);
        // Thirteen items need three pages (6 + 6 + 1), and the indicator row holds one child per
        // page, with only the current page's child selected.
        ViewGroup indicators = activity.findViewById(R.id.ll_indicator);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, indicators.getChildCount());
        assertTrue(indicators.getChildAt(0).isSelected());
        assertFalse(indicators.getChildAt(1).isSelected());
        // Changing the page moves the selection to the matching indicator.
        pages.setCurrentItem(1);
        assertTrue(indicators.getChildAt(1).isSelected());
        assertFalse(indicators.getChildAt(0).isSelected());

        // general tiles
        assertTile(activity, R.id.rl_daily, R.id.tv_daily, "安全承诺");
        assertTile(activity, R.id.rl_lab_knowledge, R.id.tv_lab_knowledge, "应急知识库");
        assertTile(activity, R.id.rl_security_caution, R.id.tv_security_caution, "事故案例");

        // the count: badges per counts.tsv and the company notice of notices.tsv
        TextView notice = activity.findViewById(R.id.tv_notice);
        // All badges come from the same count answer, so waiting for one is enough before checking
        // the rest.
        waitFor("badges", () -> "4".equals(badge(pages, "我的消息").getText().toString()));
        assertEquals("3", badge(pages, "我的任务").getText().toString());
        assertEquals("5", badge(pages, "隐患排查").getText().toString());
        assertEquals(View.VISIBLE, badge(pages, "隐患排查").getVisibility());
        assertEquals(View.GONE, badge(pages, "报警").getVisibility());
        waitFor("notice", () -> notice.getText().length() > 0);
        // The notice reads organization, " : ", content, then the author and date after dashes.
        assertEquals("园区联合化工有限公司 : 今日装置运行平稳，无重大危险源异常，安全生产承诺已公示 -总经理：李明 - 2024-05-20",
                notice.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_notice).getVisibility());

        // a quick pause and resume leaves one count poller
        home.pause().resume();
        // A pause followed by a resume must not leave two pollers, so the test waits for exactly
        // one active thread and checks again 100 ms later, which would catch a second one starting
        // late.
        waitFor("one count poller", () -> ThreadPoolUtils.getExecutorInstance().getActiveCount() == 1);
        Thread.sleep(100);
        assertEquals(1, ThreadPoolUtils.getExecutorInstance().getActiveCount());
        home.pause();
    }

    @Test
    public void countWhoseOneItemMatchesTheFirstFunctionShowsItsBadge() throws Exception {
        // zhangwei's first function is MyTask, and his count holds that item alone
        Intent intent = loginToHomeIntent("zhangwei", "123456");
        Socket held = holdServer(); // the grid is shown before the first count answers
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // Lets the grid be built while the first count is still held back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        held.close();
        TextView notice = home.get().findViewById(R.id.tv_notice);
        // The notice is filled from the same count answer, so it serves as the signal that the
        // count has been applied.
        waitFor("first count", () -> notice.getText().length() > 0);
        // Runs the badge update that the count posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView badge = badge(home.get().findViewById(R.id.vp_func), "我的任务");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        home.pause();
    }

    @Test
    public void eachFunctionAndTileOpensItsScreen() {
        ActivityController<HomeActivity> home = loginAdmin();
        HomeActivity activity = home.get();
        // Parallel arrays: the item named at index i must start the screen at index i.
        String[] names = {"报警", "安全预警", "我的任务", "抢险组任务", "事件记录", "隐患排查", "特殊作业",
                "监控视频", "应急档案", "人员统计", "专家库", "我的消息", "事故报告"};
        Class<?>[] screens = {AlarmActivity.class, PreAlarmActivity.class, MytaskActivity.class,
                RescueGroupActivity.class, AccidentRecordActivity.class, TroubleshootingActivity.class,
                SpecialTreatmentActivity.class, EnviromentDailyActivity.class, EmergencyArchiveActivity.class,
                DoorControlSystemActivity.class, ExpertContactActivity.class, MyMessageActivity.class,
                AccidentReportActivity.class};
        // Preset to "yes" so the final check shows that opening the functions from Home leaves it
        // at "no".
        CommonPlugins.isMyAlarm = "yes";
        for (int i = 0; i < names.length; i++) {
            tapFunction(activity, names[i]);
            // Each tap starts exactly one activity, which getNextStartedActivity takes off the
            // queue.
            assertEquals(names[i], screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals("no", CommonPlugins.isMyAlarm);

        activity.findViewById(R.id.rl_daily).performClick();
        nextStarted(SafetyCommitmentActivity.class);
        activity.findViewById(R.id.rl_lab_knowledge).performClick();
        nextStarted(EmergencyKnowBaseActivity.class);
        activity.findViewById(R.id.rl_security_caution).performClick();
        nextStarted(AccidentCaseActivity.class);
        home.pause();
    }

    @Test
    public void oneKeyWarningPostsToastsAndNextCountShowsIt() {
        // login drops ATAMWarning: put it back into the session before HomeActivity builds its grid
        Intent intent = loginToHomeIntent("admin", "admin123");
        // Added before setup, so the grid built in onCreate includes the item.
        UserInfo.getUserInstance().getSpecialFuncList().add(new FuncInfo("一键预警", "/images/icons/ATAMWarning.png", "ATAMWarning"));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        HomeActivity activity = home.get();

        tapFunction(activity, "一键预警");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(findByText(sheet.getWindow().getDecorView(), string(R.string.atmt_warning_title)) != null);
        // Confirming dismisses the sheet and posts the warning, whose success comes back as a
        // toast.
        findByText(sheet.getWindow().getDecorView(), string(R.string.comfirm)).performClick();
        assertFalse(sheet.isShowing());
        waitForToast(string(R.string.atmt_warning_success));

        TextView notice = activity.findViewById(R.id.tv_notice);
        // The time after "于 " varies between runs, so only the start and the end of the notice are
        // checked.
        waitFor("early alarm notice", () -> notice.getText().toString().startsWith("一键预警 : 应急管理办公室 王建国 于 "));
        assertTrue(notice.getText().toString().endsWith(" 发起一键预警"));

        // no server (the tests that follow start a fresh one, without the alarm): the warning fails
        stopServer();
        // With the server stopped, confirming the warning gives the failure toast.
        tapFunction(activity, "一键预警");
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.comfirm)).performClick();
        waitForToast(string(R.string.atmt_warning_failed));
        home.pause();
    }

    private static Fragment fragment(HomeActivity activity, Class<?> cls) {
        // Returns the first fragment of that class, and fail throws when there is none, so null is
        // never returned.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f;
        }
        fail("no " + cls.getSimpleName());
        return null;
    }

    /** The fragment of cls is shown and the others hidden; only the icon and text of its tab are selected. */
    private static void assertShown(ViewGroup tabs, HomeActivity activity, Class<?> cls, int selected) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment must be hidden exactly when it is not of the expected class.
            assertEquals(f.getClass().getSimpleName(), !cls.isInstance(f), f.isHidden());
        }
        assertTrue(fragment(activity, cls).isVisible());
        // Each tab is a group of icon and text, and only the children of the selected tab are
        // selected.
        for (int tab = 0; tab < tabs.getChildCount(); tab++) {
            ViewGroup iconAndText = (ViewGroup) tabs.getChildAt(tab);
            for (int i = 0; i < iconAndText.getChildCount(); i++) {
                assertEquals(tab == selected, iconAndText.getChildAt(i).isSelected());
            }
        }
    }

    /** Pages through the function grid and taps the item with this name. */
    private static void tapFunction(HomeActivity activity, String name) {
        ViewPager pages = activity.findViewById(R.id.vp_func);
        for (int page = 0; page < pages.getAdapter().getCount(); page++) {
            // Switches pages without smooth scrolling and idles the looper so the page's views
            // exist before they are searched.
            pages.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            View text = findByText(pages, name);
            if (text != null) {
                ((View) text.getParent()).performClick();
                return;
            }
        }
        // When no page holds the name, fail ends the test.
        fail("no function " + name);
    }

    private static TextView badge(ViewPager pages, String name) {
        // The badge is looked up inside the same item view that holds the name.
        return ((View) findByText(pages, name).getParent()).findViewById(R.id.tv_unprocess_count);
    }

    private static void assertTile(HomeActivity activity, int tile, int text, String name) {
        assertEquals(View.VISIBLE, activity.findViewById(tile).getVisibility());
        assertEquals(name, ((TextView) activity.findViewById(text)).getText().toString());
    }

    /** Every banner page holds a loaded slide: a bitmap fitted to the banner, not the 48 px placeholder. */
    private static boolean slidesLoaded(ViewPager banner) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            // A slide that still shows its placeholder has a bitmap narrower than the banner, so
            // it counts as not loaded.
            if (bitmap(banner.getChildAt(i)).getWidth() != banner.getWidth()) return false;
        }
        // An empty pager gives false, so the polling loop keeps waiting.
        return banner.getChildCount() > 0;
    }

    /** The slide of the current item: ViewPager lays page n out at n widths. */
    private static Bitmap shownSlide(ViewPager banner) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            // Page n is laid out with its left edge at n widths, so the current item is the child
            // whose left edge equals currentItem × width.
            if (banner.getChildAt(i).getLeft() == banner.getCurrentItem() * banner.getWidth()) return bitmap(banner.getChildAt(i));
        }
        fail("no slide shown");
        return null;
    }

    private static Bitmap bitmap(View slide) {
        // Expects each slide to be an ImageView with a BitmapDrawable, and any other view throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) slide).getDrawable()).getBitmap();
    }
}
