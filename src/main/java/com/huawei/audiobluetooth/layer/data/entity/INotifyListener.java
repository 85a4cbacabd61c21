/*
 * Passed per MAC to BluetoothApi.registerListener; onNotify receives each pushed ReceiveDataEvent.
 */
package com.huawei.audiobluetooth.layer.data.entity;

import com.huawei.audiobluetooth.layer.data.mbb.ReceiveDataEvent;

/**
 * Notify listener, for data the device pushes without a request
 */
public interface INotifyListener {
    void onNotify(ReceiveDataEvent event);
}
