/*
 * Tests AudioBluetoothApi from two sides. Its public calls must produce nothing, and private
 * methods reached by reflection must do the real work. setUp nulls both static singletons so each
 * test builds its own. heard is a CopyOnWriteArrayList because the connect test's listener can add
 * to it off the test thread while the test polls it.
 */
package com.huawei.audiobluetooth.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.huawei.audiobluetooth.api.listener.ConnectStateListener;
import com.huawei.audiobluetooth.layer.bluetooth.BluetoothManager;
import com.huawei.audiobluetooth.layer.bluetooth.DiscoveryHelper;
import com.huawei.audiobluetooth.layer.bluetooth.IInitResultCallBack;
import com.huawei.audiobluetooth.layer.data.entity.IRspListener;
import com.huawei.audiobluetooth.layer.protocol.mbb.DeviceInfo;

import glasses.GlassesStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import spp.state.AbstractSppDevice;
import testing.Replies;

/**
 * The facade: its expiry check stays in force, and the work behind it is tried from there.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioBluetoothApiTest {
    private static final String MAC = "00:11:22:33:44:66";

    /**
     * Assigned when JUnit builds the test object, before setUp clears AudioBluetoothApi.instance,
     * so it can differ from the instance callPrivate gets from getInstance.
     */
    private final AudioBluetoothApi api = AudioBluetoothApi.getInstance();

    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        BluetoothManager.instance = null;
        AudioBluetoothApi.instance = null;
    }

    private Object callPrivate(String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod finds the private method by its exact parameter types and
        // setAccessible lets invoke call it. Exceptions it throws arrive wrapped in
        // InvocationTargetException.
        Method method = AudioBluetoothApi.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(AudioBluetoothApi.getInstance(), args);
    }

    @Test
    public void everyCallReturnsAtOnceAfterExpiry() throws Exception {
        ConnectStateListener stateListener = state -> heard.add("state " + state);
        api.init(null, new IInitResultCallBack() {
            @Override
            public void onResult(boolean isSuccess) {
                heard.add("init result");
            }

            @Override
            public void onFinish() {
                heard.add("init finish");
            }
        });
        api.connect(MAC, stateListener);
        api.disConnect(MAC, stateListener);
        api.searchDevice(new DiscoveryHelper.FoundCallback() {
            @Override
            public void onFound(DeviceInfo param) {
                heard.add("found");
            }

            @Override
            public void onFinish() {
                heard.add("search finish");
            }
        });
        api.stopSearch();
        Replies<Object> replies = new Replies<>();
        api.sendCmd(MAC, 2, replies);
        api.registerListener(MAC, event -> heard.add("notify"));
        api.unregisterListener(MAC);
        api.deInit();
        // Twenty seconds of main-looper time lets posted or delayed main-thread callbacks run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        assertFalse(api.isConnected(MAC));
        assertTrue(heard.isEmpty());
        assertNull(replies.now());
        assertTrue(BluetoothManager.getInstance().getAudioDeviceManager().devices.isEmpty());
        assertFalse(BluetoothManager.getInstance().mIsBleScanning);
    }

    @Test
    public void everyCommandTypeNamesAnAtCmdApiMethod() throws Exception {
        Set<String> commandMethods = new TreeSet<>();
        for (Method method : ATCmdApi.class.getDeclaredMethods()) {
            // Only public instance methods count, so static helpers on ATCmdApi stay out of the
            // comparison.
            if (Modifier.isPublic(method.getModifiers()) && !Modifier.isStatic(method.getModifiers())) {
                commandMethods.add(method.getName());
            }
        }
        Set<String> named = new TreeSet<>();
        for (Cmd cmd : Cmd.values()) {
            if (cmd == Cmd.UNKNOWN) {
                continue;
            }
            // Relies on types running upward from 1 in declaration order, with UNKNOWN last.
            int type = cmd.ordinal() + 1;
            assertEquals(cmd, Cmd.getATCmdByType(type));
            String methodName = Cmd.getMethodNameByType(type);
            // getMethod throws NoSuchMethodException when no public method takes (String,
            // IRspListener), so a missing method fails here.
            assertNotNull(ATCmdApi.class.getMethod(methodName, String.class, IRspListener.class));
            named.add(methodName);
        }
        // Equal sets mean every public instance method of ATCmdApi is reached by some type, and
        // every type names one of them.
        assertEquals(commandMethods, named);

        // 0 is UNKNOWN's own type and 27 (values().length) is one past the last; -1 and 404 have
        // no entry. All four give the empty method name.
        for (int unknown : new int[] {0, -1, Cmd.values().length, 404}) {
            assertNotNull(Cmd.getATCmdByType(unknown).getName());
            assertEquals("", Cmd.getMethodNameByType(unknown));
        }
    }

    @Test
    public void connectPathBringsTheLinkUp() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        GlassesStandIn glasses = new GlassesStandIn(device).start();
        callPrivate("connectDeviceSppAnyway", new Class<?>[] {String.class}, MAC);
        callPrivate("registerStatesListener", new Class<?>[] {String.class, ConnectStateListener.class}, MAC,
                (ConnectStateListener) state -> heard.add("state " + state));
        // Runs main-looper messages for 150 ms of virtual time. The socket work runs on other
        // threads, hence the wall-clock poll below, capped at five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        long deadline = System.currentTimeMillis() + 5000;
        while (!heard.contains("state 3") && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        // The listener hears the SppState codes in order: DISCONNECTED, CONNECTING, CONNECTED,
        // DATA_CHANNEL_READY.
        assertEquals(List.of("state 0", "state 1", "state 2", "state 3"), heard);
        AbstractSppDevice sppDevice = BluetoothManager.getInstance().getAudioDeviceManager().findDevice(MAC);
        assertEquals(MAC, BluetoothManager.getInstance().getAudioDeviceManager().connectedAddress);
        assertTrue(sppDevice.isConnected());
        // Tears the link down and stops GlassesStandIn before the test ends.
        sppDevice.disconnect();
        glasses.stop();
    }

    @Test
    public void bondedDeviceNameRule() throws Exception {
        Class<?>[] types = {String.class};
        assertTrue((Boolean) callPrivate("isEvianDevice", types, "My Evian glasses"));
        assertTrue((Boolean) callPrivate("isEvianDevice", types, "fijlite 2"));
        assertFalse((Boolean) callPrivate("isEvianDevice", types, "Headphones"));
        // The (Object) cast passes null as one argument. A bare null would become the whole
        // varargs array, and invoke would see no arguments.
        assertFalse((Boolean) callPrivate("isEvianDevice", types, (Object) null));
    }
}
