/*
 * Stand-in for the push SDK's GTCmdMessage, which can't be had here: the app only receives it.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
