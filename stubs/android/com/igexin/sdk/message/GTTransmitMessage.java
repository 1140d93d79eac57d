/*
 * Stand-in for the push SDK's GTTransmitMessage, which can't be had here: only the members this
 * app calls.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
