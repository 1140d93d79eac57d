package com.dorrebex.emergency.common;

import android.view.View;

/**
 * 列表项点击回调
 */
public interface OnRecyclerViewClickListener {

    /**
     * 传递值
     */
    void onItemClick(View view, int position, String... data);

    /**
     * 传递对象
     */
    void onItemClick(View view, int position, Object obj);
}
