// Stand-in for the embedded H5 runtime SDK, which can't be had here (see the comment below).
package io.dcloud;

/**
 * Stand-in for the resource ids of the embedded H5 runtime SDK, which can't be had here: only the
 * members this app calls.
 */
public class RInformation {
    /**
     * The app's drawable "splash", resolved by EntryProxy.init.
     */
    public static int DRAWABLE_SPLASH;
}
