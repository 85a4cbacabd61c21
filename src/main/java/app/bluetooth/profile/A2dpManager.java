/*
 * Reports A2DP connection state per device. handleIntent turns an A2DP broadcast into a fresh
 * query against the BluetoothA2dp proxy held in profile, pushes that state to the audio device
 * manager, then notifies every registered A2dpListener. syncState runs the same query and push on
 * demand and returns the state. Queries throw ProfileStateException until BluetoothManager is
 * initialised and profile has been set.
 */
package app.bluetooth.profile;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import app.bluetooth.device.ProfileStateException;
import com.huawei.audiobluetooth.layer.bluetooth.BluetoothManager;
import com.huawei.audiobluetooth.utils.BluetoothUtils;
import com.huawei.audiobluetooth.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class A2dpManager {
    public static volatile A2dpManager instance;
    public BluetoothA2dp profile;
    /**
     * Copy-on-write list, so listeners can be added or removed while handleIntent iterates over
     * it.
     */
    public List<A2dpListener> listeners = new CopyOnWriteArrayList<>();

    public interface A2dpListener {
        void onA2dpChanged();
    }

    public static A2dpManager getInstance() {
        if (instance == null) {
            synchronized (A2dpManager.class) {
                if (instance == null) {
                    instance = new A2dpManager();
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
            // The state is queried from the proxy, not taken from the intent's extras. The -2 in
            // the third argument mirrors HfpManager, which passes -2 in the second argument and
            // its own state in the third.
            if (BluetoothUtils.checkMac(mac)) {
                int state = getConnectionState(mac);
                BluetoothManager.getInstance().getAudioDeviceManager().onStateChanged(mac, state, -2);
            }
        } catch (ProfileStateException exception) {
            LogUtils.e("A2dpManager", "Get device a2dp state failed");
        }
        // Listeners run even when the MAC check fails or the query throws, so they fire on every
        // A2DP broadcast that carries a device address.
        for (A2dpListener listener : listeners) {
            listener.onA2dpChanged();
        }
    }

    /**
     * An invalid MAC returns STATE_DISCONNECTED without notifying the device manager. A failed
     * query throws before any update is pushed.
     */
    public int syncState(String mac) throws ProfileStateException {
        if (!BluetoothUtils.checkMac(mac)) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        int state = getConnectionState(mac);
        BluetoothManager.getInstance().getAudioDeviceManager().onStateChanged(mac, state, -2);
        return state;
    }

    public int getConnectionState(String mac) throws ProfileStateException {
        if (!BluetoothUtils.checkMac(mac)) {
            return BluetoothProfile.STATE_DISCONNECTED;
        }
        // Initialisation is checked before the proxy, so an uninitialised manager reports that
        // cause even when profile is set.
        if (!BluetoothManager.getInstance().isInit()) {
            throw new ProfileStateException("Bluetooth instance not initialized");
        } else if (profile != null) {
            BluetoothDevice btDevice = BluetoothManager.getInstance().getBtDevice(mac);
            return profile.getConnectionState(btDevice);
        } else {
            throw new ProfileStateException("Bluetooth A2dp profile not connected");
        }
    }
}
