/*
 * Main tabbed screen after login. onCreate clears the tracked activities and, when UserInfo has no
 * token, sends the user to WelcomeActivity. initData wires three tab containers, their icon/text
 * pairs and three fragment classes into a FragmentSwitchTool and opens the home tab. Fragments
 * report back through onFragmentInteraction. A URI containing "tel:" starts the same AccessUtils
 * call-permission flow as ExpertDetailActivity, and any other URI logs the user out. A second back
 * press within two seconds ends the process.
 */
package com.dorrebex.emergency.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrebex.emergency.R;
import com.dorrebex.emergency.base.BaseActivity;
import com.dorrebex.emergency.common.ActivityTools;
import com.dorrebex.emergency.common.FragmentSwitchTool;
import com.dorrebex.emergency.fragments.ContactsFragment;
import com.dorrebex.emergency.fragments.HomeFragment;
import com.dorrebex.emergency.fragments.MineFragment;
import com.dorrebex.emergency.models.UserInfo;
import com.dorrebex.emergency.reciever.TokenErrorReceiver;
import com.dorrebex.emergency.utils.AccessUtils;
import com.dorrebex.emergency.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements HomeFragment.OnFragmentInteractionListener, ContactsFragment.OnFragmentInteractionListener, MineFragment.OnFragmentInteractionListener, AccessUtils.OnAccessResult {
    public final String TAG_LOGOUT = "logout";
    /**
     * 首页
     */
    private RelativeLayout rlHome;
    /**
     * 联系人
     */
    private RelativeLayout rlContacts;
    /**
     * 我的
     */
    private RelativeLayout rlMine;
    /**
     * 首页图标
     */
    private ImageView ivHome;
    /**
     * 首页文字
     */
    private TextView tvHome;
    /**
     * 联系人图标
     */
    private ImageView ivContacts;
    /**
     * 联系人文字
     */
    private TextView tvContacts;
    /**
     * 我的图标
     */
    private ImageView ivMine;
    /**
     * 我的文字
     */
    private TextView tvMine;
    /**
     * Fragment 传来的 Uri，用于拨打电话
     */
    private Uri phoneUri;
    /**
     * 用于点击两次退出
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //首先关闭所有activity
        ActivityTools.removeAllActivity();
        // Added after the clear, so this activity is the only one ActivityTools tracks at this
        // point.
        ActivityTools.addActivity(this);
        // With no token, this screen is finished and WelcomeActivity is started. The statements
        // after this block still run, because finish() does not return early.
        if (null == UserInfo.getUserInstance().getToken()) {
            //token为空
            startActivity(new Intent(HomeActivity.this, WelcomeActivity.class));
            finish();
        }
        setWindowStatusBarColor(this, R.color.tab_bottom_color);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only logs the display size, in both the deprecated Display getters and DisplayMetrics,
        // plus the navigation bar height. Nothing here changes layout.
        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        Display display = wm.getDefaultDisplay();

        Log.i("onResume", "onResume: " + display.getWidth());
        Log.i("onResume", "onResume: " + display.getHeight());
        Log.i("onResume", "onResume: " + dm.widthPixels);
        Log.i("onResume", "onResume: " + dm.heightPixels);

        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height","dimen","android");
        // getIdentifier returns 0 when the system has no such dimen, so the height is read only
        // for a positive id.
        if (resourceId > 0) {
            int navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            Log.i("onResume", "onResume: " + navigationBarHeight);
        }

        // Registers again on each resume, so permission results come back here after another
        // screen such as ExpertDetailActivity has registered itself.
        AccessUtils.setOnAccessResult(this);
    }

    @Override
    public void setBaseView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    public void initWidget() {
        rlHome = findViewById(R.id.rl_home);
        rlContacts = findViewById(R.id.rl_contacts);
        rlMine = findViewById(R.id.rl_mine);

        ivHome = findViewById(R.id.iv_home);
        tvHome = findViewById(R.id.tv_home);
        ivContacts = findViewById(R.id.iv_contacts);
        tvContacts = findViewById(R.id.tv_contacts);
        ivMine = findViewById(R.id.iv_mine);
        tvMine = findViewById(R.id.tv_mine);
    }

    @Override
    public void initData() {
        // Gives TokenErrorReceiver a reference to this activity.
        TokenErrorReceiver.setActivity(HomeActivity.this);
        // The three lists share one order (home, contacts, mine): tab containers, icon/text pairs
        // and fragment classes.
        List<View[]> tabList = new ArrayList<>();
        tabList.add(new View[]{ivHome, tvHome});
        tabList.add(new View[]{ivContacts, tvContacts});
        tabList.add(new View[]{ivMine, tvMine});
        FragmentSwitchTool switchTool = new FragmentSwitchTool(getSupportFragmentManager(), R.id.fl_content, new View[]{rlHome, rlContacts, rlMine}, tabList);
        switchTool.setFragments(HomeFragment.class, ContactsFragment.class, MineFragment.class);
        // Home is the tab selected on start.
        switchTool.changeTab(rlHome);
        AccessUtils.setOnAccessResult(this);
    }

    @Override
    public void initWidgetListener() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // The test is a substring match on the whole URI. Anything without "tel:" falls through to
        // logout.
        if (uri.toString().contains("tel:")) {
            phoneUri = uri;
            AccessUtils.handleAccessFirstStep(HomeActivity.this, AccessUtils.phoneCallPermissions, AccessUtils.ACCESS_PHONE_CALL);
        } else {
            //该动作为退出
            SharedPreferencesUtils.getSPInstance("user_prefernce").removeInfo(HomeActivity.this);
            // Clears the stored "user_prefernce" file that LoginActivity.saveInfoToLocal writes,
            // then resets the in-memory session. The token and strings become null, and the role
            // and function lists are emptied in place.
            UserInfo.getUserInstance().setToken(null);
            UserInfo.getUserInstance().getRolesList().clear();
            UserInfo.getUserInstance().getSpecialFuncList().clear();
            UserInfo.getUserInstance().getGeneralFuncList().clear();
            UserInfo.getUserInstance().setUserOpera(null);
            UserInfo.getUserInstance().setCnName(null);
            UserInfo.getUserInstance().setRolesString(null);

            // After logout, LoginActivity starts and this screen finishes.
            startActivity(new Intent(HomeActivity.this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AccessUtils.handleAccessSecondStep(this, grantResults, permissions, requestCode);
    }

    @Override
    public void onAccessed(int requestCode) {
        // Unlike ExpertDetailActivity, only the ACCESS_PHONE_CALL request code triggers a call.
        if (requestCode == AccessUtils.ACCESS_PHONE_CALL) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            if (null != phoneUri) {
                intent.setData(phoneUri);
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.error_num), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onUnAccessed(int requestCode) {
        if (requestCode == AccessUtils.ACCESS_PHONE_CALL) {
            Toast.makeText(this, getString(R.string.access_phone_call_hand), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        //两秒内两次按返回退出当前程序
        long now = System.currentTimeMillis();
        // lastBackPressTime starts at 0, so the first press always shows the toast. Example: a press at
        // t=10000 shows the toast and stores 10000. A press at 11500 gives 1500 ≤ 2000 and exits.
        // A press at 12500 instead gives 2500, which shows the toast again and restarts the
        // window.
        if (now - lastBackPressTime > 2000) {
            Toast.makeText(this,getResources().getString(R.string.exit_app) , Toast.LENGTH_SHORT).show();
            lastBackPressTime = now;
        }else {
            // Finishes and then ends the app's own process, instead of just leaving the activity.
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
