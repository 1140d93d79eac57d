/*
 * Routes Android runtime permission requests to one shared listener. The first step checks only
 * the first permission in the array. Below API 23, or when that permission is already held, it
 * reports onAccessed at once; otherwise it asks the system. The activity's permission-result
 * callback must then pass its arrays to the second step, which reports onAccessed or onUnAccessed.
 * Set the listener before the first step, because it is stored statically and read by both steps.
 */
package com.dorrebex.emergency.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class AccessUtils {

    /**
     * Request codes passed as reqType; each is handed back unchanged to the listener so it can
     * tell which request finished.
     */
    public static final int ACCESS_READ_PHONE_STATE = 100;
    public static final int ACCESS_HAND_READ_PHONE_STATE = 101;
    public static final int ACCESS_WRITE_EXTERNAL_STORAGE = 102;
    public static final int ACCESS_HAND_WRITE_EXTERNAL_STORAGE = 103;
    public static final int ACCESS_COARSE_LOCATION = 104;
    public static final int ACCESS_HAND_COARSE_LOCATION = 105;
    public static final int ACCESS_CAMERA_REQ = 106;
    public static final int ACCESS_CAMERA_REQ_HAND = 107;
    public static final int ACCESS_PHONE_CALL = 108;
    public static final int ACCESS_PHONE_CALL_HAND = 109;

    public static String[] readPhoneStatePermissions = {Manifest.permission.READ_PHONE_STATE};
    public static String[] writeExternalStoragePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] coarseLocationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
    public static String[] cameraPermissions = {Manifest.permission.CAMERA};
    public static String[] phoneCallPermissions = {Manifest.permission.CALL_PHONE};

    /**
     * Only one listener exists for the whole process; setting another replaces it, and while it is
     * null results are silently dropped.
     */
    private static OnAccessResult onAccessResult;

    private final String PACKAGE = "package";

    /**
     * 处理权限请求步骤一
     *
     * @param activity    当前请求权限的activity
     * @param permissions 请求的权限
     * @param reqType     权限类型
     */
    public static void handleAccessFirstStep(Activity activity, String[] permissions, int reqType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only permissions[0] is checked, so an empty array throws
            // ArrayIndexOutOfBoundsException here.
            if (ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {//判断当前应用是否已有该权限
                ActivityCompat.requestPermissions(activity, permissions, reqType);
            } else {
                if (onAccessResult != null) onAccessResult.onAccessed(reqType);
            }
        } else {
            if (onAccessResult != null) onAccessResult.onAccessed(reqType);
        }
        Log.i("onRequest", "onRequestPermissionsResult: ");
    }

    /**
     * 处理请求回调步骤二
     *
     * @param activity
     * @param grantResults
     * @param permissions
     */
    public static void handleAccessSecondStep(Activity activity, @NonNull int[] grantResults, @NonNull String[] permissions, int reqType) {
        // Below API 23 nothing is reported here; on those versions the first step has already
        // reported onAccessed and never asks the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first result decides the outcome; an interrupted request has none.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {//权限拒绝

                // Whether the system would show a rationale is only logged; the listener receives
                // just the request code.
                Log.i("onUnAccessed", "onAccessed: " + (permissions.length > 0 &&
                        activity.shouldShowRequestPermissionRationale(permissions[0])));
                if (onAccessResult != null) onAccessResult.onUnAccessed(reqType);
            } else {//获得权限
                if (onAccessResult != null) onAccessResult.onAccessed(reqType);
            }
        }
    }

    public static void setOnAccessResult(OnAccessResult onAccessResult) {
        AccessUtils.onAccessResult = onAccessResult;
    }

    public interface OnAccessResult {
        void onAccessed(int type);

        void onUnAccessed(int type);
    }
}
