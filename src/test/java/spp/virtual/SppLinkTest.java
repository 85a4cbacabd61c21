package spp.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.huawei.audiobluetooth.api.ATCmdApi;
import com.huawei.audiobluetooth.api.data.SensorData;
import com.huawei.audiobluetooth.api.data.SensorDataHelper;
import com.huawei.audiobluetooth.layer.bluetooth.BluetoothManager;
import com.huawei.audiobluetooth.layer.data.mbb.ReceiveDataEvent;

import glasses.GlassesStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import spp.state.listener.DeviceStatesListenerAdapter;
import testing.Replies;

/**
 * The SPP link and the AT commands over it, against the glasses stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SppLinkTest {
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * Appended on the link's thread and read by awaitStates on the test thread, hence
     * copy-on-write; it keeps the whole history, so tests assert complete sequences.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();

    private final ATCmdApi api = ATCmdApi.getInstance();

    private GlassesStandIn glasses;

    private SppDevice device;

    @Before
    public void setUp() throws Exception {
        // Clears the static singleton so that devices and listeners from an earlier test do not
        // carry over; this must come before the first getInstance().
        BluetoothManager.instance = null;
        BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        glasses = new GlassesStandIn(btDevice).with("VERSION", "1.2.3").with("CMDDIST", "0").start();
        BluetoothManager.getInstance().getAudioDeviceManager().addDevice(btDevice, true);
        device = (SppDevice) BluetoothManager.getInstance().getAudioDeviceManager().findDevice(MAC);
        device.states.addListener("test", new DeviceStatesListenerAdapter() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }

            @Override
            public void onDeviceEvent(String key, int value) {
            }
        });
        // Starts the connection; setUp only returns once states reads exactly 0, 1, 2, 3.
        device.handler.sendEmptyMessage(1);
        awaitStates(0, 1, 2, 3);
    }

    @After
    public void tearDown() throws Exception {
        // Asked to stay connected, the device would reconnect to the next test's socket.
        device.disconnect();
        glasses.stop();
    }

    /**
     * Polls every 5 ms for up to 5 s until the list equals the expected one, then asserts, so a
     * failure reports the actual history. Any extra state recorded before the check also fails it.
     */
    private void awaitStates(Integer... expected) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!states.equals(List.of(expected)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        assertEquals(List.of(expected), states);
    }

    @Test
    public void connectsAndSettingsChangeLaterQueries() throws Exception {
        assertTrue(device.isConnected());

        Replies<String> replies = new Replies<>();
        api.getVersion(MAC, replies);
        assertEquals("\r\n^VERSION:1.2.3\r\n\r\nOK\r\n", replies.next());
        api.setCmdDistLeft(MAC, replies);
        assertEquals("\r\n^CMDDIST:OK\r\n\r\nOK\r\n", replies.next());
        api.getCmdDist(MAC, replies);
        assertEquals("\r\n^CMDDIST:1\r\n\r\nOK\r\n", replies.next());
    }

    @Test
    public void tSensorAccAsksTheUxStateFirst() throws Exception {
        Replies<String> replies = new Replies<>();
        api.tSensorAcc(MAC, replies);
        Thread.sleep(300);
        // The glasses hold no UX state yet, so the query goes unanswered and its timeout reaches
        // the caller; no acc test is sent.
        assertNull(replies.now());
        assertEquals(null, glasses.get("TSENSOR"));

        // Set only after the query went out, so it helps the next call only; the 3 s advance lets
        // the earlier request time out with 1002.
        glasses.with("UXSTATEGET", "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1002, replies.now());
        api.tSensorAcc(MAC, replies);
        assertEquals("\r\n^TSENSOR:OK\r\n\r\nOK\r\n", replies.next());
        // The second call got a UX state, so the acc test was sent and stored as its arguments.
        assertEquals("1,3", glasses.get("TSENSOR"));
    }

    @Test
    public void unansweredCommandTimesOut() throws Exception {
        Replies<String> replies = new Replies<>();
        api.queryUxStateGet(MAC, replies);
        // A real pause lets the command go out; then 2900 ms of clock gives nothing and 100 ms
        // more, 3000 in all, gives 1002.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(replies.now());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1002, replies.now());
        // The timed-out request no longer sits in the send queue.
        assertTrue(device.sendQueue.isEmpty());
    }

    @Test
    public void pushedSensorDataReachesNotifyListener() throws Exception {
        // Type 0b101 with values that survive the packet's widths: the acc values fit a short and
        // -70000 needs the int used for gyro. Every sample is the same, so indices 0, 3, 12 and 24
        // all read these values.
        glasses.withSensorValues(0b101, new int[] {-12, 300, 7}, new long[] {-70000, 5, 123456});
        BlockingQueue<ReceiveDataEvent> pushed = new LinkedBlockingQueue<>();
        device.addNotifyListener("test", pushed::add);
        Replies<String> replies = new Replies<>();
        api.sensorUploadOpen(MAC, replies);
        assertEquals("\r\nOK\r\n", replies.next());

        // Waits up to 5 s for the first push; a null here throws at getAppData.
        ReceiveDataEvent event = pushed.poll(5, TimeUnit.SECONDS);
        SensorData data = SensorDataHelper.genSensorData(event.getAppData());
        assertEquals(0b101, data.sensorType);
        assertEquals(-12, data.accelData[24].x);
        assertEquals(300, data.accelData[0].y);
        assertEquals(7, data.accelData[12].z);
        assertEquals(-70000, data.gyroData[0].roll);
        assertEquals(5, data.gyroData[24].pitch);
        assertEquals(123456, data.gyroData[3].yaw);

        api.sensorUploadClose(MAC, replies);
        assertEquals("\r\nOK\r\n", replies.next());
    }

    @Test
    public void disconnectFailsPendingRequests() throws Exception {
        Replies<String> replies = new Replies<>();
        api.queryUxStateGet(MAC, replies);
        device.disconnect();
        // Checked with now(), not next(), so the failure must already be queued when disconnect
        // returns.
        assertEquals(1003, replies.now());
        awaitStates(0, 1, 2, 3, 0);
        assertFalse(device.isConnected());
        // Failed once: its timeout no longer fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(replies.now());
    }

    @Test
    public void addingTheDeviceAgainReleasesTheOldOne() throws Exception {
        // The same BluetoothDevice is added again: the old SppDevice reports 0, and its thread
        // must end within 5 s.
        BluetoothManager.getInstance().getAudioDeviceManager().addDevice(device.device, true);
        awaitStates(0, 1, 2, 3, 0);
        device.sppThread.join(5000);
        assertFalse(device.sppThread.isAlive());
    }

    @Test
    public void peerHangUpDropsTheLink() throws Exception {
        Replies<String> replies = new Replies<>();
        api.queryUxStateGet(MAC, replies);
        // Lets the query go out before the hang-up, so it is pending when the link drops; next()
        // waits up to 5 s for the 1003.
        Thread.sleep(100);
        glasses.hangUp();
        assertEquals(1003, replies.next());
        // Still asked to connect, the machine tries the closed socket three times, then rests.
        awaitStates(0, 1, 2, 3, 0, 1, 0, 1, 0, 1, 0);
        assertFalse(device.isConnected());
    }

    @Test
    public void badMacOrNullListenerSendsNothing() throws Exception {
        Replies<String> replies = new Replies<>();
        // A five-part address, then two calls with a null listener: after 200 ms none of them has
        // queued anything, and no reply arrived.
        api.getVersion("00:11:22:33:44", replies);
        api.getVersion(MAC, null);
        api.tSensorGyro(MAC, null);
        Thread.sleep(200);
        assertTrue(device.sendQueue.isEmpty());
        assertNull(replies.now());
    }

    @Test
    public void commandsToAnUnknownDeviceFail() throws Exception {
        Replies<String> replies = new Replies<>();
        // Checked with now(): the failure for an address with no device is delivered before
        // getVersion returns.
        api.getVersion("00:11:22:33:44:66", replies);
        assertEquals(1003, replies.now());
        // The UX state query fails, and tSensorGyro passes that on.
        api.tSensorGyro("00:11:22:33:44:66", replies);
        assertEquals(1003, replies.now());
    }
}
