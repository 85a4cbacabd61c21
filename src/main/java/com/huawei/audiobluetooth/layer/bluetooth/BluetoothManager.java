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

/**
 * Process-wide singleton. It keeps only the application context, so the static instance does not
 * pin an Activity.
 */
public class BluetoothManager {
    public static final String TAG = "AudioBluetoothApi";
    @SuppressLint("StaticFieldLeak")
    public static volatile BluetoothManager instance;
    public Context mContext;
    public IInitResultCallBack mIInitResultCallBack;
    public boolean mIsBleScanning;
    public DiscoveryHelper.FoundCallback mFoundCallback;
    public BluetoothStateReceiver mReceiver;
    public BluetoothAdapter mBtAdapter;
    public final DeviceStateHolder mStateMachine = new DeviceStateHolder();
    public final BluetoothDeviceManager mAudioDeviceManager = new BluetoothDeviceManager();
    public List<StateCallback> mBtSwitchListeners = new CopyOnWriteArrayList<StateCallback>();
    // Profile 2 is A2DP, profile 1 is HEADSET (HFP)
    public final BluetoothProfile.ServiceListener mListener = new BluetoothProfile.ServiceListener() {
        // Runs once for each profile proxy that connects. The stored init callback below fires
        // once, and is then dropped.
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == 2) {
                LogUtils.d(TAG, new String[]{"A2DP service on"});
                if (proxy instanceof BluetoothA2dp) {
                    A2dpManager.getInstance().profile = (BluetoothA2dp) proxy;
                    DeviceStateHolder stateMachine = BluetoothManager.this.mStateMachine;
                    stateMachine.a2dpState.set(0);
                    DeviceStateHolder.StateListener listener = stateMachine.listener;
                    if (listener != null) {
                        listener.onA2dpChanged(stateMachine.a2dpState.get());
                    }
                }
            } else if (profile == 1) {
                LogUtils.d(TAG, new String[]{"HFP service on"});
                if (proxy instanceof BluetoothHeadset) {
                    HfpManager.getInstance().profile = (BluetoothHeadset) proxy;
                    DeviceStateHolder stateMachine = BluetoothManager.this.mStateMachine;
                    stateMachine.hfpState.set(0);
                    DeviceStateHolder.StateListener listener = stateMachine.listener;
                    if (listener != null) {
                        listener.onHfpChanged(stateMachine.hfpState.get());
                    }
                }
            } else {
                LogUtils.d(TAG, new String[]{"profile = " + profile});
            }

            LogUtils.d(TAG, new String[]{"onServiceConnected"});
            // The same test as isInit(). The init callback waits here when the proxies were not
            // yet connected during init().
            if (BluetoothManager.this.mStateMachine.a2dpState.get() != 2 && BluetoothManager.this.mStateMachine.hfpState.get() != 2) {
                if (BluetoothManager.this.mIInitResultCallBack != null) {
                    BluetoothManager.this.mIInitResultCallBack.onFinish();
                    BluetoothManager.this.mIInitResultCallBack = null;
                }

            }
        }

        // Sets the profile state to 1 and notifies the listener. It does not touch the init
        // callback.
        public void onServiceDisconnected(int profile) {
            if (profile == 2) {
                DeviceStateHolder stateMachine = BluetoothManager.this.mStateMachine;
                stateMachine.a2dpState.set(1);
                DeviceStateHolder.StateListener listener = stateMachine.listener;
                if (listener != null) {
                    listener.onA2dpChanged(stateMachine.a2dpState.get());
                }
            } else if (profile == 1) {
                DeviceStateHolder stateMachine = BluetoothManager.this.mStateMachine;
                stateMachine.hfpState.set(1);
                DeviceStateHolder.StateListener listener = stateMachine.listener;
                if (listener != null) {
                    listener.onHfpChanged(stateMachine.hfpState.get());
                }
            } else {
                LogUtils.d(TAG, new String[]{"profile = " + profile});
            }

        }
    };

    public BluetoothManager() {
    }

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
     * Resets the SPP, A2DP, ACL and HFP states of every registered device to 0. Null devices and
     * devices without states are skipped.
     */
    private void clearDeviceListConnection() {
        if (mAudioDeviceManager != null && mAudioDeviceManager.devices != null) {
            Iterator<Map.Entry<String, AbstractSppDevice>> iterator = mAudioDeviceManager.devices.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, AbstractSppDevice> entry = iterator.next();
                if (entry.getValue() != null && ((AbstractSppDevice) entry.getValue()).states != null) {
                    ((AbstractSppDevice) entry.getValue()).states.setLinkState(0);
                    ((AbstractSppDevice) entry.getValue()).states.setA2dpState(0);
                    ((AbstractSppDevice) entry.getValue()).states.setAclState(0);
                    ((AbstractSppDevice) entry.getValue()).states.setHfpState(0);
                }
            }


        }
    }

    private void setContext(Context context) {
        this.mContext = context;
    }

    public void init(Context context, DeviceStateHolder.StateListener stateListener) {
        this.init(context, stateListener, (IInitResultCallBack) null);
    }

    /**
     * A null stateListener leaves the previous listener in place.
     */
    public void init(Context context, DeviceStateHolder.StateListener stateListener, IInitResultCallBack mIInitResultCallBack) {
        // Must run first: the proxy requests below dereference mBtAdapter. Without an adapter
        // nothing is set up, and the result callback hears onResult(false).
        if (this.getBluetoothAdapter() == null) {
            if (mIInitResultCallBack != null) {
                mIInitResultCallBack.onResult(false);
            }
            return;
        }
        if (stateListener != null) {
            this.mStateMachine.listener = stateListener;
        }

        // When isInit() is already true, nothing below runs; the result callback hears onFinish
        // at once.
        if (!this.isInit()) {
            this.setContext(context.getApplicationContext());
            if (this.mReceiver == null) {
                this.mReceiver = new BluetoothStateReceiver();
            }

            // Registers with the caller's context, while release() unregisters with
            // ContextUtils.getApp().
            this.mReceiver.setRegistered(context, true);
            LogUtils.d(TAG, new String[]{"init"});
            // Proxy connection is asynchronous, so isInit() right after these calls may still be
            // false.
            this.mBtAdapter.getProfileProxy(this.mContext, this.mListener, 2);
            this.mBtAdapter.getProfileProxy(this.mContext, this.mListener, 1);
            if (mIInitResultCallBack != null) {
                // If already initialised, report now. Otherwise keep the callback for
                // onServiceConnected.
                if (this.isInit()) {
                    LogUtils.d(TAG, new String[]{"is init true"});
                    mIInitResultCallBack.onFinish();
                } else {
                    this.mIInitResultCallBack = mIInitResultCallBack;
                }
            }

        } else if (mIInitResultCallBack != null) {
            mIInitResultCallBack.onFinish();
        }
    }

    /**
     * Nulling the receiver makes the next init() create and register a new one.
     */
    public void release() {
        if (mReceiver != null) {
            mReceiver.setRegistered(ContextUtils.getApp(), false);
        }

        mReceiver = null;
    }

    /**
     * True unless either profile state is 2. The device manager is a final field, so that check
     * never fails.
     */
    public synchronized boolean isInit() {
        return this.mStateMachine.a2dpState.get() != 2 && this.mStateMachine.hfpState.get() != 2 && BluetoothManager.this.getAudioDeviceManager() != null;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        if (this.mBtAdapter == null) {
            this.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        return this.mBtAdapter;
    }

    /**
     * Returns false when there is no adapter or when the permission check throws.
     */
    public boolean isBtAdapterEnable() {
        if (this.mBtAdapter != null) {
            try {
                return this.mBtAdapter.isEnabled();
            } catch (SecurityException e) {
                LogUtils.d(TAG, new String[]{"permission is null=="});
            }
        }

        return false;
    }

    /**
     * Returns the result of enable() or disable(), or false when no adapter was obtained.
     */
    public boolean setBtAdapterEnable(boolean enabled) {
        if (this.mBtAdapter != null) {
            boolean enable = enabled ? this.mBtAdapter.enable() : this.mBtAdapter.disable();
            return enable;
        } else {
            return false;
        }
    }

    public BluetoothDevice getBtDevice(String mac) {
        if (this.mBtAdapter == null) {
            this.getBluetoothAdapter();
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed MAC.
        return this.mBtAdapter.getRemoteDevice(mac);
    }

    public boolean isSupportBle(Context context) {
        try {
            Context mContext = context.getApplicationContext();
            if (mContext == null) {
                return false;
            } else {
                PackageManager pm = mContext.getPackageManager();
                if (pm == null) {
                    return false;
                } else if (Build.VERSION.SDK_INT < 18) {
                    return false;
                } else {
                    return pm.hasSystemFeature("android.hardware.bluetooth_le");
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, new String[]{"getApplicationContext on a null object reference"});
            return false;
        }
    }

    @SuppressLint({"NewApi"})
    public void handleBtStateChangeIntent(Intent intent) {
        if (intent == null) {
            LogUtils.w(TAG, new String[]{"null bt intent, abort handle."});
        } else {
            // A missing extra reads as 0, which matches none of the cases below but is still
            // stored and reported.
            int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
            DeviceStateHolder stateMachine = this.mStateMachine;
            // The state is stored and the listener notified before the switch, so listeners also
            // see the transitional states 11 and 13.
            stateMachine.btState.set(state);
            DeviceStateHolder.StateListener listener = stateMachine.listener;
            if (listener != null) {
                listener.onAdapterChanged(state);
            }
            switch (state) {
                // 10 is STATE_OFF. All device link states are reset because the links drop with
                // the adapter.
                case 10:
                    LogUtils.i(TAG, "[Bluetooth Status]: Turned OFF");
                    clearDeviceListConnection();
                    if (this.mIsBleScanning) {
                        // Calls DiscoveryHelper directly rather than endUnstoppedBleScan(), so
                        // mIsBleScanning stays set and the scan restarts on STATE_ON.
                        DiscoveryHelper.getInstance().endUnstoppedBleScan();
                    }

                    // The copy-on-write list lets a callback remove itself during this loop.
                    for (StateCallback mStateCallback : this.mBtSwitchListeners) {
                        mStateCallback.onStateChanged(false);
                    }
                    break;
                case 11:
                    LogUtils.i(TAG, "[Bluetooth Status]: Turning ON");
                    break;
                case 12:
                    LogUtils.i(TAG, "[Bluetooth Status]: Turned ON");
                    // Restarts a continuous scan that was requested earlier or stopped by a
                    // power-off. This needs both a context and a callback.
                    if (this.mIsBleScanning && mContext != null && mFoundCallback != null) {
                        DiscoveryHelper.getInstance().startBleScanUnstopped(mContext, mFoundCallback);
                    }

                    for (StateCallback mStateCallback : this.mBtSwitchListeners) {
                        mStateCallback.onStateChanged(true);
                    }
                    break;
                case 13:
                    LogUtils.i(TAG, "[Bluetooth Status]: Turning OFF");
            }

        }
    }

    public void addSwitchListener(StateCallback stateCallback) {
        // Duplicates are ignored, so each callback is notified once per change.
        if (!this.mBtSwitchListeners.contains(stateCallback)) {
            this.mBtSwitchListeners.add(stateCallback);
        }

    }

    public void removeBtSwitchListener(StateCallback stateCallback) {
        this.mBtSwitchListeners.remove(stateCallback);
    }

    /**
     * flag true marks the ACL as 2. False resets it to 0. Only devices already registered under a
     * valid MAC are updated.
     */
    public void handleACLChangedIntent(Intent intent, boolean flag) {
        BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        if (device != null && device.getAddress() != null) {
            String mac = device.getAddress();
            if (BluetoothUtils.checkMac(mac)) {
                if (!this.mAudioDeviceManager.devices.containsKey(mac)) {
                    LogUtils.d(TAG, new String[]{ResponseUtils.newBuilder("Not registered device ACL connected mac = ").append(BluetoothUtils.convertMac(mac)).toString()});
                } else {
                    LogUtils.d(TAG, new String[]{ResponseUtils.newBuilder("registered device ACL connected mac = ").append(BluetoothUtils.convertMac(mac)).toString()});
                    AbstractSppDevice bb;
                    if (flag) {
                        bb = this.mAudioDeviceManager.findDevice(mac);
                        if (bb == null) {
                            return;
                        }

                        bb.states.setAclState(2);
                    } else {
                        bb = this.mAudioDeviceManager.findDevice(mac);
                        if (bb == null) {
                            return;
                        }

                        bb.states.setAclState(0);
                    }

                }
            }
        }
    }

    public void handleHfpIntent(Intent intent) {
        HfpManager.getInstance().handleIntent(intent);
    }

    public void handleBondIntent(Intent intent) {
        BondManager.getInstance().handleBondIntent(intent);
    }

    public boolean bondDevice(String mac, BondManager.BondCallback callback) {
        // Uses the singleton, which is this same instance.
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

    public void handleA2dpIntent(Intent intent) {
        A2dpManager.getInstance().handleIntent(intent);
    }

    @SuppressLint({"NewApi"})
    public boolean startBleScan(DiscoveryHelper.FoundCallback callback) {
        // Returns false without scanning when the adapter is off.
        return this.isBtAdapterEnable() ? DiscoveryHelper.getInstance().startBleScan(mContext, callback) : false;
    }

    @SuppressLint({"NewApi"})
    public void startUnstoppedBleScan(DiscoveryHelper.FoundCallback callback) {
        // The callback and the flag are recorded even when the adapter is off, so the scan starts
        // when the adapter reports STATE_ON.
        this.mFoundCallback = callback;
        this.mIsBleScanning = true;
        if (this.isBtAdapterEnable()) {
            DiscoveryHelper.getInstance().startBleScanUnstopped(this.mContext, this.mFoundCallback);
        }

    }

    @SuppressLint({"NewApi"})
    public void stopBleScan() {
        // Does nothing while the adapter is off.
        if (this.isBtAdapterEnable()) {
            DiscoveryHelper.getInstance().stopBleScan();
        }

    }

    @SuppressLint({"NewApi"})
    public void endUnstoppedBleScan() {
        // Clears the flag first, so a later STATE_ON does not restart the scan even when the
        // adapter is currently off.
        this.mIsBleScanning = false;
        if (this.isBtAdapterEnable()) {
            DiscoveryHelper.getInstance().endUnstoppedBleScan();
        }

    }

    public Context getContext() {
        return mContext;
    }

    public BluetoothDeviceManager getAudioDeviceManager() {
        return mAudioDeviceManager;
    }
}
