package com.dorrebex.emergency.base;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Same order as BaseActivity: the layout first, then widgets, data and listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setBaseView(inflater, container);
        initWidget();
        initData();
        initWidgetListener();
        return view;
    }

    /**
     * 设置布局，返回根 View
     */
    public abstract View setBaseView(LayoutInflater inflater, ViewGroup container);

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

    /**
     * 将 Uri 交给宿主 Activity
     */
    public abstract void onButtonPressed(Uri uri);
}
