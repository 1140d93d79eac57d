/*
 * Hosts the door-control web page inside the dcloud SDK and opens a downloaded attachment on
 * request. onCreate builds a FrameLayout root and starts EntryProxy with the inner listener, which
 * creates the web view from the local HTML asset once the core has initialised. Lifecycle, key,
 * menu, configuration and activity-result events are forwarded to mEntryProxy. When storage access
 * is granted, onAccessed opens an already downloaded file or starts a download whose FileCallBack
 * posts messages to baseHandler, and handleResult drives the loading dialog from them.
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

//门禁系统
public class DoorControlSystemActivity extends BaseActivity implements AccessUtils.OnAccessResult, BaseHandler.OnHandleMessage {
	public EntryProxy mEntryProxy = null;
	private LoadingDialog dialog;
	private BaseHandler baseHandler;
	private final int FLAG = Intent.FLAG_ACTIVITY_NEW_TASK
	                         | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
	                         | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;

	/**
	 * Listener the SDK calls during core start-up; it owns the root view the page is attached to
	 * and a splash overlay that stays until a callback argument reads "100".
	 */
	class DoorControlSystemWebviewListener implements ICore.ICoreStatusListener {

		LinearLayout btns = null;
		Activity activity = null;
		ViewGroup mRootView = null;
		IWebview webview = null;
		ProgressDialog pd = null;
		View splashView = null;

		public DoorControlSystemWebviewListener(Activity activity, ViewGroup rootView) {
			this.activity = activity;
			mRootView = rootView;
			btns = new LinearLayout(activity);

			mRootView.setBackgroundColor(Color.WHITE);
			// Each layout pass of the root is forwarded to the web view, but only after
			// onCoreInitEnd has assigned it; earlier passes are ignored.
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
			// The page is loaded from the app's assets under the id door_control_system, and its
			// state changes arrive in the callback below.
			webview = SDK.createWebview(activity,
					"file:///android_asset/apps/origin/www/modules/doorControlSystem.html",
					"door_control_system", new IWebviewStateListener() {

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
								// This case receives the new web view in pArgs, hides its main
								// view, attaches it to the root and lays the splash FrameLayout on
								// top, so the page stays hidden until the ON_PAGE_FINISHED case
								// makes it visible.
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

							// Checked for every callback type after the switch: whenever the
							// argument's text is "100", the splash is removed from the root,
							// whatever pType is.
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
		// The root is created here and handed both to the listener and to setContentView, so the
		// SDK web view attached by the listener fills the screen; setBaseView stays empty for that
		// reason.
		if (mEntryProxy == null) {
			FrameLayout mRootView = new FrameLayout(this);
			mEntryProxy = EntryProxy.init(this, new DoorControlSystemWebviewListener(this, mRootView));
			mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);
			setContentView(mRootView);
		}
	}

	@Override
	public void setBaseView() {
	}

	@Override
	public void initWidget() {
		// A translucent dialog without a title bar and with zero dim; baseHandler is given this
		// activity as its OnHandleMessage target.
		dialog = new LoadingDialog(DoorControlSystemActivity.this, this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setWaitText(getString(R.string.processing));
		dialog.getWindow().setDimAmount(0.0f);
		baseHandler = new BaseHandler(this, this);
	}

	@Override
	public void initWidgetListener() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mEntryProxy.onActivityExecute(DoorControlSystemActivity.this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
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
		AccessUtils.setOnAccessResult(this);
		mEntryProxy.onResume(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// This is a != comparison rather than a bit test: an intent with only
		// FLAG_ACTIVITY_NEW_TASK, or with these three flags plus any other, still reaches the SDK,
		// and only an exact match of all three is held back.
		if (intent.getFlags() != FLAG) {
			mEntryProxy.onNewIntent(this, intent);
		}
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		Log.i("ttttttt", "onDestroy");
		super.onDestroy();
		mEntryProxy.onStop(this);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// If the SDK consumes the key it returns true and that value is passed on; otherwise the
		// default key handling runs.
		boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode, event});
		return ret ? ret : super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean ret = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode, event});
		return ret ? ret : super.onKeyLongPress(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// The orientation is read from the current resources rather than from newConfig. Any
			// exception is printed and swallowed, and if the SDK call throws, super is not
			// reached.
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
		// The result is wrapped as an Object array of request code, result code and data for the
		// SDK.
		mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//处理获取权限后的响应事件
		AccessUtils.handleAccessSecondStep(this, grantResults, permissions, requestCode);
	}

	@Override
	public void onAccessed(int requestCode) {
		// A downloaded copy is opened first. Only if it fails is the attachment fetched, and the
		// progress then arrives as handler messages.
		FileCallBack fcb = new FileCallBack(baseHandler);
		//保存失败时在后台下载附件
		if (!FileUtils.openIfDownloaded(this)) {
			// The URL is the static attachmentUrl from CommonPlugins, so that field must be set
			// before storage access is granted.
			NetClient.okHttpGet(CommonPlugins.attachmentUrl, fcb);
		}
	}

	@Override
	public void onUnAccessed(int requestCode) {
		Toast.makeText(DoorControlSystemActivity.this,
				getString(R.string.access_write_storage_hand), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void handleResult(Message msg) {
		// 0 shows the dialog. 1 marks the download done, so the dialog is dismissed and the file
		// is opened again. 2 dismisses and reports failure.
		switch (msg.what) {
			case 0:
				Log.i("handleResult", "handleResult: dialog show");
				dialog.show();
				break;
			case 1:
				Log.i("handleResult", "handleResult: dialog miss");
				dialog.dismiss();
				//下载完成后再次保存
				FileUtils.openIfDownloaded(this);
				break;
			case 2:
				dialog.dismiss();
				Toast.makeText(DoorControlSystemActivity.this,
						getString(R.string.attachment_open_failed),
						Toast.LENGTH_SHORT).show();
				break;
		}

	}
}
