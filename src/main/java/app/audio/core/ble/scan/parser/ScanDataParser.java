/*
 * Pulls the glasses' model id and service data out of a BLE scan result. getManufacturerData turns
 * a possibly null result into a never-null SparseArray. isValidManufacturerData checks that the
 * COMPANY_ID entry is long enough for the short form. The two model-id getters each read four
 * bytes at their own offset through readModelId. Everything is static and no state is kept.
 */
package app.audio.core.ble.scan.parser;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.huawei.audiobluetooth.utils.ByteConvertUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Reads the glasses' advertisement. Their manufacturer-specific entry, under company identifier
 * COMPANY_ID, is laid out as:
 * <ul>
 *     <li>full form, 5 bytes or more: byte 0 the advertisement version, bytes 1-3 the model id,
 *     byte 4 the sub-model id;</li>
 *     <li>short form, 4 bytes: the secondary position, bytes 0-2 the model id and byte 3 the
 *     sub-model id.</li>
 * </ul>
 * Ids read as upper-case hex: model 00 01 39 with sub-model 07 gives "00013907".
 */
public class ScanDataParser {
    public static final int COMPANY_ID = 0x027D;

    public static final int FULL_MODEL_ID_OFFSET = 1;

    public static final int SECONDARY_MODEL_ID_OFFSET = 0;

    public static final int MODEL_ID_LENGTH = 4;

    /**
     * Any null along result, scan record or data gives an empty array, so callers can call get on
     * it without null checks.
     */
    public static SparseArray<byte[]> getManufacturerData(ScanResult result) {
        ScanRecord record = result == null ? null : result.getScanRecord();
        SparseArray<byte[]> data = record == null ? null : record.getManufacturerSpecificData();
        return data == null ? new SparseArray<>() : data;
    }

    public static boolean isValidManufacturerData(SparseArray<byte[]> manufacturerData) {
        byte[] entry = manufacturerData.get(COMPANY_ID);
        // The bound is 0 + 4 = 4, the short form. A 4-byte entry passes here, yet getFullModelId
        // returns "" for it, since that needs 1 + 4 = 5 bytes.
        return entry != null && entry.length >= SECONDARY_MODEL_ID_OFFSET + MODEL_ID_LENGTH;
    }

    public static String getFullModelId(SparseArray<byte[]> manufacturerData) {
        return readModelId(manufacturerData.get(COMPANY_ID), FULL_MODEL_ID_OFFSET);
    }

    public static String getSecondaryModelId(SparseArray<byte[]> manufacturerData) {
        return readModelId(manufacturerData.get(COMPANY_ID), SECONDARY_MODEL_ID_OFFSET);
    }

    public static byte[] getServiceData(ScanResult result) {
        ScanRecord record = result == null ? null : result.getScanRecord();
        Map<ParcelUuid, byte[]> serviceData = record == null ? null : record.getServiceData();
        if (serviceData != null) {
            // Returns the first non-empty value in the map's iteration order; the UUID keys are
            // not looked at.
            for (byte[] data : serviceData.values()) {
                if (data != null && data.length > 0) {
                    return data;
                }
            }
        }
        return new byte[0];
    }

    private static String readModelId(byte[] entry, int offset) {
        // A missing or short entry gives "" rather than an exception; a 5-byte entry read at
        // offset 1 just fits.
        if (entry == null || entry.length < offset + MODEL_ID_LENGTH) {
            return "";
        }
        byte[] modelId = new byte[MODEL_ID_LENGTH];
        System.arraycopy(entry, offset, modelId, 0, MODEL_ID_LENGTH);
        return ByteConvertUtils.bytesToHexString(modelId).toUpperCase(Locale.ROOT);
    }
}
