/*
 * Signs the user in and prepares the session. A button tap hides the keyboard, checks both fields
 * and posts them to SIGNIN. Each network callback only posts a Message to baseHandler, which hands
 * it to handleResult. There, arg1 tells the login response (0) from the client-id binding response
 * (1). A successful login is parsed into the UserInfo singleton and saved to "user_prefernce". The
 * push client is then initialised, or the client id is bound directly when already registered. A
 * successful binding opens HomeActivity.
 */
package com.dorrebex.emergency.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.dorrebex.emergency.R;
import com.dorrebex.emergency.base.BaseActivity;
import com.dorrebex.emergency.base.BaseHandler;
import com.dorrebex.emergency.common.ActivityTools;
import com.dorrebex.emergency.models.FuncInfo;
import com.dorrebex.emergency.models.RolesInfo;
import com.dorrebex.emergency.models.UserInfo;
import com.dorrebex.emergency.network.NetClient;
import com.dorrebex.emergency.network.NetRelateURL;
import com.dorrebex.emergency.service.InfoIntentService;
import com.dorrebex.emergency.service.InfoPushService;
import com.dorrebex.emergency.utils.SharedPreferencesUtils;
import com.dorrebex.emergency.widgets.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 */

public class LoginActivity extends BaseActivity implements BaseHandler.OnHandleMessage {

    /**
     * 登录请求参数 key
     */
    private final String KEY_REQ_ACCOUNT = "params";
    /**
     * The account is sent under the form key "params" and the password under "password".
     */
    private final String KEY_REQ_PWD = "password";

    /**
     * Message.what codes. 0 carries the response body in obj and is used for both requests; 1 is a
     * network failure from either request.
     */
    private final int CODE_REQ_SUCCESS = 0;
    private final int CODE_REQ_FAILED = 1;
    private final int CODE_INPUT_ERR = 2;
    /**
     * 登录按钮
     */
    private AppCompatButton btnLogin;
    /**
     * 登录账号
     */
    private EditText etLoginAccount;
    /**
     * 登录密码
     */
    private EditText etLoginPwd;
    /**
     * 用户输入的账号
     */
    private String account;
    /**
     * 用户输入的密码
     */
    private String password;
    /**
     * 加载框
     */
    private LoadingDialog loading;
    /**
     * 处理网络请求结果
     */
    private BaseHandler baseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears every tracked activity and then tracks only this one, as HomeActivity also does.
        ActivityTools.removeAllActivity();
        ActivityTools.addActivity(this);
    }

    @Override
    public void setBaseView() {
        setContentView(R.layout.activity_login);
        setWindowStatusBarColor(LoginActivity.this, R.color.login_start_color);
    }

    @Override
    public void initWidget() {
        btnLogin = findViewById(R.id.btn_login);
        etLoginAccount = findViewById(R.id.et_login_account);
        etLoginPwd = findViewById(R.id.et_login_pwd);
        // The dialog's background dimming is turned off in initData.
        loading = new LoadingDialog(this, this, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void initData() {
        baseHandler = new BaseHandler(this, this);
        loading.setWaitText(getString(R.string.processing));
        loading.getWindow().setDimAmount(0);
    }

    @Override
    public void initWidgetListener() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before validation, so it is gone even when a toast reports
                // empty input.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (isAvailable()) {
                    login();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause, so the dialog is not left showing when the screen leaves the
        // foreground.
        loading.dismiss();
    }

    //判断输入是否有效
    private boolean isAvailable() {
        // Stores both inputs in fields that login() posts, so login() must follow a successful
        // isAvailable(). Text is not trimmed, so a field with only spaces passes.
        account = etLoginAccount.getText().toString();
        password = etLoginPwd.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, getString(R.string.accout_null), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getString(R.string.pwd_null), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private void login() {
        // No UI is touched in the callbacks. Each one only hands a Message to baseHandler.
        NetClient.okHttpPost(
                new FormBody
                        .Builder()
                        .add(KEY_REQ_ACCOUNT, account)
                        .add(KEY_REQ_PWD, password),
                NetRelateURL.SIGNIN, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        baseHandler.sendEmptyMessage(CODE_REQ_FAILED);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Message message = new Message();
                        // The body is read to a string here, and arg1 0 marks it as the login
                        // response.
                        message.obj = response.body().string();
                        message.what = CODE_REQ_SUCCESS;
                        message.arg1 = 0;
                        baseHandler.sendMessage(message);
                    }
                });
        // The dialog is shown after the request is sent and dismissed at the top of handleResult.
        loading.show();
    }

    @Override
    public void handleResult(Message msg) {
        // Dismissed for every message. The push-init branch below shows it again while
        // registration runs.
        loading.dismiss();
        switch (msg.what) {
            case CODE_REQ_SUCCESS:
                String result = msg.obj.toString();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // When "success" is false, the server's message is in "data" and is shown as a
                    // toast. A body that is not JSON throws JSONException, which is caught below
                    // and shown as the network error.
                    if (jsonObject.getBoolean("success")) {
                        // 0 is the SIGNIN response and 1 the BIND_CLIENT_ID response, both sent
                        // with what = CODE_REQ_SUCCESS.
                        switch (msg.arg1) {
                            case 0:
                                //登录
                                saveLoginResult(jsonObject);
                                saveInfoToLocal();
                                // When InfoIntentService.isRegistered is false, this only
                                // initialises the push SDK and registers the intent service. No
                                // client id is bound in this branch.
                                if (!InfoIntentService.isRegistered) {
                                    //如果Client没有初始化
                                    loading.show();
                                    PushManager.getInstance().initialize(this, InfoPushService.class);
                                    PushManager.getInstance().registerPushIntentService(this, InfoIntentService.class);
                                }else {
                                    // The push client is already registered, so its id is bound
                                    // right away.
                                    bindClientId();
                                }
                                break;

                            // This screen is not finished here. HomeActivity.onCreate clears the
                            // tracked activities through ActivityTools.removeAllActivity.
                            case 1:
                                //已登录且绑定完ClientID
                                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                break;
                        }
                    } else {
                        // On a false "success", "data" is read as a string, and a non-string value
                        // still converts to text.
                        Toast.makeText(this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.login_err_net), Toast.LENGTH_SHORT).show();
                }
                //响应中含登录 token，不输出内容
                Log.i("handleResult1", "handleResult: " + msg.arg1);
                break;

            case CODE_REQ_FAILED:
                // Reached when either the sign-in or the bind request fails at the network level.
                Toast.makeText(this, getString(R.string.login_err_net), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 解析登录结果并保存到 UserInfo
     * @param jsonObject 登录结果json
     * @throws JSONException
     */
    private void saveLoginResult(JSONObject jsonObject) throws JSONException {
        // Expects data to hold token, roles, userCnName and a permissions array with functions at
        // index 0 and operations at index 1. Any missing key throws JSONException, and
        // handleResult catches it as a network error.
        JSONObject data = jsonObject.getJSONObject("data");
        if (null != data) {
            if (null != data.getString("token")) {
                //获取登录 token
                UserInfo.getUserInstance().setToken(data.getString("token"));
            }

            JSONArray roles = data.getJSONArray("roles");
            List<RolesInfo> rolesList = new ArrayList<>();
            // An empty roles array leaves UserInfo's previous roles list in place, because the
            // setter is skipped. The same holds for functions below.
            if (roles.length() > 0) {
                for (int i = 0; i < roles.length(); i++) {
                    JSONObject o = roles.getJSONObject(i);
                    RolesInfo r = new RolesInfo(o.getString("name"), o.getString("cnName"));
                    rolesList.add(r);
                }
                UserInfo.getUserInstance().setRolesList(rolesList);
            }

            // Functions come from permissions[0].data, each with cnName, iconUrl and name.
            JSONArray functions = data.getJSONArray("permissions").getJSONObject(0).getJSONArray("data");
            List<FuncInfo> funcSpecialList = new ArrayList<>();
            List<FuncInfo> funcGeneralList = new ArrayList<>();
            if (functions.length() > 0) {
                for (int i = 0; i < functions.length(); i++) {
                    JSONObject o = functions.getJSONObject(i);
                    FuncInfo f = new FuncInfo(o.getString("cnName"), o.getString("iconUrl"), o.getString("name"));
                    f.setHaveUnProcess(false);
                    // ATAMWarning and ReportStatistics are dropped and land in neither list.
                    if (f.getFuncEnName().equals("ATAMWarning") || f.getFuncEnName().equals("ReportStatistics")) {
                        continue;
                    }
                    // Only SafeNotice, EmergencyRepo and SafeLearn count as general. Every other
                    // name goes to the special list in server order.
                    if (f.getFuncEnName().equals("SafeNotice") || f.getFuncEnName().equals("EmergencyRepo") || f.getFuncEnName().equals("SafeLearn")) {
                        //一般功能
                        funcGeneralList.add(f);
                    } else {
                        //特殊权限功能
                        funcSpecialList.add(f);
                    }
                }
                UserInfo.getUserInstance().setGeneralFuncList(funcGeneralList);
                UserInfo.getUserInstance().setSpecialFuncList(funcSpecialList);
            }

            // Operation names from permissions[1].data are joined with commas, with none after the
            // last. For example a, b, c becomes "a,b,c", and an empty array stores "".
            JSONArray operations = data.getJSONArray("permissions").getJSONObject(1).getJSONArray("data");
            if (operations.length() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < operations.length(); i++) {
                    JSONObject o = operations.getJSONObject(i);
                    sb.append(o.getString("name"));
                    if (i != operations.length() - 1) {
                        sb.append(",");
                    }
                }
                UserInfo.getUserInstance().setUserOpera(sb.toString());
            } else {
                //没有power
                UserInfo.getUserInstance().setUserOpera("");
            }
            //全名
            UserInfo.getUserInstance().setCnName(data.getString("userCnName"));

            // Called after roles and names are set, so the roles string reflects this login.
            UserInfo.getUserInstance().buildRolesString();
        }
    }

    /**
     * 将获取到的用户信息保存到本地
     */
    private void saveInfoToLocal() {

        // Roles and general functions go into HashSets, which lose order. Special functions use a
        // LinkedHashSet and carry their index as the first field, so their order can be rebuilt.
        Set<String> sRoles = new HashSet<>();
        Set<String> sFuncSpecial = new LinkedHashSet<>();
        Set<String> sFuncGeneral = new HashSet<>();

        //角色
        List<RolesInfo> roles = UserInfo.getUserInstance().getRolesList();
        //特殊权限功能
        List<FuncInfo> specialFuncInfos = UserInfo.getUserInstance().getSpecialFuncList();
        //一般功能
        List<FuncInfo> generalFuncInfos = UserInfo.getUserInstance().getGeneralFuncList();

        // Each role is stored as "name,cnName".
        for (int i = 0; i < roles.size(); i++) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(roles.get(i).getRolesName() + ",");
            stringBuffer.append(roles.get(i).getRolesCNName());
            sRoles.add(stringBuffer.toString());
        }

        //保存 功能信息
        for (int i = 0; i < specialFuncInfos.size(); i++) {
            // For example, the second special function with name X, image U and English name E is
            // stored as "1,X,U,E".
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(i + ",");
            stringBuffer.append(specialFuncInfos.get(i).getFuncName() + ",");
            stringBuffer.append(specialFuncInfos.get(i).getFuncImg() + ",");
            stringBuffer.append(specialFuncInfos.get(i).getFuncEnName());
            sFuncSpecial.add(stringBuffer.toString());
        }

        // Only logs the stored special-function entries.
        Iterator<String> iterator = sFuncSpecial.iterator();
        while (iterator.hasNext()) {
            Log.i("saveInfoToLocal", "saveInfoToLocal: " + iterator.next());
        }

        for (int i = 0; i < generalFuncInfos.size(); i++) {
            StringBuffer sb = new StringBuffer();
            sb.append(generalFuncInfos.get(i).getFuncName() + ",");
            sb.append(generalFuncInfos.get(i).getFuncImg() + ",");
            sb.append(generalFuncInfos.get(i).getFuncEnName());
            sFuncGeneral.add(sb.toString());
        }

        // All values go to the "user_prefernce" file, which HomeActivity removes on logout.
        SharedPreferencesUtils.getSPInstance("user_prefernce").saveInfo(this, "TOKEN", UserInfo.getUserInstance().getToken());
        SharedPreferencesUtils.getSPInstance("user_prefernce").saveInfo(this, "SFUNC", sFuncSpecial);
        SharedPreferencesUtils.getSPInstance("user_prefernce").saveInfo(this, "GFUNC", sFuncGeneral);
        SharedPreferencesUtils.getSPInstance("user_prefernce").saveInfo(this, "ROLES", sRoles);
        SharedPreferencesUtils.getSPInstance("user_prefernce").saveInfo(this, "OPERA", UserInfo.getUserInstance().getUserOpera());
        SharedPreferencesUtils.getSPInstance("user_prefernce").saveInfo(this, "USER_CNNAME", UserInfo.getUserInstance().getCnName());
    }

    /**
     * Shows the loading dialog and posts the push client id to BIND_CLIENT_ID. A successful answer
     * leads handleResult to open HomeActivity.
     */
    private void bindClientId() {
        loading.show();
        NetClient.okHttpPost(
                new FormBody.Builder().add("clientId", PushManager.getInstance().getClientid(this)),
                NetRelateURL.BIND_CLIENT_ID, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        baseHandler.sendEmptyMessage(CODE_REQ_FAILED);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Message message = new Message();
                        message.obj = response.body().string();
                        message.what = CODE_REQ_SUCCESS;
                        // arg1 1 routes this body to the "already bound" branch in handleResult.
                        message.arg1 = 1;
                        baseHandler.sendMessage(message);
                    }
                });
    }


}
