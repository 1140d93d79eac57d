/*
 * Adds a gray header showing the group tag above the first item of each tag group in a
 * RecyclerView. getItemOffsets reserves header space above those items, and onDraw paints the
 * header into that space behind the items. Both read the same list that IndexBar sorted, by each
 * view's layout position, so the list must keep the adapter's order.
 */
package com.dorrebex.emergency.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * 在每个索引标签的第一项上方绘制分组标题(标签文字)，数据须与列表适配器是同一集合
 */
public class TitleItemDecoration extends RecyclerView.ItemDecoration {

    private List<? extends BaseIndexPinyinBean> mDatas;
    private Paint mPaint;
    /**
     * Header height in pixels, taken from 30 dp; the 16 dp padding below is the left inset of the
     * header text.
     */
    private int mTitleHeight;
    private int mTitlePadding;
    private int mColorTitleBg = Color.LTGRAY;
    /**
     * Reused on each draw to measure the tag text, avoiding a new Rect per header.
     */
    private Rect mBounds = new Rect();

    public TitleItemDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
        mDatas = datas;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
        mTitlePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics));
    }

    public TitleItemDecoration setColorTitleBg(int colorTitleBg) {
        mColorTitleBg = colorTitleBg;
        return this;
    }

    /**
     * 该位置是否为其标签的第一项
     */
    private boolean isGroupFirst(int position) {
        // Positions outside the data, such as -1 for a view that has no position, get no header.
        if (position < 0 || position >= mDatas.size()) {
            return false;
        }
        String tag = mDatas.get(position).getBaseIndexTag();
        // An item whose tag has not been filled in yet gets no header; otherwise a header appears
        // at position 0 and wherever the tag differs from the previous item's.
        return tag != null && (position == 0 || !tag.equals(mDatas.get(position - 1).getBaseIndexTag()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Only the top offset is set, which pushes the group's first item down by one header
        // height.
        outRect.set(0, isGroupFirst(position) ? mTitleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (isGroupFirst(position)) {
                // The header sits directly above the child's top margin, in the gap that
                // getItemOffsets reserved.
                int bottom = child.getTop() - params.topMargin;
                int top = bottom - mTitleHeight;
                // One Paint is shared by the background and the text, so its color is switched
                // before each of the two draws.
                mPaint.setColor(mColorTitleBg);
                c.drawRect(left, top, right, bottom, mPaint);
                String tag = mDatas.get(position).getBaseIndexTag();
                mPaint.setColor(Color.GRAY);
                mPaint.getTextBounds(tag, 0, tag.length(), mBounds);
                // The baseline is placed half a text height below the header's center, so the text
                // sits roughly centered. For example, a 60 px header with 20 px text puts the
                // baseline 40 px below the top.
                c.drawText(tag, left + mTitlePadding, top + (mTitleHeight + mBounds.height()) / 2f, mPaint);
            }
        }
    }
}
