/*
 * Settings screen that shows the app version and the current cache size, and lets the user clear
 * cached images and downloaded attachments through a confirmation action sheet. initData fills
 * both text views, so it relies on initWidget having looked them up first. The cacheSize field is
 * written both at load time and by the sheet's confirm handler after deletion, so the label shows
 * the most recently computed value. The back row simply finishes the activity.
 */
package com.dorrebex.emergency.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrebex.emergency.R;
import com.dorrebex.emergency.base.BaseActivity;
import com.dorrebex.emergency.models.AppInfo;
import com.dorrebex.emergency.utils.AppUtils;
import com.dorrebex.emergency.utils.FileUtils;
import com.dorrebex.emergency.utils.ImageUtils;
import com.dorrebex.emergency.widgets.ActionSheet;

import java.io.File;

/**
 * 设置页面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llBack;        //返回按钮
    private RelativeLayout rlClearCache;        //清理缓存按钮

    private TextView tvCacheSize;      //缓存大小
    private ActionSheet clearCacheSheet;    //清理缓存ActionSheet
    private String cacheSize;        //缓存大小
    private TextView tvVersion;      //软件版本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setBaseView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initWidget() {
        llBack = findViewById(R.id.ll_back);
        rlClearCache = findViewById(R.id.rl_clear_cache);
        tvCacheSize = findViewById(R.id.tv_cache_size);
        tvVersion = findViewById(R.id.tv_version);
    }

    @Override
    public void initData() {
        AppInfo appInfo = AppUtils.getAppInfo(this);
        tvVersion.setText(appInfo.getAppVersionName());

        // The size comes back as a String and is shown in the label unchanged.
        cacheSize = AppUtils.calculateCacheSize(this);      //计算当前缓存文件大小
        tvCacheSize.setText(cacheSize);
    }

    @Override
    public void initWidgetListener() {
        llBack.setOnClickListener(this);
        rlClearCache.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in initWidgetListener reach this switch; any other id
        // matches no case and nothing happens.
        switch (v.getId()) {
            case R.id.ll_back:                  //返回按钮
                finish();
                break;
            case R.id.rl_clear_cache:           //清理缓存按钮
                showClearCacheSheet();
                break;
        }
    }

    /**
     * 显示清理缓存ActionSheet
     */

    private void showClearCacheSheet() {
        // A new sheet is built on every tap and stored in clearCacheSheet. Both listeners below
        // dismiss whatever sheet that field holds when they run, so each new sheet built here
        // replaces the one they close.
        clearCacheSheet = new ActionSheet.DialogBuilder(this)
                                // 设置ActionSheet标题
                                .setTitle(getString(R.string.clear_cache_title))
                                // 设置ActionSheet取消按钮名称
                                .setCancel(getString(R.string.cancel))
                                // 设置ActionSheet标题文字颜色
                                .setTitleTextColor(R.color.login_txt_color)
                                // 设置ActionSheet取消按钮文字颜色
                                .setCancelTextColor(R.color.func_indicator_color)
                                // 设置ActionSheet条目文字颜色
                                .setSheetTextColor(R.color.sheet_txt_color)
                                // 添加ActionSheet条目 ,参数一：条目文字，参数二：条目点击监听
                                .addSheet(getString(R.string.comfirm), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Both cache locations are deleted before the size is
                                        // recalculated; recomputing first would leave the label
                                        // showing the old total.
                                        ImageUtils.clearCache(new File(getCacheDir(), "picasso-cache"));       //清理Picasso图片缓存
                                        // The path is the external storage root followed by the
                                        // fixed ZSJMEmergency/download folder, joined with plain
                                        // '/' separators.
                                        String path = FileUtils.getExternalStorageFile() + "/" + "ZSJMEmergency" + "/download";   //Root目录/ZSJMEmergency/download
                                        FileUtils.deleteFile(new File(path));    //清理附件缓存
                                        cacheSize = AppUtils.calculateCacheSize(SettingActivity.this);         //缓存清理成功后计算缓存大小
                                        tvCacheSize.setText(cacheSize);
                                        // Dismissal comes last, after the label already shows the
                                        // new size.
                                        clearCacheSheet.dismiss();
                                    }
                                })
                                // 添加ActionSheet条目，该监听相当于取消按钮
                                .addCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clearCacheSheet.dismiss();
                                    }
                                })
                                .create();            //显示
    }
}
