/*
 * Tracks Bluetooth bonding per device. createBond and removeBond store a BondCallback keyed by the
 * BluetoothDevice, and handleBondIntent, fed by bond-state broadcasts, hands the device's current
 * bond state to that callback. The callback is removed once the device reaches BONDED or NONE,
 * while BONDING leaves it in place for the final state. handleBondIntent also writes the bond
 * state into the matching SPP device's states and listeners. On BOND_NONE it disconnects that
 * device and removes it from the audio device manager's map.
 */
package app.bluetooth.device;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import bt.device.BluetoothDeviceManager;
import spp.state.AbstractSppDevice;
import spp.state.DeviceStates;
import spp.state.listener.DeviceStateListener;
import app.response.ResponseUtils;
import com.huawei.audiobluetooth.layer.bluetooth.BluetoothManager;
import com.huawei.audiobluetooth.utils.BluetoothUtils;
import com.huawei.audiobluetooth.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BondManager {
    private static final String TAG = "BondManager";
    public static volatile BondManager instance;
    /**
     * Entries are added by createBond and removeBond and removed by handleBondIntent or on a
     * failed start. A second put for the same device replaces the earlier callback.
     */
    public ConcurrentHashMap<BluetoothDevice, BondCallback> bondCallbacks = new ConcurrentHashMap<>();


    public interface BondCallback {
        void onBondStateChanged(int state);
    }

    /**
     * Double-checked lazy creation; the volatile field lets other threads see the fully
     * constructed instance.
     */
    public static BondManager getInstance() {
        if (instance == null) {
            synchronized (BondManager.class) {
                if (instance == null) {
                    instance = new BondManager();
                }
            }
        }
        return instance;
    }


    public void handleBondIntent(Intent btIntent) {
        if (btIntent == null) {
            LogUtils.w(TAG, "null bt intent, abort handle.");
            return;
        }
        BluetoothDevice btDevice = btIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (btDevice == null) {
            LogUtils.w(TAG, "null bt device, abort handle");
            return;
        }
        BluetoothDeviceManager audioManager = BluetoothManager.getInstance().getAudioDeviceManager();
        String mac = btDevice.getAddress();
        // The state is read from the device object at handling time, not from the intent's extras.
        int bondState = btDevice.getBondState();

        AbstractSppDevice audioDevice = audioManager.findDevice(mac);
        if (audioDevice != null) {
            // 更新状态
            DeviceStates states = audioDevice.states;
            // Stores the bond state in the SPP device's extra state and passes the MAC and that
            // state to every non-null listener, before any bond callback runs.
            states.extraState.set(bondState);
            if (!states.listeners.isEmpty()) {
                for (Map.Entry<String, DeviceStateListener> entry : states.listeners.entrySet()) {
                    if (entry.getValue() != null) {
                        entry.getValue().onDeviceEvent(mac, bondState);
                    }
                }
            }
        }

        // A missing callback only skips the notification; the state is still logged for each of
        // the three cases.
        BondCallback callback = bondCallbacks.get(btDevice);
        switch (btDevice.getBondState()) {
            // BONDING is an intermediate state, so the callback stays stored to receive the final
            // BONDED or NONE.
            case BluetoothDevice.BOND_BONDING:
                if (callback != null) {
                    callback.onBondStateChanged(btDevice.getBondState());
                }
                LogUtils.i(TAG, ResponseUtils.newBuilder("[")
                        .append(BluetoothUtils.convertMac(btDevice.getAddress()))
                        .append("] BOND_BONDING")
                        .toString());
                break;
            case BluetoothDevice.BOND_BONDED:
                if (callback != null) {
                    callback.onBondStateChanged(btDevice.getBondState());
                    bondCallbacks.remove(btDevice);
                }
                LogUtils.i(TAG, ResponseUtils.newBuilder("[")
                        .append(BluetoothUtils.convertMac(btDevice.getAddress()))
                        .append("] BOND_BONDED")
                        .toString());
                break;
            // Bond removed or pairing failed: the callback fires once and is dropped. The SPP
            // device for this MAC is then disconnected and removed from the manager's devices map.
            case BluetoothDevice.BOND_NONE:
                if (callback != null) {
                    callback.onBondStateChanged(btDevice.getBondState());
                    bondCallbacks.remove(btDevice);
                }

                AbstractSppDevice sppDevice = audioManager.findDevice(mac);
                if (sppDevice != null) {
                    sppDevice.disconnect();
                    audioManager.devices.remove(mac);
                }
                LogUtils.i(TAG, ResponseUtils.newBuilder("[")
                        .append(BluetoothUtils.convertMac(btDevice.getAddress()))
                        .append("] BOND_NONE")
                        .toString());
                break;
            default:
                break;
        }
    }




    /**
     * Returns the adapter's bonded set, or a new empty set when BluetoothManager has no adapter.
     */
    public Set<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> bondedSet;
        if (BluetoothManager.getInstance().getBluetoothAdapter() != null) {
            bondedSet = BluetoothManager.getInstance().getBluetoothAdapter().getBondedDevices();
        } else {
            bondedSet = new HashSet<>(0);
        }
        return bondedSet;
    }

    /**
     * The callback is stored before any check, so a bond broadcast arriving during the createBond
     * call can find it. Only a device in BOND_NONE starts pairing. For BONDING or BONDED, the
     * callback gets the current state at once and stays stored, and the method returns false. If
     * the platform refuses to start pairing, the callback receives BOND_NONE and is removed.
     */
    public boolean createBond(BluetoothDevice btDevice, BondCallback bondCallback) {
        boolean createBond = false;
        bondCallbacks.put(btDevice, bondCallback);
        LogUtils.i(TAG, "createBond-BtDevice getBondState:" + btDevice.getBondState());
        if (btDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            LogUtils.i(TAG, "createBond-BtDevice createBond.");
            createBond = btDevice.createBond();
            LogUtils.i(TAG, "createBond-bond result:" + createBond);
            if (!createBond) {
                bondCallback.onBondStateChanged(BluetoothDevice.BOND_NONE);
                bondCallbacks.remove(btDevice);
            }
        } else {
            bondCallback.onBondStateChanged(btDevice.getBondState());
        }
        return createBond;
    }

    /**
     * Only a BONDED device is unbonded; otherwise the method returns false without storing the
     * callback. removeBond is a hidden BluetoothDevice method, so it is looked up by reflection.
     * The callback is stored just before the invoke and removed again if the call returns false or
     * anything throws. On success it waits for the BOND_NONE broadcast in handleBondIntent.
     */
    public boolean removeBond(BluetoothDevice btDevice, BondCallback bondCallback) {
        if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
            return false;
        }
        boolean removeBond = false;
        try {
            Method removeBondMethod = btDevice.getClass().getDeclaredMethod("removeBond");
            removeBondMethod.setAccessible(true);

            bondCallbacks.put(btDevice, bondCallback);
            removeBond = (Boolean) removeBondMethod.invoke(btDevice);
            if (!removeBond) {
                bondCallbacks.remove(btDevice);
            }
        } catch (Exception e) {
            bondCallbacks.remove(btDevice);
        }
        return removeBond;
    }

    /**
     * Cancels an in-progress pairing through the hidden cancelBondProcess method, called by
     * reflection. Returns false when the device is not BONDING or the reflective call fails. No
     * callback is stored or removed here.
     */
    public boolean cancelBondProcess(BluetoothDevice btDevice) {
        LogUtils.d(TAG, "cancelBondProcess");
        boolean result = false;
        if (btDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
            try {
                Method cancelBondProcessMethod = btDevice.getClass().getDeclaredMethod("cancelBondProcess");
                cancelBondProcessMethod.setAccessible(true);
                result = (Boolean) cancelBondProcessMethod.invoke(btDevice);
            } catch (Exception e) {
                LogUtils.d(TAG, "cancelBondProcess error");
            }
        }
        LogUtils.d(TAG, "cancelBondProcess:result = " + result);
        return result;
    }

}
