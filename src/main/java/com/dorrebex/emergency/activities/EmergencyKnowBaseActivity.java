/*
 * Hosts one embedded H5 page, emergencyKnowBase.html from the app assets, inside a plain
 * FrameLayout, and passes the activity's lifecycle, key, menu, configuration, new-intent and
 * result events on to the io.dcloud EntryProxy. The inner listener creates the webview when the
 * core finishes initialising. Its state callback attaches the webview hidden under a splash view
 * and shows it as load callbacks arrive. A second path opens an attachment: once storage access is
 * granted, onAccessed tries to open an already downloaded file and otherwise starts a download.
 * The download reports back through BaseHandler to handleResult, which shows and hides the
 * LoadingDialog. initData must run before that path or onDestroy, since both use the dialog and
 * handler it creates.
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

public class EmergencyKnowBaseActivity extends BaseActivity implements AccessUtils.OnAccessResult, BaseHandler.OnHandleMessage {
    /**
     * Created once in onCreate. Every other lifecycle and event method uses it directly, and only
     * onConfigurationChanged checks it for null first.
     */
    public EntryProxy mEntryProxy = null;
    /**
     * onNewIntent compares an intent's flags against this exact set. An intent whose flags equal
     * these three bits and nothing else is not passed to the proxy. For example, an intent
     * carrying only FLAG_ACTIVITY_NEW_TASK differs and is passed on, and so is one with all three
     * plus any extra flag.
     */
    private final int FLAG = Intent.FLAG_ACTIVITY_NEW_TASK
                             | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                             | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
    /**
     * Loading overlay shown while the attachment downloads. It is built in initData, shown and
     * hidden in handleResult, and dismissed in onDestroy.
     */
    private LoadingDialog dialog;
    /**
     * Given to each FileCallBack so that download progress reaches handleResult. It is built with
     * this activity as its OnHandleMessage.
     */
    private BaseHandler baseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout made here is both the listener's root view and the content view, so the
        // webview the listener attaches later appears on screen.
        if (mEntryProxy == null) {
            FrameLayout layout = new FrameLayout(this);
            mEntryProxy = EntryProxy.init(this, new EmergencyKnowBaseWebviewListener(this, layout));
            mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);
            setContentView(layout);
        }

    }

    @Override
    public void initData() {
        // A translucent, untitled theme plus a dim amount of zero keeps the screen behind the wait
        // text from being darkened.
        dialog = new LoadingDialog(this, this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setWaitText(getString(R.string.processing));
        dialog.getWindow().setDimAmount(0);
        baseHandler = new BaseHandler(this, this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu creation is left entirely to the proxy, and its boolean is returned unchanged.
        return mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
    }

    /**
     * Core status listener that owns the root view and the page webview. The global layout
     * listener and the webview state callback share its webview, mRootView and splashView fields.
     */
    class EmergencyKnowBaseWebviewListener implements ICore.ICoreStatusListener {

        LinearLayout btns = null;
        Activity activity = null;
        ViewGroup mRootView = null;
        IWebview webview = null;
        ProgressDialog pd = null;
        View splashView = null;

        public EmergencyKnowBaseWebviewListener(Activity activity, ViewGroup mRootView) {
            super();
            this.activity = activity;
            this.mRootView = mRootView;
            this.btns = new LinearLayout(activity);
            this.mRootView.setBackgroundColor(Color.WHITE);
            // This is registered before any webview exists, so layout passes can arrive while
            // webview is still null. The check below skips them until onCoreInitEnd assigns it.
            this.mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //获取当前根视图在屏幕上显示的大小
                    if (webview != null) {
                        webview.onRootViewGlobalLayout(mRootView);
                    }
                }
            });
        }

        @Override
        public void onCoreInitEnd(ICore coreHandler) {
            // Creates the page webview once core init ends. The webview is attached to the root
            // later, in the state callback, not here.
            webview = SDK.createWebview(activity, "file:///android_asset/apps/origin/www/modules/emergencyKnowBase.html",
                    "emergency_know_base", new IWebviewStateListener() {

                        public Object onCallBack(int pType, Object pArgs) {
                            // These pType codes are known here only by their log tags: -1 attaches
                            // the view, 1 shows it, and 2 and 6 only log. Any other code does
                            // nothing in the switch.
                            switch (pType) {
                                case -1:
                                    // webview ready: attach it hidden and cover it with the splash view
                                    IWebview view = (IWebview) pArgs;
                                    view.obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                                    SDK.attach(mRootView, view);
                                    splashView = new FrameLayout(activity);
                                    splashView.setBackgroundResource(RInformation.DRAWABLE_SPLASH);
                                    mRootView.addView(splashView);
                                    break;
                                case 1:
                                    Log.d("TAG", "ON_PAGE_FINISHED");
                                    // Shows the main view through the webview field set by
                                    // createWebview, not through pArgs, so this relies on
                                    // createWebview having already returned.
                                    webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    Log.d("TAG", "ON_LOAD_RESOURCE");
                                    break;
                                case 6:
                                    Log.d("TAG", "ON_WEBVIEW_RENDERING");
                                    break;
                                default:
                                    break;
                            }


                            // Runs for every pType after the switch. Whenever pArgs reads exactly
                            // "100" as a string, the splash view is removed from the root.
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
    public void onPause() {
        Log.i("ttttttt", "onPause");
        super.onPause();
        // The superclass pauses first, then the proxy.
        mEntryProxy.onPause(this);
    }

    @Override
    public void onResume() {
        Log.i("ttttttt", "onResume");
        super.onResume();
        // Hands this activity to AccessUtils on each resume, before the proxy resumes. This
        // activity is the OnAccessResult that supplies onAccessed and onUnAccessed.
        AccessUtils.setOnAccessResult(this);
        mEntryProxy.onResume(this);
    }


    @Override
    public void setBaseView() {

    }

    @Override
    public void initWidget() {

    }

    @Override
    public void initWidgetListener() {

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
        // Needs the dialog built in initData. It is dismissed before the superclass teardown, and
        // the proxy is stopped only after super.onDestroy.
        dialog.dismiss();
        Log.i("ttttttt", "onDestroy");
        super.onDestroy();
        //退出清理数据
        mEntryProxy.onStop(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The proxy gets the key first, with keyCode and event packed into an Object array. The
        // framework handles it only when the proxy returns false.
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp,
                new Object[]{keyCode, event});
        if (!ret) {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Same order as onKeyUp: the proxy decides first, and the superclass runs only on false.
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress,
                new Object[]{keyCode, event});
        if (!ret) {
            ret = super.onKeyLongPress(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Orientation is read from the current resources rather than from newConfig. Any
            // exception from the proxy or from super is printed and swallowed.
            int orientation = getResources().getConfiguration().orientation;
            if (mEntryProxy != null) {
                mEntryProxy.onConfigurationChanged(this, orientation);
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code, result code and data are passed as an Object array, and only to the
        // proxy.
        mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult,
                new Object[]{requestCode, resultCode, data});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the framework call, the grant results and permissions are passed with this
        // activity to AccessUtils.handleAccessSecondStep.
        AccessUtils.handleAccessSecondStep(this, grantResults, permissions, requestCode);
    }

    @Override
    public void onAccessed(int requestCode) {
        // requestCode is not used. If openIfDownloaded reports failure, the attachment is fetched from
        // CommonPlugins.attachmentUrl, and FileCallBack reports back through baseHandler.
        FileCallBack fileCallBack = new FileCallBack(baseHandler);
        // FileCallBack wraps baseHandler from initData, so initData must have run before access is
        // granted.
        if (!FileUtils.openIfDownloaded(this)) {
            NetClient.okHttpGet(CommonPlugins.attachmentUrl, fileCallBack);
        }
    }

    @Override
    public void onUnAccessed(int requestCode) {
        // A refusal only shows a toast. No open or download is attempted.
        Toast.makeText(this, getString(R.string.access_write_storage_hand), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleResult(Message msg) {
        // Message codes: 0 shows the loading dialog, 1 hides it and calls openIfDownloaded again, and 2
        // hides it and shows a failure toast. Any other value is ignored.
        switch (msg.what) {
            case 0:
                Log.i("handleResult", "handleResult: dialog show");
                dialog.show();
                break;

            case 1:
                Log.i("handleResult", "handleResult: dialog miss");
                dialog.dismiss();
                // The return value is ignored here, so if the file still cannot be opened after a
                // download, no second download is started.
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
