/*
 * Builds a bottom sheet in code. DialogBuilder collects a title, rows with their listeners, a
 * cancel label and colors. create then stacks white TextViews in a gray vertical LinearLayout,
 * where the gaps left by top margins act as dividers. The window is then pinned to the bottom at
 * full width and shown.
 */
package com.dorrebex.emergency.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项框：标题、每个addSheet一行、取消按钮。由DialogBuilder创建并显示。
 */
public class ActionSheet extends Dialog {

    /**
     * The constructor is private, so sheets come only from DialogBuilder.create. The title feature
     * is removed because the sheet draws its own title row.
     */
    private ActionSheet(Context context) {
        super(context, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class DialogBuilder {
        private Context context;
        private String title;
        private String cancel;
        /**
         * These are the default colors, used when no resource-based color is set.
         */
        private int titleTextColor = Color.GRAY;
        private int cancelTextColor = Color.BLACK;
        private int sheetTextColor = Color.BLACK;
        /**
         * This list and sheetListeners stay parallel: addSheet appends to both, so index i of each
         * belongs to the same row.
         */
        private List<String> sheetTexts = new ArrayList<>();
        private List<View.OnClickListener> sheetListeners = new ArrayList<>();
        private View.OnClickListener cancelListener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setCancel(String cancel) {
            this.cancel = cancel;
            return this;
        }

        /**
         * @param colorId 颜色资源id，下同
         */
        public DialogBuilder setTitleTextColor(int colorId) {
            // The color resource is resolved right away against the builder's context, so the
            // field holds a color value, not a resource id.
            titleTextColor = ContextCompat.getColor(context, colorId);
            return this;
        }

        public DialogBuilder setCancelTextColor(int colorId) {
            cancelTextColor = ContextCompat.getColor(context, colorId);
            return this;
        }

        public DialogBuilder setSheetTextColor(int colorId) {
            sheetTextColor = ContextCompat.getColor(context, colorId);
            return this;
        }

        /**
         * 添加条目
         *
         * @param text     条目文字
         * @param listener 条目点击监听
         */
        public DialogBuilder addSheet(String text, View.OnClickListener listener) {
            sheetTexts.add(text);
            sheetListeners.add(listener);
            return this;
        }

        public DialogBuilder addCancelListener(View.OnClickListener listener) {
            // Only one cancel listener is kept; a second call replaces the first.
            cancelListener = listener;
            return this;
        }

        /**
         * 创建并显示ActionSheet
         */
        public ActionSheet create() {
            ActionSheet sheet = new ActionSheet(context);
            LinearLayout llSheet = new LinearLayout(context);
            llSheet.setOrientation(LinearLayout.VERTICAL);
            llSheet.setBackgroundColor(0xFFE5E5E5);
            if (title != null) {
                // The title row gets no listener and no top margin, and it uses smaller text than
                // the other rows.
                addRow(llSheet, title, titleTextColor, 14, null, 0);
            }
            for (int i = 0; i < sheetTexts.size(); i++) {
                // The first option gets a 1 px gap only when a title row is above it; with no
                // title it sits flush at the top. Nothing here dismisses the sheet on a tap, so
                // closing it is left to each listener.
                addRow(llSheet, sheetTexts.get(i), sheetTextColor, 17, sheetListeners.get(i), llSheet.getChildCount() > 0 ? 1 : 0);
            }
            // The cancel row is always added, even when setCancel was never called. It is set
            // apart by 8 dp converted to pixels, for example 16 px at density 2.
            addRow(llSheet, cancel, cancelTextColor, 17, cancelListener, (int) (8 * context.getResources().getDisplayMetrics().density));
            sheet.setContentView(llSheet);
            Window window = sheet.getWindow();
            // A transparent window background lets only the layout's own colors show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // create both builds and shows the sheet, so callers must not call show again.
            sheet.show();
            return sheet;
        }

        /**
         * 添加一行白底居中的文字
         *
         * @param topMargin 与上一行的间隔(px)，露出的底色即分割线
         */
        private void addRow(LinearLayout parent, String text, int color, int textSize, View.OnClickListener listener, int topMargin) {
            TextView tvRow = new TextView(context);
            tvRow.setText(text);
            tvRow.setTextColor(color);
            tvRow.setTextSize(textSize);
            tvRow.setGravity(Gravity.CENTER);
            tvRow.setBackgroundColor(Color.WHITE);
            tvRow.setOnClickListener(listener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (50 * context.getResources().getDisplayMetrics().density));
            params.topMargin = topMargin;
            parent.addView(tvRow, params);
        }
    }
}
