/*
 * Handles the push SDK's callbacks. Payload messages are turned into system notifications that
 * open HomeActivity. A newly reported client id is posted to the server's binding endpoint, and
 * the OkHttp callback forwards the outcome as a message through baseHandler to handleResult.
 * handleResult then picks a screen or a toast from the server's code and from which activity sits
 * at index 0 in ActivityTools.
 */
package com.dorrebex.emergency.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.dorrebex.emergency.R;
import com.dorrebex.emergency.ZSJMEmergencyApplication;
import com.dorrebex.emergency.activities.HomeActivity;
import com.dorrebex.emergency.activities.LoginActivity;
import com.dorrebex.emergency.base.BaseHandler;
import com.dorrebex.emergency.common.ActivityTools;
import com.dorrebex.emergency.network.JsonKey;
import com.dorrebex.emergency.network.NetClient;
import com.dorrebex.emergency.network.NetRelateURL;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoIntentService extends GTIntentService implements BaseHandler.OnHandleMessage {

    /**
     * Holds the last client id sent for binding by this instance, and it stays null until the
     * first onReceiveClientId call.
     */
    private String clientId;

    private BaseHandler baseHandler;

    private NotificationManager notificationManager;

    private Notification notification;

    /**
     * The static counter gives each notification a new id, so later notifications are added next
     * to earlier ones instead of replacing them.
     */
    private static int notificationId = 1;

    private Bitmap bitmap = null;

    /**
     * This flag is set to true as soon as any client id arrives, whether or not the binding later
     * succeeds.
     */
    public static boolean isRegistered;

    @Override
    public void onCreate() {
        super.onCreate();
        baseHandler = new BaseHandler(this,this);
        notificationManager = (NotificationManager) ZSJMEmergencyApplication.getZSJMInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The large icon is decoded once here and reused by every notification.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.push);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.i("GTIntentService", "onNotificationMessageArrived: "+gtNotificationMessage.getTitle());
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        Log.i("GTIntentService", "onReceiveClientId: "+b);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        byte[] bytes = gtTransmitMessage.getPayload();
        if(bytes ==null){
            Log.i("GTIntentService", "onReceiveMessageData: Payload() is null");
        }else {
            // The payload bytes are decoded with the platform default charset.
            String data = new String(bytes);
            Log.i("GTIntentService", "onReceiveMessageData: "+data);
            showNotification(data,context);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.i("GTIntentService", "onNotificationMessageClicked: "+gtNotificationMessage.getTitle());
    }

    @Override
    public void onReceiveClientId(Context context, String s) {
        isRegistered = true;
        Log.i("GTIntentService", "onReceiveClientId: "+s+" ClientId: "+clientId);
        // A repeat of the same id sends no second binding request. A changed id, or the first id
        // after the service is created, is always posted.
        if(clientId == null || !clientId.equals(s) ){
            this.clientId = s;
            FormBody.Builder builder = new FormBody.Builder().add("clientId",s);
            NetClient.okHttpPost(builder, NetRelateURL.BIND_CLIENT_ID, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    baseHandler.sendEmptyMessage(BaseHandler.CODE_REQ_FAILED);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Message message = new Message();
                    // The body is read on the OkHttp callback thread and sent with
                    // CODE_REQ_SUCCESS regardless of HTTP status, so error responses are also
                    // parsed as JSON in handleResult.
                    message.obj = response.body().string();
                    message.what = BaseHandler.CODE_REQ_SUCCESS;
                    baseHandler.sendMessage(message);
                }
            });
        }
    }

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }

    @Override
    public void handleResult(Message msg) {
        switch (msg.what){
            case BaseHandler.CODE_REQ_SUCCESS:
                String clientRes = msg.obj.toString();
                try {
                    JSONObject jsonObject = new JSONObject(clientRes);
                    if(jsonObject.getInt(JsonKey.JSON_CODE) == JsonKey.JSON_CODE_200){
                        // When the bind succeeds, HomeActivity opens only if a LoginActivity is at
                        // index 0. NEW_TASK is needed because the start comes from a Service
                        // context.
                        if(ActivityTools.getActivitySize() > 0 && ( ActivityTools.getActivity(0) instanceof LoginActivity)){
                            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }else{
                        // When the server returns a code other than 200, a HomeActivity at index 0
                        // leads to toast 2 and the login screen. With no tracked activities only
                        // toast 1 is shown, and any other activity at index 0 gets nothing.
                        if(ActivityTools.getActivitySize() > 0){
                            if(ActivityTools.getActivity(0) instanceof HomeActivity){
                                Toast.makeText(this,getString(R.string.login_err_clientid_bind_failed_2), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        }else{
                            Toast.makeText(this,getString(R.string.login_err_clientid_bind_failed_1), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON or has no code field falls through to toast 1.
                    Toast.makeText(this,getString(R.string.login_err_clientid_bind_failed_1), Toast.LENGTH_SHORT).show();
                }

                Log.i("GTIntentService", "handleResultService: "+clientRes);
                break;
            case BaseHandler.CODE_REQ_FAILED:
                Toast.makeText(this,getString(R.string.login_err_clientid_bind_failed_1), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void showNotification(String data, Context context) {

        Intent intent = new Intent(context, HomeActivity.class);
        // With request code 0 and no flags, every notification shares the same PendingIntent that
        // opens HomeActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent,0);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(getString(R.string.app_name)).setContentText(data)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.push_small).setLargeIcon(bitmap).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, and creating it again on each notification keeps
            // the same single channel.
            NotificationChannel channel = new NotificationChannel(context.getPackageName(), "zsjm",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(context.getPackageName());
        }
        // Build after the channel is set so the notification carries it
        notification = builder.build();
        // Post-increment means the first notification uses id 1, then 2, and so on.
        notificationManager.notify(notificationId++,notification);
    }



}
