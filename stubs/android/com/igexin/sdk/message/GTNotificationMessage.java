/*
 * Stand-in for the push SDK's GTNotificationMessage, which can't be had here: only the members
 * this app calls.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {

    private String title;

    public GTNotificationMessage(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
