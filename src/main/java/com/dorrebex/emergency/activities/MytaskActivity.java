/*
 * Builds a white root, starts the core through EntryProxy with MytaskWebviewListener, and shows
 * the bundled mytask page under a splash that goes on the first resource-load callback.
 * Attachments pass a permission check first: this activity is registered with AccessUtils on each
 * resume, and a grant reaches onAccessed. onAccessed opens a local copy or starts a download that
 * reports through baseHandler to handleResult. handleResult shows or hides the loading dialog and
 * tries the open again. dialog and baseHandler come from initData, which must run before any grant
 * or onDestroy.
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

/**
 * Hosts one bundled page in the embedded web core and can open an attachment. Every lifecycle, key
 * and result event goes to mEntryProxy, so it must be set before any of them runs.
 */
public class MytaskActivity extends BaseActivity implements AccessUtils.OnAccessResult, BaseHandler.OnHandleMessage {

    public EntryProxy mEntryProxy = null;
    /**
     * Compared for equality in onNewIntent; only an intent carrying these three flags and no
     * others is held back from the core.
     */
    private final int FLAG = Intent.FLAG_ACTIVITY_NEW_TASK
                             | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                             | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
    /**
     * Shown by handleResult on message 0 and dismissed on 1 or 2, as well as in onDestroy.
     */
    private LoadingDialog dialog;
    /**
     * Built with this activity as context and as its OnHandleMessage; onAccessed passes it to each
     * FileCallBack.
     */
    private BaseHandler baseHandler;

    @Override
    public void setBaseView() {

    }

    @Override
    public void initWidget() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a new instance mEntryProxy is null, so the root, listener and core are always created
        // here. The listener must hold the root before the core starts.
        if (this.mEntryProxy == null) {
            FrameLayout mRootView = new FrameLayout(this);
            this.mEntryProxy = EntryProxy.init(this, new MytaskWebviewListener(this, mRootView));
            this.mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);
            setContentView(mRootView);
        }
    }

    @Override
    public void initData() {
        // Translucent theme with no title; setDimAmount(0) keeps the page behind the dialog
        // undimmed.
        dialog = new LoadingDialog(this, this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setWaitText(getString(R.string.processing));
        dialog.getWindow().setDimAmount(0);
        // Created after the dialog. onAccessed hands it to FileCallBack, so this must have run
        // before a permission is granted.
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
        // Registers this activity with AccessUtils on every resume, before the core resumes, so a
        // later permission result can call back into it.
        AccessUtils.setOnAccessResult(this);
        mEntryProxy.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Equality, not a mask test: exactly NEW_TASK|RESET_TASK_IF_NEEDED|BROUGHT_TO_FRONT is
        // skipped, while those flags plus any other one are forwarded.
        if (intent.getFlags() != FLAG) {
            this.mEntryProxy.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so the dialog window does not outlive the activity; this needs
        // initData to have set dialog.
        dialog.dismiss();
        Log.i("ttttttt", "onDestroy");
        super.onDestroy();
        mEntryProxy.onStop(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The core gets the key first; the default Activity handling runs only when the core
        // returns false.
        boolean ret = this.mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode, event});
        if (!ret) {
            return super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean ret = this.mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode, event});
        if (!ret) {
            return super.onKeyLongPress(keyCode, event);
        }
        return ret;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Orientation comes from the current resources, not from newConfig. Any exception is
        // printed and swallowed, which also skips super.onConfigurationChanged.
        try {
            int mOrientation = getResources().getConfiguration().orientation;

            if (mEntryProxy != null) {
                mEntryProxy.onConfigurationChanged(this, mOrientation);
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the core only, packed as requestCode, resultCode, data; super is not
        // called.
        this.mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
    }

    /**
     * Bridges core status to the views. onCoreInitEnd creates the web view, and its state callback
     * hides the view under a splash, reveals it when the page finishes and removes the splash on
     * resource loading.
     */
    class MytaskWebviewListener implements ICore.ICoreStatusListener {

        LinearLayout btns = null;
        Activity activity = null;
        ViewGroup mRootView = null;
        IWebview webview = null;
        ProgressDialog pd = null;
        View splashView = null;

        public MytaskWebviewListener(Activity activity, ViewGroup rootView) {
            this.activity = activity;
            this.mRootView = rootView;
            btns = new LinearLayout(this.activity);
            mRootView.setBackgroundColor(Color.WHITE);

            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (webview != null) {
                        webview.onRootViewGlobalLayout(mRootView);
                    }
                }
            });
        }

        @Override
        public void onCoreInitEnd(ICore coreHandler) {

            //创建webview实例
            webview = SDK.createWebview(activity, "file:///android_asset/apps/origin/www/modules/mytask.html", "mytask", new IWebviewStateListener() {

                @Override
                public Object onCallBack(int pType, Object pArgs) {
                    switch (pType) {
                        case -1: // webview created
                            // Once created, the argument is the web view itself. It stays hidden
                            // under a splash added after it, so the splash is drawn on top.
                            IWebview pWebview = (IWebview) pArgs;
                            pWebview.obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                            SDK.attach(mRootView, pWebview);

                            splashView = new FrameLayout(activity);
                            splashView.setBackgroundResource(RInformation.DRAWABLE_SPLASH);
                            mRootView.addView(splashView);
                            break;
                        case 1:
                            Log.d("TAG", "ON_PAGE_FINISHED");

                            webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);

                            break;
                        case 2:
                            Log.d("TAG", "ON_LOAD_RESOURCE");
                            // The splash leaves on the first resource-load callback; each later
                            // one repeats removeView for a view already taken out.
                            mRootView.removeView(splashView);
                            break;
                        case 6:
                            Log.d("TAG", "ON_WEBVIEW_RENDERING");
                            break;
                        default:
                            break;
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the raw results to AccessUtils after super; its argument order puts
        // grantResults before permissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AccessUtils.handleAccessSecondStep(this, grantResults, permissions, requestCode);
    }

    @Override
    public void onAccessed(int requestCode) {
        // requestCode is not checked, so any granted request leads here. A downloaded copy
        // wins, and the download starts only when openIfDownloaded returns false.
        FileCallBack fileCallBack = new FileCallBack(baseHandler);
        if (!FileUtils.openIfDownloaded(this)) {
            // The URL is read from the static CommonPlugins.attachmentUrl at the moment of the
            // grant.
            NetClient.okHttpGet(CommonPlugins.attachmentUrl, fileCallBack);
        }
    }

    @Override
    public void onUnAccessed(int requestCode) {
        // Any refusal, whatever its requestCode, shows the same short toast.
        Toast.makeText(this, getString(R.string.access_write_storage_hand), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleResult(Message msg) {
        // Any other what value does nothing; case 2 is last, so its missing break changes nothing.
        switch (msg.what) {
            case 0: // download started
                Log.i("handleResult", "handleResult: dialog show");
                dialog.show();
                break;
            case 1: // download finished
                Log.i("handleResult", "handleResult: dialog miss");
                dialog.dismiss();
                // This is a second open attempt after the download, and its result is not checked.
                FileUtils.openIfDownloaded(this);
                break;
            case 2: // download failed
                dialog.dismiss();
                Toast.makeText(this, getString(R.string.attachment_open_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
