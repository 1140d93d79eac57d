// Stand-in for the embedded H5 runtime SDK, which can't be had here (see the comment below).
package io.dcloud.common.DHInterface;

/**
 * Stand-in for the webview state callback of the embedded H5 runtime SDK, which can't be had here:
 * only the members this app calls.
 */
public interface IWebviewStateListener {

    /**
     * pType -1: the webview was made, pArgs is the IWebview; 1: the page finished, pArgs is the
     * IWebview; 3: load progress, pArgs is an Integer 0..100. pArgs is never null.
     */
    Object onCallBack(int pType, Object pArgs);
}
