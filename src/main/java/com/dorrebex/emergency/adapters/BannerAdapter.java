/*
 * Supplies a banner with its item count and the view built or reused for each position.
 */
package com.dorrebex.emergency.adapters;

import android.view.View;

/**
 * BannerView setAdapter使用的适配器
 */
public abstract class BannerAdapter {
    public abstract View getView(int position, View convertView);
    public abstract int getCount();
}
