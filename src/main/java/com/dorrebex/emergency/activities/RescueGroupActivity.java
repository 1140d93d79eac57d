/*
 * Hosts the local page rescueGroup.html in an embedded io.dcloud webview, relaying lifecycle,
 * menu, key, configuration and result events to the EntryProxy built in onCreate. An inner
 * listener creates the webview behind a splash view once the core is initialised. The activity
 * also opens an attachment: when AccessUtils reports access, onAccessed opens the file through
 * FileUtils or fetches CommonPlugins.attachmentUrl. The download reports back through baseHandler
 * to handleResult, which shows or dismisses the loading dialog and then opens the file or shows an
 * error. dialog and baseHandler come from initWidget, which must have run before those paths or
 * onDestroy.
 */
package com.dorrebex.emergency.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrebex.emergency.H5Plugins.CommonPlugins;
import com.dorrebex.emergency.R;
import com.dorrebex.emergency.base.BaseActivity;
import com.dorrebex.emergency.base.BaseHandler;
import com.dorrebex.emergency.network.FileCallBack;
import com.dorrebex.emergency.network.NetClient;
import com.dorrebex.emergency.utils.AccessUtils;
import com.dorrebex.emergency.utils.FileUtils;
import com.dorrebex.emergency.widgets.LoadingDialog;

import io.dcloud.EntryProxy;
import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

public class RescueGroupActivity extends BaseActivity implements AccessUtils.OnAccessResult, BaseHandler.OnHandleMessage {

    /**
     * Set in onCreate; most overrides below call it with no null check, while
     * onConfigurationChanged checks it first.
     */
    public EntryProxy mEntryProxy = null;
    /**
     * The exact flag word onNewIntent compares against; an intent carrying precisely these three
     * flags is kept from the proxy.
     */
    private final int FLAG = Intent.FLAG_ACTIVITY_NEW_TASK
                             | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                             | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
    /**
     * Created in initWidget; handleResult shows and dismisses it, and onDestroy dismisses it
     * again.
     */
    private LoadingDialog dialog;
    /**
     * Carries download progress messages to handleResult; it is built with this activity as both
     * context and message receiver.
     */
    private BaseHandler baseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mEntryProxy == null) {
            FrameLayout contentView = new FrameLayout(this);
            // The listener receives this layout as its root for the webview and splash; the
            // proxy's onCreate runs before the layout becomes the content view.
            mEntryProxy = EntryProxy.init(this, new RescueGroupWebviewListener(this,contentView));
            mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW,
                    null);
            setContentView(contentView);
        }
    }

    @Override
    public void setBaseView() {
    }

    @Override
    public void initWidget() {
        // Translucent untitled theme with a dim amount of 0, so the screen behind the waiting text
        // is not darkened.
        dialog = new LoadingDialog(this, this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setWaitText(getString(R.string.processing));
        dialog.getWindow().setDimAmount(0f);
        baseHandler = new BaseHandler(this, this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initWidgetListener() {
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return mEntryProxy.onActivityExecute(this,
                ISysEventListener.SysEventType.onCreateOptionMenu, menu);
    }

    @Override
    public void onPause() {
        Log.i("ttttttt", "onPause");
        super.onPause();
        mEntryProxy.onPause(this);
    }

    @Override
    public void onResume() {
        Log.i("ttttttt", "onResume");
        super.onResume();
        // Registers this activity with AccessUtils as the receiver of access outcomes on each
        // resume, before the proxy resumes.
        AccessUtils.setOnAccessResult(this);
        mEntryProxy.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Exact match on the whole flag word: an intent with these three flags plus any other is
        // still forwarded to the proxy.
        if (intent.getFlags() != FLAG) {
            mEntryProxy.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before teardown, which assumes initWidget has already assigned dialog.
        dialog.dismiss();
        Log.i("ttttttt", "onDestroy");
        super.onDestroy();
        mEntryProxy.onStop(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A true answer from the proxy marks the key as consumed; false falls back to the base
        // class.
        boolean ret = mEntryProxy.onActivityExecute(this,
                ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode, event});
        return !ret ? super.onKeyUp(keyCode, event) : ret;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean ret = mEntryProxy.onActivityExecute(this,
                ISysEventListener.SysEventType.onKeyLongPress, new Object[]{
                        keyCode, event});
        return !ret ? super.onKeyLongPress(keyCode, event) : ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Orientation comes from current resources, not newConfig; any exception, including
            // one from super, is printed and swallowed.
            int orient = getResources().getConfiguration().orientation;
            if (mEntryProxy != null) {
                mEntryProxy.onConfigurationChanged(this, orient);
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mEntryProxy
                .onActivityExecute(
                        this,
                        ISysEventListener.SysEventType.onActivityResult,
                        new Object[]{requestCode, resultCode,
                                data});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are passed to AccessUtils after the base class; this activity is the
        // OnAccessResult registered in onResume, so outcomes arrive at the two methods below.
        AccessUtils.handleAccessSecondStep(RescueGroupActivity.this, grantResults, permissions, requestCode);
    }

    @Override
    public void onAccessed(int requestCode) {
        // requestCode is not consulted, so any granted request leads to the same open-or-download
        // step.
        FileCallBack fileCallBack = new FileCallBack(baseHandler);
        // The attachment is downloaded only when openIfDownloaded returns false. The callback reports
        // through baseHandler, and its message 1 dismisses the dialog and calls openIfDownloaded again.
        if (!FileUtils.openIfDownloaded(RescueGroupActivity.this)) {
            // attachmentUrl is read at call time, so the URL fetched is whatever CommonPlugins
            // holds then.
            NetClient.okHttpGet(CommonPlugins.attachmentUrl, fileCallBack);
        }
    }

    @Override
    public void onUnAccessed(int requestCode) {
        // Denial produces a short toast and no retry.
        Toast.makeText(RescueGroupActivity.this, getString(R.string.access_write_storage_hand), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleResult(Message msg) {
        // Message codes from baseHandler: 0 shows the loading dialog, 1 and 2 dismiss it, and any
        // other code is ignored.
        switch (msg.what) {
            case 0:
                Log.i("handleResult", "handleResult: dialog show" );
                dialog.show();
                break;
            case 1:
                Log.i("handleResult", "handleResult: dialog miss" );
                dialog.dismiss();
                // The boolean from openIfDownloaded is ignored here, so a false result after a
                // download starts no second download.
                FileUtils.openIfDownloaded(RescueGroupActivity.this);
                break;
            case 2:
                dialog.dismiss();
                // Code 2 ends the wait with a failure toast.
                Toast.makeText(RescueGroupActivity.this, getString(R.string.attachment_open_failed), Toast.LENGTH_SHORT).show();
                break;
        }
    }
    class RescueGroupWebviewListener implements ICore.ICoreStatusListener {
        LinearLayout btns = null;
        Activity activity = null;
        ViewGroup mRootView = null;
        /**
         * Null until onCoreInitEnd stores the created webview, so root layout passes before then
         * are not relayed.
         */
        IWebview webview = null;
        ProgressDialog pd = null;
        View splashView = null;

        public RescueGroupWebviewListener(Activity activity, ViewGroup root) {
            this.activity = activity;
            mRootView = root;
            btns = new LinearLayout(activity);
            mRootView.setBackgroundColor(Color.WHITE);
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (null != webview) {
                        webview.onRootViewGlobalLayout(mRootView);
                    }
                }
            });
        }

        @Override
        public void onCoreInitEnd(ICore coreHandler) {
            webview = SDK.createWebview(activity,
                    "file:///android_asset/apps/origin/www/modules/rescueGroup.html", "rescue_group", new IWebviewStateListener() {

                        // 事件用于设置webview的显示
                        @Override
                        public Object onCallBack(int pType, Object pArgs) {
                            switch (pType) {
                                case -1: // webview created: attach it hidden behind a splash view
                                    IWebview iWebview = (IWebview) pArgs;
                                    iWebview.obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                                    SDK.attach(mRootView, iWebview);
                                    // Added after the webview, the splash is the topmost child of
                                    // the root FrameLayout and hides the page until removed.
                                    splashView = new FrameLayout(activity);
                                    splashView.setBackgroundResource(RInformation.DRAWABLE_SPLASH);
                                    mRootView.addView(splashView);
                                    break;
                                case 6:
                                    Log.d("TAG","ON_WEBVIEW_RENDERING");
                                    break;
                                case 2:
                                    Log.d("TAG","ON_LOAD_RESOURCE");
                                    break;
                                case 1:
                                    Log.d("TAG","ON_PAGE_FINISHED");
                                    // Uses the field set from createWebview's return rather than
                                    // pArgs to reveal the page.
                                    webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    break;
                            }
                            // Checked after the switch for every pType; the splash is removed when
                            // pArgs prints as "100", whatever the event.
                            if ("100".equals(pArgs.toString())) {
                                mRootView.removeView(splashView);
                            }
                            return null;
                        }

                    }
            );
        }

        @Override
        public boolean onCoreStop() {
            return false;
        }

        @Override
        public void onCoreReady(ICore coreHandler) {

        }
    }
}
