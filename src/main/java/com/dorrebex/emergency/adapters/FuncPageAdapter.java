/*
 * Pages a ViewPager through prebuilt views, one per page. Each view is attached when its page is
 * needed, serves as its own page key, and is detached when the page is destroyed.
 */
package com.dorrebex.emergency.adapters;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页功能列表的ViewPager的适配器
 */

public class FuncPageAdapter extends PagerAdapter {

    private List<View> datas;

    public FuncPageAdapter(List<View> datas){
        this.datas = datas;
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity test is enough because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A view can have only one parent, so a view must be removed by destroyItem before it is
        // added again.
        container.addView(datas.get(position));
        return datas.get(position);
    }
}
