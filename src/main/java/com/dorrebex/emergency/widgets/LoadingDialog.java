/*
 * Shows a centered, semi-transparent black box with a spinner and a text line below it. It is
 * built in code with no layout file. The caller picks the theme and owner activity, sets the text
 * through setWaitText, and calls show and dismiss itself.
 */
package com.dorrebex.emergency.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载框：屏幕中间显示转圈进度条和提示文字，由调用者show/dismiss
 */
public class LoadingDialog extends Dialog {

    private TextView tvWaitText;

    /**
     * @param context  上下文
     * @param activity 所属的Activity
     * @param theme    Dialog主题，如 android.R.style.Theme_Translucent_NoTitleBar
     */
    public LoadingDialog(Context context, Activity activity, int theme) {
        super(context, theme);
        // Recording the owner activity lets getOwnerActivity return it later.
        setOwnerActivity(activity);
        // 16 dp of padding in pixels, for example 32 px at density 2.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout llLoading = new LinearLayout(context);
        llLoading.setOrientation(LinearLayout.VERTICAL);
        llLoading.setGravity(Gravity.CENTER);
        llLoading.setPadding(padding, padding, padding, padding);
        llLoading.setBackgroundColor(0x99000000);
        llLoading.addView(new ProgressBar(context));
        tvWaitText = new TextView(context);
        tvWaitText.setTextColor(Color.WHITE);
        llLoading.addView(tvWaitText);
        // Wrap-content size with center gravity keeps the box at its natural size in the middle of
        // the dialog window.
        setContentView(llLoading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * 设置加载框显示文字
     */
    public void setWaitText(String text) {
        // The text view starts empty, so the box shows only the spinner until this is called.
        tvWaitText.setText(text);
    }
}
