/*
 * Builds the screen in code. onCreate makes a FrameLayout root and starts EntryProxy in webview
 * mode; its core-init callback creates the webview, attaches it hidden under a splash view and
 * shows it when the page finishes. The attachment flow runs through three classes: the page's
 * check-access call stores the URL in CommonPlugins and asks for storage permission,
 * onRequestPermissionsResult passes the answer to AccessUtils, and onAccessed either opens the
 * file or downloads it. Download messages come back through baseHandler to handleResult, which
 * shows or hides the loading dialog.
 */
package com.dorrebex.emergency.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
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

/**
 * Hosts accidentCase.html in an embedded webview. Lifecycle, key, result and layout events are
 * forwarded to mEntryProxy. Once storage access is granted, it opens or downloads the attachment
 * the page picked.
 */
public class AccidentCaseActivity extends BaseActivity implements AccessUtils.OnAccessResult, BaseHandler.OnHandleMessage {
    /**
     * Created in onCreate; the null check there skips setting it up again if it already exists.
     */
    public EntryProxy mEntryProxy = null;
    // intents carrying exactly these flags are not forwarded to the entry proxy
    private final int FLAG = Intent.FLAG_ACTIVITY_NEW_TASK
                             | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                             | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
    /**
     * Created in initWidget; handleResult shows and dismisses it, and onDestroy dismisses it.
     */
    private LoadingDialog dialog;

    /**
     * Passed into each FileCallBack so download messages reach handleResult on this activity.
     */
    private BaseHandler baseHandler;

    @Override
    public void setBaseView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mEntryProxy == null) {
            FrameLayout rootView = new FrameLayout(this);
            // The listener gets the root so it can later attach the webview and splash view into
            // it.
            mEntryProxy = EntryProxy.init(this, new AccidentCaseWebviewListener(this, rootView));
            mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);
            setContentView(rootView);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initWidget() {
        dialog = new LoadingDialog(this, this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setWaitText(getString(R.string.processing));
        // A dim amount of zero keeps the page behind the dialog at full brightness.
        dialog.getWindow().setDimAmount(0);
        baseHandler = new BaseHandler(this, this);
    }

    @Override
    public void initWidgetListener() {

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
        // Registered again on every resume, so this activity is the listener AccessUtils reports
        // to.
        AccessUtils.setOnAccessResult(this);
        mEntryProxy.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an exact match is filtered out. An intent with NEW_TASK alone is forwarded; one
        // with all three flags and nothing else is not.
        if (intent.getFlags() != FLAG) {
            mEntryProxy.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before teardown so its window does not outlive the activity. The
        // proxy is stopped after super.onDestroy.
        dialog.dismiss();
        Log.i("ttttttt", "onDestroy");
        super.onDestroy();
        mEntryProxy.onStop(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The proxy sees the key first; the default Activity handling runs only when the proxy
        // returns false.
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode, event});
        if (!ret) return super.onKeyUp(keyCode, event);
        return ret;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode, event});
        if (!ret) return super.onKeyLongPress(keyCode, event);
        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // The orientation is read from the current resources, not from newConfig. Any
            // exception from the proxy or from the super call is caught and printed.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to the proxy as [requestCode, resultCode,
        // data].
        mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
    }

    /**
     * Handles DCloud core status callbacks and holds the root, the created webview and the splash
     * view that the webview state callback adds and removes.
     */
    class AccidentCaseWebviewListener implements ICore.ICoreStatusListener {
        LinearLayout btns = null;
        Activity activity = null;
        ViewGroup mRootView = null;
        IWebview webview = null;
        ProgressDialog pd = null;
        View splashView = null;

        public AccidentCaseWebviewListener(Activity activity, ViewGroup root) {
            this.activity = activity;
            mRootView = root;
            btns = new LinearLayout(activity);
            root.setBackgroundColor(0xffffffff);
            // Each layout pass of the root goes to the webview once it exists; passes before
            // onCoreInitEnd assigns it are ignored.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (null != webview) {
                        webview.onRootViewGlobalLayout(root);
                    }
                }
            });
        }

        @Override
        public void onCoreInitEnd(ICore coreHandler) {
            // The result is stored in the field that the layout listener and the page-finished
            // case read.
            webview = SDK.createWebview(activity, "file:///android_asset/apps/origin/www/modules/accidentCase.html", "accident_case", new IWebviewStateListener() {

                @Override
                public Object onCallBack(int pType, Object pArgs) {
                    // Type -1 attaches the new webview hidden with a splash on top, type 1 makes
                    // it visible, and types 2 and 6 are only logged.
                    switch (pType) {
                        case 1:
                            Log.d("TAG", "ON_PAGE_FINISHED");
                            webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            Log.d("TAG", "ON_LOAD_RESOURCE");
                            break;
                        case -1:
                            // webview ready: attach it hidden behind a splash view
                            IWebview pWebview = (IWebview) pArgs;
                            pWebview.obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                            SDK.attach(mRootView, pWebview);
                            splashView = new FrameLayout(activity);
                            splashView.setBackgroundResource(RInformation.DRAWABLE_SPLASH);
                            mRootView.addView(splashView);
                            break;
                        case 6:
                            Log.d("TAG", "ON_WEBVIEW_RENDERING");
                            break;
                        default:
                            break;
                    }
                    // Checked after every callback type: the splash is removed whenever the
                    // argument's string form equals "100", whatever pType is.
                    if ("100".equals(pArgs.toString())) {
                        mRootView.removeView(splashView);
                    }

                    return null;
                }
            });
        }

        @Override
        public void onCoreReady(ICore coreHandler) {
        }

        @Override
        public boolean onCoreStop() {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AccessUtils.handleAccessSecondStep(this, grantResults, permissions, requestCode);

    }

    /**
     * The code argument is ignored, so any granted request runs the attachment flow with the URL
     * CommonPlugins stored last.
     */
    @Override
    public void onAccessed(int code) {

        FileCallBack fileCallBack = new FileCallBack(baseHandler);
        // The download starts only when openIfDownloaded reports false. Its progress comes back through
        // baseHandler as messages 0, 1 and 2.
        if (!FileUtils.openIfDownloaded(this)) {
            NetClient.okHttpGet(CommonPlugins.attachmentUrl, fileCallBack);
        }

    }

    /**
     * Shown for any denied request code; the stored attachment URL and name stay as they are.
     */
    @Override
    public void onUnAccessed(int code) {
        Toast.makeText(this, getString(R.string.access_write_storage_hand), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleResult(Message msg) {

        // Case 1 dismisses the dialog and then opens the file. Case 2 also dismisses it, so a
        // failed download does not leave the dialog on screen.
        switch (msg.what) {
            case 0:
                Log.i("handleResult", "handleResult: dialog show");
                dialog.show();
                break;
            case 1:

                Log.i("handleResult", "handleResult: dialog miss");
                dialog.dismiss();
                // The file is opened after a finished download; the return value is not
                // checked here.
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
