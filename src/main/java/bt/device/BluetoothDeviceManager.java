/*
 * Tracks one SPP device per Bluetooth address in a concurrent map and keeps each device's A2DP and
 * HFP state, which lives in that device's DeviceStates. addDevice creates the SppDevice, which
 * connects on its own thread. isDeviceReady first refreshes any profile still at -1 through the
 * profile managers, then counts the device ready if either profile is connected. onStateChanged
 * records A2DP and HFP changes. After each disconnect it calls disconnectSppIfNecessary, which
 * drops the SPP link once both profiles are down, unless an OTA update is running.
 */
package bt.device;

import spp.state.AbstractSppDevice;
import spp.virtual.SppDevice;
import app.bluetooth.device.ProfileStateException;
import app.bluetooth.profile.A2dpManager;
import app.bluetooth.profile.HfpManager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.huawei.audiobluetooth.layer.bluetooth.BluetoothManager;
import com.huawei.audiobluetooth.utils.BluetoothUtils;
import com.huawei.audiobluetooth.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 蓝牙设备管理器
 */

public class BluetoothDeviceManager {
    private static final String TAG = "BluetoothDeviceManager";
    /**
     * Keyed by the string from BluetoothDevice.getAddress(); findDevice looks up by the same key.
     * The concurrent map lets adds and lookups come from different threads without a lock here.
     */
    public final Map<String, AbstractSppDevice> devices = new ConcurrentHashMap<>();
    /**
     * Starts empty and in this class is set only by addDevice for OTA adds; volatile so other
     * threads read the latest address.
     */
    public volatile String connectedAddress = "";

    // 添加设备
    public void addDevice(BluetoothDevice device, boolean isOta) {
        // A null device is only logged; the OTA branch below also checks for null, so
        // connectedAddress keeps its old value.
        if (device == null) {
            LogUtils.w(TAG, "Input bluetooth device is empty.");
        } else {
            // Each SppDevice starts its own connection thread in its constructor. Adding an
            // address that is already present replaces the map entry with a new device, and the
            // replaced one is disconnected and its thread ended.
            SppDevice sppDevice = new SppDevice(device);
            // put returns the device previously stored under this address, or null on the first
            // add.
            SppDevice replaced = (SppDevice) devices.put(device.getAddress(), sppDevice);
            if (replaced != null) {
                replaced.disconnect();
                replaced.sppThread.quitSafely();
            }
        }
        if (isOta && device != null) {
            connectedAddress = device.getAddress();
        }
    }

    // 检查是否准备好了
    public synchronized boolean isDeviceReady(String address) {
        // synchronized, so two readiness checks on this manager run one at a time and do not
        // refresh the same profiles in parallel.
        final AbstractSppDevice handlingDevice = findDevice(address);
        if (handlingDevice == null) {
            return false;
        }
        try {
            // -1 is the initial value in DeviceStates and means A2DP was never recorded, so the
            // A2DP manager is asked to sync it before the checks below.
            if (handlingDevice.states.a2dpState.get() == -1) {
                A2dpManager.getInstance().syncState(address);
            }
            if (handlingDevice.states.hfpState.get() == -1) {
                // The queried HFP state is reported with -2 for A2DP, which under this class's -2
                // convention leaves A2DP unchanged.
                int hfpState = HfpManager.getInstance().getConnectionState(address);
                BluetoothManager.getInstance()
                        .getAudioDeviceManager()
                        .onStateChanged(address, -2, hfpState);
            }
            // Either profile connected is enough. A2DP is checked first.
            if (handlingDevice.states.a2dpState.get() == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
            return handlingDevice.states.hfpState.get() == BluetoothProfile.STATE_CONNECTED;
        } catch (ProfileStateException e) {
            LogUtils.e(TAG, "Trying to get a2dp/hfp failed");
            return false;
        }

    }

    // 蓝牙状态改变，-2 表示该项不变
    public void onStateChanged(String address, int a2dpState, int hfpState) {
        AbstractSppDevice device = findDevice(address);
        if (device == null) {
            return;
        }

        // Only DISCONNECTED and CONNECTED are stored; -2 and any other value, such as
        // STATE_CONNECTING, leave the stored state as it was. Example: onStateChanged(addr,
        // STATE_DISCONNECTED, -2) stores A2DP as disconnected, leaves HFP alone, and disconnects
        // SPP only if HFP is also disconnected.
        switch (a2dpState) {
            case -2:
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                device.states.setA2dpState(BluetoothProfile.STATE_DISCONNECTED);
                // Checked after every profile disconnect, so the link drops as soon as the second
                // profile goes down, whichever it is.
                disconnectSppIfNecessary(device);
                break;
            case BluetoothProfile.STATE_CONNECTED:
                device.states.setA2dpState(BluetoothProfile.STATE_CONNECTED);
                break;
            default:
                break;
        }

        switch (hfpState) {
            case -2:
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                device.states.setHfpState(BluetoothProfile.STATE_DISCONNECTED);
                disconnectSppIfNecessary(device);
                break;
            case BluetoothProfile.STATE_CONNECTED:
                device.states.setHfpState(BluetoothProfile.STATE_CONNECTED);
                break;
            default:
                break;
        }
    }

    // 查找设备
    public AbstractSppDevice findDevice(String address) {
        // An address failing checkMac, or a valid one that was never added, gives null; callers
        // treat null as no device.
        if (!BluetoothUtils.checkMac(address)) {
            return null;
        }

        if (!devices.containsKey(address)) {
            return null;
        }

        return devices.get(address);
    }

    // A2DP 和 HFP 都断开时断开 SPP 连接
    public final void disconnectSppIfNecessary(AbstractSppDevice handlingDevice) {
        if (handlingDevice == null) {
            LogUtils.i(TAG, "disconnectSppIfNecessary: handlingDevice is null, return");
            return;
        }

        // While an OTA update runs, the SPP link is kept even when both profiles are down.
        if (handlingDevice.states.otaUpdating.get()) {
            LogUtils.i(TAG, "disconnectSppIfNecessary: isOtaUpdating, return");
            return;
        }

        int a2dpState = handlingDevice.states.a2dpState.get();
        int hfpState = handlingDevice.states.hfpState.get();

        // Both must be exactly disconnected. A profile still at -1 (never recorded) keeps SPP
        // connected.
        if (a2dpState == BluetoothProfile.STATE_DISCONNECTED &&
                hfpState == BluetoothProfile.STATE_DISCONNECTED) {
            LogUtils.i(TAG, "disconnectSppIfNecessary: disconnect");
            handlingDevice.disconnect();
        }
    }
}
