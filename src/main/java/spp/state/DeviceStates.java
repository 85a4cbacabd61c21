/*
 * Holds one device's profile and link values as atomics, plus a keyed set of listeners told of
 * each change. Each setter stores the value first and then notifies the listeners. ACL changes
 * reach every listener through the interface method. A2DP, HFP and link changes reach only
 * listeners that extend DeviceStatesListenerAdapter. The device manager and the SPP device share
 * one instance per device.
 */
package spp.state;

import android.text.TextUtils;

import spp.state.listener.DeviceStateListener;
import spp.state.listener.DeviceStatesListenerAdapter;
import app.response.ResponseUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceStates {
    /**
     * These values start at -1, which the device manager treats as not yet recorded; the profile
     * setters store BluetoothProfile state constants.
     */
    public volatile AtomicInteger a2dpState = new AtomicInteger(-1);// 音乐
    public volatile AtomicInteger hfpState = new AtomicInteger(-1);// hfp电话
    public volatile AtomicInteger aclState = new AtomicInteger(-1); // 数据
    public volatile AtomicInteger scoState = new AtomicInteger(-1);
    public volatile AtomicInteger extraState = new AtomicInteger(-1);
    /**
     * While true, the device manager keeps the SPP link open even after both profiles disconnect.
     */
    public volatile AtomicBoolean otaUpdating = new AtomicBoolean(false);// ota更新
    /**
     * Keyed by caller-chosen names, so one owner can replace or remove its own listener.
     */
    public volatile ConcurrentHashMap<String, DeviceStateListener> listeners = new ConcurrentHashMap<>();

    // 设置音乐状态
    public void setA2dpState(int state) {
        a2dpState.set(state);
        // The value is stored before this check, so it is recorded even when nobody listens.
        if (listeners.isEmpty()) {
            return;
        }
        // Only listeners extending DeviceStatesListenerAdapter hear A2DP, HFP and link changes;
        // the interface has no method for them.
        for (Map.Entry<String, DeviceStateListener> entry : listeners.entrySet()) {
            if (entry.getValue() instanceof DeviceStatesListenerAdapter) {
                ((DeviceStatesListenerAdapter) entry.getValue()).onA2dpChanged(state);
            }
        }
    }

    // 设置HFP状态
    public void setHfpState(int state) {
        hfpState.set(state);
        if (listeners.isEmpty()) {
            return;
        }
        for (Map.Entry<String, DeviceStateListener> entry : listeners.entrySet()) {
            if (entry.getValue() instanceof DeviceStatesListenerAdapter) {
                ((DeviceStatesListenerAdapter) entry.getValue()).onHfpChanged(state);
            }
        }
    }

    // 设置ACL状态
    public void setAclState(int state) {
        aclState.set(state);
        if (listeners.isEmpty()) {
            return;
        }
        for (Map.Entry<String, DeviceStateListener> entry : listeners.entrySet()) {
            // Unlike the other setters, this one notifies every non-null listener, adapter or not.
            if (null != entry.getValue()) {
                entry.getValue().onStateChanged(state);

            }
        }
    }

    /**
     * Stores into scoState but reports through onAclChanged, to adapter listeners as above.
     */
    public void setLinkState(int state) {
        scoState.set(state);
        if (listeners.isEmpty()) {
            return;
        }
        for (Map.Entry<String, DeviceStateListener> entry : listeners.entrySet()) {
            if (entry.getValue() instanceof DeviceStatesListenerAdapter) {
                ((DeviceStatesListenerAdapter) entry.getValue()).onAclChanged(state);
            }
        }
    }

    // 添加监听
    public boolean addListener(String key, DeviceStateListener listener) {
        // An empty key or a null listener is rejected with false; reusing a key replaces the
        // earlier listener.
        if (!TextUtils.isEmpty(key) && listener != null) {
            listeners.put(key, listener);
            return true;
        }
        return false;
    }

    // 移除监听
    public void removeListener(String key) {
        if (!TextUtils.isEmpty(key)) {
            listeners.remove(key);
        }
    }

    @Override
    public String toString() {
        // Only the A2DP and HFP values appear; the link and OTA values are left out.
        return ResponseUtils.newBuilder("A2DP: ").append(this.a2dpState).append(" HFP: ").append(this.hfpState).toString();
    }
}
