/*
 * Hosts the emergency-archive web page in the dcloud SDK and has no other UI of its own. onCreate
 * builds a FrameLayout root and starts EntryProxy with the inner listener. Once the core has
 * initialised, the listener creates the web view from the local emergencyArchive.html asset,
 * attaches it hidden under a splash, and reveals it as load callbacks arrive. Lifecycle, key,
 * menu, configuration and activity-result events are forwarded to mEntryProxy, which is why the
 * BaseActivity hooks are left empty.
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

public class EmergencyArchiveActivity extends BaseActivity {
    public EntryProxy mEntryProxy = null;
    /**
     * Used only by onNewIntent: an intent whose flags equal this exact combination is kept from
     * the SDK.
     */
    private final int FLAG = Intent.FLAG_ACTIVITY_NEW_TASK
                             | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                             | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;

    class EmergencyArchiveWebviewListener implements ICore.ICoreStatusListener {
        LinearLayout btns = null;
        Activity activity = null;
        ViewGroup mRootView = null;
        IWebview webview = null;
        ProgressDialog pd = null;
        View splashView = null;


        public EmergencyArchiveWebviewListener(Activity activity, ViewGroup rootView) {
            this.activity = activity;
            mRootView = rootView;
            btns = new LinearLayout(activity);


            mRootView.setBackgroundColor(Color.WHITE);
            // Forwards root layout changes to the web view, but only once onCoreInitEnd has
            // assigned it.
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

            // Registers the page under the id emergency_archive; the callback handles pType 1, 2,
            // 6 and -1, as the log labels below show.
            webview = SDK.createWebview(activity, "file:///android_asset/apps/origin/www/modules/emergencyArchive.html", "emergency_archive", new IWebviewStateListener() {
                @Override
                public Object onCallBack(int pType, Object pArgs) {

                    switch (pType) {
                        case 1:
                            Log.d("TAG", "ON_PAGE_FINISHED");
                            webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
                            break;
                        case 2:

                            Log.d("TAG", "ON_LOAD_RESOURCE");
                            break;
                        case 6: {

                            Log.d("TAG", "ON_WEBVIEW_RENDERING");
                            break;
                        }
                        // Receives the created web view as pArgs; it is hidden and covered by the
                        // splash FrameLayout until case 1 makes its main view visible.
                        case -1: {
                            IWebview createdWebview = (IWebview) pArgs;

                            createdWebview.obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);

                            SDK.attach(mRootView, createdWebview);

                            splashView = new FrameLayout(activity);
                            splashView.setBackgroundResource(RInformation.DRAWABLE_SPLASH);
                            mRootView.addView(splashView);
                            break;
                        }
                    }
                    // Runs after the switch for every pType, so any callback whose argument text
                    // is "100" removes the splash.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener and setContentView share one FrameLayout, so the attached web view fills
        // the activity.
        if (mEntryProxy == null) {
            FrameLayout mRootView = new FrameLayout(this);
            mEntryProxy = EntryProxy.init(this, new EmergencyArchiveWebviewListener(this, mRootView));
            mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);
            setContentView(mRootView);
        }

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
    public boolean onCreateOptionsMenu(Menu menu) {
        // The SDK decides whether the options menu is shown, and its boolean is returned
        // unchanged.
        return mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
    }


    @Override
    public void initData() {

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

        // Exact comparison: a relaunch intent carrying these three flags and nothing else is not
        // forwarded, while an intent with any other set of flags is.
        if (intent.getFlags() != FLAG) {
            mEntryProxy.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("ttttttt", "onDestroy");
        super.onDestroy();
        // The SDK entry is stopped after super.onDestroy, at the end of the activity's teardown.
        mEntryProxy.onStop(this);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp,
                new Object[]{keyCode, event});
        // A true result from the SDK means it consumed the key; otherwise the default key handling
        // applies.
        return ret ? ret : super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress,
                new Object[]{keyCode, event});
        return ret ? ret : super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // The orientation comes from the current resources; errors from the SDK or super are
            // printed and not rethrown.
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
        // The SDK receives the request code, result code and data, in that order, as an Object
        // array.
        mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult,
                new Object[]{requestCode, resultCode, data});
    }

}
