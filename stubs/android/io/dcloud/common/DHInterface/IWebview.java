// Stand-in for the embedded H5 runtime SDK, which can't be had here (see the comment below).
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for a page webview of the embedded H5 runtime SDK, which can't be had here: only the
 * members this app calls.
 */
public interface IWebview {

    IFrameView obtainFrameView();

    Activity getActivity();

    /**
     * Told about every layout pass of the root the webview is attached to.
     */
    void onRootViewGlobalLayout(View rootView);

    interface IFrameView {
        /**
         * The android.webkit.WebView showing the page.
         */
        View obtainMainView();
    }
}
