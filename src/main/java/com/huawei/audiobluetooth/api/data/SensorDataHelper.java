/*
 * Decodes a fixed-size sensor frame from the device into a SensorData. genSensorData checks the
 * length, then reads each field at a fixed offset. Multi-byte fields go through bytesToInt and
 * bytesToLong, which take their bytes most significant first, so the decoder passes each
 * little-endian field in reverse order. The signed variants build a 16- or 32-character bit string
 * with byteToStr, then use getInitCode to form the two's complement value. toHexString is a
 * separate formatter built on HEX_CHAR, and no method keeps state between calls.
 */
package com.huawei.audiobluetooth.api.data;

import com.huawei.audiobluetooth.utils.LogUtils;

/**
 * Sensor data Helper
 *
 */
public class SensorDataHelper {
    /**
     * Log tag
     */
    public static final String TAG = "SensorDataHelper";

    /**
     * Number of touch bytes per frame, at offsets 27 to 30.
     */
    public static final int MAX_TOUCH_EVENT_LEN = 4;

    /**
     * Sample count for both the accelerometer and gyro blocks. With three channels, that gives 150
     * accelerometer bytes (2 each) and 300 gyro bytes (4 each).
     */
    public static final int MAX_GSENSOR_DATA_LEN = 25;

    /**
     * Channels per sample for both blocks: x, y, z for acceleration and roll, pitch, yaw for gyro.
     */
    public static final int GYRO_CHANNEL = 3;

    /**
     * Number of 32-bit values in each of the two capacitive blocks, 24 bytes apiece.
     */
    public static final int PROX_CHANNEL = 6;

    /**
     * Sensor data length
     */
    public static final int SENSOR_DATA_LENGTH = 541;

    /**
     * Lowercase hex digits indexed by nibble value, 0 to 15.
     */
    public static final char[] HEX_CHAR = new char[] {
        '0',
        '1',
        '2',
        '3',
        '4',
        '5',
        '6',
        '7',
        '8',
        '9',
        'a',
        'b',
        'c',
        'd',
        'e',
        'f'
    };

    /**
     * generate sensor data
     *
     * @param appData data from device
     * @return sensor data object
     */
    public static SensorData genSensorData(byte[] appData) {
        SensorData sensorData = new SensorData();
        // A frame of any other length yields the empty object, not an exception, so callers see
        // zeros and nulls.
        if (appData == null || appData.length != SENSOR_DATA_LENGTH) {
            LogUtils.e(TAG, "data error , appData.length = " + (appData == null ? "null" : String.valueOf(appData.length)));
            return sensorData;
        }
        sensorData.setServiceId(appData[0]);
        sensorData.setCommandId(appData[1]);
        // Byte 3 is passed as the high byte, so the field is little-endian: byte 2 = 0x05 and byte
        // 3 = 0x00 gives 5.
        int sensorType = bytesToInt(appData[3], appData[2]);
        sensorData.setSensorType(sensorType);
        sensorData.setSensorTypes(SensorType.getSensorTypesByType(sensorType));
        // The four-argument bytesToLong defaults to signed, so a time whose byte 7 has its top bit
        // set comes out negative.
        sensorData.setTime(bytesToLong(appData[7], appData[6], appData[5], appData[4]));
        sensorData.setPackageNumber(bytesToLong(appData[11], appData[10], appData[9], appData[8]));
        sensorData.setVolt(bytesToInt(appData[13], appData[12]));
        sensorData.setChargeCurrent(bytesToInt(appData[15], appData[14]));
        sensorData.setBattPercent(bytesToInt(appData[17], appData[16]));
        sensorData.setTemperature(bytesToInt(appData[19], appData[18]));
        // Assigning a byte to an int field sign-extends it, so 0xFF becomes -1.
        sensorData.setHallData(appData[20]);
        sensorData.setEarSide(appData[21]);
        sensorData.setRoleState(appData[22]);
        sensorData.setWearDetect(appData[23]);
        sensorData.setKnockDetect(appData[24]);
        sensorData.setKnockScore(appData[25]);
        sensorData.setMovementDetect(appData[26]);

        int pos = 27;
        int[] touchEvent = new int[MAX_TOUCH_EVENT_LEN];
        for (int i = 0; i < touchEvent.length; i++) {
            touchEvent[i] = appData[pos + i];
        }
        sensorData.setTouchEvent(touchEvent);
        pos += touchEvent.length;

        // After the touch loop pos is 31; the two increments below bring it to 33, where the
        // acceleration block starts.
        sensorData.setEarSideDetect(appData[31]);
        pos++;
        sensorData.setAccelDataLen(appData[32]);
        pos++;

        // each channel is a signed 16-bit value, low byte first, starting at offset 33
        Acc[] acc = new Acc[MAX_GSENSOR_DATA_LEN];
        for (int i = 0; i < acc.length; i++) {
            Acc accelData = new Acc();
            for (int j = 0; j < GYRO_CHANNEL; j++) {
                // Java evaluates arguments left to right, so ++pos happens before pos - 1 is read.
                // With pos at 33, this reads byte 34 as high and byte 33 as low. The pos++ below
                // then moves to 35, so each channel advances two bytes, and the block ends at pos
                // 183.
                int value = bytesToInt(appData[++pos], appData[pos - 1], true);
                switch (j) {
                    case 0:
                        accelData.setX(value);
                        break;
                    case 1:
                        accelData.setY(value);
                        break;
                    case 2:
                        accelData.setZ(value);
                        break;
                    default:
                        break;
                }
                pos++;
            }
            acc[i] = accelData;
        }
        sensorData.setAccelData(acc);

        // Bytes 183 to 190 are passed highest first, making the timestamp little-endian.
        sensorData.setAccTimeStamp(
            bytesToLong(appData[190], appData[189], appData[188], appData[187], appData[186], appData[185],
                appData[184], appData[183]));
        sensorData.setGyroDataLen(appData[191]);
        pos = 192;

        Gyro[] gyro = new Gyro[MAX_GSENSOR_DATA_LEN];
        for (int i = 0; i < gyro.length; i++) {
            Gyro gyroData = new Gyro();
            for (int j = 0; j < GYRO_CHANNEL; j++) {
                // Each channel is four bytes, low byte first, read as signed. Channels step by 4,
                // so the block covers 192 to 491.
                long value =
                    bytesToLong(appData[pos + 3], appData[pos + 2], appData[pos + 1], appData[pos], true);
                switch (j) {
                    case 0:
                        gyroData.setRoll(value);
                        break;
                    case 1:
                        gyroData.setPitch(value);
                        break;
                    case 2:
                        gyroData.setYaw(value);
                        break;
                    default:
                        break;
                }
                pos += 4;
            }
            gyro[i] = gyroData;
        }
        sensorData.setGyroData(gyro);
        sensorData.setCapSensorDataLen(appData[492]);
        pos = 493;

        long[] cap = new long[PROX_CHANNEL];
        for (int i = 0; i < cap.length; i++) {
            cap[i] =
                bytesToLong(appData[pos + 3], appData[pos + 2], appData[pos + 1], appData[pos]);
            pos += 4;
        }
        sensorData.setCapSensorData(cap);

        long[] capRaw = new long[PROX_CHANNEL];
        // 517 is 493 plus the 24 bytes just read, so this block ends at 540, the frame's last
        // index.
        pos = 517;
        for (int i = 0; i < capRaw.length; i++) {
            capRaw[i] =
                bytesToLong(appData[pos + 3], appData[pos + 2], appData[pos + 1], appData[pos]);
            pos += 4;
        }
        sensorData.setCapRawData(capRaw);
        LogUtils.i(TAG, "sensorData = " + sensorData);
        return sensorData;
    }

    /**
     * up is the high byte. When signed and its top bit is set, getInitCode flips the lower 15
     * bits, then the code adds 1 and negates. For example, 0xFF, 0xFE gives flipped bits 1, so the
     * result is -2. Otherwise the result is unsigned, 0 to 65535.
     */
    public static int bytesToInt(byte up, byte down, boolean containSign) {
        if (containSign && (byteToStr(up).charAt(0) == '1')) {
            return -(Integer
                .parseInt(getInitCode(byteToStr(up) + byteToStr(down)).substring(1), 2) + 1);
        } else {
            return ((up & 0xff) << 8) | (down & 0xff);
        }
    }

    public static int bytesToInt(byte up, byte down) {
        return bytesToInt(up, down, false);
    }

    /**
     * Defaults to signed, unlike the two-argument bytesToInt, which defaults to unsigned.
     */
    public static long bytesToLong(byte upup, byte up, byte down, byte downdown) {
        return bytesToLong(upup, up, down, downdown, true);
    }

    /**
     * Same two's complement path as bytesToInt over 32 bits: 0xFFFFFFFF signed gives -1. The
     * unsigned branch ranges from 0 to 4294967295, which still fits in a long.
     */
    public static long bytesToLong(byte upup, byte up, byte down, byte downdown, boolean
        containSign) {
        String binaryStr =
            byteToStr(upup) + byteToStr(up) + byteToStr(down) + byteToStr(downdown);
        if (containSign && byteToStr(upup).charAt(0) == '1') {
            return -(Long
                .parseLong(getInitCode(binaryStr).substring(1), 2) + 1);
        } else {
            return Long.parseLong(binaryStr, 2);
        }
    }

    /**
     * Each byte is masked before shifting so sign extension cannot set higher bits; byte7's top
     * bit lands in the long's sign bit.
     */
    public static long bytesToLong(byte byte7, byte byte6, byte byte5, byte byte4, byte byte3,
        byte byte2, byte byte1, byte byte0) {
        return (((long) byte7 & 0xff) << 56) | (((long) byte6 & 0xff) << 48)
            | (((long) byte5 & 0xff) << 40) | (((long) byte4 & 0xff) << 32)
            | (((long) byte3 & 0xff) << 24) | (((long) byte2 & 0xff) << 16)
            | (((long) byte1 & 0xff) << 8) | (byte0 & 0xff);
    }

    /**
     * Forces the first character to '1' and flips every later bit, so "1000" gives "1111". Callers
     * drop the first character, so only the flipped bits reach parseInt or parseLong.
     */
    public static String getInitCode(String x) {
        StringBuilder sb = new StringBuilder();
        char[] bufStr = x.toCharArray();
        sb.append('1');
        for (int i = 1; i < bufStr.length; i++) {
            sb.append('0' == bufStr[i] ? '1' : '0');
        }
        return sb.toString();
    }

    /**
     * Writes two characters per byte, high nibble first. The shift works on the sign-extended int,
     * and the mask keeps four bits, so 0xA5 gives "a5".
     */
    public static String toHexString(byte[] data) {
        char[] out = new char[data.length << 1];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX_CHAR[(byte) (data[i] >>> 4) & 0x0F];
            out[i * 2 + 1] = HEX_CHAR[(byte) (data[i]) & 0x0F];
        }
        return new String(out);
    }

    /**
     * Adding 0x100 forces a nine-digit binary string, so dropping the first digit leaves exactly
     * eight with leading zeros: 5 becomes "100000101", then "00000101".
     */
    public static String byteToStr(byte data) {
        int dataInt = data & 0xFF;
        return Integer.toBinaryString(0x100 + dataInt).substring(1);
    }
}
