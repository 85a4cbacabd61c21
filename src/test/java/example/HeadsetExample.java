package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import app.logging.FileLogPrinter;
import app.logging.LoggerHolder;

import com.huawei.audiobluetooth.api.ATCmdApi;
import com.huawei.audiobluetooth.api.AudioBluetoothApi;
import com.huawei.audiobluetooth.api.data.SensorData;
import com.huawei.audiobluetooth.api.data.SensorDataHelper;
import com.huawei.audiobluetooth.layer.bluetooth.BluetoothManager;
import com.huawei.audiobluetooth.layer.bluetooth.IInitResultCallBack;
import com.huawei.audiobluetooth.layer.data.entity.IRspListener;
import com.huawei.audiobluetooth.layer.data.mbb.ReceiveDataEvent;
import com.huawei.audiobluetooth.utils.ContextUtils;

import glasses.GlassesStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import spp.state.listener.DeviceStatesListenerAdapter;
import spp.virtual.SppDevice;

/**
 * The library used the way its caller uses it, with Robolectric as the host and the glasses
 * stand-in on the RFCOMM socket. Run it with: mvn -B test -Dtest=HeadsetExample
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetExample {
    /**
     * The full six-part address used for the remote device and every API call; the shortened
     * address in step 5 is the contrast case.
     */
    private static final String MAC = "00:11:22:AA:BB:CC";

    /**
     * Shared by every AT call, so each call must be followed by exactly one reply() before the
     * next; otherwise a late answer would be printed against the wrong command.
     */
    private final BlockingQueue<Object> replies = new LinkedBlockingQueue<>();

    private final IRspListener<String> listener = new IRspListener<String>() {
        @Override
        public void onSuccess(String reply) {
            replies.add(reply);
        }

        @Override
        public void onFailed(int code) {
            // A failure code is turned into text, so both outcomes print the same way and nothing
            // throws.
            replies.add("failed " + code);
        }
    };

    private static void print(String what, Object value) {
        // AT replies are framed with CR and LF, so these are escaped to keep each result on one
        // line: "\r\nOK\r\n" prints as \r\nOK\r\n.
        System.out.println(what + ": " + String.valueOf(value).replace("\r", "\\r").replace("\n", "\\n"));
    }

    private Object reply() throws InterruptedException {
        // Waits at most 5 s and turns a timeout into "nothing", so a silent device shows up in the
        // output rather than as null.
        Object reply = replies.poll(5, TimeUnit.SECONDS);
        return reply == null ? "nothing" : reply;
    }

    /**
     * The system's part: a bond-state broadcast for the glasses.
     */
    private static void bondBroadcast(Application app, BluetoothDevice device, int state) {
        // The shadow's bond state is set before the broadcast, because the intent carries only the
        // device extra; a receiver must read the state from the device.
        shadowOf(device).setBondState(state);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Runs the queued broadcast on the main looper now, so the bond callback prints before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // 1. The caller's set-up: the application context and a log file (LogUtils.i writes at DEBUG).
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
        File logFile = new File(app.getFilesDir(), "audiobluetooth.log");
        // The same file is read back at the end; if nothing was logged, get(0) there throws.
        LoggerHolder.logger.printers.add(new FileLogPrinter(logFile, Log.DEBUG));

        // 2. The facade's expiry check is in force: it answers false and does nothing.
        print("AudioBluetoothApi.isConnected", AudioBluetoothApi.getInstance().isConnected(MAC));

        // 3. Behind it: Bluetooth state, with the profile proxies Robolectric serves.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Shadow.newInstanceOf builds the proxy objects through Robolectric, since apps cannot
        // construct them.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        BluetoothManager manager = BluetoothManager.getInstance();
        manager.init(app, null, new IInitResultCallBack() {
            @Override
            public void onResult(boolean isSuccess) {
            }

            @Override
            public void onFinish() {
                print("init", "finished");
            }
        });

        // 4. Pair, add the glasses and post the connect message.
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        GlassesStandIn glasses = new GlassesStandIn(device).with("VERSION", "10.0.1.5").with("CMDDIST", "0")
                .withSensorValues(0b111, new int[] {12, -340, 1020}, new long[] {-7000, 150, 90000}).start();
        // Makes createBond report success; Robolectric does not move the bond state itself, so the
        // two broadcasts below supply BONDING and then BONDED.
        shadowOf(device).setCreatedBond(true);
        manager.bondDevice(MAC, state -> print("bond state", state));
        bondBroadcast(app, device, BluetoothDevice.BOND_BONDING);
        bondBroadcast(app, device, BluetoothDevice.BOND_BONDED);

        manager.getAudioDeviceManager().addDevice(device, true);
        SppDevice sppDevice = (SppDevice) manager.getAudioDeviceManager().findDevice(MAC);
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        sppDevice.states.addListener("example", new DeviceStatesListenerAdapter() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }

            @Override
            public void onDeviceEvent(String key, int value) {
            }
        });
        // Any queued message 1 is dropped and a fresh one is posted 150 ms ahead; advancing
        // Robolectric's clock by exactly 150 ms makes it due, so one connect attempt runs.
        sppDevice.handler.removeMessages(1);
        sppDevice.handler.sendEmptyMessageDelayed(1, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        for (int state = -1; state != 3; ) {
            state = states.poll(5, TimeUnit.SECONDS);
            print("connection state", state);
        }

        // 5. AT commands.
        ATCmdApi api = ATCmdApi.getInstance();
        api.getVersion(MAC, listener);
        print("getVersion", reply());
        api.setCmdDistLeft(MAC, listener);
        print("setCmdDistLeft", reply());
        api.getCmdDist(MAC, listener);
        print("getCmdDist", reply());
        api.unLockHeadset(MAC, listener);
        print("unLockHeadset", reply());
        api.getVersion("00:11:22", listener);
        // No reply is expected here, so this polls only 300 ms; "?" would mean something arrived
        // anyway.
        print("getVersion with a malformed mac", replies.poll(300, TimeUnit.MILLISECONDS) == null ? "nothing" : "?");

        // 6. Pushed sensor data.
        BlockingQueue<ReceiveDataEvent> pushed = new LinkedBlockingQueue<>();
        // Registered before the upload is opened, so the first pushed packet cannot be missed.
        sppDevice.addNotifyListener("example", pushed::add);
        api.sensorUploadOpen(MAC, listener);
        print("sensorUploadOpen", reply());
        SensorData data = SensorDataHelper.genSensorData(pushed.poll(5, TimeUnit.SECONDS).getAppData());
        print("sensor types", data.sensorTypes);
        // Every one of the 25 samples carries the values given to withSensorValues, so sample 0
        // reads 12, -340, 1020 and the gyro sample reads -7000, 150, 90000.
        print("first acc sample", data.accelData[0]);
        print("first gyro sample", data.gyroData[0]);
        api.sensorUploadClose(MAC, listener);
        print("sensorUploadClose", reply());

        // 7. Disconnect.
        sppDevice.disconnect();
        // Prints the state that follows the disconnect; SppLinkTest expects 0 here.
        print("connection state", states.poll(5, TimeUnit.SECONDS));
        glasses.stop();
        print("log file, first line", Files.readAllLines(logFile.toPath()).get(0));
    }
}
