/*
 * Hosts a bundled accident-record web page inside an io.dcloud webview and relays this activity's
 * lifecycle, menu, key, configuration and result events to the EntryProxy built in onCreate. The
 * nested listener creates the webview when the core finishes initialising, keeps it hidden under a
 * splash view, shows it when the page finishes, and removes the splash when a callback argument
 * reads "100". A second path opens an attachment. Permission results go through AccessUtils to
 * onAccessed or onUnAccessed. onAccessed opens a stored copy or starts a download, and the
 * download's FileCallBack posts message codes through baseHandler to handleResult, which drives
 * the loading dialog.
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

public class AccidentRecordActivity extends BaseActivity implements AccessUtils.OnAccessResult, BaseHandler.OnHandleMessage {
    /**
     * Set once in onCreate and used without a null check by every override except
     * onConfigurationChanged, so those callbacks expect onCreate to have run first.
     */
    public EntryProxy mEntryProxy = null;
    /**
     * Compared for exact equality in onNewIntent. An intent carrying exactly these three flags is
     * not forwarded to the proxy, while one with these flags plus any other is still forwarded.
     */
    private final int FLAG = Intent.FLAG_ACTIVITY_NEW_TASK
                             | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                             | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
    /**
     * Built in initWidget. onDestroy and handleResult use it without a null check.
     */
    private LoadingDialog dialog;
    /**
     * Handed to the FileCallBack in onAccessed, so download progress comes back to handleResult as
     * Message codes.
     */
    private BaseHandler baseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new instance always starts with the field null, so this block runs on each creation,
        // and any saved state is passed on to the proxy.
        if (mEntryProxy == null) {
            FrameLayout root = new FrameLayout(this);
            // The listener gets the root before the proxy exists. It fills the root only once the
            // core reports onCoreInitEnd.
            mEntryProxy = EntryProxy.init(this, new AccidentRecordWebviewListener(this, root));
            mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);
            // The root is still empty here. The webview and splash view are added later from the
            // listener's callbacks.
            setContentView(root);
        }
    }

    @Override
    public void initWidget() {
        dialog = new LoadingDialog(this, this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setWaitText(getString(R.string.processing));
        // A dim amount of 0 leaves the screen behind the loading dialog undarkened.
        dialog.getWindow().setDimAmount(0);
        baseHandler = new BaseHandler(this, this);
    }

    @Override
    public void setBaseView() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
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
        // Re-registered on every resume so AccessUtils has this activity as its OnAccessResult
        // while it is in front. AccidentReportActivity registers itself the same way.
        AccessUtils.setOnAccessResult(this);
        mEntryProxy.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getFlags() != FLAG) {
            mEntryProxy.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Relies on initWidget having created dialog.
        dialog.dismiss();
        Log.i("ttttttt", "onDestroy");
        super.onDestroy();
        mEntryProxy.onStop(this);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The proxy sees the key event first. The default handling runs only when it returns
        // false; onKeyLongPress below works the same way.
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode, event});
        return ret ? ret : super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode, event});
        return ret ? ret : super.onKeyLongPress(keyCode, event);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Orientation comes from the activity's current resources rather than newConfig. Any
            // exception, including one from the super call, is printed and swallowed.
            int orientation = getResources().getConfiguration().orientation;
            if (null != mEntryProxy) {
                mEntryProxy.onConfigurationChanged(this, orientation);
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are passed only to the proxy, which gets the request code, result code and
        // intent as one array.
        mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, intent});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // AccessUtils handles the grant results for the OnAccessResult registered in onResume,
        // whose callbacks here are onAccessed and onUnAccessed.
        AccessUtils.handleAccessSecondStep(this, grantResults, permissions, requestCode);
    }

    /**
     * Connects the core's status callbacks to the view tree. It creates the webview when
     * initialisation ends and manages a splash view that covers the webview while it loads.
     */
    class AccidentRecordWebviewListener implements ICore.ICoreStatusListener {
        LinearLayout btns = null;
        Activity activity = null;
        ViewGroup mRootView = null;
        IWebview webview = null;
        ProgressDialog pd = null;
        View splashView = null;

        public AccidentRecordWebviewListener(Activity activity, ViewGroup root) {
            this.activity = activity;
            mRootView = root;
            btns = new LinearLayout(activity);
            mRootView.setBackgroundColor(Color.WHITE);

            // Each layout pass of the root is relayed to the webview. Passes before onCoreInitEnd
            // assigns webview are ignored.
            mRootView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                public void onGlobalLayout() {
                                    if (webview != null) {
                                        webview.onRootViewGlobalLayout(mRootView);
                                    }
                                }
                            });
        }

        public void onCoreInitEnd(ICore coreHandler) {
            // Loads the page from the app's assets under the identifier "accident_record", and the
            // returned webview is kept for the layout relay and for case 1.
            webview = SDK.createWebview(
                    activity,
                    "file:///android_asset/apps/origin/www/modules/accidentRecord.html",
                    "accident_record",
                    new IWebviewStateListener() {
                        @Override
                        public Object onCallBack(int pType, Object pArgs) {
                            switch (pType) {
                                // For -1, pArgs is the new webview. It is attached hidden and the
                                // splash is added after it, so the splash is drawn on top inside
                                // the FrameLayout root.
                                case -1:
//•创建页面并附加到RootView
                                    IWebview pWebview = (IWebview) pArgs;
                                    pWebview.obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                                    SDK.attach(mRootView, pWebview);
                                    splashView = new FrameLayout(activity);
                                    splashView.setBackgroundResource(RInformation.DRAWABLE_SPLASH);
                                    mRootView.addView(splashView);
                                    break;
                                case 1:
                                    Log.d("TAG", "ON_PAGE_FINISHED");
                                    // The page turns visible here, but the splash from case -1
                                    // still covers it until the check below removes it.
                                    webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                                    break;
                                case 6:
                                    Log.d("TAG", "ON_WEBVIEW_RENDERING");
                                    break;
                                case 2:
                                    Log.d("TAG", "ON_LOAD_RESOURCE");
                                    break;
                                default:
                                    break;
                            }
                            // Checked after the switch for every pType, so any callback whose
                            // argument text is "100" removes the splash. A second removal finds no
                            // such child and changes nothing.
                            if ("100".equals(pArgs.toString())) {
                                mRootView.removeView(splashView);
                            }
                            return null;
                        }
                    }
            );
        }

        public void onCoreReady(ICore coreHandler) {
        }

        public boolean onCoreStop() {
            return false;
        }
    }

    // 写入sd卡权限授权成功回调
    @Override
    public void onAccessed(int requestCode) {
        final FileCallBack fileCallBack = new FileCallBack(baseHandler);

        // A downloaded copy is opened first. The attachment is fetched only when openIfDownloaded returns false,
        // and FileCallBack reports back through baseHandler into handleResult.
        if (!FileUtils.openIfDownloaded(this)) {
            // The URL is whatever CommonPlugins.attachmentUrl holds when permission is granted.
            NetClient.okHttpGet(CommonPlugins.attachmentUrl, fileCallBack);
        }
    }

    // 写入sd卡权限被拒绝回调
    @Override
    public void onUnAccessed(int requestCode) {
        // Only a message is shown; no new permission request or download starts from here.
        Toast.makeText(this, getString(R.string.access_write_storage_hand), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initWidgetListener() {

    }

    @Override
    public void handleResult(Message msg) {
        // Message codes: 0 shows the loading dialog, 1 closes it and opens the file, 2 closes it and
        // reports that the attachment could not be opened.
        switch (msg.what) {
            case 0:
                Log.i("handleResult", "handleResult: dialog show");
                dialog.show();
                break;
            case 1:
                Log.i("handleResult", "handleResult: dialog miss");
                dialog.dismiss();
                // The result of this second open is ignored, so a failure here does not start
                // another download.
                FileUtils.openIfDownloaded(this);
                break;
            case 2:
                dialog.dismiss();
                Toast.makeText(this, getString(R.string.attachment_open_failed), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
