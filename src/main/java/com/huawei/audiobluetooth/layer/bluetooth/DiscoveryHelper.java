/*
 * Discovers nearby audio devices by Bluetooth LE scanning in two modes that share one scanner and
 * one set of scan settings: a timed scan and a continuous scan. The timed scan, begun by
 * startBleScan, passes results through executeScanResult and handleBleFoundAudioDevice, reports
 * each qualifying address once per scan to registeredCallback while recording it in
 * mScannedDevices, and ends after SCAN_TIME or on an explicit stopBleScan, which calls onFinish
 * and clears the list. The continuous scan reports every result at or above NEARBY_RSSI to
 * registeredUnstoppedCallback, with no deduplication, and only while the app is in the foreground,
 * using a periodic timer to pause and resume it. Both modes require valid manufacturer data,
 * non-empty service data and a model id whose first six characters name a supported product.
 */
package com.huawei.audiobluetooth.layer.bluetooth;

import app.mbb.link.LinkHelper;
import app.response.ResponseUtils;
import app.audio.core.ble.scan.parser.ScanDataParser;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.RequiresApi;

import com.huawei.audiobluetooth.layer.protocol.mbb.DeviceInfo;
import com.huawei.audiobluetooth.utils.AppUtils;
import com.huawei.audiobluetooth.utils.BluetoothUtils;
import com.huawei.audiobluetooth.utils.LogUtils;
import com.huawei.audiobluetooth.utils.ProductBasicInfoUtils;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * DiscoveryHelper类。
 *
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class DiscoveryHelper {
    public static final String TAG = "DiscoveryHelper";

    /**
     * 扫描时间。
     */
    public static final long SCAN_TIME = 15 * 1000;

    /**
     * Signal floor in dBm, applied only by the continuous scan; the timed scan takes results of
     * any strength.
     */
    public static final int NEARBY_RSSI = -75;

    /**
     * DiscoveryHelper实例。
     */
    public static volatile DiscoveryHelper instance = null;

    /**
     * Guards the timed scan: set by startBleScan and cleared by stopBleScan, so a second start
     * while running returns false and a second stop does nothing.
     */
    public volatile boolean isScanning = false;

    /**
     * Receiver of the timed scan; replaced on each successful start and set to null by stopBleScan
     * after onFinish.
     */
    public FoundCallback registeredCallback;

    /**
     * Main-looper handler that runs stopScanRunnable SCAN_TIME (15000 ms) after a timed scan
     * starts.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared by both modes and can be null, since the adapter returns no LE scanner while
     * Bluetooth is off; each start fetches it again and every scanner call checks for null.
     */
    public BluetoothLeScanner mBleScanner;

    public ScanSettings mScanSettings;

    /**
     * Addresses already reported during the current timed scan; the continuous scan neither reads
     * nor writes it.
     */
    public volatile List<String> mScannedDevices = new ArrayList<String>();

    /**
     * Whether the continuous callback is registered with the scanner, so the check timer starts or
     * stops it only when the foreground state changes.
     */
    public boolean mIsUnStopScanning;

    public Disposable mCheckTimer;

    public FoundCallback registeredUnstoppedCallback;

    /**
     * Counts continuous-scan results seen by logRssi so only every 20th is logged.
     */
    public int logNum = 0;

    /**
     * Counts results seen by logScanResult so only every 5000th is logged.
     */
    public int scanNum = 0;

    /**
     * One fixed instance, so stopBleScan can cancel the posted auto-stop with removeCallbacks.
     */
    public Runnable stopScanRunnable = this::stopBleScan;

    /**
     * Callback of the timed scan: each result goes to executeScanResult, batch results are ignored
     * and failures are only logged.
     */
    public ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult bleResult) {
            super.onScanResult(callbackType, bleResult);
            DiscoveryHelper.this.executeScanResult(bleResult);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            LogUtils.i(TAG, "Ble Scan failed " + errorCode);
        }
    };

    /**
     * Callback of the continuous scan; results arriving while the app is in the background are
     * dropped before they are counted or parsed.
     */
    public ScanCallback mUnstoppedScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult bleResult) {
            super.onScanResult(callbackType, bleResult);

            if (!AppUtils.isAppForeground()) {
                return;
            }

            DiscoveryHelper.this.logScanResult(bleResult);

            DiscoveryHelper.this.executeUnstoppedScanResult(bleResult);
        }
    };

    /**
     * Fetches the LE scanner and builds the shared scan settings once for the singleton.
     */
    public DiscoveryHelper() {
        mBleScanner = BluetoothManager.getInstance().getBluetoothAdapter().getBluetoothLeScanner();
        setScanSettings();
    }

    /**
     * 获取DiscoveryHelper的单例。
     *
     * @return DiscoveryHelper实例
     */
    public static DiscoveryHelper getInstance() {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check inside it keeps two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (DiscoveryHelper.class) {
                if (instance == null) {
                    instance = new DiscoveryHelper();
                }
            }
        }
        return instance;
    }

    private void startCheckTimer() {
        // Runs periodically: stops the continuous scan while the app is in the background and
        // restarts it on return, keeping mIsUnStopScanning in step with the scanner. A timer from
        // an earlier start is disposed first.
        stopCheckTimer();
        mCheckTimer = LinkHelper.schedulePeriodic(0L, () -> {
            if (!AppUtils.isAppForeground()) {
                if (mIsUnStopScanning) {
                    LogUtils.w(TAG, "not at foreground, stop scan");

                    if (BluetoothManager.getInstance().isBtAdapterEnable() && mBleScanner != null) {
                        mBleScanner.stopScan(mUnstoppedScanCallback);
                        mIsUnStopScanning = false;
                    }
                }
            } else {
                if (!mIsUnStopScanning) {
                    LogUtils.d(TAG, "at foreground, start scan");

                    if (BluetoothManager.getInstance().isBtAdapterEnable() && mBleScanner != null) {
                        mBleScanner.startScan(null, mScanSettings, mUnstoppedScanCallback);
                        mIsUnStopScanning = true;
                    }
                }
            }
        }, 1L, TimeUnit.SECONDS);
    }

    private void stopCheckTimer() {
        if (mCheckTimer != null) {
            mCheckTimer.dispose();
        }
    }

    /**
     * Filters a timed-scan result through null checks, valid manufacturer data, a not-yet-reported
     * address, non-empty service data and a model id, trying the secondary id when the full one is
     * empty, before handing it on.
     */
    private void executeScanResult(ScanResult bleResult) {
        if (bleResult == null) {
            LogUtils.w(TAG, "Ble result is null");
            return;
        }

        BluetoothDevice device = bleResult.getDevice();
        if (device == null) {
            LogUtils.w(TAG, "Scanned bt device is null");
            return;
        }

        ScanRecord record = bleResult.getScanRecord();
        if (record == null) {
            LogUtils.d(TAG, "Scanned record is null");
            return;
        }

        // manufacturer data must be present and valid
        SparseArray<byte[]> manufacturerData = ScanDataParser.getManufacturerData(bleResult);
        if (manufacturerData.size() <= 0) {
            return;
        }

        if (!ScanDataParser.isValidManufacturerData(manufacturerData)) {
            return;
        }

        String deviceName = getDeviceName(device, record);
        String address = device.getAddress();

        // Runs before the service-data and model-id parsing; the address is only added to the list
        // later, in handleBleFoundAudioDevice.
        if (isBleDeviceReported(address)) {
            return;
        }

        boolean supportedProduct = ScanDataParser.getServiceData(bleResult).length != 0;
        if (!supportedProduct) {
            return;
        }

        String fullModelId = ScanDataParser.getFullModelId(manufacturerData);
        if (TextUtils.isEmpty(fullModelId)) {
            fullModelId = ScanDataParser.getSecondaryModelId(manufacturerData);
        }

        if (TextUtils.isEmpty(fullModelId)) {
            return;
        }

        handleBleFoundAudioDevice(bleResult.getDevice(), fullModelId, deviceName);
    }

    /**
     * Splits the model id, checks product support, marks the address as reported and sends a
     * DeviceInfo to registeredCallback; an empty name is replaced by the known device's name, or
     * by the product name when no device is returned.
     */
    private void handleBleFoundAudioDevice(BluetoothDevice bleDevice, String fullModelId,
            String deviceName) {
        try {
            // Throws when fullModelId is shorter than 6 characters; the catch below turns that,
            // and any failure of the lookups or the callback, into a log line. For "AB12CD7",
            // modelId is "AB12CD" and subModelId is "7"; exactly 6 characters gives an empty
            // subModelId.
            String modelId = fullModelId.substring(0, 6);
            String subModelId = fullModelId.substring(6);
            if (!ProductBasicInfoUtils.isSupportDevice(modelId)) {
                return;
            }

            if (mScannedDevices == null) {
                return;
            }

            String productId = ProductBasicInfoUtils.getProductIdByModelId(modelId);

            String mac = bleDevice.getAddress();
            if (BluetoothUtils.checkMac(mac)) {
                // Marked before the callback runs, so later advertisements from this address are
                // dropped by isBleDeviceReported until stopBleScan clears the list.
                mScannedDevices.add(mac);
                if (TextUtils.isEmpty(deviceName)) {
                    BluetoothDevice dev = null;
                    LogUtils.d(TAG, "deviceName is null");
                    try {
                        dev = BluetoothManager.getInstance().getBtDevice(mac);
                    } catch (UnsatisfiedLinkError e) {
                        LogUtils.d(TAG, "UnsatisfiedLinkError error");
                    }
                    deviceName = dev != null ? BluetoothUtils.getBluetoothDeviceName(dev)
                            : ProductBasicInfoUtils.getProductNameByModelId(modelId);
                }
                LogUtils.i(TAG, " FOUND [" + BluetoothUtils.convertMac(
                        bleDevice.getAddress()) + "] " + deviceName);

                // Covers a name that is still empty after the lookup above, for example when the
                // known device has no name.
                if (TextUtils.isEmpty(deviceName)) {
                    deviceName = ProductBasicInfoUtils.getProductNameByModelId(modelId);
                }
                LogUtils.i(TAG, " ModelId(full) = " + fullModelId);
                // With a null callback the address is still marked, so the device is not reported
                // again in this scan.
                if (registeredCallback != null) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setDeviceModelId(modelId);
                    deviceInfo.setDeviceSubModelId(subModelId);
                    deviceInfo.setDeviceBtMac(bleDevice.getAddress());
                    deviceInfo.setSpreadingName(deviceName);
                    deviceInfo.setDeviceProductId(productId);
                    registeredCallback.onFound(deviceInfo);
                }
            } else {
                LogUtils.d(TAG, "mac is null or not regular");
                return;
            }
        } catch (Exception e) {
            // The address is unmarked, so a later advertisement from it is tried again.
            mScannedDevices.remove(bleDevice.getAddress());
            LogUtils.e(TAG, "handle found device failed: " + e);
            return;
        }
    }

    /**
     * Continuous-scan counterpart: requires more than six characters, so an id of exactly six,
     * accepted by the timed path with an empty sub-model id, is rejected here; with no address
     * list, each advertisement is reported again.
     */
    private void handleUnstoppedBleFoundAudioDevice(BluetoothDevice bleDevice, String fullModelId,
            String deviceName) {
        if (fullModelId == null || fullModelId.length() <= 6) {
            LogUtils.e(TAG, "fullModelId length less than 6");
            return;
        }

        String modelId = fullModelId.substring(0, 6);

        if (!ProductBasicInfoUtils.isSupportDevice(modelId)) {
            return;
        }

        if (TextUtils.isEmpty(deviceName)) {
            deviceName = ProductBasicInfoUtils.getProductNameByModelId(fullModelId.substring(0, 6));
        }

        if (registeredUnstoppedCallback != null) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDeviceModelId(modelId);
            deviceInfo.setDeviceSubModelId(fullModelId.substring(6));

            deviceInfo.setDeviceBtMac(bleDevice.getAddress());
            deviceInfo.setSpreadingName(deviceName);
            deviceInfo.setDeviceProductId(ProductBasicInfoUtils.getProductIdByModelId(modelId));
            registeredUnstoppedCallback.onFound(deviceInfo);
        }
    }

    /**
     * Logs the RSSI of the 1st, 5001st, 10001st result and so on, because the check comes before
     * the increment.
     */
    private void logScanResult(ScanResult result) {
        if (scanNum % 5000 == 0) {
            LogUtils.i(TAG,
                    ResponseUtils.newBuilder("onScanResult: ").append(result.getRssi()).toString());
        }

        scanNum++;
    }

    /**
     * Applies the same filters as executeScanResult plus the NEARBY_RSSI floor, but skips the
     * already-reported check.
     */
    private void executeUnstoppedScanResult(ScanResult bleResult) {
        if (bleResult == null) {
            LogUtils.e(TAG, "Ble result is null");
            return;
        }

        BluetoothDevice device = bleResult.getDevice();
        if (device == null) {
            LogUtils.e(TAG, "Scanned bt device is null");
            return;
        }

        ScanRecord record = bleResult.getScanRecord();
        if (record == null) {
            LogUtils.e(TAG, "Scanned record is null");
            return;
        }

        int rssi = bleResult.getRssi();
        // Results weaker than NEARBY_RSSI (for example -80) are ignored; -75 and -60 pass.
        if (rssi < NEARBY_RSSI) {
            return;
        }

        // manufacturer data must be present and valid
        SparseArray<byte[]> manufacturerData = ScanDataParser.getManufacturerData(bleResult);
        if (manufacturerData.size() <= 0) {
            return;
        }

        if (!ScanDataParser.isValidManufacturerData(manufacturerData)) {
            return;
        }

        String deviceName = getDeviceName(device, record);
        String address = device.getAddress();
        // Runs before the service-data check, so nearby unsupported devices also advance logNum.
        logRssi(address, rssi);

        boolean supportedProduct = ScanDataParser.getServiceData(bleResult).length != 0;
        if (!supportedProduct) {
            return;
        }

        String fullModelId = ScanDataParser.getFullModelId(manufacturerData);
        if (TextUtils.isEmpty(fullModelId)) {
            fullModelId = ScanDataParser.getSecondaryModelId(manufacturerData);
        }

        if (TextUtils.isEmpty(fullModelId)) {
            return;
        }

        handleUnstoppedBleFoundAudioDevice(bleResult.getDevice(), fullModelId, deviceName);
    }

    /**
     * Prefers the name from BluetoothUtils and falls back to the name advertised in the scan
     * record; the result can still be empty.
     */
    private String getDeviceName(BluetoothDevice device, ScanRecord record) {
        String deviceName = BluetoothUtils.getBluetoothDeviceName(device);
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = record.getDeviceName();
        }
        return deviceName;
    }

    private void logRssi(String address, int rssi) {
        if (logNum % 20 == 0) {
            LogUtils.i(TAG, BluetoothUtils.convertMac(address) + " rssi: " + rssi);
        }

        logNum++;
    }

    /**
     * Returns false when the list is null, so the result goes on to handleBleFoundAudioDevice,
     * which then returns early.
     */
    private synchronized boolean isBleDeviceReported(String address) {
        if (mScannedDevices == null) {
            return false;
        }
        return mScannedDevices.contains(address);
    }

    /**
     * Low-latency scanning with every match reported; a report delay of 0 asks for each result at
     * once rather than in batches.
     */
    private void setScanSettings() {
        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
        }
        if (BluetoothManager.getInstance().getBluetoothAdapter().isOffloadedScanBatchingSupported()) {
            settingsBuilder.setReportDelay(0);
        }
        mScanSettings = settingsBuilder.build();
    }

    /**
     * 开始限时的BLE扫描，发现的设备通过回调返回。
     *
     * @param context context
     * @param registeredCallback 注册的回调
     * @return 是否开始扫描
     */
    public boolean startBleScan(Context context, FoundCallback registeredCallback) {
        if (!BluetoothManager.getInstance().isSupportBle(context)) {
            return false;
        }

        // A second timed scan cannot start until the first is stopped; the caller gets false and
        // its callback is not registered.
        if (isScanning) {
            return false;
        }
        isScanning = true;
        this.registeredCallback = registeredCallback;

        if (mBleScanner == null) {
            mBleScanner =
                    BluetoothManager.getInstance().getBluetoothAdapter().getBluetoothLeScanner();
        }

        // Ensures an empty list: a null or non-empty one is replaced.
        if (mScannedDevices == null || !mScannedDevices.isEmpty()) {
            mScannedDevices = new ArrayList<String>();
        }

        LogUtils.i(TAG, "Start BLE search...");
        // When Bluetooth is off no scan starts, yet true is returned and the stop is still posted,
        // so the callback gets onFinish after SCAN_TIME with nothing found.
        if (BluetoothManager.getInstance().isBtAdapterEnable() && mBleScanner != null) {
            mBleScanner.startScan(null, mScanSettings, mScanCallback);
        }

        mHandler.postDelayed(stopScanRunnable, SCAN_TIME);
        return true;
    }

    /**
     * 开始持续的BLE扫描。
     *
     * @param context context
     * @param registeredUnstoppedCallback 注册的回调
     */
    public void startBleScanUnstopped(Context context, FoundCallback registeredUnstoppedCallback) {
        // Unlike the timed scan there is no running guard; a new call replaces the callback and
        // restarts the check timer.
        if (!BluetoothManager.getInstance().isSupportBle(context)) {
            return;
        }

        this.registeredUnstoppedCallback = registeredUnstoppedCallback;

        if (mBleScanner == null) {
            mBleScanner =
                    BluetoothManager.getInstance().getBluetoothAdapter().getBluetoothLeScanner();
        }
        LogUtils.i(TAG, "Start Unstopped BLE search ...");
        if (BluetoothManager.getInstance().isBtAdapterEnable() && mBleScanner != null) {
            // Set before the timer starts so a timer tick does not start the scan a second time;
            // when Bluetooth is off neither the timer nor the scan starts, though the callback is
            // already registered.
            mIsUnStopScanning = true;

            startCheckTimer();

            mBleScanner.startScan(null, mScanSettings, mUnstoppedScanCallback);
        }
    }

    /**
     * Stop scanning. Informing caller that the scanning is finished.
     */
    public void stopBleScan() {
        if (!isScanning) {
            return;
        }
        LogUtils.i(TAG, "Stop BLE search...");
        isScanning = false;
        // Cancels the pending auto-stop when stopping early; when this runs from that runnable,
        // nothing is pending.
        mHandler.removeCallbacks(stopScanRunnable);
        if (BluetoothManager.getInstance().isBtAdapterEnable() && mBleScanner != null) {
            mBleScanner.stopScan(mScanCallback);
        }
        // onFinish runs before the list is cleared and the callback dropped.
        if (registeredCallback != null) {
            registeredCallback.onFinish();
        }

        if (mScannedDevices != null) {
            mScannedDevices.clear();
        }

        registeredCallback = null;
    }

    /**
     * endUnstoppedBleScan。
     */
    public void endUnstoppedBleScan() {
        LogUtils.i(TAG, "End Unstopped BLE search...");

        // Stops the timer first so a later tick cannot restart the scan after the stop below.
        stopCheckTimer();

        if (BluetoothManager.getInstance().isBtAdapterEnable() && mBleScanner != null) {
            mBleScanner.stopScan(mUnstoppedScanCallback);
        }
        if (registeredUnstoppedCallback != null) {
            registeredUnstoppedCallback.onFinish();
        }
        registeredUnstoppedCallback = null;
    }

    /**
     * Scan callback, to obtain the parameter return.
     */
    public interface FoundCallback {
        /**
         * Notification that a device is found.
         *
         * @param param device param
         */
        void onFound(DeviceInfo param);

        /**
         * The scanning process has been completed.
         */
        void onFinish();
    }
}
