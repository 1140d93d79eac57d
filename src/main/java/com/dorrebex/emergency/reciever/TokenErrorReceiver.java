/*
 * Routes a token-error broadcast back into the app: the receiver clears the stored user data,
 * shows a toast, opens LoginActivity and finishes the current activity. Both sending and receiving
 * go through the static activity set by setActivity, so that call must come first.
 */
package com.dorrebex.emergency.reciever;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dorrebex.emergency.R;
import com.dorrebex.emergency.ZSJMEmergencyApplication;
import com.dorrebex.emergency.activities.LoginActivity;
import com.dorrebex.emergency.utils.SharedPreferencesUtils;

public class TokenErrorReceiver extends BroadcastReceiver {

    public static final String ACTION_TOKEN_ERROR = "com.dorrebex.emergency.TOKEN_ERROR";
    /**
     * A single shared activity is used both to send the broadcast and to handle it, and it is
     * replaced on each setActivity call.
     */
    private static Activity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("sendBroadcast", "sendBroadcast2: "+ACTION_TOKEN_ERROR);
        if (intent.getAction().equals(ACTION_TOKEN_ERROR)) {
            Intent activityIntent = new Intent(activity, LoginActivity.class);

            // The stored user info in the "user_prefernce" preferences is removed before the login
            // screen opens.
            SharedPreferencesUtils sp = SharedPreferencesUtils.getSPInstance("user_prefernce");
            sp.removeInfo(activity);
            Toast.makeText(activity, activity.getResources().getString(R.string.login_err_clientid_bind_failed_2), Toast.LENGTH_SHORT).show();
            activity.startActivity(activityIntent);
            activity.finish();
        }
    }

    public static void setActivity(Activity activity) {
        TokenErrorReceiver.activity = activity;
    }

    public static void sendBroadcast(){
        Log.i("sendBroadcast", "sendBroadcast1: "+ACTION_TOKEN_ERROR);
        Intent intent = new Intent();
        intent.setAction(ACTION_TOKEN_ERROR);
        // The explicit component targets this receiver by class name within the app's own package,
        // so the broadcast is delivered only to it.
        intent.setComponent(new ComponentName(ZSJMEmergencyApplication.getZSJMInstance().getPackageName(),"com.dorrebex.emergency.reciever.TokenErrorReceiver"));
        activity.sendBroadcast(intent);
    }
}
