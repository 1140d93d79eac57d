/*
 * Reads this app's version name, version code and label into an AppInfo, and sums the sizes of
 * files in two cache directories into one readable string built by FileUtils.getFileSize.
 */
package com.dorrebex.emergency.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dorrebex.emergency.models.AppInfo;

import java.io.File;

public class AppUtils {
    public static AppInfo getAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // If the package lookup fails, the exception is printed and the method returns null,
            // so callers must check for null.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            AppInfo appInfo = new AppInfo();
            appInfo.setAppVersionName(pi.versionName);
            appInfo.setAppVersionCode(pi.versionCode);
            appInfo.setAppName(pi.applicationInfo.loadLabel(pm).toString());
            return appInfo;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String calculateCacheSize(Context context) {

        long pCacheSizes = 0, dCacheSizes = 0;
        File picassoCache = new File(context.getCacheDir(), "picasso-cache");
        Log.i("ContentValues", "calculateCacheSize: " + picassoCache.getAbsolutePath());
        // A missing directory adds 0, and only files directly inside it are counted; a
        // subdirectory's length is not the size of its contents.
        if (picassoCache.isDirectory()) {
            File[] files = picassoCache.listFiles();
            if (files != null && files.length > 0)
                for (File file : files) {
                    pCacheSizes += file.length();
                }
        }

        // The download cache sits under a fixed subpath of the external storage root from
        // FileUtils.
        File downloadCache = new File(FileUtils.getExternalStorageFile() + "/ZSJMEmergency/download");
        if (downloadCache.isDirectory()) {
            File[] files = downloadCache.listFiles();
            if (files != null && files.length > 0)
                for (File file : files) {
                    dCacheSizes += file.length();
                }
        }
        return FileUtils.getFileSize(pCacheSizes + dCacheSizes);
    }
}
