// Stand-in for the embedded H5 runtime SDK, which can't be had here (see the comment below).
package io.dcloud.common.util;

import org.json.JSONObject;

/**
 * Stand-in for the JS helpers of the embedded H5 runtime SDK, which can't be had here: only the
 * members this app calls.
 */
public class JSUtil {

    /**
     * The text a plugin method returns to the page: here the JSON text, which the page parses.
     */
    public static String wrapJsVar(JSONObject pJson) {
        return pJson.toString();
    }
}
