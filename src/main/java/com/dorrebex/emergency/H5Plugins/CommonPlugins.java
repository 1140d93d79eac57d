/*
 * Exposes native functions to the embedded H5 page as DCloud StandardFeature plugin methods. Two
 * of them return JSON right away, built from the UserInfo singleton or the static isMyAlarm flag.
 * A third stores the attachment URL and name the page passes into static fields, then starts a
 * storage-permission request. The last gives the current activity to TokenErrorReceiver and
 * broadcasts. The static attachment fields are shared: AccidentCaseActivity reads attachmentUrl
 * once the permission is granted, so they are set before the request starts.
 */
package com.dorrebex.emergency.H5Plugins;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dorrebex.emergency.models.UserInfo;
import com.dorrebex.emergency.reciever.TokenErrorReceiver;
import com.dorrebex.emergency.utils.AccessUtils;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPlugins extends StandardFeature {
    private final String TAG = "commonPlugins";
    public static String attachmentUrl;
    public static String attachmentName;

    public static final String TAG_YES = "yes";
    public static final String TAG_NO = "no";

    /**
     * Sent to the page under the key "myalarm" and starts as TAG_NO; this class only reads it.
     */
    public static String isMyAlarm = TAG_NO;

    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {

    }

    /**
     * putOpt skips null values, so a field that UserInfo returns as null is absent from the object
     * rather than set to null.
     */
    public String PluginTestUserInfo(IWebview pWebview, JSONArray pArgs) {
        Log.i(TAG, "plusGetUserAndPrinterInfo: " + UserInfo.getUserInstance().getRolesString());
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.putOpt("token", UserInfo.getUserInstance().getToken());
            jsonObj.putOpt("opera", UserInfo.getUserInstance().getUserOpera());
            jsonObj.putOpt("roles", UserInfo.getUserInstance().getRolesString());
            jsonObj.putOpt("name", UserInfo.getUserInstance().getCnName());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSUtil.wrapJsVar(jsonObj);
    }

    public String PluginTestMyAlarm(IWebview pWebview, JSONArray pArgs) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.putOpt("myalarm", isMyAlarm);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSUtil.wrapJsVar(jsonObj);
    }

    public void PluginTestFunctionCheckAccess(IWebview pWebview, JSONArray pArgs){
        try {
            // The first argument must be a nested array [url, name]. If it is missing or has one
            // element, the JSONException is caught, any field already assigned keeps its new
            // value, and no permission request is made.
            attachmentUrl = pArgs.getJSONArray(0).getString(0);
            attachmentName = pArgs.getJSONArray(0).getString(1);

            Toast.makeText(mApplicationContext,attachmentName,Toast.LENGTH_SHORT).show();

            Log.i(TAG, "PluginTestFunctionCheckAccess: " + attachmentName + attachmentUrl);
            // The permission result comes back through the activity's onRequestPermissionsResult,
            // where AccidentCaseActivity later reads attachmentUrl.
            AccessUtils.handleAccessFirstStep(pWebview.getActivity(),AccessUtils.writeExternalStoragePermissions,AccessUtils.ACCESS_WRITE_EXTERNAL_STORAGE);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void PluginTestFunctionLoginOut(IWebview pWebview, JSONArray pArgs){
        // The activity is stored first because sendBroadcast takes no activity of its own.
        TokenErrorReceiver.setActivity(pWebview.getActivity());
        TokenErrorReceiver.sendBroadcast();
    }

}
