/*
 * Exercises BLE discovery by building advertisements byte by byte, parsing them with
 * ScanRecord.parseFromBytes and handing them to every scan callback the shadow scanner holds.
 * setUp starts BluetoothManager with both profile proxies, the BLE feature and a foreground
 * process, so scans can start. Timed scans report each supported address once and report finish
 * once when stopped. Continuous scans report every hit above a signal threshold, ignore results
 * while the app is in the background and stop on their own after a check. Results go through the
 * shared callback as one text line each into found.
 */
package com.huawei.audiobluetooth.layer.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.huawei.audiobluetooth.layer.protocol.mbb.DeviceInfo;
import com.huawei.audiobluetooth.utils.ContextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * BLE search: advertisements built from raw bytes, handed to the scanner as the platform would.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryHelperTest {
    /**
     * A complete advertising structure, appended to an advertisement as is when service data is
     * wanted.
     */
    private static final byte[] SERVICE_DATA = {0x05, 0x16, (byte) 0xEE, (byte) 0xFD, 0x01, 0x02};

    private final List<String> found = new ArrayList<>();

    /**
     * Each hit becomes "modelId/subModelId name productId mac"; finish becomes the entry "finish".
     */
    private final DiscoveryHelper.FoundCallback callback = new DiscoveryHelper.FoundCallback() {
        @Override
        public void onFound(DeviceInfo info) {
            found.add(info.getDeviceModelId() + "/" + info.getDeviceSubModelId() + " " + info.getSpreadingName()
                    + " " + info.getDeviceProductId() + " " + info.getDeviceBtMac());
        }

        @Override
        public void onFinish() {
            found.add("finish");
        }
    };

    private Application app;

    private ShadowBluetoothLeScanner scanner;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
        BluetoothManager.instance = null;
        // Nulling both singletons gives each test a new scanner state and check timer.
        DiscoveryHelper.instance = null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP,
                Shadow.newInstanceOf(BluetoothA2dp.class));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET,
                Shadow.newInstanceOf(BluetoothHeadset.class));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Scanning depends on the process importance set here; tests switch it with setForeground.
        setForeground(true);
        // Init with a null callback; these tests never wait for its result.
        BluetoothManager.getInstance().init(app, null);
        // Captured after init so the tests can read the callbacks the helper registered and feed
        // results to them.
        scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // Only FOREGROUND and CACHED are used; CACHED is what makes the continuous scan treat the
        // app as in the background.
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(List.of(process));
    }

    /**
     * An advertisement: the manufacturer entry under the given company, service data if asked for,
     * and a local name if given.
     */
    private static ScanResult advert(String mac, int company, int[] entry, boolean serviceData, String name, int rssi) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Every record starts with the standard flags structure: length 2, type 0x01, value 0x06.
        bytes.writeBytes(new byte[] {0x02, 0x01, 0x06});
        // The length byte counts the type byte, the two company bytes and the entry, so a 5-byte
        // entry gives 8.
        bytes.write(entry.length + 3);
        bytes.write(0xFF);
        // The company id is written low byte first, as the advertising format requires; 0x027D
        // becomes 7D 02.
        bytes.write(company & 0xFF);
        bytes.write(company >> 8);
        for (int b : entry) {
            bytes.write(b);
        }
        if (serviceData) {
            bytes.writeBytes(SERVICE_DATA);
        }
        if (name != null) {
            byte[] text = name.getBytes(StandardCharsets.US_ASCII);
            // The local name uses type 0x09, and its length counts the type byte plus the ASCII
            // text.
            bytes.write(text.length + 1);
            bytes.write(0x09);
            bytes.writeBytes(text);
        }
        // Timestamp 0 and the given RSSI; the continuous scan filters on RSSI.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
                ScanRecord.parseFromBytes(bytes.toByteArray()), rssi, 0L);
    }

    /**
     * Hands the result to every scan callback the scanner holds, as the platform does.
     */
    private void deliver(ScanResult result) {
        for (ScanCallback scanCallback : scanner.getScanCallbacks()) {
            // Only hits are delivered; batch results and scan failures are never exercised here.
            scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private static ScanResult supported(String mac, String name, int rssi) {
        // This five-byte entry decodes to model 000139, sub-model 07 and product ZCA0, as the
        // expected text shows.
        return advert(mac, 0x027D, new int[] {0x01, 0x00, 0x01, 0x39, 0x07}, true, name, rssi);
    }

    @Test
    public void timedScanReportsSupportedGlassesOnce() {
        assertTrue(BluetoothManager.getInstance().startBleScan(callback));
        deliver(supported("00:00:00:00:00:01", "Glasses A", -90));
        // The same address again, this time stronger, is not reported a second time in a timed
        // scan.
        deliver(supported("00:00:00:00:00:01", "Glasses A", -50));
        // With no local name the product table supplies "Northwind Glasses".
        deliver(supported("00:00:00:00:00:02", null, -50));
        // Short form, read from the secondary position.
        deliver(advert("00:00:00:00:00:03", 0x027D, new int[] {0x00, 0x01, 0x39, 0x05}, true, "B", -50));
        // Model 000140 is not in the product table, so C is dropped.
        deliver(advert("00:00:00:00:00:04", 0x027D, new int[] {0x01, 0x00, 0x01, 0x40, 0x07}, true, "C", -50));
        // No service data means D is dropped, as is E under another company id and F with a
        // three-byte entry.
        deliver(advert("00:00:00:00:00:05", 0x027D, new int[] {0x01, 0x00, 0x01, 0x39, 0x07}, false, "D", -50));
        deliver(advert("00:00:00:00:00:06", 0x004C, new int[] {0x01, 0x00, 0x01, 0x39, 0x07}, true, "E", -50));
        deliver(advert("00:00:00:00:00:07", 0x027D, new int[] {0x00, 0x01, 0x39}, true, "F", -50));

        BluetoothManager.getInstance().stopBleScan();
        // A second stop adds no second "finish" and leaves the scanner with no callbacks.
        BluetoothManager.getInstance().stopBleScan();
        assertEquals(List.of(
                "000139/07 Glasses A ZCA0 00:00:00:00:00:01",
                "000139/07 Northwind Glasses ZCA0 00:00:00:00:00:02",
                "000139/05 B ZCA0 00:00:00:00:00:03",
                "finish"), found);
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void deviceInfoTextMasksIdentifiers() {
        DeviceInfo info = new DeviceInfo("Glasses", "00:11:22:33:44:55", "ZCA0");
        info.setDevicePhoneNumber("13800000000");
        info.setDeviceIMEI("860000000000001");
        info.setDeviceSn("SN0001");
        info.setDeviceEmmcId("EMMC0001");
        String text = info.toString();
        // The phone number, IMEI, serial, eMMC id and the middle of the MAC never appear in
        // toString, while the device name does.
        for (String secret : new String[] {"13800000000", "860000000000001", "SN0001", "EMMC0001", "33:44"}) {
            assertFalse(text, text.contains(secret));
        }
        assertTrue(text.contains("deviceName='Glasses'"));
    }

    @Test
    public void timedScanNeedsTheAdapterOn() {
        // Turning the adapter off after init makes the timed scan refuse to start and register
        // nothing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(BluetoothManager.getInstance().startBleScan(callback));
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void continuousScanFiltersByRssiAndStopsInBackground() throws Exception {
        BluetoothManager.getInstance().startUnstoppedBleScan(callback);
        // Started again, the scan ends its earlier check timer.
        Disposable firstTimer = DiscoveryHelper.getInstance().mCheckTimer;
        BluetoothManager.getInstance().startUnstoppedBleScan(callback);
        // Restarting must dispose the earlier check timer, so only one is left running.
        assertTrue(firstTimer.isDisposed());
        deliver(supported("00:00:00:00:00:01", "A", -60));
        deliver(supported("00:00:00:00:00:01", "A", -75));
        // Both -60 and -75 are reported, repeats included, while -80 is filtered out, so the
        // threshold lies between -75 and -80.
        deliver(supported("00:00:00:00:00:02", "B", -80));
        assertEquals(List.of("000139/07 A ZCA0 00:00:00:00:00:01", "000139/07 A ZCA0 00:00:00:00:00:01"), found);

        setForeground(false);
        // In the background a hit is ignored, so found stays at 2.
        deliver(supported("00:00:00:00:00:01", "A", -60));
        assertEquals(2, found.size());
        long deadline = System.currentTimeMillis() + 5000;
        // The check timer runs on a real clock, so the loop sleeps and drains the main looper
        // until the helper clears mIsUnStopScanning, giving up after 5 s.
        while (DiscoveryHelper.getInstance().mIsUnStopScanning && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(DiscoveryHelper.getInstance().mIsUnStopScanning);
        assertTrue(scanner.getScanCallbacks().isEmpty());

        // Ending the scan after the background stop still reports finish, as the third entry.
        BluetoothManager.getInstance().endUnstoppedBleScan();
        assertEquals("finish", found.get(2));
    }
}
