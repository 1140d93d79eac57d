/*
 * Shows a splash image that fades in for two seconds and then routes the user. After the same
 * two-second delay it copies any saved token into the UserInfo singleton. Without a token it opens
 * LoginActivity. With one it starts the push SDK, rebuilds the user's roles, function lists and
 * profile fields from stored preferences, and opens HomeActivity. The delayed redirect is posted
 * on the activity's Handler, and onDestroy clears that Handler so no redirect fires after the
 * activity is gone.
 */
package com.dorrebex.emergency.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.dorrebex.emergency.R;
import com.dorrebex.emergency.models.FuncInfo;
import com.dorrebex.emergency.models.RolesInfo;
import com.dorrebex.emergency.models.UserInfo;
import com.dorrebex.emergency.service.InfoIntentService;
import com.dorrebex.emergency.service.InfoPushService;
import com.dorrebex.emergency.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WelcomeActivity extends Activity {
    /**
     * Handler on the main thread's looper that holds the pending redirect, so onDestroy can cancel
     * it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        animStart();
        //延时2秒跳转
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = null;
                // A stored token overwrites the singleton's token. When none is stored, the
                // singleton keeps whatever token it already had, and that token decides the branch
                // below.
                if(SharedPreferencesUtils.getSPInstance("user_prefernce").getInfo(WelcomeActivity.this, "TOKEN", 1) != null){
                    UserInfo.getUserInstance().setToken(SharedPreferencesUtils.getSPInstance("user_prefernce").getInfo(WelcomeActivity.this, "TOKEN", 1).toString());
                }
                //还未登录
                if(UserInfo.getUserInstance().getToken() == null){
                    intent = new Intent(WelcomeActivity.this,LoginActivity.class);
                }else{          //已登录
                    //初始化个推推送
                    PushManager.getInstance().initialize(WelcomeActivity.this, InfoPushService.class);
                    PushManager.getInstance().registerPushIntentService(WelcomeActivity.this, InfoIntentService.class);
                    // User state is restored before HomeActivity is started, so the singleton
                    // already holds roles, function lists and profile fields when that screen
                    // opens.
                    restoreUserInfo();
                    intent = new Intent(WelcomeActivity.this,HomeActivity.class);
                }
                startActivity(intent);
                // finish removes the splash from the back stack, so pressing Back on the next
                // screen does not return here.
                finish();
            }
        },2000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early drops the redirect that is still waiting.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 利用透明度渐变显示图片
     */
    private void animStart(){
        ImageView ivLoading = findViewById(R.id.iv_loading);
        // Starts at 30% opacity rather than fully transparent, and lasts as long as the redirect
        // delay, so the image reaches full opacity about when the next screen opens.
        AlphaAnimation fadeIn = new AlphaAnimation(0.3f,1.0f);
        fadeIn.setDuration(2000);
        ivLoading.startAnimation(fadeIn);
    }

    /**
     * 将userInstance的值覆盖
     */
    private void restoreUserInfo(){
        //将roles、gfunc、sfunc的值置为UserInfo中的值
        Set<String> roles = (HashSet<String>)SharedPreferencesUtils.getSPInstance("user_prefernce").getInfo(this,"ROLES",4);
        // The casts require the ROLES, GFUNC and SFUNC entries to come back as HashSets, and all
        // three keys must be stored, since each set is iterated directly.
        Set<String> gfuncSet = (HashSet<String>)SharedPreferencesUtils.getSPInstance("user_prefernce").getInfo(this,"GFUNC",4);
        Set<String> sfuncSet = (HashSet<String>)SharedPreferencesUtils.getSPInstance("user_prefernce").getInfo(this,"SFUNC",4);

        List<FuncInfo> gfuncList = new ArrayList<>();
        for (String str : gfuncSet) {
            // Each general-function entry is a comma-separated record whose first three fields
            // become the FuncInfo arguments, so a field that itself contains a comma shifts the
            // fields after it.
            String [] arr = str.split(",");
            gfuncList.add(new FuncInfo(arr[0] , arr[1], arr[2]));
        }
        UserInfo.getUserInstance().setGeneralFuncList(gfuncList);
        List<FuncInfo> sfuncList = new ArrayList<>();
        // Set entries come back unordered, so each special-function record carries its slot as a
        // leading field; for example "0,a,b,c" goes to slot 0 and supplies a, b, c to FuncInfo.
        // The records must hold distinct indexes from 0 to size-1; an index outside that range
        // throws, and a slot left unfilled stays null.
        String[][] sfuncArr = new String[sfuncSet.size()][4];
        for (String str : sfuncSet) {
            String [] arr = str.split(",");
            sfuncArr[Integer.parseInt(arr[0])] = arr;
        }
        for (String[] arr : sfuncArr) {
            FuncInfo funcInfo = new FuncInfo(arr[1], arr[2], arr[3]);
            // Every restored special function starts with its unprocessed flag cleared.
            funcInfo.setHaveUnProcess(false);
            sfuncList.add(funcInfo);
        }
        UserInfo.getUserInstance().setSpecialFuncList(sfuncList);
        List<RolesInfo> rolesList  = new ArrayList<>();
        for (String str : roles) {
            String [] arr = str.split(",");
            // Role entries supply their first two comma-separated fields to RolesInfo.
            rolesList.add(new RolesInfo(arr[0], arr[1]));
        }
        UserInfo.getUserInstance().setRolesList(rolesList);
        // OPERA and USER_CNNAME must be stored, because toString is called on each result
        // directly.
        UserInfo.getUserInstance().setUserOpera(SharedPreferencesUtils.getSPInstance("user_prefernce").getInfo(WelcomeActivity.this,"OPERA",1).toString());
        UserInfo.getUserInstance().setCnName(SharedPreferencesUtils.getSPInstance("user_prefernce").getInfo(WelcomeActivity.this,"USER_CNNAME",1).toString());
        // The roles string is built only after setRolesList, so it reflects the list just
        // restored.
        UserInfo.getUserInstance().buildRolesString();
        Log.i("restoreUserInfo", "restoreUserInfo: "+UserInfo.getUserInstance().getRolesString());
    }
}
