/*
 * Holds an app's version name, version code and display name, all filled through setters; only the
 * version name can be read back.
 */
package com.dorrebex.emergency.models;

/**
 * 应用版本信息，由 AppUtils.getAppInfo 填写。
 */
public class AppInfo {

    private String appVersionName;
    private int appVersionCode;
    private String appName;

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
