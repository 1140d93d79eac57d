/*
 * Shows a bundled alarm web page in an io.dcloud webview and hands this activity's lifecycle,
 * menu, key, configuration and result events to the EntryProxy set up in onCreate. The nested
 * listener creates the webview when the core finishes initialising, keeps it hidden under a splash
 * view until the page finishes, and removes the splash when a callback argument reads "100".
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

public class AlarmActivity extends BaseActivity {
	/**
	 * Set in onCreate. Every override except onConfigurationChanged uses it without a null check.
	 */
	public EntryProxy mEntryProxy = null;
	/**
	 * onNewIntent skips the proxy only when an intent's flags equal exactly this combination. Any
	 * extra flag lets the intent through.
	 */
	private final int FLAG = Intent.FLAG_ACTIVITY_NEW_TASK
	                         | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
	                         | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Always null on a new instance, so each creation builds the root and proxy and passes the
		// saved state on.
		if(mEntryProxy==null){
			FrameLayout root = new FrameLayout(this);
			// The root stays empty until the listener's onCoreInitEnd adds the webview.
			mEntryProxy = EntryProxy.init(this,new AlarmWebviewListener(this, root));
			mEntryProxy.onCreate(this, savedInstanceState,SDK.IntegratedMode.WEBVIEW, null);
			setContentView(root);
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void initWidget() {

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

	public void onResume() {
		Log.i("ttttttt", "onResume");
		super.onResume();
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
		Log.i("ttttttt", "onDestroy");
		super.onDestroy();
		mEntryProxy.onStop(this);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The proxy gets the key first. The default handling runs only when it returns false, and
		// onKeyLongPress works the same way.
		boolean ret = mEntryProxy.onActivityExecute(this,ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode,event});
		return ret?ret:super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean ret = mEntryProxy.onActivityExecute(this,ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode,event});
		return ret?ret:super.onKeyLongPress(keyCode, event);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Orientation is read from current resources, not newConfig. All exceptions here,
			// including from super, are printed and swallowed.
			int orientation = getResources().getConfiguration().orientation;
			if(null != mEntryProxy) {
				mEntryProxy.onConfigurationChanged(this,orientation);
			}
			super.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the proxy receives the result, as an array of request code, result code and intent.
		mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode,resultCode,intent});
	}

	@Override
	public void setBaseView() {

	}


	/**
	 * Creates the webview when the core finishes initialising and keeps a splash view over it
	 * until loading completes.
	 */
	class AlarmWebviewListener implements ICore.ICoreStatusListener {
		LinearLayout btns=null;
		Activity activity = null;
		ViewGroup mRootView = null;
		IWebview webview= null;
		ProgressDialog pd = null;
		View splashView = null;
		public AlarmWebviewListener(Activity activity, ViewGroup root) {
			this.activity = activity;
			mRootView = root;
			btns = new LinearLayout(activity);
			mRootView.setBackgroundColor(Color.WHITE);

			// Layout passes reach the webview only after onCoreInitEnd assigns it.
			mRootView.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								public void onGlobalLayout() {
									if (webview!= null) {
										webview.onRootViewGlobalLayout(mRootView);
									}
								}
							});
		}

		public void onCoreInitEnd(ICore coreHandler) {
			// Loads the asset page under the identifier "alarm".
			webview = SDK.createWebview(
					activity,
					"file:///android_asset/apps/origin/www/modules/alarm.html",
					"alarm",
					new IWebviewStateListener() {
						@Override
						public Object onCallBack(int pType, Object pArgs) {
							switch (pType) {
								// pArgs holds the new webview. It is attached hidden, and the
								// splash added after it draws on top.
								case -1:
//•创建页面并附加到RootView
									IWebview pWebview = (IWebview) pArgs;
									pWebview.obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
									SDK.attach(mRootView,pWebview);
									splashView = new FrameLayout(activity);
									splashView.setBackgroundResource(RInformation.DRAWABLE_SPLASH);
									mRootView.addView(splashView);
									break;
								case 1:
									Log.d("TAG","ON_PAGE_FINISHED");
									// The splash still covers the page here until the check below
									// removes it.
									webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
									break;
								case 6:
									Log.d("TAG","ON_WEBVIEW_RENDERING");
									break;
								case 2:
									Log.d("TAG","ON_LOAD_RESOURCE");
									break;
								default:
									break;
							}
							// Applies after every pType. Any argument text of "100" removes the
							// splash.
							if("100".equals(pArgs.toString())){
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
}
