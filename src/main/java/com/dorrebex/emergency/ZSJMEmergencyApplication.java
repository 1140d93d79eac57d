/*
 * Keeps the Application in a static field set in onCreate, so getZSJMInstance works only after
 * onCreate and throws IllegalStateException before it.
 */
package com.dorrebex.emergency;

import android.app.Application;

public class ZSJMEmergencyApplication extends Application {
    private static ZSJMEmergencyApplication ZSJMInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        ZSJMInstance = this;
    }

    public static ZSJMEmergencyApplication getZSJMInstance() {
        if (ZSJMInstance == null) {
            throw new IllegalStateException("Application not created yet!");
        }

        return ZSJMInstance;
    }

}
