// Stand-in for the embedded H5 runtime SDK, which can't be had here (see the comment below).
package io.dcloud;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

/**
 * Part of the stand-in for the embedded H5 runtime SDK, which can't be had here: the page webview
 * SDK.createWebview makes, on android.webkit.WebView, in the runtime whose core is starting. Its
 * page calls a plugin with window.plus_bridge.exec(feature, method, argsJson), argsJson being the
 * arguments as a JSON array text; the call returns the method's text, or null.
 */
public class WebviewImpl implements IWebview, IWebview.IFrameView {
    private final EntryProxy mRuntime;
    private final Activity mActivity;
    private final WebView mWebView;

    public WebviewImpl(Activity activity, String url, final IWebviewStateListener listener) {
        mRuntime = EntryProxy.sStarting;
        mActivity = activity;
        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new Bridge(), "plus_bridge");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onCallBack(1, WebviewImpl.this);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                listener.onCallBack(2, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onCallBack(3, newProgress);
            }
        });
        mRuntime.mWebviews.add(mWebView);
        listener.onCallBack(-1, this);
        mWebView.loadUrl(url);
    }

    @Override
    public IFrameView obtainFrameView() {
        return this;
    }

    @Override
    public View obtainMainView() {
        return mWebView;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onRootViewGlobalLayout(View rootView) {
    }

    public class Bridge {
        /**
         * Runs the plugin call on the UI thread (plugins show toasts and ask permissions) and
         * waits for its result.
         */
        @JavascriptInterface
        public String exec(final String feature, final String method, final String argsJson) {
            FutureTask<String> call = new FutureTask<>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return mRuntime.exec(WebviewImpl.this, feature, method, new JSONArray(argsJson));
                }
            });
            mActivity.runOnUiThread(call);
            try {
                return call.get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
