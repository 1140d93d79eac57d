// Stand-in for the embedded H5 runtime SDK, which can't be had here (see the comment below).
package io.dcloud.common.DHInterface;

/**
 * Stand-in for the core handle of the embedded H5 runtime SDK, which can't be had here: only the
 * members this app calls.
 */
public interface ICore {

    /**
     * Told about the runtime core's life: init ended (create the webviews now), ready and stop.
     */
    interface ICoreStatusListener {
        void onCoreInitEnd(ICore coreHandler);

        void onCoreReady(ICore coreHandler);

        boolean onCoreStop();
    }
}
