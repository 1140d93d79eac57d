/*
 * Hosts the local page safetyCommitment.html in an embedded io.dcloud webview and passes this
 * activity's lifecycle, menu, key, configuration and result events on to the EntryProxy made in
 * onCreate. The inner listener is handed the content FrameLayout; once the core finishes
 * initialising it builds the webview, hides it beneath a splash view, shows it when the page has
 * finished, and removes the splash on a later event. The other overrides depend on onCreate having
 * assigned mEntryProxy first.
 */
package com.dorrebex.emergency.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorrebex.emergency.base.BaseActivity;

import io.dcloud.EntryProxy;
import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

public class SafetyCommitmentActivity extends BaseActivity {

    /**
     * Assigned in onCreate; most overrides call it directly, and only onConfigurationChanged tests
     * it for null.
     */
    public EntryProxy mEntryProxy = null;
    /**
     * onNewIntent compares an intent's flags with this exact word; an intent with just these three
     * flags is not passed to the proxy.
     */
    private final int FLAG = Intent.FLAG_ACTIVITY_NEW_TASK
                             | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                             | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mEntryProxy == null) {
            // The listener takes this layout as the root it attaches the webview and splash into
            // and whose layout passes it relays; proxy onCreate runs in WEBVIEW integrated mode
            // before the layout is set as content.
            FrameLayout contentView = new FrameLayout(this);
            mEntryProxy = EntryProxy.init(this, new SafetyCommitmentWebviewListener(this,contentView));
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
        mEntryProxy.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Because != compares the whole flag word, only an exact match is filtered: these three
        // flags plus one more, or two of them alone, still reach the proxy.
        if (intent.getFlags() != FLAG) {
            mEntryProxy.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("ttttttt", "onDestroy");
        super.onDestroy();
        // The proxy is stopped after the base class destroy has run.
        mEntryProxy.onStop(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // keyCode and event go to the proxy as a two-element array; if it returns true that true
        // is returned, otherwise the base class handles the key.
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
            // The orientation given to the proxy is read from current resources, not newConfig;
            // any exception, including one from super, is printed and swallowed.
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
        // The three result values go to the proxy as one array in the order request code, result
        // code, data; its boolean answer is dropped.
        mEntryProxy
                .onActivityExecute(
                        this,
                        ISysEventListener.SysEventType.onActivityResult,
                        new Object[]{requestCode, resultCode,
                                data});
    }
    /**
     * Maps core status onto views: builds the webview when the core finishes initialising and
     * keeps it so the root's layout passes reach it.
     */
    class SafetyCommitmentWebviewListener implements ICore.ICoreStatusListener {
        LinearLayout btns = null;
        Activity activity = null;
        ViewGroup mRootView = null;
        /**
         * Null until onCoreInitEnd assigns the created webview, so earlier layout passes are
         * ignored.
         */
        IWebview webview = null;
        ProgressDialog pd = null;
        View splashView = null;

        public SafetyCommitmentWebviewListener(Activity activity, ViewGroup root) {
            this.activity = activity;
            mRootView = root;
            btns = new LinearLayout(activity);
            // The white background shows until the splash view covers the webview.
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
            // The page is loaded from the app's assets; the state callback below decides when it
            // becomes visible.
            webview = SDK.createWebview(activity,
                    "file:///android_asset/apps/origin/www/modules/safetyCommitment.html", "safety_commitment", new IWebviewStateListener() {

                        // 事件用于设置webview的显示
                        @Override
                        public Object onCallBack(int pType, Object pArgs) {
                            switch (pType) {
                                case -1: // webview created: attach it hidden behind a splash view
                                    IWebview iWebview = (IWebview) pArgs;
                                    iWebview.obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
                                    SDK.attach(mRootView, iWebview);
                                    // Added after the webview, the splash layout is the root
                                    // FrameLayout's topmost child and covers the hidden page until
                                    // removed.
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
                                    // Reveals the page through the field assigned from
                                    // createWebview's return, not through pArgs.
                                    webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    break;
                            }
                            // Runs after the switch for every pType; the splash is removed when
                            // pArgs prints as "100", regardless of which event carried it.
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
