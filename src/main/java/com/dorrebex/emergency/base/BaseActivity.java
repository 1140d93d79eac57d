/*
 * Base for the app's screens. onCreate tints the status bar with the theme color, then runs four
 * abstract setup hooks in a fixed order. onDestroy takes the activity out of the shared
 * ActivityTools list before the framework tears it down.
 */
package com.dorrebex.emergency.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.dorrebex.emergency.R;
import com.dorrebex.emergency.common.ActivityTools;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass must finish creating the window before the status bar can be styled or
        // subclass hooks run.
        super.onCreate(savedInstanceState);
        setWindowStatusBarColor(this, R.color.theme_color);
        // The hooks run once per onCreate in this order, so each one can rely on work done by the
        // hooks before it.
        setBaseView();
        initWidget();
        initData();
        initWidgetListener();
    }

    @Override
    protected void onDestroy() {
        // This runs before super.onDestroy, so the list drops the reference while the activity is
        // still intact.
        ActivityTools.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 设置状态栏背景色
     */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        try {
            Window window = activity.getWindow();
            // Without this flag the window does not draw the system bar background, and the color
            // set next would not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorResId, activity.getTheme()));
        } catch (Exception e) {
            // Any Exception from the lookup or styling is only printed, so creation carries on
            // with the status bar as it was.
            e.printStackTrace();
        }
    }

    /**
     * 设置布局
     */
    public abstract void setBaseView();

    /**
     * 初始化控件
     */
    public abstract void initWidget();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 控件监听
     */
    public abstract void initWidgetListener();
}
