/*
 * Listener for ACL state changes through onStateChanged, plus keyed integer device events.
 */
package spp.state.listener;

/**
 * 蓝牙设备的状态监听
 */

public interface DeviceStateListener {
    void onStateChanged(int state);

    void onDeviceEvent(String key, int value);
}
