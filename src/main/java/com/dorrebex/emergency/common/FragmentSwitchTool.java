/*
 * Switches bottom-tab pages inside one container. The constructor makes this object the click
 * listener of every tab, and each click runs changeTab with the clicked view. setFragments must be
 * called before the first click, because it creates the fragments array that changeTab indexes.
 * The tabs, the iconAndText entries and that array are matched by position.
 */
package com.dorrebex.emergency.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.List;

/**
 * 底部 Tab 切换 Fragment。tabs、iconAndText 与 setFragments 的类按同一顺序排列。
 * 每个 Fragment 只创建一次，之后用 show/hide 切换，所以 onHiddenChanged 会被调用。
 */
public class FragmentSwitchTool implements View.OnClickListener {

    private FragmentManager fragmentManager;
    private int containerId;
    private View[] tabs;
    private List<View[]> iconAndText;
    /**
     * Each class is created through its public no-argument constructor, so it must have one and
     * must be a Fragment.
     */
    private Class<?>[] fragmentClasses;
    private Fragment[] fragments;

    public FragmentSwitchTool(FragmentManager fragmentManager, int containerId, View[] tabs, List<View[]> iconAndText) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.tabs = tabs;
        this.iconAndText = iconAndText;
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    public void setFragments(Class<?>... fragmentClasses) {
        this.fragmentClasses = fragmentClasses;
        this.fragments = new Fragment[fragmentClasses.length];
    }

    /**
     * 显示 tab 对应的 Fragment（第一次时创建），隐藏其余的，并标记选中的图标和文字。
     */
    public void changeTab(View tab) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            boolean selected = tabs[i] == tab;
            // iconAndText is read at the tab's index, so it needs at least as many entries as
            // there are tabs.
            for (View v : iconAndText.get(i)) {
                v.setSelected(selected);
            }
            if (selected && fragments[i] == null) {
                try {
                    fragments[i] = (Fragment) fragmentClasses[i].getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // A reflection failure is rethrown unchecked, so a bad class crashes on the
                    // first click of its tab.
                    throw new RuntimeException(e);
                }
                transaction.add(containerId, fragments[i]);
            } else if (selected) {
                transaction.show(fragments[i]);
            } else if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        // Every add, show and hide goes out in this one transaction, and this commit variant still
        // runs after the host has saved its state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        changeTab(v);
    }
}
