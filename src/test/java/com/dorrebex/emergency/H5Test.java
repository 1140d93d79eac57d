/*
 * Tests the screens that host a local HTML page in a WebView under a splash, and the CommonPlugins
 * methods those pages call. exec reaches the bridge object registered on a screen's WebView the
 * same way page script does, so plugin calls run without JavaScript. The tests cover page loading
 * and removal of the splash, the back key, forwarding of pause and destroy, the session data a
 * page reads, attachment download behind the storage permission, and logout. Server-backed steps
 * are awaited because they run off the main thread.
 */
package com.dorrebex.emergency;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorrebex.emergency.H5Plugins.CommonPlugins;
import com.dorrebex.emergency.activities.AccidentCaseActivity;
import com.dorrebex.emergency.activities.AccidentRecordActivity;
import com.dorrebex.emergency.activities.AccidentReportActivity;
import com.dorrebex.emergency.activities.AlarmActivity;
import com.dorrebex.emergency.activities.DoorControlSystemActivity;
import com.dorrebex.emergency.activities.EmergencyArchiveActivity;
import com.dorrebex.emergency.activities.EmergencyKnowBaseActivity;
import com.dorrebex.emergency.activities.EmergencyPlanActivity;
import com.dorrebex.emergency.activities.EnviromentDailyActivity;
import com.dorrebex.emergency.activities.HomeActivity;
import com.dorrebex.emergency.activities.LoginActivity;
import com.dorrebex.emergency.activities.MyMessageActivity;
import com.dorrebex.emergency.activities.MytaskActivity;
import com.dorrebex.emergency.activities.PreAlarmActivity;
import com.dorrebex.emergency.activities.ReportStatisticsActivity;
import com.dorrebex.emergency.activities.RescueGroupActivity;
import com.dorrebex.emergency.activities.SafetyCommitmentActivity;
import com.dorrebex.emergency.activities.SpecialTreatmentActivity;
import com.dorrebex.emergency.activities.TroubleshootingActivity;
import com.dorrebex.emergency.models.UserInfo;
import com.dorrebex.emergency.utils.FileUtils;
import com.dorrebex.emergency.utils.SharedPreferencesUtils;
import com.dorrebex.emergency.widgets.LoadingDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.dcloud.WebviewImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: the H5 screens; J17: the page plugins. */
public class H5Test extends AppTestBase {
    /**
     * Used both to grant the permission and as the permissions array handed back in
     * onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The attachment plugin's arguments: a JSON array holding one pair of server path and local
     * file name.
     */
    private static final String GUIDE = "[[\"/attachments/guide.pdf\",\"guide.pdf\"]]";

    /**
     * A raw Class[] is assigned to a generic array type, so the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends Activity>[] SCREENS = new Class[]{AccidentCaseActivity.class,
            AccidentRecordActivity.class, AccidentReportActivity.class, AlarmActivity.class,
            DoorControlSystemActivity.class, EmergencyArchiveActivity.class, EmergencyKnowBaseActivity.class,
            EmergencyPlanActivity.class, EnviromentDailyActivity.class, MyMessageActivity.class,
            MytaskActivity.class, PreAlarmActivity.class, ReportStatisticsActivity.class,
            RescueGroupActivity.class, SafetyCommitmentActivity.class, SpecialTreatmentActivity.class,
            TroubleshootingActivity.class};

    /** The FrameLayout the screen set as its content: the WebView, and the splash while loading. */
    private static ViewGroup root(Activity activity) {
        // The content view's first child is the screen's own frame, which holds the WebView at
        // index 0 and the splash as a second child while loading.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Calls a plugin method the way a page does, through window.plus_bridge. */
    private static String exec(Activity activity, String method, String args) {
        WebView webView = (WebView) root(activity).getChildAt(0);
        // Fetches the object that the screen registered as the plus_bridge JavaScript interface.
        WebviewImpl.Bridge bridge = (WebviewImpl.Bridge) shadowOf(webView).getJavascriptInterface("plus_bridge");
        return bridge.exec("CommonPlugins", method, args);
    }

    /** Logs admin in, leaves Home paused and opens the screen. */
    private <T extends Activity> T openAfterLogin(Class<T> cls) {
        // Pausing Home means only the opened screen runs while the plugins are called.
        loginAdmin().pause();
        return Robolectric.buildActivity(cls).setup().get();
    }

    @Test
    public void eachScreenShowsItsPageOnceLoadedAndHandsEventsToTheRuntime() {
        // Each screen's page name comes from its class: AccidentCaseActivity becomes
        // accidentCase.html, and the asset must exist.
        for (Class<? extends Activity> cls : SCREENS) {
            String name = cls.getSimpleName().replace("Activity", "");
            String page = Character.toLowerCase(name.charAt(0)) + name.substring(1) + ".html";
            assertTrue(page, new File("src/main/assets/apps/origin/www/modules/" + page).isFile());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).setup();
            Activity activity = controller.get();
            ViewGroup root = root(activity);
            WebView webView = (WebView) root.getChildAt(0);
            ShadowWebView web = shadowOf(webView);
            assertEquals(name, "file:///android_asset/apps/origin/www/modules/" + page, web.getLastLoadedUrl());
            // While loading, the frame holds the WebView and the splash, and the WebView stays
            // invisible.
            assertEquals(name, 2, root.getChildCount());
            assertEquals(name, View.INVISIBLE, webView.getVisibility());

            // the runtime's load events: MytaskActivity drops the splash on a loaded resource, the others at 100
            web.getWebChromeClient().onProgressChanged(webView, 50);
            // Progress at 50 and one loaded resource remove the splash only on MytaskActivity;
            // every other screen keeps two children.
            web.getWebViewClient().onLoadResource(webView, "file:///android_asset/apps/origin/www/modules/common.js");
            assertEquals(name, cls == MytaskActivity.class ? 1 : 2, root.getChildCount());
            // At 100 the other screens drop the splash, while on MytaskActivity it is already
            // gone, so one child remains in both cases.
            web.getWebChromeClient().onProgressChanged(webView, 100);
            assertEquals(name, 1, root.getChildCount());
            // The WebView becomes visible only once the page has finished.
            web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
            assertEquals(name, View.VISIBLE, webView.getVisibility());

            // Back goes back in the page when it can, else it is left to the activity
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            // The shadow cannot go back by default, so onKeyUp returns false and the activity
            // handles Back itself.
            assertFalse(name, activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
            web.setCanGoBack(true);
            assertTrue(name, activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
            // With history available, the key is consumed and a single goBack is made.
            assertEquals(name, 1, web.getGoBackInvocations());

            // Pausing and destroying the activity have to reach the WebView, as the shadow's flags
            // show.
            controller.pause();
            assertTrue(name, web.wasOnPauseCalled());
            controller.stop().destroy();
            assertTrue(name, web.wasDestroyCalled());
        }
    }

    @Test
    public void pageReadsSessionAndMyAlarm() throws Exception {
        ActivityController<HomeActivity> home = loginAdmin();
        home.get().findViewById(R.id.rl_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Preset to the "no" tag so the final check shows that opening the alarm record from Mine
        // sets it to "yes".
        CommonPlugins.isMyAlarm = CommonPlugins.TAG_NO;
        home.get().findViewById(R.id.ll_alarm_record).performClick();
        home.pause();
        // waitForStarted returns the intent that Mine started, and the screen is built from that
        // intent.
        Activity record = Robolectric.buildActivity(AccidentRecordActivity.class, waitForStarted(AccidentRecordActivity.class)).setup().get();

        // The plugin returns the session as a JSON string, and the token has to match the one the
        // login stored.
        JSONObject user = new JSONObject(exec(record, "PluginTestUserInfo", "[]"));
        assertEquals(UserInfo.getUserInstance().getToken(), user.getString("token"));
        assertEquals("add,edit,del,audit", user.getString("opera"));
        assertEquals("admin,leader", user.getString("roles"));
        assertEquals("王建国", user.getString("name"));
        assertEquals("yes", new JSONObject(exec(record, "PluginTestMyAlarm", "[]")).getString("myalarm"));
    }

    @Test
    public void attachmentIsDownloadedOnceThenOpened() throws Exception {
        AccidentCaseActivity activity = openAfterLogin(AccidentCaseActivity.class);
        // The download target is the download folder under external storage, named by the second
        // element of the argument pair.
        File file = new File(FileUtils.getExternalStorageFile() + "/ZSJMEmergency/download", "guide.pdf");
        assertFalse(file.exists());

        // storage permission asked and granted: downloaded behind the loading dialog, then opened
        exec(activity, "PluginTestFunctionCheckAccess", GUIDE);
        // The permission is not yet held, so the plugin asks for it, and Robolectric records that
        // request as an ACTION_REQUEST_PERMISSIONS intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // 102 is the request code this screen uses for storage.
        activity.onRequestPermissionsResult(102, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent[] view = new Intent[1];
        // The download finishes off the main thread, and the array lets the lambda hand the intent
        // out.
        waitFor("attachment opened", () -> (view[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals(file.getPath(), view[0].getData().getPath());
        // The saved file must be byte for byte the stub server's copy.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/attachments/guide.pdf")), Files.readAllBytes(file.toPath()));
        // A loading dialog covers the download and is dismissed once the file is opened.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // already there: opened at once, no server needed
        shadowOf(app).grantPermissions(STORAGE);
        // With the server stopped, only the existing file can satisfy the second open.
        stopServer();
        exec(activity, "PluginTestFunctionCheckAccess", GUIDE);
        assertEquals(file.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void failedDownloadOrDeniedStorageToasts() {
        AccidentCaseActivity activity = openAfterLogin(AccidentCaseActivity.class);
        shadowOf(app).grantPermissions(STORAGE);

        // a name leaving the download folder is refused
        exec(activity, "PluginTestFunctionCheckAccess", "[[\"/attachments/guide.pdf\",\"../x.pdf\"]]");
        // "../x.pdf" would resolve outside the download folder, so it is refused with a toast and
        // no file is written in the parent folder.
        waitForToast(string(R.string.attachment_open_failed));
        assertFalse(new File(FileUtils.getExternalStorageFile() + "/ZSJMEmergency/x.pdf").exists());

        // an attachment the server does not have
        ShadowToast.reset();
        // The earlier toasts are reset so that this wait cannot match one of them.
        exec(activity, "PluginTestFunctionCheckAccess", "[[\"/attachments/missing.pdf\",\"missing.pdf\"]]");
        waitForToast(string(R.string.attachment_open_failed));
        // A failed download leaves no partial file behind, and nothing is opened.
        assertFalse(new File(FileUtils.getExternalStorageFile() + "/ZSJMEmergency/download/missing.pdf").exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        // no server
        ShadowToast.reset();
        stopServer();
        exec(activity, "PluginTestFunctionCheckAccess", GUIDE);
        waitForToast(string(R.string.attachment_open_failed));
        // The loading dialog is dismissed on failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // storage permission denied
        shadowOf(app).denyPermissions(STORAGE);
        // Storage is denied before the call, so the plugin asks again and the answer given is a
        // denial.
        exec(activity, "PluginTestFunctionCheckAccess", GUIDE);
        activity.onRequestPermissionsResult(102, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.access_write_storage_hand), latestToast());
        // or the request interrupted: no results at all
        ShadowToast.reset();
        exec(activity, "PluginTestFunctionCheckAccess", GUIDE);
        // Empty arrays, as for an interrupted request, are handled like a denial.
        activity.onRequestPermissionsResult(102, new String[0], new int[0]);
        assertEquals(string(R.string.access_write_storage_hand), latestToast());
    }

    @Test
    public void pageLogoutClearsSessionAndOpensLogin() {
        AccidentCaseActivity activity = openAfterLogin(AccidentCaseActivity.class);
        exec(activity, "PluginTestFunctionLoginOut", "[]");
        // Logout starts the login screen and shows the toast named
        // login_err_clientid_bind_failed_2.
        waitForStarted(LoginActivity.class);
        assertEquals(string(R.string.login_err_clientid_bind_failed_2), latestToast());
        // The stored token is removed and the screen finishes.
        assertNull(SharedPreferencesUtils.getSPInstance("user_prefernce").getInfo(app, "TOKEN", 1));
        assertTrue(activity.isFinishing());
    }
}
