// Stand-in for the embedded H5 runtime SDK, which can't be had here (see the comment below).
package io.dcloud.common.DHInterface;

/**
 * Stand-in for the system event types of the embedded H5 runtime SDK, which can't be had here:
 * only the members this app calls.
 */
public interface ISysEventListener {

    /**
     * Activity events an activity hands to EntryProxy.onActivityExecute.
     */
    enum SysEventType {
        onActivityResult, onCreateOptionMenu, onKeyUp, onKeyLongPress
    }
}
