/*
 * Hides the soft keyboard of the window that holds a given view.
 */
package com.dorrebex.emergency.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DeviceUtils {

    /**
     * 隐藏软键盘
     *
     * @param context 上下文
     * @param view    当前窗口中的任一视图，用来取得窗口令牌
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the view, so the request targets that view's window; flag 0
        // adds no extra condition to hiding.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
