// Stand-in for the embedded H5 runtime SDK, which can't be had here (see the comment below).
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the plugin base class of the embedded H5 runtime SDK, which can't be had here: only
 * the members this app calls. The runtime makes one instance per feature named in the app's
 * plugin registration, sets mApplicationContext, calls onStart, and then calls the methods a page
 * names, with (IWebview, JSONArray).
 */
public class StandardFeature {
    public Context mApplicationContext;

    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
    }
}
