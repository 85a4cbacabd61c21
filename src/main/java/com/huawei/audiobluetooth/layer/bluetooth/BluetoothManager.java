/*
 * Process-wide singleton that joins the platform Bluetooth adapter, the A2DP and headset profile
 * proxies, bonding, and BLE scanning. init() fetches the adapter, registers the state receiver and
 * asks for both profile proxies; mListener then records each proxy and its state in mStateHolder
 * and completes any pending init callback. Broadcast intents are handed to the handle*Intent
 * methods, which update mStateHolder, the per-device states in mAudioDeviceManager, and the switch
 * listeners. The scan flag and found callback persist across adapter off/on cycles, so an endless
 * BLE scan is stopped on STATE_OFF and restarted on STATE_ON.
 */
package com.huawei.audiobluetooth.layer.bluetooth;

import app.bluetooth.device.BluetoothStateReceiver;
import app.bluetooth.device.BondManager;
import app.bluetooth.device.DeviceStateHolder;
import app.bluetooth.device.StateCallback;
import app.bluetooth.profile.A2dpManager;
import app.bluetooth.profile.HfpManager;
import app.response.ResponseUtils;
import bt.device.BluetoothDeviceManager;
import spp.state.AbstractSppDevice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.huawei.audiobluetooth.utils.BluetoothUtils;
import com.huawei.audiobluetooth.utils.ContextUtils;
import com.huawei.audiobluetooth.utils.LogUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothManager {
    public static final String TAG = "AudioBluetoothApi";
    @SuppressLint("StaticFieldLeak")
    public static volatile BluetoothManager instance;
    public Context mContext;
    /**
     * Pending init callback, stored only when init() cannot finish at once; mListener calls
     * onFinish on it and then clears it.
     */
    public IInitResultCallBack mIInitResultCallBack;
    /**
     * Together with mFoundCallback, this tells handleBtStateChangeIntent whether to restart an
     * endless BLE scan when the adapter turns back on.
     */
    public boolean mIsBleScanning;
    public DiscoveryHelper.FoundCallback mFoundCallback;
    public BluetoothStateReceiver mReceiver;
    public BluetoothAdapter mBtAdapter;
    public final DeviceStateHolder mStateHolder = new DeviceStateHolder();
    public final BluetoothDeviceManager mAudioDeviceManager = new BluetoothDeviceManager();
    /**
     * Copy-on-write lets the state-change loops iterate while other threads add or remove
     * listeners, without a ConcurrentModificationException.
     */
    public List<StateCallback> mBtSwitchListeners = new CopyOnWriteArrayList<StateCallback>();
    /**
     * One listener serves both proxy requests made in init(); the profile argument tells A2DP from
     * HEADSET.
     */
    public final BluetoothProfile.ServiceListener mListener = new BluetoothProfile.ServiceListener() {
        // Runs once for each profile proxy that connects. The stored init callback below fires
        // once, and is then dropped.
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                LogUtils.d(TAG, "A2DP service on");
                if (proxy instanceof BluetoothA2dp) {
                    A2dpManager.getInstance().profile = (BluetoothA2dp) proxy;
                    // Setting 0 makes this profile pass the "!= 2" checks used here and in
                    // isInit().
                    mStateHolder.a2dpState.set(0);
                    DeviceStateHolder.StateListener listener = mStateHolder.listener;
                    if (listener != null) {
                        listener.onA2dpChanged(mStateHolder.a2dpState.get());
                    }
                }
            } else if (profile == BluetoothProfile.HEADSET) {
                LogUtils.d(TAG, "HFP service on");
                if (proxy instanceof BluetoothHeadset) {
                    HfpManager.getInstance().profile = (BluetoothHeadset) proxy;
                    mStateHolder.hfpState.set(0);
                    DeviceStateHolder.StateListener listener = mStateHolder.listener;
                    if (listener != null) {
                        listener.onHfpChanged(mStateHolder.hfpState.get());
                    }
                }
            } else {
                LogUtils.d(TAG, "profile = " + profile);
            }

            LogUtils.d(TAG, "onServiceConnected");
            // Same test as isInit() without the manager check. If the other profile's state still
            // reads 2, the stored callback waits for a later connection.
            if (mStateHolder.a2dpState.get() != 2 && mStateHolder.hfpState.get() != 2) {
                if (mIInitResultCallBack != null) {
                    mIInitResultCallBack.onFinish();
                    mIInitResultCallBack = null;
                }

            }
        }

        // The state becomes 1, which still differs from 2, so a lost proxy does not make isInit()
        // false again.
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                mStateHolder.a2dpState.set(1);
                DeviceStateHolder.StateListener listener = mStateHolder.listener;
                if (listener != null) {
                    listener.onA2dpChanged(mStateHolder.a2dpState.get());
                }
            } else if (profile == BluetoothProfile.HEADSET) {
                mStateHolder.hfpState.set(1);
                DeviceStateHolder.StateListener listener = mStateHolder.listener;
                if (listener != null) {
                    listener.onHfpChanged(mStateHolder.hfpState.get());
                }
            } else {
                LogUtils.d(TAG, "profile = " + profile);
            }

        }
    };

    public BluetoothManager() {
    }

    /**
     * Lock is taken only while instance is null; later calls return the field without
     * synchronizing.
     */
    public static BluetoothManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothManager.class) {
                if (instance == null) {
                    instance = new BluetoothManager();
                }
            }
        }

        return instance;
    }

    /**
     * Every registered device gets link, A2DP, ACL and HFP states set to 0; null devices or null
     * state holders are skipped.
     */
    private void clearDeviceListConnection() {
        if (mAudioDeviceManager != null && mAudioDeviceManager.devices != null) {
            Iterator<Map.Entry<String, AbstractSppDevice>> iterator = mAudioDeviceManager.devices.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, AbstractSppDevice> entry = iterator.next();
                if (entry.getValue() != null && entry.getValue().states != null) {
                    entry.getValue().states.setLinkState(0);
                    entry.getValue().states.setA2dpState(0);
                    entry.getValue().states.setAclState(0);
                    entry.getValue().states.setHfpState(0);
                }
            }


        }
    }

    private void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Same as the three-argument form, with no result callback.
     */
    public void init(Context context, DeviceStateHolder.StateListener stateListener) {
        this.init(context, stateListener, null);
    }

    public void init(Context context, DeviceStateHolder.StateListener stateListener, IInitResultCallBack initResultCallBack) {
        // Must run first: the proxy requests below dereference mBtAdapter. Without an adapter
        // nothing is set up, and the result callback hears onResult(false).
        if (this.getBluetoothAdapter() == null) {
            if (initResultCallBack != null) {
                initResultCallBack.onResult(false);
            }
            return;
        }
        // A null listener keeps the previously set one rather than clearing it.
        if (stateListener != null) {
            this.mStateHolder.listener = stateListener;
        }

        // When isInit() is already true, nothing below runs; the result callback hears onFinish
        // at once.
        if (!this.isInit()) {
            // The application context is kept, since the singleton outlives any single caller.
            this.setContext(context.getApplicationContext());
            if (this.mReceiver == null) {
                this.mReceiver = new BluetoothStateReceiver();
            }

            this.mReceiver.setRegistered(context, true);
            LogUtils.d(TAG, "init");
            // Proxy requests are asynchronous; their results arrive later in mListener.
            this.mBtAdapter.getProfileProxy(this.mContext, this.mListener, BluetoothProfile.A2DP);
            this.mBtAdapter.getProfileProxy(this.mContext, this.mListener, BluetoothProfile.HEADSET);
            if (initResultCallBack != null) {
                // Re-checked after the requests: if both states already differ from 2, onFinish
                // fires now; otherwise it is deferred to mListener.
                if (this.isInit()) {
                    LogUtils.d(TAG, "is init true");
                    initResultCallBack.onFinish();
                } else {
                    this.mIInitResultCallBack = initResultCallBack;
                }
            }

        } else if (initResultCallBack != null) {
            initResultCallBack.onFinish();
        }
    }

    /**
     * Dropping the receiver makes the next init() build a new one.
     */
    public void release() {
        if (mReceiver != null) {
            mReceiver.setRegistered(ContextUtils.getApp(), false);
        }

        mReceiver = null;
    }

    /**
     * Synchronized read whose result turns on the two profile states; either one equal to 2 gives
     * false.
     */
    public synchronized boolean isInit() {
        return this.mStateHolder.a2dpState.get() != 2 && this.mStateHolder.hfpState.get() != 2 && getAudioDeviceManager() != null;
    }

    /**
     * Fetched lazily and cached. The platform returns null when the device has no Bluetooth, so
     * callers must handle null.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        if (this.mBtAdapter == null) {
            this.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        return this.mBtAdapter;
    }

    /**
     * False when the adapter was never fetched, or when reading it throws a SecurityException for
     * a missing permission.
     */
    public boolean isBtAdapterEnable() {
        if (this.mBtAdapter != null) {
            try {
                return this.mBtAdapter.isEnabled();
            } catch (SecurityException e) {
                LogUtils.d(TAG, "permission is null==");
            }
        }

        return false;
    }

    /**
     * Returns the platform call's result, which reports whether the request was issued, not the
     * final state.
     */
    public boolean setBtAdapterEnable(boolean enabled) {
        if (this.mBtAdapter != null) {
            return enabled ? this.mBtAdapter.enable() : this.mBtAdapter.disable();
        } else {
            return false;
        }
    }

    /**
     * Resolves a MAC string to a device handle through the adapter, fetching the adapter first if
     * needed.
     */
    public BluetoothDevice getBtDevice(String mac) {
        if (this.mBtAdapter == null) {
            this.getBluetoothAdapter();
        }

        return this.mBtAdapter.getRemoteDevice(mac);
    }

    /**
     * BLE feature lookup requires API 18 or later. Any exception, such as a null context, yields
     * false.
     */
    public boolean isSupportBle(Context context) {
        try {
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                return false;
            } else {
                PackageManager pm = appContext.getPackageManager();
                if (pm == null) {
                    return false;
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    return false;
                } else {
                    return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getApplicationContext on a null object reference");
            return false;
        }
    }

    @SuppressLint({"NewApi"})
    public void handleBtStateChangeIntent(Intent intent) {
        if (intent == null) {
            LogUtils.w(TAG, "null bt intent, abort handle.");
        } else {
            // A missing extra gives 0, which matches none of the four cases; it is then only
            // stored and passed to the listener.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            // The state is stored and the listener notified before the switch, so listeners also
            // see the transitional states.
            mStateHolder.btState.set(state);
            DeviceStateHolder.StateListener listener = mStateHolder.listener;
            if (listener != null) {
                listener.onAdapterChanged(state);
            }
            switch (state) {
                // All device link states are reset because the links drop with the adapter.
                case BluetoothAdapter.STATE_OFF:
                    LogUtils.i(TAG, "[Bluetooth Status]: Turned OFF");
                    clearDeviceListConnection();
                    // DiscoveryHelper is called directly, so mIsBleScanning stays true and
                    // STATE_ON restarts the scan; endUnstoppedBleScan() here would clear the flag.
                    if (this.mIsBleScanning) {
                        DiscoveryHelper.getInstance().endUnstoppedBleScan();
                    }

                    // Switch listeners hear false only on the final OFF state and true only on ON,
                    // never on the transitional states.
                    for (StateCallback callback : this.mBtSwitchListeners) {
                        callback.onStateChanged(false);
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    LogUtils.i(TAG, "[Bluetooth Status]: Turning ON");
                    break;
                case BluetoothAdapter.STATE_ON:
                    LogUtils.i(TAG, "[Bluetooth Status]: Turned ON");
                    // A restart also needs the context from init() and the stored callback;
                    // without either, the scan stays stopped.
                    if (this.mIsBleScanning && mContext != null && mFoundCallback != null) {
                        DiscoveryHelper.getInstance().startBleScanUnstopped(mContext, mFoundCallback);
                    }

                    for (StateCallback callback : this.mBtSwitchListeners) {
                        callback.onStateChanged(true);
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    LogUtils.i(TAG, "[Bluetooth Status]: Turning OFF");
            }

        }
    }

    /**
     * contains() uses equals(), so the same callback added twice is notified once.
     */
    public void addSwitchListener(StateCallback stateCallback) {
        if (!this.mBtSwitchListeners.contains(stateCallback)) {
            this.mBtSwitchListeners.add(stateCallback);
        }

    }

    /**
     * Removing a callback that was never added does nothing.
     */
    public void removeBtSwitchListener(StateCallback stateCallback) {
        this.mBtSwitchListeners.remove(stateCallback);
    }

    /**
     * connected true marks the ACL as 2. False resets it to 0. Only devices already registered under a
     * valid MAC are updated.
     */
    public void handleACLChangedIntent(Intent intent, boolean connected) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device != null && device.getAddress() != null) {
            String mac = device.getAddress();
            // Addresses rejected by BluetoothUtils.checkMac are ignored with no log.
            if (BluetoothUtils.checkMac(mac)) {
                if (!this.mAudioDeviceManager.devices.containsKey(mac)) {
                    LogUtils.d(TAG, ResponseUtils.newBuilder("Not registered device ACL connected mac = ").append(BluetoothUtils.convertMac(mac)).toString());
                } else {
                    LogUtils.d(TAG, ResponseUtils.newBuilder("registered device ACL connected mac = ").append(BluetoothUtils.convertMac(mac)).toString());
                    AbstractSppDevice sppDevice;
                    if (connected) {
                        // Even with the key present, the lookup may return null, and then nothing
                        // changes.
                        sppDevice = this.mAudioDeviceManager.findDevice(mac);
                        if (sppDevice == null) {
                            return;
                        }

                        // Only the ACL state changes; link, A2DP and HFP states are left as they
                        // were.
                        sppDevice.states.setAclState(2);
                    } else {
                        sppDevice = this.mAudioDeviceManager.findDevice(mac);
                        if (sppDevice == null) {
                            return;
                        }

                        sppDevice.states.setAclState(0);
                    }

                }
            }
        }
    }

    /**
     * Handling is left to the HFP manager; this class keeps no state for it.
     */
    public void handleHfpIntent(Intent intent) {
        HfpManager.getInstance().handleIntent(intent);
    }

    public void handleBondIntent(Intent intent) {
        BondManager.getInstance().handleBondIntent(intent);
    }

    /**
     * Each bond method resolves the MAC through getBtDevice and returns BondManager's result
     * unchanged.
     */
    public boolean bondDevice(String mac, BondManager.BondCallback callback) {
        BluetoothDevice device = getInstance().getBtDevice(mac);
        return BondManager.getInstance().createBond(device, callback);
    }

    public boolean removeBondDevice(String mac, BondManager.BondCallback callback) {
        BluetoothDevice device = getInstance().getBtDevice(mac);
        return BondManager.getInstance().removeBond(device, callback);
    }

    public boolean cancelBondProcess(String mac) {
        BluetoothDevice device = getInstance().getBtDevice(mac);
        return BondManager.getInstance().cancelBondProcess(device);
    }

    /**
     * Handling is left to the A2DP manager, as with the HFP intent.
     */
    public void handleA2dpIntent(Intent intent) {
        A2dpManager.getInstance().handleIntent(intent);
    }

    @SuppressLint({"NewApi"})
    public boolean startBleScan(DiscoveryHelper.FoundCallback callback) {
        // Short-circuit: with the adapter off, DiscoveryHelper is never called and the result is
        // false. mContext is null until init() succeeds.
        return this.isBtAdapterEnable() && DiscoveryHelper.getInstance().startBleScan(mContext, callback);
    }

    @SuppressLint({"NewApi"})
    public void startUnstoppedBleScan(DiscoveryHelper.FoundCallback callback) {
        // Callback and flag are stored even with the adapter off, so the scan starts when STATE_ON
        // arrives.
        this.mFoundCallback = callback;
        this.mIsBleScanning = true;
        if (this.isBtAdapterEnable()) {
            DiscoveryHelper.getInstance().startBleScanUnstopped(this.mContext, this.mFoundCallback);
        }

    }

    @SuppressLint({"NewApi"})
    public void stopBleScan() {
        // Stops a one-shot scan only; mIsBleScanning is untouched, so an endless scan still
        // restarts on STATE_ON.
        if (this.isBtAdapterEnable()) {
            DiscoveryHelper.getInstance().stopBleScan();
        }

    }

    @SuppressLint({"NewApi"})
    public void endUnstoppedBleScan() {
        // Cleared before the adapter check, so a later STATE_ON will not restart the scan even if
        // the adapter is off now.
        this.mIsBleScanning = false;
        if (this.isBtAdapterEnable()) {
            DiscoveryHelper.getInstance().endUnstoppedBleScan();
        }

    }

    /**
     * Null until init() has found an adapter; BLE scans started before then get a null context.
     */
    public Context getContext() {
        return mContext;
    }

    public BluetoothDeviceManager getAudioDeviceManager() {
        return mAudioDeviceManager;
    }
}
