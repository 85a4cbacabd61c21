/*
 * Converts between bytes and text: byte arrays to and from hex strings, single bytes to uppercase
 * hex, 6-byte arrays to colon MAC text, bytes to strings in a named charset, and 4 bytes to a
 * big-endian int. Bad input yields "", an empty array, a 0 digit or -1 instead of an exception.
 */
package com.huawei.audiobluetooth.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * byte类型转化输出为字符串
 *
 */
public final class ByteConvertUtils {
    public static final String TAG = "ByteConvertUtil";

    /**
     * Indexed by nibble value 0 to 15, so output is lowercase.
     */
    public static final String TABLE = "0123456789abcdef";

    /**
     * 十进制转换字符
     */
    public static final int HEX_CHAR_TO_INT_LENGTH = 10;

    /**
     * Masks a value down to its low nibble.
     */
    public static final int HEX_VALUE = 0x0f;

    public static final char CHAR_ZERO = '0';

    public static final char CHAR_NINE = '9';

    public static final char CHAR_LOWERCASE_A = 'a';

    public static final char CHAR_UPPERCASE_A = 'A';

    public static final char CHAR_LOWERCASE_F = 'f';

    public static final char CHAR_UPPERCASE_F = 'F';

    /**
     * 一个字节转化十六进制的数字，所以需要乘以2
     */
    public static final int MUTIPLE = 2;

    /**
     * 求一半
     */
    public static final int AVERAGE_HALF = 2;

    /**
     * 增长值
     */
    public static final int INCREMENT_VALUE = 2;

    /**
     * byte数组转换为16进制的String字符串
     *
     * @param bytes 需要转换的byte数组
     * @return 转换后的字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        String table = TABLE;
        StringBuilder sb = new StringBuilder(MUTIPLE * bytes.length);
        for (byte srcByte : bytes) {
            // Masking after the shift undoes sign extension. For (byte) 0xA5 = -91, -91 >> 4 = -6,
            // and -6 & 0x0f = 10, giving 'a'; so the byte prints as "a5".
            sb.append(table.charAt((srcByte >> 4) & HEX_VALUE));
            sb.append(table.charAt(srcByte & HEX_VALUE));
        }
        return sb.toString();
    }

    /**
     * 将16进制字符串转换为byte数组
     *
     * @param src 16进制字符串
     * @return 转换为byte的数组
     */
    public static byte[] hexStringToBytes(String src) {
        if (src == null) {
            return new byte[0];
        }
        int length = src.length();
        // (length + 1) / 2 rounds up, so an odd-length string gets a final half-filled byte.
        byte[] bytes = new byte[(length + 1) / MUTIPLE];
        for (int i = 0; i < length; i += 2) {
            // With odd length, the last character fills the high nibble of the final byte. For
            // example, "abc" becomes {0xab, 0xc0}.
            if (length % 2 == 1 && i == length - 1) {
                // 奇数情况，剩余最后1个字符
                bytes[bytes.length - 1] = (byte) (hexCharToInt(src.charAt(i)) << 4);
            } else {
                int idxFront = hexCharToInt(src.charAt(i)) << 4;
                int idxPost = hexCharToInt(src.charAt(i + 1));
                bytes[i / AVERAGE_HALF] = (byte) (idxFront | idxPost);
            }
        }
        return bytes;
    }

    /**
     * 十六进制字符串转为int类型
     *
     * @param src 字符串
     * @return 转换后的在int类型数据
     */
    public static int hexCharToInt(char src) {
        // Maps '0'-'9', 'A'-'F' and 'a'-'f' to 0-15; for example, 'B' gives 11. Any other
        // character returns 0, which cannot be told apart from '0'.
        if (src >= CHAR_ZERO && src <= CHAR_NINE) {
            return src - CHAR_ZERO;
        } else if (src >= CHAR_UPPERCASE_A && src <= CHAR_UPPERCASE_F) {
            return src - CHAR_UPPERCASE_A + HEX_CHAR_TO_INT_LENGTH;
        } else if (src >= CHAR_LOWERCASE_A && src <= CHAR_LOWERCASE_F) {
            return src - CHAR_LOWERCASE_A + HEX_CHAR_TO_INT_LENGTH;
        }
        return 0;
    }

    /**
     * 将byte转换成两个字节的十六进制数
     *
     * @param b 需要转换的数据
     * @return 输出进制数
     */
    public static String bytes2HexString(byte b) {
        // & 0xFF keeps negative bytes from expanding to "ffffffxx". For example, (byte) -1 gives
        // "ff", and 0x0A gives "a", which is then padded to "0a" before uppercasing.
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        return "" + hex.toUpperCase(Locale.getDefault());
    }

    /**
     * byte[]转换成mac地址
     *
     * @param bytes 需要转换的byte[]
     * @return 转换后的mac地址
     */
    public static String byte2MacString(byte[] bytes) {
        // Requires exactly 6 bytes. The output stays lowercase because bytesToHexString is used,
        // unlike the uppercase bytes2HexString.
        if (bytes == null || bytes.length != 6) {
            return "";
        }
        String hexString = bytesToHexString(bytes);
        String mac =
                hexString.substring(0, 2)
                        + ":"
                        + hexString.substring(INCREMENT_VALUE, 4)
                        + ":"
                        + hexString.substring(4, 6)
                        + ":"
                        + hexString.substring(6, 8)
                        + ":"
                        + hexString.substring(8, 10)
                        + ":"
                        + hexString.substring(10, 12);
        return mac;
    }

    /**
     * 以UTF-8编码转成字符串
     *
     * @param bytes byte数组
     * @return 转化字符串
     */
    public static String newUtf8String(byte[] bytes) {
        return newString(bytes, "UTF-8");
    }

    /**
     * byte数组的字符串
     *
     * @param bytes       原始数组
     * @param utfFeatures 字符集
     * @return String
     */
    public static String newString(byte[] bytes, String utfFeatures) {
        // Returns "" for null bytes or an empty charset name. An unsupported charset is logged and
        // also returns "".
        if (bytes == null || TextUtils.isEmpty(utfFeatures)) {
            return "";
        }
        try {
            return new String(bytes, utfFeatures);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e("StringUtils", e.toString());
            return "";
        }
    }

    /**
     * 将byte数组转为int
     *
     * @param bytes byte数组
     * @return int数据
     */
    public static int bytesToInt2(byte[] bytes) {
        // Reads the bytes as big-endian: {0, 0, 1, 2} gives 258. Wrong length returns -1, which is
        // also the value produced by {FF, FF, FF, FF}.
        if (bytes == null || bytes.length != 4) {
            return -1;
        }
        return (bytes[0] & 0xFF) << 24
                | (bytes[1] & 0xFF) << 16
                | (bytes[2] & 0xFF) << 8
                | (bytes[3] & 0xFF);
    }
}
