/*
 * Returning null from onBind means the service can be started but not bound; it overrides no other
 * callbacks.
 */
package com.dorrebex.emergency.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送服务，交给 PushManager.initialize 启动。
 */
public class InfoPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
