/*
 * Callback type that receives a connection state as an int.
 */
package com.huawei.audiobluetooth.api.listener;

public interface ConnectStateListener {
    void onConnectStateChanged(int value);
}
