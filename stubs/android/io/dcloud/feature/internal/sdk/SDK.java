// Stand-in for the embedded H5 runtime SDK, which can't be had here (see the comment below).
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import io.dcloud.WebviewImpl;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

/**
 * Stand-in for the webview entry of the embedded H5 runtime SDK, which can't be had here: only the
 * members this app calls.
 */
public class SDK {

    public enum IntegratedMode {
        WEBVIEW
    }

    /**
     * Makes a webview in the runtime whose core is starting (call it from onCoreInitEnd) and loads
     * url in it. The listener hears -1 with the IWebview before loading, then the progress (3, an
     * Integer) and 1 when the page finished.
     */
    public static IWebview createWebview(Activity activity, String url, String appid, IWebviewStateListener listener) {
        return new WebviewImpl(activity, url, listener);
    }

    /**
     * Adds the webview to rootView, filling it.
     */
    public static void attach(ViewGroup rootView, IWebview webview) {
        rootView.addView(webview.obtainFrameView().obtainMainView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
