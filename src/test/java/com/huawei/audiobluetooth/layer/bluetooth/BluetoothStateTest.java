/*
 * Drives BluetoothManager through Robolectric shadows of the adapter, the A2DP and headset
 * proxies, and the system broadcasts. Each test starts from fresh singletons and records what it
 * hears in the shared heard list, as short text entries from the profile listener, the init
 * callback and a per-device listener, then asserts on their order. The broadcast helper sends an
 * intent for the fixed device and drains the main looper, so the receiver has run before any
 * assertion. Most tests first call init so the receiver is registered, then add the device with
 * addDevice so its state changes can be observed.
 */
package com.huawei.audiobluetooth.layer.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.huawei.audiobluetooth.utils.ContextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.device.BluetoothStateReceiver;
import app.bluetooth.device.BondManager;
import app.bluetooth.device.DeviceStateHolder;
import app.bluetooth.profile.A2dpManager;
import app.bluetooth.profile.HfpManager;
import bt.device.BluetoothDeviceManager;
import spp.state.AbstractSppDevice;
import spp.state.listener.DeviceStateListener;
import spp.state.listener.DeviceStatesListenerAdapter;

/**
 * Bluetooth state: init, the system broadcasts, the profiles and pairing.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothStateTest {
    /**
     * The one remote device every broadcast and bond call in these tests is about.
     */
    private static final String MAC = "00:11:22:33:44:77";

    /**
     * Shared log of callback names and values; tests clear it before the step they assert on.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Records profile and adapter state changes as "a2dp n", "hfp n" and "adapter n".
     */
    private final DeviceStateHolder.StateListener stateListener = new DeviceStateHolder.StateListener() {
        @Override
        public void onA2dpChanged(int state) {
            heard.add("a2dp " + state);
        }

        @Override
        public void onHfpChanged(int state) {
            heard.add("hfp " + state);
        }

        @Override
        public void onAdapterChanged(int state) {
            heard.add("adapter " + state);
        }
    };

    private Application app;

    private BluetoothA2dp a2dp;

    private BluetoothHeadset headset;

    private BluetoothDevice btDevice;

    private BluetoothManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
        // Singletons survive between tests in the same process, so each one is nulled here;
        // without this a test would inherit the profiles and receivers of the previous one.
        BluetoothManager.instance = null;
        BondManager.instance = null;
        A2dpManager.instance = null;
        HfpManager.instance = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        // With the proxies set on the shadow adapter, getProfileProxy during init hands these two
        // objects back, so tests can later compare against them or add devices to them.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        btDevice = adapter.getRemoteDevice(MAC);
        manager = BluetoothManager.getInstance();
    }

    private void init() {
        // On success only onFinish is heard; onResult is heard only in the no-adapter case tested
        // below.
        manager.init(app, stateListener, new IInitResultCallBack() {
            @Override
            public void onResult(boolean isSuccess) {
                heard.add("result");
            }

            @Override
            public void onFinish() {
                heard.add("finish");
            }
        });
    }

    private AbstractSppDevice addDevice() {
        // The device must be registered with the device manager before ACL or profile broadcasts
        // change its states; unregistered addresses are ignored.
        manager.getAudioDeviceManager().addDevice(btDevice, false);
        AbstractSppDevice device = manager.getAudioDeviceManager().findDevice(MAC);
        // Keyed "test"; records the ACL state as "acl n" and device events as "event n".
        device.states.addListener("test", new DeviceStatesListenerAdapter() {
            @Override
            public void onStateChanged(int state) {
                heard.add("acl " + state);
            }

            @Override
            public void onDeviceEvent(String key, int value) {
                heard.add("event " + value);
            }
        });
        return device;
    }

    private void broadcast(String action, String extra, int value) {
        // The extra device is always the fixed one; the extra int is added only when a key is
        // given, as for the adapter state.
        Intent intent = new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, btDevice);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean receiverRegistered() {
        // True while a BluetoothStateReceiver is among the receivers the shadow application holds.
        return shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof BluetoothStateReceiver);
    }

    @Test
    public void initTakesBothProxiesAndReleaseUnregisters() {
        assertFalse(manager.isInit());
        init();
        // Both profiles report 0 before init reports finish, and no "result" is heard on success.
        assertEquals(List.of("a2dp 0", "hfp 0", "finish"), heard);
        assertTrue(manager.isInit());
        assertTrue(receiverRegistered());
        assertEquals(a2dp, A2dpManager.getInstance().profile);
        assertEquals(headset, HfpManager.getInstance().profile);

        // Release must remove the receiver that init registered.
        manager.release();
        assertFalse(receiverRegistered());
    }

    @Test
    public void initResultIsHeardOnceAndWithoutAnAdapter() {
        // The HFP proxy comes later, so init keeps its callback until then.
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, headset);
        init();
        // Delivering the headset proxy by hand completes init, and finish is heard exactly once.
        manager.mListener.onServiceConnected(BluetoothProfile.HEADSET, headset);
        assertEquals(List.of("a2dp 0", "hfp 0", "finish"), heard);
        // A proxy that reconnects reports nothing more; a later init reports at once.
        heard.clear();
        // A proxy that drops reports 1 and reports 0 when it comes back; neither step triggers
        // another finish.
        manager.mListener.onServiceDisconnected(BluetoothProfile.A2DP);
        manager.mListener.onServiceConnected(BluetoothProfile.A2DP, a2dp);
        assertEquals(List.of("a2dp 1", "a2dp 0"), heard);
        init();
        assertEquals(List.of("a2dp 1", "a2dp 0", "finish"), heard);

        // With no adapter supported, a fresh manager's init reports only onResult, with no profile
        // states and no finish.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothManager.instance = null;
        manager = BluetoothManager.getInstance();
        heard.clear();
        init();
        assertEquals(List.of("result"), heard);
    }

    @Test
    public void adapterOffResetsDevicesAndTellsListeners() {
        init();
        AbstractSppDevice device = addDevice();
        // The device is given non-zero A2DP, HFP and ACL states so the reset to 0 can be seen.
        device.states.setA2dpState(2);
        device.states.setHfpState(2);
        device.states.setAclState(3);
        List<Boolean> switches = new ArrayList<>();
        // The switch listener receives false when the adapter goes off and true when it comes back
        // on.
        manager.addSwitchListener(switches::add);
        // A listener of the interface alone hears the ACL change only.
        List<Integer> plain = new ArrayList<>();
        device.states.addListener("plain", new DeviceStateListener() {
            @Override
            public void onStateChanged(int state) {
                plain.add(state);
            }

            @Override
            public void onDeviceEvent(String key, int value) {
            }
        });
        heard.clear();

        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        assertEquals(BluetoothAdapter.STATE_OFF, manager.mStateHolder.btState.get());
        // STATE_OFF is 10; the DeviceStatesListenerAdapter hears the ACL drop to 0 but no profile
        // events, even though the A2DP and HFP states are reset too.
        assertEquals(List.of("adapter 10", "acl 0"), heard);
        assertEquals(List.of(0), plain);
        assertEquals(0, device.states.a2dpState.get());
        assertEquals(0, device.states.hfpState.get());
        assertEquals(0, device.states.aclState.get());
        // SCO is reset as well, although it was never set.
        assertEquals(0, device.states.scoState.get());

        broadcast(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        assertEquals(List.of(false, true), switches);
        // Drops the SPP link this test opened so it does not outlive the test.
        device.disconnect();
    }

    @Test
    public void bondBroadcastsReachTheBondCallback() {
        init();
        List<Integer> bond = new ArrayList<>();
        shadowOf(btDevice).setBondState(BluetoothDevice.BOND_NONE);
        // The shadow's createBond returns the value set here, so bondDevice can report that
        // bonding started.
        shadowOf(btDevice).setCreatedBond(true);
        assertTrue(manager.bondDevice(MAC, bond::add));
        shadowOf(btDevice).setBondState(BluetoothDevice.BOND_BONDING);
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, null, 0);
        // An address with no bond in progress cannot be cancelled.
        assertFalse(manager.cancelBondProcess("00:00:00:00:00:99"));
        shadowOf(btDevice).setBondState(BluetoothDevice.BOND_BONDED);
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, null, 0);
        // The same BONDED broadcast sent twice still produces only one BONDED entry in the
        // callback.
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, null, 0);
        assertEquals(List.of(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED), bond);

        // Already bonded: answered at once.
        List<Integer> again = new ArrayList<>();
        // An already-bonded device makes bondDevice return false and call back BOND_BONDED at
        // once, with no broadcast needed.
        assertFalse(manager.bondDevice(MAC, again::add));
        assertEquals(List.of(BluetoothDevice.BOND_BONDED), again);
        // Not bonding, so there is nothing to cancel.
        assertFalse(manager.cancelBondProcess(MAC));
    }

    @Test
    public void unpairingDropsTheDevice() {
        init();
        AbstractSppDevice device = addDevice();
        List<Integer> unbond = new ArrayList<>();
        shadowOf(btDevice).setBondState(BluetoothDevice.BOND_BONDING);
        // While bonding, removal is refused and the callback is never called.
        assertFalse(manager.removeBondDevice(MAC, unbond::add));
        assertTrue(unbond.isEmpty());

        shadowOf(btDevice).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(btDevice).setCreatedBond(true);
        assertTrue(manager.removeBondDevice(MAC, unbond::add));
        // The bond-state broadcast completes the removal: the callback hears BOND_NONE, and the
        // device gets an event, keeps BOND_NONE in extraState and is dropped from the manager.
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, null, 0);
        assertEquals(List.of(BluetoothDevice.BOND_NONE), unbond);
        assertTrue(heard.contains("event " + BluetoothDevice.BOND_NONE));
        assertEquals(BluetoothDevice.BOND_NONE, device.states.extraState.get());
        assertNull(manager.getAudioDeviceManager().findDevice(MAC));
    }

    @Test
    public void aclBroadcastsSetRegisteredDevicesOnly() {
        init();
        // No device is registered yet, so the ACL broadcast leaves the device list empty.
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, null, 0);
        assertTrue(manager.getAudioDeviceManager().devices.isEmpty());

        AbstractSppDevice device = addDevice();
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, null, 0);
        // ACL connected is stored as 2 and disconnected as 0.
        assertEquals(2, device.states.aclState.get());
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, null, 0);
        assertEquals(0, device.states.aclState.get());
        device.disconnect();
    }

    @Test
    public void profileBroadcastsStoreStatesAndDropSppWhenBothDrop() throws Exception {
        init();
        AbstractSppDevice device = addDevice();
        BluetoothDeviceManager devices = manager.getAudioDeviceManager();
        shadowOf(a2dp).addDevice(btDevice, BluetoothProfile.STATE_CONNECTED);
        // Both shadow proxies now list the device as connected, with nothing yet recorded in its
        // states.
        shadowOf(headset).addConnectedDevice(btDevice);
        // Nothing recorded yet: isDeviceReady reads both profiles first.
        assertTrue(devices.isDeviceReady(MAC));
        assertEquals(2, device.states.a2dpState.get());
        assertEquals(2, device.states.hfpState.get());

        shadowOf(a2dp).addDevice(btDevice, BluetoothProfile.STATE_DISCONNECTED);
        // With A2DP down but HFP still up, the device stays ready and the SPP connect request
        // stands.
        broadcast(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED, null, 0);
        assertEquals(0, device.states.a2dpState.get());
        assertTrue(devices.isDeviceReady(MAC));
        assertTrue(((spp.virtual.SppDevice) device).connectRequested);

        // An OTA update keeps the link when both drop.
        device.states.otaUpdating.set(true);
        headset.disconnect(btDevice);
        broadcast(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, null, 0);
        assertEquals(0, device.states.hfpState.get());
        assertFalse(devices.isDeviceReady(MAC));
        assertTrue(((spp.virtual.SppDevice) device).connectRequested);

        device.states.otaUpdating.set(false);
        // The same HFP broadcast, once OTA is over, drops the SPP request because both profiles
        // are down.
        broadcast(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, null, 0);
        assertFalse(((spp.virtual.SppDevice) device).connectRequested);
    }
}
