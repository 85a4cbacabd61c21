/*
 * Forwards headset (HFP) connection changes. handleIntent queries the BluetoothHeadset proxy in
 * profile for the device named in the broadcast and passes the result to the audio device manager
 * as the third argument, with -2 in the A2DP slot. Unlike A2dpManager, it has no MAC format check
 * and no listener list.
 */
package app.bluetooth.profile;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;

import app.bluetooth.device.ProfileStateException;
import com.huawei.audiobluetooth.layer.bluetooth.BluetoothManager;
import com.huawei.audiobluetooth.utils.LogUtils;

public class HfpManager {
    public static volatile HfpManager instance;
    public BluetoothHeadset profile;

    public static HfpManager getInstance() {
        if (instance == null) {
            synchronized (HfpManager.class) {
                if (instance == null) {
                    instance = new HfpManager();
                }
            }
        }
        return instance;
    }

    public void handleIntent(Intent intent) {
        BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (btDevice == null || btDevice.getAddress() == null) {
            return;
        }
        String mac = btDevice.getAddress();
        try {
            // getConnectionState is evaluated before onStateChanged is called, so a
            // ProfileStateException skips the update entirely and is only logged.
            BluetoothManager.getInstance().getAudioDeviceManager().onStateChanged(mac, -2, getConnectionState(mac));
        } catch (ProfileStateException exception) {
            LogUtils.e("HfpManager", "Get device a2dp state failed");
        }
    }


    /**
     * Throws when BluetoothManager is not initialised or the proxy is unset. Otherwise returns the
     * proxy's state for the device looked up by MAC.
     */
    public int getConnectionState(String mac) throws ProfileStateException {
        if (BluetoothManager.getInstance().isInit()) {
            if (profile != null) {
                BluetoothDevice btDevice = BluetoothManager.getInstance().getBtDevice(mac);
                return profile.getConnectionState(btDevice);
            }
            throw new ProfileStateException("Bluetooth Hfp profile not connected");
        }
        throw new ProfileStateException("Bluetooth instance not initialized");
    }

}
