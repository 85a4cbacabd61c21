/*
 * Stateless static helpers. Hex conversion is passed on to ByteConvertUtils, while the CRC and the
 * two-byte values are computed here.
 */
package com.huawei.audiobluetooth.utils;

import java.util.Locale;

/**
 * Link layer helpers: hex text, the two-byte length and the frame CRC.
 *
 * <p>The CRC is CRC-16/CCITT (polynomial 0x1021, initial value 0) over bytes [0, n) of a frame,
 * and stands high byte first in the frame's last two bytes.
 */
public class ProtocolUtils {
    public static final int CRC16_POLYNOMIAL = 0x1021;

    public static byte[] hexStrToBytes(String hex) {
        return ByteConvertUtils.hexStringToBytes(hex);
    }

    /**
     * Four hex digits, upper case: 300 gives "012C".
     */
    public static String numToHex16(int num) {
        // The mask keeps the low 16 bits: 70000 gives "1170" and -1 gives "FFFF".
        return String.format(Locale.ROOT, "%04X", num & 0xFFFF);
    }

    public static short crc16Char(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                // crc is never masked, so bits above 15 pile up. They never flow back down, only
                // bit 15 picks the XOR, and the final cast to short keeps just the 16 CRC bits.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ CRC16_POLYNOMIAL : crc << 1;
            }
        }
        return (short) crc;
    }

    /**
     * Checks a whole frame: the CRC of all but the last two bytes against those two bytes.
     */
    public static boolean crc16Pass(byte[] frame) {
        if (frame == null || frame.length < 2) {
            return false;
        }
        int length = frame.length - 2;
        // Both sides are compared as short, so a CRC with its top bit set still matches. A 2-byte
        // frame checks the empty prefix, whose CRC is 0.
        return crc16Char(frame, length) == (short) getUIntFromBytes(frame[length], frame[length + 1]);
    }

    public static String bytesToHexStr(byte[] bytes) {
        return ByteConvertUtils.bytesToHexString(bytes);
    }

    /**
     * Two bytes, high byte first, as an unsigned value.
     */
    public static int getUIntFromBytes(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }
}
