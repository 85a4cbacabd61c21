/*
 * Base for SPP connections: it holds the Bluetooth device, its SppProfile, a data callback and a
 * DeviceStates object shared with the device manager. The connection state is the ACL value inside
 * those states. setConnectionState logs each change and notifies listeners through DeviceStates,
 * and isConnected compares that value to SppState.DATA_CHANNEL_READY. Subclasses supply
 * disconnect.
 */
package spp.state;

import android.bluetooth.BluetoothDevice;

import app.bluetooth.core.layer.channel.AbstractConnection;
import app.bluetooth.core.layer.profile.SppState;
import spp.state.listener.DataCallback;
import com.huawei.audiobluetooth.utils.BluetoothUtils;
import com.huawei.audiobluetooth.utils.LogUtils;

public abstract class AbstractSppDevice extends AbstractConnection {
    /**
     * The device manager reads the A2DP, HFP and OTA flags here; this class uses only the ACL
     * value.
     */
    public volatile DeviceStates states = new DeviceStates();
    public SppProfile profile;  // SPP配置
    public BluetoothDevice device;// 蓝牙设备
    public DataCallback callback; // 数据回调

    public AbstractSppDevice(BluetoothDevice device, SppProfile profile) {
        this.device = device;
        this.profile = profile;
    }

    /**
     * 设置连接状态
     */
    public void setConnectionState(int state) {
        // Logs the old and the new ACL value before storing; setAclState then notifies every
        // registered listener.
        LogUtils.i("AbstractSppDevice", "[" + BluetoothUtils.convertMac(device.getAddress()) + "] SPP " + "Connection State "
                + this.states.aclState.get() + " -> " + state);
        this.states.setAclState(state);
    }

    /**
     * 获取连接状态
     */
    public int getConnectionState() {
        return this.states.aclState.get();
    }

    public abstract void disconnect();

    /**
     * 是否连接成功
     */
    @Override
    public boolean isConnected() {
        // Only ACL state DATA_CHANNEL_READY counts as connected. The initial -1 does not.
        return this.states.aclState.get() == SppState.DATA_CHANNEL_READY.code;
    }
}
