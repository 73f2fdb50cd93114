/*
 * Callback with two hooks: one takes a text message, the other text plus two integers.
 */
package com.quatelix.sdk.belter.ble;

public interface IBthMsgCallback {
    void OnMessage(String msg);

    void OnReceive(String msg, int code, int num);
}
