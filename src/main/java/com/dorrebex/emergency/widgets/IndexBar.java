/*
 * Draws an A-to-Z-plus-"#" letter column and scrolls a LinearLayoutManager list to the first item
 * whose tag matches the touched letter. setSourceDatas fills in each bean's pinyin and tag and
 * then sorts the caller's list in place, which is the list that the list adapter and
 * TitleItemDecoration also read. When real-index mode is on, only the tags present in the data are
 * drawn, centered within the space the full 27 letters would take.
 */
package com.dorrebex.emergency.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录右侧的字母索引栏，触摸字母时列表滚动到该字母的第一项
 */
public class IndexBar extends View {

    public static final String[] INDEX_STRING = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * This is read inside setSourceDatas, so it must be set before the data is passed in.
     */
    private boolean isNeedRealIndex;        //是否只显示数据中出现的字母
    /**
     * This starts as the full 27-entry list and is replaced only in real-index mode.
     */
    private List<String> mIndexDatas = Arrays.asList(INDEX_STRING);
    private List<? extends BaseIndexPinyinBean> mSourceDatas;
    private LinearLayoutManager mLayoutManager;
    private Paint mPaint;

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        isNeedRealIndex = needRealIndex;
        return this;
    }

    public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        return this;
    }

    /**
     * 计算每项的拼音和索引标签，并就地按拼音排序("#"排在最后)
     */
    public IndexBar setSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        mSourceDatas = sourceDatas;
        for (BaseIndexPinyinBean bean : sourceDatas) {
            StringBuilder pinyin = new StringBuilder();
            for (char c : bean.getTarget().toCharArray()) {
                // Each character's pinyin is appended and uppercased; for example "张三" becomes
                // "ZHANGSAN" with tag "Z".
                pinyin.append(Pinyin.toPinyin(c).toUpperCase());
            }
            bean.setBaseIndexPinyin(pinyin.toString());
            // An empty target, or pinyin that starts with something other than A-Z, is tagged "#".
            char first = pinyin.length() > 0 ? pinyin.charAt(0) : '#';
            bean.setBaseIndexTag(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
        }
        Collections.sort(sourceDatas, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean o1, BaseIndexPinyinBean o2) {
                // "#" items sort after all lettered ones, and items within the same group are
                // ordered by their full pinyin string.
                boolean other1 = o1.getBaseIndexTag().equals("#");
                if (other1 != o2.getBaseIndexTag().equals("#")) {
                    return other1 ? 1 : -1;
                }
                return o1.getBaseIndexPinyin().compareTo(o2.getBaseIndexPinyin());
            }
        });
        if (isNeedRealIndex) {
            mIndexDatas = new ArrayList<>();
            for (BaseIndexPinyinBean bean : sourceDatas) {
                // Tags are added in order of first appearance; because the list is already sorted,
                // they come out alphabetical with "#" last.
                if (!mIndexDatas.contains(bean.getBaseIndexTag())) {
                    mIndexDatas.add(bean.getBaseIndexTag());
                }
            }
        }
        invalidate();
        return this;
    }

    /**
     * 每个字母占整栏高度的1/27，字母整体竖直居中
     */
    private float getGapHeight() {
        // Spacing is always based on all 27 slots, so a shorter real index keeps the same letter
        // spacing rather than stretching to fill the bar.
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / INDEX_STRING.length;
    }

    private float getIndexTop() {
        // This centers the drawn letters; for example, a height of 540 gives a gap of 20, and 5
        // tags start at (540 - 100) / 2 = 220.
        return (getHeight() - getGapHeight() * mIndexDatas.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = getGapHeight();
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Ascent is negative, so this offset puts each letter's baseline at the vertical middle of
        // its slot.
        float baseline = getIndexTop() + (gap - metrics.ascent - metrics.descent) / 2;
        for (int i = 0; i < mIndexDatas.size(); i++) {
            canvas.drawText(mIndexDatas.get(i), getWidth() / 2f, baseline + gap * i, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // For example, y = 265 with top 220 and gap 20 gives floor(2.25) = 2, the third drawn
            // tag. Touches above or below the letters fall outside the range and are ignored.
            int index = (int) Math.floor((event.getY() - getIndexTop()) / getGapHeight());
            if (index >= 0 && index < mIndexDatas.size()) {
                scrollToTag(mIndexDatas.get(index));
            }
        }
        // Returning true for every event keeps MOVE events coming after DOWN, so dragging along
        // the bar keeps scrolling.
        return true;
    }

    /**
     * 列表滚动到该标签的第一项
     */
    private void scrollToTag(String tag) {
        if (mSourceDatas == null || mLayoutManager == null) {
            return;
        }
        for (int i = 0; i < mSourceDatas.size(); i++) {
            if (tag.equals(mSourceDatas.get(i).getBaseIndexTag())) {
                // The first match found by a linear search is placed at the top of the list with
                // no offset; a tag with no items does nothing.
                mLayoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
