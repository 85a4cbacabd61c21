/*
 * Implements BluetoothApi as a singleton facade over BluetoothManager. init hands a context and a
 * logging-only state listener to the manager. connect bonds the device when needed, then starts
 * its SPP connection. sendCmd routes numbered commands to ATCmdApi by reflection once the data
 * channel is ready. Devices are looked up by MAC in the manager's audio device manager, and state
 * and notify listeners are attached to them under the key TAG. Every public method first calls
 * checkPermission and returns at once when it reports true.
 */
package com.huawei.audiobluetooth.api;

import app.at.BluetoothApi;
import app.bluetooth.device.BondManager;
import app.bluetooth.device.DeviceStateHolder;
import app.bluetooth.device.ProfileStateException;
import app.bluetooth.profile.SppConnectionMachine;
import app.bluetooth.core.layer.profile.SppState;
import app.response.ResponseUtils;
import spp.state.AbstractSppDevice;
import spp.state.DeviceStates;
import spp.state.listener.DeviceStateListener;
import spp.state.listener.DeviceStatesListenerAdapter;
import spp.virtual.SppDevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.audiobluetooth.api.listener.ConnectStateListener;
import com.huawei.audiobluetooth.exception.AudioBluetoothException;
import com.huawei.audiobluetooth.layer.bluetooth.BluetoothManager;
import com.huawei.audiobluetooth.layer.bluetooth.DiscoveryHelper;
import com.huawei.audiobluetooth.layer.bluetooth.IInitResultCallBack;
import com.huawei.audiobluetooth.layer.data.entity.INotifyListener;
import com.huawei.audiobluetooth.layer.data.entity.IRspListener;
import com.huawei.audiobluetooth.layer.protocol.mbb.DeviceInfo;
import com.huawei.audiobluetooth.utils.BluetoothUtils;
import com.huawei.audiobluetooth.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Set;

public class AudioBluetoothApi implements BluetoothApi {


    public static final String TAG = "AudioBluetoothApi";

    /**
     * Shared manager singleton; device lookups, scanning and bonding all go through it.
     */
    public final BluetoothManager mManager =BluetoothManager.getInstance();

    /**
     * Set only by init, and only from a non-null context.
     */
    public Context mContext;

    public volatile static AudioBluetoothApi instance;

    /**
     * The same double-checked locking as ATCmdApi.getInstance.
     */
    public static AudioBluetoothApi getInstance() {
        if (instance == null) {
            synchronized (AudioBluetoothApi.class) {
                if (instance == null) {
                    instance = new AudioBluetoothApi();
                }
            }
        }
        return instance;
    }



    @Override
    public void init(Context context, IInitResultCallBack initResultCallBack) throws AudioBluetoothException {
        // Once past the deadline, init returns without storing the context, initializing the
        // manager or calling initResultCallBack.
        if (checkPermission()) return;
        if (null != context) {
            mContext = context;
            // This listener only logs: a profile state of 0 is logged as connected and any other
            // value as not connected.
            initBluetooth(mContext, new DeviceStateHolder.StateListener() {
                @Override
                public void onA2dpChanged(int state) {
                    if (state == 0) {
                        LogUtils.d(TAG, "A2dp service connected");
                    } else {
                        LogUtils.d(TAG, "A2dp service not connected");
                    }
                }

                @Override
                public void onHfpChanged(int state) {
                    if (state == 0) {
                        LogUtils.d(TAG, "HFP service connected");
                    } else {
                        LogUtils.d(TAG, "HFP service not connected");
                    }
                }

                @Override
                public void onAdapterChanged(int state) {
                    if (BluetoothAdapter.STATE_ON == state) {
                        LogUtils.d(TAG, "BT adapter on");
                    } else {
                        LogUtils.d(TAG, "BT adapter off");
                    }
                }

            }, initResultCallBack);
        } else {
            // A null context throws, unlike the deadline case, which returns quietly.
            throw new AudioBluetoothException("context is null");
        }
    }

    @Override
    public void deInit() {
        if (checkPermission()) return;
        // Listener cleanup uses the address the audio device manager still reports as connected.
        // If no device is found for it, both removals do nothing.
        release();
        String mac = mManager.getAudioDeviceManager().connectedAddress;
        removeStatesListener(mac, TAG);
        unregisterNotifyListeners(mac);
    }

    @Override
    public void connect(String mac, ConnectStateListener listener) {
        if (checkPermission()) return;
        // Any running BLE scan is stopped before connecting.
        mManager.stopBleScan();
        if (isDeviceBonded(mac)) {
            // Connecting before registering matters: connectDeviceSppAnyway adds a missing device,
            // so the following registerStatesListener can find it.
            connectDeviceSppAnyway(mac);
            registerStatesListener(mac, listener);
        } else {

            // Connection starts only on BOND_BONDED. BOND_BONDING is only logged; a failed or
            // cancelled bonding passes BOND_NONE to the listener.
            createBond(mac, state -> {
                switch (state) {
                    case BluetoothDevice.BOND_NONE: {
                        LogUtils.i(TAG, ResponseUtils.newBuilder("[")
                                .append(BluetoothUtils.convertMac(mac)).append("] BOND_NONE").toString());
                        // The raw bond state value goes to the same callback that later receives
                        // connection states.
                        listener.onConnectStateChanged(state);
                        break;
                    }
                    case BluetoothDevice.BOND_BONDING: {
                        LogUtils.i(TAG, ResponseUtils.newBuilder("[").append(BluetoothUtils.convertMac(mac))
                                .append("] BOND_BONDING").toString());
                        break;
                    }
                    case BluetoothDevice.BOND_BONDED: {
                        LogUtils.i(TAG, ResponseUtils.newBuilder("[")
                                .append(BluetoothUtils.convertMac(mac)).append("] BOND_BONDED").toString());
                        connectDeviceSppAnyway(mac);
                        registerStatesListener(mac, listener);
                        break;
                    }
                }
            });
        }
    }

    public boolean isConnected(String mac) {
        if (checkPermission()) return false;
        // True only when the device's aclState equals the DATA_CHANNEL_READY code. An unknown
        // device is read from a fresh DeviceStates, and a bad MAC yields -2.
        return getDeviceSppState(mac) == SppState.DATA_CHANNEL_READY.code;
    }

    @Override
    public void disConnect(String mac, ConnectStateListener listener) {
        if (checkPermission()) return;
        // Registering before disconnect lets the listener receive the resulting state change. For
        // an unknown device nothing is registered and nothing is disconnected.
        registerStatesListener(mac, listener);
        AbstractSppDevice device = mManager.getAudioDeviceManager().findDevice(mac);
        if (device instanceof SppDevice) {
            device.disconnect();
        } else {
            LogUtils.d(TAG, "Cannot disconnect unregistered device");
        }
    }

    @Override
    public void searchDevice(DiscoveryHelper.FoundCallback foundCallback) {
        if (checkPermission()) return;
        searchDevices(foundCallback);
        // Besides the BLE scan results, bonded devices whose names match isEvianDevice are
        // reported to the same callback directly, carrying only name and MAC.
        final Set<BluetoothDevice> bondedDevices = getBondedDevices();
        for (BluetoothDevice device : bondedDevices) {
            final String name = device.getName();
            if (isEvianDevice(name)) {
                final String mac = device.getAddress();
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setSpreadingName(name);
                deviceInfo.setDeviceBtMac(mac);
                foundCallback.onFound(deviceInfo);
            }
        }
    }

    @Override
    public void stopSearch() {
        if (checkPermission()) return;
        stopBleScan();
    }

    @Override
    public void sendCmd(String mac, int type, IRspListener<Object> atRspListener) {
        if (checkPermission()) return;
        LogUtils.i(TAG, ResponseUtils.newBuilder("sendCmd mac = ").append(BluetoothUtils.convertMac(mac))
                .append(",cmdType = ").append(Cmd.getATCmdByType(type).getName()).toString());
        Object invoke = null;
        // Failure codes: 403 when the data channel is not ready, 404 when the type maps to no
        // method name, and 405 when the reflective call fails.
        if (!isConnected(mac)) {
            LogUtils.e(TAG, "sendCmd fail! 数据通道未连接.");
            atRspListener.onFailed(403);
            return;
        }
        String methodName = Cmd.getMethodNameByType(type);
        if (TextUtils.isEmpty(methodName)) {
            LogUtils.e(TAG, "sendCmd fail! Invalid type.");
            atRspListener.onFailed(404);
            return;
        }
        // Commands are dispatched to the ATCmdApi method of the same name
        try {
            // getMethod finds only public methods with exactly (String, IRspListener) parameters.
            // A name with no such ATCmdApi method ends in the NoSuchMethodException branch and
            // reports 405. For these void methods, invoke is null.
            Method method = ATCmdApi.class.getMethod(methodName, String.class, IRspListener.class);
            invoke = method.invoke(ATCmdApi.getInstance(), mac, atRspListener);
            LogUtils.i(TAG, "sendCmd invoke = " + invoke);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "sendCmd fail! An exception has occurred. e = " + e);
            atRspListener.onFailed(405);
        }
    }

    @Override
    public void registerListener(String mac, INotifyListener notifyListener) {
        if (checkPermission()) return;
        // Does nothing when no SppDevice is known for mac.
        registerNotifyListener(mac, TAG, notifyListener);
    }

    @Override
    public void unregisterListener(String mac) {
        if (checkPermission()) return;
        // Clears every notify listener on the device, not only the one added under TAG.
        unregisterNotifyListeners(mac);
    }


    private void initBluetooth(Context context, DeviceStateHolder.StateListener stateListener,
                               IInitResultCallBack initResultCallBack) {
        // The init overload that also reports the result through initResultCallBack.
        mManager.init(context, stateListener, initResultCallBack);
    }

    private void initBluetooth(Context context, DeviceStateHolder.StateListener stateListener) {
        mManager.init(context, stateListener);
    }

    private void release() {
        mManager.release();
    }

    /**
     * Returns false for an unknown device; otherwise it returns addListener's result.
     */
    private boolean registerStatesListener(String mac, String tag, final DeviceStateListener listener) {
        final AbstractSppDevice device = mManager.getAudioDeviceManager().findDevice(mac);
        if (device != null) {
            return device.states.addListener(tag, listener);
        }
        return false;
    }

    /**
     * Reports true whether or not a device was found.
     */
    private boolean removeStatesListener(String mac, String tag) {
        final AbstractSppDevice device = mManager.getAudioDeviceManager().findDevice(mac);
        if (device != null) {
            device.states.removeListener(tag);
        }
        return true;
    }

    private void searchDevices(DiscoveryHelper.FoundCallback callback) {
        mManager.startBleScan(callback);
    }

    private void stopBleScan() {
        mManager.stopBleScan();
    }

    private Set<BluetoothDevice> getBondedDevices() {
        return BondManager.getInstance().getBondedDevices();
    }

    private boolean createBond(String mac, BondManager.BondCallback callback) {
        return mManager.bondDevice(mac, callback);
    }

    private boolean removeBond(String mac, BondManager.BondCallback callback) {
        return mManager.removeBondDevice(mac, callback);
    }

    private boolean isDeviceBonded(String mac) {
        Set<BluetoothDevice> bondDevices = getBondedDevices();
        // Matches the BluetoothDevice the manager builds for mac against the bonded set. A null
        // set counts as not bonded.
        return null != bondDevices && bondDevices.contains(mManager.getBtDevice(mac));
    }

    private boolean isDeviceConnected(String mac) {
        return mManager.getAudioDeviceManager().isDeviceReady(mac);
    }

    private int getDeviceSppState(String mac) {
        // -2 marks a MAC that fails checkMac. Otherwise the value is the aclState of the device's
        // states, or of an empty DeviceStates for an unknown device.
        if (!BluetoothUtils.checkMac(mac)) return -2;
        DeviceStates states = getDeviceStates(mac);
        return states.aclState.get();
    }

    private DeviceStates getDeviceStates(String address) {
        try {
            AbstractSppDevice device = mManager.getAudioDeviceManager().findDevice(address);
            if (device == null) {
                // The exception is thrown and caught locally only to route an unknown device into
                // the logged fallback. Callers get a new DeviceStates instead of an exception.
                throw new ProfileStateException("Trying to get unknown device's state");
            }
            return device.states;
        } catch (ProfileStateException error) {
            LogUtils.e(TAG, "Cannot get states of unregistered device");
        }
        return new DeviceStates();
    }

    private void connectDeviceSppAnyway(String mac) {
        // A device missing from the devices map is added first, so findDevice below can return it.
        if (!mManager.getAudioDeviceManager().devices.containsKey(mac)) {
            BluetoothDevice btDevice = mManager.getBtDevice(mac);
            mManager.getAudioDeviceManager().addDevice(btDevice, true);
        }
        AbstractSppDevice device = mManager.getAudioDeviceManager().findDevice(mac);
        if (device != null) {
            LogUtils.i(TAG, ResponseUtils.newBuilder("connect device [")
                    .append(BluetoothUtils.convertMac(mac)).append("] spp").toString());
            SppDevice sppDevice = (SppDevice) device;
            // Without a profile, only an error is logged and no connection is attempted.
            if (sppDevice.profile == null) {
                LogUtils.e(SppDevice.TAG, "Please config UUID before connection");
            } else {
                // Start the connection thread lazily, then post a delayed connect message
                if (sppDevice.handler == null) {
                    // The connection thread is created and started only once. The Handler is bound
                    // to that thread's looper, so message 1 is handled on the connection thread.
                    if (sppDevice.sppThread == null) {
                        sppDevice.sppThread = new SppConnectionMachine(sppDevice);
                        sppDevice.sppThread.start();
                    }
                    sppDevice.handler = new Handler(sppDevice.sppThread.getLooper());
                }
                // Removing any pending message 1 first means repeated calls within 150 ms collapse
                // into a single delayed connect. For example, a call at 0 ms and another at 100 ms
                // produce one connect at about 250 ms.
                sppDevice.handler.removeMessages(1);
                sppDevice.handler.sendEmptyMessageDelayed(1, 150);
            }
        }
    }

    private void registerNotifyListener(String mac, String viewTag, INotifyListener notifyListener) {
        LogUtils.i(TAG, ResponseUtils.newBuilder("registerNotifyListener , current Mac is ")
                .append(BluetoothUtils.convertMac(mac)).append(", viewTag is ").append(viewTag).toString());
        AbstractSppDevice device = mManager.getAudioDeviceManager().findDevice(mac);
        if (device instanceof SppDevice) {
            ((SppDevice) device).addNotifyListener(viewTag, notifyListener);
        }
    }

    private void unregisterCurrentNotifyListener(String mac, String viewTag) {
        AbstractSppDevice device = mManager.getAudioDeviceManager().findDevice(mac);
        if (device instanceof SppDevice) {
            ((SppDevice) device).removeNotifyListener(viewTag);
        }
    }

    private void unregisterNotifyListeners(String mac) {
        AbstractSppDevice device = mManager.getAudioDeviceManager().findDevice(mac);
        if (device instanceof SppDevice) {
            ((SppDevice) device).clearNotifyListeners();
        }
    }

    private void registerStatesListener(final String mac, final ConnectStateListener stateListener) {
        // Channel state changes and device events both reach onConnectStateChanged, so the caller
        // receives state codes and event types through one int parameter.
        registerStatesListener(mac, TAG, new DeviceStatesListenerAdapter() {
            @Override
            public void onStateChanged(int state) {
                LogUtils.i(TAG, "onDeviceDataChannelChanged state = " + state);
                stateListener.onConnectStateChanged(state);
            }

            @Override
            public void onDeviceEvent(String address, int eventType) {
                LogUtils.i(TAG, ResponseUtils.newBuilder("onBondStateChanged mac = ")
                        .append(BluetoothUtils.convertMac(address)).append(",state").append(eventType).toString());
                stateListener.onConnectStateChanged(eventType);
            }
        });
    }

    /**
     * A case-insensitive substring match against three fixed name fragments. A null or empty name
     * never matches.
     */
    private boolean isEvianDevice(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        final String nameUpperCase = name.toUpperCase(Locale.ROOT);
        final String[] EVIAN_NAMES = new String[]{"FIJLITE", "EVIAN", "HUAWEI EYEWEAR"};
        if (!TextUtils.isEmpty(nameUpperCase)) {
            for (final String evianName : EVIAN_NAMES) {
                if (nameUpperCase.contains(evianName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Returns true once the API's expiry date has passed
    private boolean checkPermission() {
        // Compares the current time with a fixed deadline. Once past it, this returns true and
        // logs a warning on every call, and each public method returns early, with isConnected
        // returning false.
        GregorianCalendar deadLine = new GregorianCalendar(2023, Calendar.APRIL, 1);
        boolean outDeadLine = System.currentTimeMillis() > deadLine.getTime().getTime();
        if (outDeadLine){
            LogUtils.w(TAG,"The API has expired. If you want to continue using the API, contact the API owner.");
        }
        return outDeadLine;
    }
}
