/*
 * Holds static conversions between byte arrays, hex text, input streams, bitmaps and drawables,
 * along with a SHA-256 digest and a short string-trimming helper. sha hashes the UTF-8 bytes and
 * hands the digest to bytes2Hex, which gives lowercase hex, while bytes2HexString uses whichever
 * digit table the caller picks. inputStream2Bytes hands its work to input2OutputStream, which
 * reads the stream to its end and closes it. Most failures return an empty array, an empty string
 * or null instead of throwing.
 */
package com.huawei.audiobluetooth.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ConvertUtils.
 */
public class ConvertUtils {
    public static final String TAG = "ConvertUtils";
    /**
     * Size of each read chunk in input2OutputStream, 8 KiB.
     */
    public static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Mask that keeps only the low 8 bits of a sign-extended byte in bytes2Hex.
     */
    public static final int VALUES_OX_256 = 0xFF;
    /**
     * Both tables are indexed by a 4-bit value from 0 to 15.
     */
    public static final char[] HEX_DIGITS_UPPER =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public static final char[] HEX_DIGITS_LOWER =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Every instance attempt throws, so the class is used only through its static members.
     */
    public ConvertUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Bytes to hex string.
     *
     * @param bytes bytes
     * @return string
     */
    public static String bytes2HexString(byte[] bytes) {
        return bytes2HexString(bytes, true);
    }

    /**
     * Bytes to hex string.
     *
     * @param bytes bytes
     * @param isCapitalHex isCapitalHex
     * @return string
     */
    public static String bytes2HexString(byte[] bytes, boolean isCapitalHex) {
        if (bytes == null) {
            return "";
        }
        char[] hexDigits;
        if (isCapitalHex) {
            hexDigits = HEX_DIGITS_UPPER;
        } else {
            hexDigits = HEX_DIGITS_LOWER;
        }
        int len = bytes.length;
        if (len <= 0) {
            return "";
        }
        // Each byte yields two hex characters, so the output length is twice the input length.
        char[] ret = new char[len << 1];
        int index = 0;
        int i = 0;
        while (i < len) {
            // The byte is sign-extended before the shift, and the 0x0f mask removes the extra
            // bits: for (byte) 0xA0, which is -96, -96 >> 4 is -6 and -6 & 0x0f is 10, giving 'A'.
            ret[index++] = hexDigits[bytes[i] >> 4 & 0x0f];
            // The low nibble comes second, so {0x1F, (byte) 0xA0} becomes "1FA0" with the upper
            // table.
            ret[index++] = hexDigits[bytes[i] & 0x0f];
            i++;
        }
        return new String(ret);
    }

    /**
     * Input stream to byte array.
     *
     * @param is is
     * @return byte array
     */
    public static byte[] inputStream2Bytes(InputStream is) {
        if (is == null) {
            return new byte[0];
        }
        return input2OutputStream(is).toByteArray();
    }

    /**
     * Input stream to output stream.
     *
     * @param is is
     * @return output stream.
     */
    public static ByteArrayOutputStream input2OutputStream(InputStream is) {
        if (is == null) {
            return new ByteArrayOutputStream();
        }

        ByteArrayOutputStream os = null;
        int length;
        try {
            os = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            // Each read brings in at most BUFFER_SIZE bytes, and exactly the number read is
            // copied, until read returns -1 at the end of the stream.
            while ((length = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
                os.write(buffer, 0, length);
            }
            return os;
        } catch (IOException exception) {
            exception.printStackTrace();
            // When a read fails, any bytes already collected are dropped and an empty stream is
            // returned.
            return new ByteArrayOutputStream();
        } finally {
            try {
                // The input stream is closed on success and on failure alike, so the caller must
                // not read from it again.
                is.close();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * sha256.
     *
     * @param data data
     * @return sha256 string.
     */
    public static String sha(String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] mBytes = data.getBytes(StandardCharsets.UTF_8);
            // A SHA-256 digest is 32 bytes, so a successful result is 64 lowercase hex characters.
            MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
            mDigest.update(mBytes);
            return bytes2Hex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Bytes to lower-case hex string.
     *
     * @param bytes bytes
     * @return string
     */
    public static String bytes2Hex(byte[] bytes) {
        // Every byte becomes exactly two lowercase digits, for example 0x05 gives "05" and (byte)
        // 0xAB gives "ab".
        StringBuilder sb = new StringBuilder();
        String tmp = "";
        for (byte aByte : bytes) {
            // mask out the upper 24 bits
            tmp = Integer.toHexString(aByte & VALUES_OX_256);
            // Integer.toHexString drops leading zeros, so values below 0x10 need a "0" in front to
            // keep the two-digit width.
            if (tmp.length() == 1) {
                sb.append("0");
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

    /**
     * float to int.
     *
     * @param mValue mValue
     * @return int.
     */
    public static int floatToInt(float mValue) {
        // The cast truncates toward zero, so 2.9f gives 2 and -2.9f gives -2.
        return (int) mValue;
    }

    /**
     * int to float.
     *
     * @param mValue mValue
     * @return float.
     */
    public static float intToFloat(int mValue) {
        return (float) mValue;
    }

    /**
     * Bitmap to bytes.
     *
     * @param bitmap bitmap
     * @return bytes.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Bytes to bitmap.
     *
     * @param bytes bytes
     * @return bitmap.
     */
    public static Bitmap bytes2Bitmap(byte[] bytes) {
        // An empty array gives null without decoding, and decodeByteArray also returns null when
        // the bytes are not a decodable image.
        return bytes.length > 0 ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    /**
     * Drawable to bitmap.
     *
     * @param drawable drawable
     * @return bitmap
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            Bitmap.Config config;
            // Drawables with any transparency get ARGB_8888 so their alpha is kept, and fully
            // opaque ones use RGB_565 at 2 bytes per pixel.
            if (drawable.getOpacity() != PixelFormat.OPAQUE) {
                config = Bitmap.Config.ARGB_8888;
            } else {
                config = Bitmap.Config.RGB_565;
            }
            // The drawable must report a positive intrinsic width and height, because createBitmap
            // rejects sizes of zero or less.
            bitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmap);
            // Without these bounds the drawable would draw into whatever rectangle it already had
            // instead of filling the new bitmap.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Bitmap to drawable.
     *
     * @param bitmap bitmap
     * @return drawable
     */
    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(bitmap);
    }

    /**
     * convert.
     *
     * @param type type
     * @param data data
     * @return value
     */
    public static <T> T convertToGenerics(Object data, Class<T> type) {
        // isInstance is false for null data, so both a null input and a type mismatch return null,
        // and the cast below only runs on a matching object.
        if (type == null || !type.isInstance(data)) {
            return null;
        }
        T result = null;
        try {
            result = type.cast(data);
        } catch (ClassCastException ex) {
            LogUtils.e(TAG, "ClassCastException convert excep");
        }
        return result;
    }

    /**
     * getSalt.
     *
     * @param wifiBssid wifiBssid
     * @return salt
     */
    public static String getSalt(String wifiBssid) {
        // The result is the first 4 characters joined to the last 5 with every colon removed, for
        // example "aa:bb:cc:dd:ee:ff" gives "aa:b" + "ee:ff", which becomes "aabeeff". Inputs of 5
        // characters or fewer give "".
        if (!TextUtils.isEmpty(wifiBssid) && wifiBssid.length() > 5) {
            wifiBssid = wifiBssid.substring(0, 4) + wifiBssid.substring(wifiBssid.length() - 5);
            wifiBssid = wifiBssid.replaceAll(":", "");
            return wifiBssid;
        }
        return "";
    }
}
