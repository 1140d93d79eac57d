// Stand-in for the embedded H5 runtime SDK, which can't be had here (see the comment below).
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * Stand-in for the entry of the embedded H5 runtime SDK, which can't be had here: only the members
 * this app calls. One EntryProxy is one runtime: its core starts in onCreate, it holds the webviews
 * made meanwhile (SDK.createWebview) and makes each plugin their pages call once.
 */
public class EntryProxy implements ICore {
    /**
     * The plugin registration the app ships in its assets, one "feature=class" a line.
     */
    private static final String PLUGINS = "data/plugins.properties";

    /**
     * The runtime whose core is starting; the webviews made now belong to it.
     */
    static EntryProxy sStarting;

    final List<WebView> mWebviews = new ArrayList<>();
    private final Map<String, StandardFeature> mFeatures = new HashMap<>();
    private Activity mActivity;
    private ICore.ICoreStatusListener mListener;

    public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
        RInformation.DRAWABLE_SPLASH = activity.getResources().getIdentifier("splash", "drawable", activity.getPackageName());
        EntryProxy proxy = new EntryProxy();
        proxy.mActivity = activity;
        proxy.mListener = listener;
        return proxy;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode, Object args) {
        sStarting = this;
        mListener.onCoreInitEnd(this);
        sStarting = null;
        mListener.onCoreReady(this);
    }

    /**
     * @return true when the event was consumed: Back while a webview can go back goes back there
     */
    public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object args) {
        if (type == ISysEventListener.SysEventType.onKeyUp && (Integer) ((Object[]) args)[0] == KeyEvent.KEYCODE_BACK) {
            for (WebView webview : mWebviews) {
                if (webview.canGoBack()) {
                    webview.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    public void onPause(Activity activity) {
        for (WebView webview : mWebviews) {
            webview.onPause();
        }
    }

    public void onResume(Activity activity) {
        for (WebView webview : mWebviews) {
            webview.onResume();
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onConfigurationChanged(Activity activity, int orientation) {
    }

    public void onStop(Activity activity) {
        for (WebView webview : mWebviews) {
            webview.destroy();
        }
        mWebviews.clear();
        mListener.onCoreStop();
    }

    /**
     * Calls the method a page names on the feature's plugin, made on first use from the plugin
     * registration.
     *
     * @return what the method returns, as text, or null
     */
    String exec(IWebview webview, String feature, String method, JSONArray args) throws Exception {
        StandardFeature plugin = mFeatures.get(feature);
        if (plugin == null) {
            Properties plugins = new Properties();
            try (InputStream in = mActivity.getAssets().open(PLUGINS)) {
                plugins.load(in);
            }
            plugin = (StandardFeature) Class.forName(plugins.getProperty(feature)).getConstructor().newInstance();
            plugin.mApplicationContext = mActivity.getApplicationContext();
            plugin.onStart(mActivity, null, null);
            mFeatures.put(feature, plugin);
        }
        Object ret = plugin.getClass().getMethod(method, IWebview.class, JSONArray.class).invoke(plugin, webview, args);
        return ret == null ? null : ret.toString();
    }
}
