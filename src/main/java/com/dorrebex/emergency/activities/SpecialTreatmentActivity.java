/*
 * Hosts the special-treatment HTML page from the app's assets in a DCloud webview and forwards the
 * activity's lifecycle, key, menu, configuration and activity-result events to the SDK's
 * EntryProxy. The inner listener builds the webview once the SDK core finishes initialising and
 * keeps it hidden behind a splash view until the page has finished loading. Storage-permission
 * results come in through AccessUtils. onAccessed opens the attachment if it is already on disk,
 * and otherwise downloads it. The download reports back through baseHandler, and handleResult maps
 * codes 0, 1 and 2 to showing the loading dialog, opening the file, or reporting failure.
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
 * 特殊情况处理Activity
 */

public class SpecialTreatmentActivity extends BaseActivity implements AccessUtils.OnAccessResult,
                                                                      BaseHandler.OnHandleMessage {
    /**
     * Entry into the DCloud runtime. Every forwarding method below dereferences it, so it has to
     * be set in onCreate before those callbacks run.
     */
    public EntryProxy mEntryProxy = null;
    /**
     * Exact flag combination that onNewIntent holds back from the SDK. Only an intent whose flags
     * equal this value is withheld.
     */
    private final int FLAG = Intent.FLAG_ACTIVITY_NEW_TASK
                             | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                             | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;

    private BaseHandler baseHandler;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mEntryProxy is an instance field that starts as null, so on a fresh instance this branch
        // always runs. The FrameLayout becomes both the content view and the root that the
        // listener attaches the webview to.
        if (mEntryProxy == null) {
            FrameLayout layout = new FrameLayout(this);
            mEntryProxy = EntryProxy.init(this, new SpecialTreatmentWebviewListener(this, layout));
            // The saved state is handed to the SDK along with the WEBVIEW integrated mode.
            mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);
            setContentView(layout);
        }
    }

    @Override
    public void setBaseView() {

    }

    @Override
    public void initWidget() {

    }

    @Override
    public void initData() {
        // The dialog is created here but shown only when handleResult receives code 0. onDestroy
        // dismisses it, which depends on this method having run.
        dialog = new LoadingDialog(this, this, android.R.style.Theme_Translucent_NoTitleBar);      //加载Dialog实例化
        dialog.setWaitText(getString(R.string.processing));     //设置加载框显示文字
        dialog.getWindow().setDimAmount(0.0f);                  //加载框背景不变暗
        // baseHandler is passed to each FileCallBack created in onAccessed; the messages it
        // delivers are handled in handleResult.
        baseHandler = new BaseHandler(this, this);
    }

    @Override
    public void initWidgetListener() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The SDK decides the options menu, and its boolean is returned directly.
        return mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu,
                menu);
    }

    @Override
    public void onPause() {
        Log.i("ttttttt", "onPause");
        super.onPause();
        // super runs before the SDK is paused, and onResume keeps the same order.
        mEntryProxy.onPause(this);
    }

    @Override
    public void onResume() {
        Log.i("ttttttt", "onResume");
        super.onResume();
        // This activity is registered with AccessUtils again on every resume, before the SDK
        // resumes.
        AccessUtils.setOnAccessResult(this);
        mEntryProxy.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Example: an intent carrying only NEW_TASK and BROUGHT_TO_FRONT does not equal FLAG, so
        // it reaches the SDK. An intent with exactly the three flags is dropped, and so is one
        // with no other flag added.
        if (intent.getFlags() != FLAG) {
            mEntryProxy.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed first so it is not left on a window that is being
        // destroyed. The SDK is stopped only after super.onDestroy.
        dialog.dismiss();
        Log.i("ttttttt", "onDestroy");
        super.onDestroy();
        mEntryProxy.onStop(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key events go to the SDK first. The default Activity handling runs only when the SDK
        // reports the event as unhandled, so a true return means the SDK consumed it.
        boolean result = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp,
                new Object[]{keyCode, event});
        if (!result) {
            return super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long presses follow the same order: the SDK first, with super as the fallback.
        boolean result = mEntryProxy.onActivityExecute(this,
                ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode, event});
        if (!result) {
            return super.onKeyLongPress(keyCode, event);
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        int orientation = 0;
        try {
            // Orientation is read from the current resources, not from the config argument. Any
            // exception, including one from super, is caught and printed.
            orientation = getResources().getConfiguration().orientation;
            if (null != mEntryProxy) {
                mEntryProxy.onConfigurationChanged(this, orientation);
            }
            super.onConfigurationChanged(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are passed only to the SDK; super.onActivityResult is not called.
        mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult,
                new Object[]{requestCode, resultCode, data});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // AccessUtils receives the grant results, the permissions and the request code after the
        // framework's own handling.
        AccessUtils.handleAccessSecondStep(this, grantResults, permissions, requestCode);
    }

    /**
     * 处理存储权限访问成功
     *
     * @param requestCode 请求码
     */

    @Override
    public void onAccessed(int requestCode) {
        // A fresh FileCallBack tied to baseHandler is created on each call; requestCode is not
        // used.
        FileCallBack fileCallBack = new FileCallBack(baseHandler);
        // A download starts only when openIfDownloaded returns false. handleResult then reacts to the
        // codes sent to baseHandler.
        if (!FileUtils.openIfDownloaded(this)) {
            NetClient.okHttpGet(CommonPlugins.attachmentUrl, fileCallBack);
        }
    }

    /**
     * 处理存储权限被拒绝访问
     *
     * @param requestCode 请求码
     */

    @Override
    public void onUnAccessed(int requestCode) {
        // A denial only shows a short toast, and nothing is downloaded.
        Toast.makeText(this, getString(R.string.access_write_storage_hand), Toast.LENGTH_SHORT).show();
    }

    /**
     * 处理Message
     *
     * @param message Message
     */

    @Override
    public void handleResult(Message message) {
        // Any what value other than 0, 1 or 2 is ignored. Case 1 calls openIfDownloaded again, the same
        // call onAccessed tried first.
        switch (message.what) {
            case 0:                 //开始下载
                Log.i("handleResult", "handleResult: dialog show");
                dialog.show();
                break;
            case 1:                //成功下载并保存
                Log.i("handleResult", "handleResult: dialog miss");
                dialog.dismiss();
                // The return value is ignored here, so nothing further happens if the file still
                // cannot be opened.
                FileUtils.openIfDownloaded(this);
                break;
            case 2:                   //下载/保存过程中出现错误
                dialog.dismiss();
                Toast.makeText(this, getString(R.string.attachment_open_failed), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Receives DCloud core status callbacks. It keeps the root FrameLayout from onCreate and, once
     * onCoreInitEnd runs, the page's webview, which both the layout listener and the state
     * callback use.
     */
    class SpecialTreatmentWebviewListener implements ICore.ICoreStatusListener {
        LinearLayout btns = null;
        Activity activity = null;
        ViewGroup mRootView = null;
        IWebview webview = null;
        ProgressDialog pd = null;
        View splashView = null;

        public SpecialTreatmentWebviewListener(Activity activity, ViewGroup mRootView) {
            this.activity = activity;
            this.mRootView = mRootView;
            btns = new LinearLayout(activity);
            mRootView.setBackgroundColor(Color.WHITE);
            // Layout passes on the root view are forwarded to the webview. The null check covers
            // layouts that happen before onCoreInitEnd assigns it.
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
            // 创建WebView并加载页面，加载完成前显示启动背景
            webview = SDK.createWebview(activity,
                    "file:///android_asset/apps/origin/www/modules/specialTreatment.html",
                    "special_treatment", new IWebviewStateListener() {
                        @Override
                        public Object onCallBack(int pType, Object pArgs) {
                            switch (pType) {
                                //初始化结束
                                case -1:
                                    // For case -1 the argument is the new webview. It is hidden
                                    // and attached to the root, and then the splash FrameLayout is
                                    // added after it so the splash is drawn on top.
                                    IWebview pWebview = (IWebview) pArgs;
                                    // 暂不显示webview
                                    pWebview.obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                                    SDK.attach(mRootView, pWebview);

                                    splashView = new FrameLayout(activity);
                                    splashView.setBackgroundResource(RInformation.DRAWABLE_SPLASH);
                                    mRootView.addView(splashView);
                                    break;
                                case 2:
                                    Log.d("TAG", "ON_LOAD_RESOURCE");
                                    break;
                                case 1:
                                    Log.d("TAG", "ON_PAGE_FINISHED");
                                    // The page is made visible through the stored webview field,
                                    // not through pArgs.
                                    webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                                    break;
                                case 6:
                                    Log.d("TAG", "ON_WEBVIEW_RENDERING");
                                    break;
                                default:
                                    break;
                            }
                            // Checked after the switch for every callback type: the splash is
                            // removed whenever the argument's string form is exactly "100".
                            if ("100".equals(pArgs.toString())) {
                                mRootView.removeView(splashView);
                            }
                            // Returns null for every callback type.
                            return null;
                        }
                    });
        }

        @Override
        public void onCoreReady(ICore coreHandler) {
        }

        @Override
        public boolean onCoreStop() {
            // The core stop callback always returns false, and onCoreReady does nothing.
            return false;
        }
    }
}
