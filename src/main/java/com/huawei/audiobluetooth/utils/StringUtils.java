package com.huawei.audiobluetooth.utils;

import android.text.TextUtils;

import androidx.annotation.StringRes;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * StringUtils
 */
public class StringUtils {
    /**
     * UNDERLINE
     */
    public static final String UNDERLINE = "_";

    /**
     * FILE_JSON_EXTENSION
     */
    public static final String FILE_JSON_EXTENSION = ".json";

    /**
     * FILE_ZIP_EXTENSION
     */
    public static final String FILE_ZIP_EXTENSION = ".zip";

    /**
     * EMPTY_SPACE
     */
    public static final String SPACE_CHARACTER = "";

    /**
     * EMPTY string
     */
    public static final String EMPTY = "";

    /**
     * blank space
     */
    public static final String SPACE = " ";

    /**
     * linefeed
     */
    public static final String LF = "\n";

    /**
     * number 0
     */
    public static final int EMPTY_SIZE = 0;

    /**
     * default charset
     */
    public static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * the beginning mark
     */
    public static final String QUOT_START_CN = "“";

    /**
     * the end mark
     */
    public static final String QUOT_END_CN = "”";

    /**
     * log tag
     */
    public static final String TAG = "StringUtils";

    /**
     * Get bytes of string in the given charset
     *
     * @param target String
     * @param charset format
     * @return byte[]
     */
    public static byte[] getBytesUnchecked(String target, String charset) {
        // A null target or an empty charset name yields an empty array, never null.
        if (target == null || charset.isEmpty()) {
            return new byte[0];
        }
        try {
            return target.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset becomes an unchecked exception, so callers need no try block. Its
            // message is the charset name followed by UnsupportedEncodingException, for example
            // "FOOUnsupportedEncodingException".
            throw newIllegalStateException(charset, e);
        }
    }

    public static final String UNSUPPORTED_ENCODING_EXCEPTION = "UnsupportedEncodingException";

    /**
     * newIllegalStateException
     *
     * @param charset charset
     * @param e UnsupportedEncodingException
     * @return IllegalStateException
     */
    public static IllegalStateException newIllegalStateException(String charset, UnsupportedEncodingException e) {
        return new IllegalStateException(charset
                + UNSUPPORTED_ENCODING_EXCEPTION);
    }

    /**
     * getBytesDefaultCharset
     *
     * @param target String
     * @return byte[]
     */
    public static byte[] getBytesDefaultCharset(String target) {
        // Every Java platform must support UTF-8, so this call never reaches the exception path.
        return getBytesUnchecked(target, DEFAULT_CHARSET);
    }

    /**
     * isEquals
     *
     * @param first first
     * @param second second
     * @return boolean
     */
    public static boolean isEquals(String first, String second) {
        // Null equals only null. Otherwise the strings are compared by content.
        return first == null ? second == null : TextUtils.equals(first, second);
    }

    /**
     * Determine if emputy for String
     *
     * @param target String
     * @return boolean
     */
    public static boolean isEmpty(String target) {
        // A string of spaces counts as non-empty here. Use isSpace to treat it as blank.
        return target == null || target.length() == 0;
    }

    /**
     * Determine whether the map is null or empty
     *
     * @param map map
     * @return boolean
     */
    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Get the last characters of the specified length
     *
     * @param target the target
     * @param subLength the sub length
     * @return String
     */
    public static String subString(String target, int subLength) {
        // Returns the last subLength characters, for example "ABCDEF" with 2 gives "EF". A target
        // shorter than subLength gives an empty string, not the whole target. subLength must not
        // be negative.
        if (target != null && target.length() >= subLength) {
            String last = target.substring(target.length() - subLength);
            return last;
        }
        return EMPTY;
    }

    /**
     * Determine whether target is null or whitespace only
     *
     * @param str target
     * @return boolean
     */
    public static boolean isSpace(String str) {
        if (str == null) {
            return true;
        }
        int length = str.length();
        // An empty string never enters the loop, so it counts as blank.
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get string by id
     *
     * @param id id
     * @return String
     */
    public static String getString(@StringRes int id) {
        return ContextUtils.getApp().getString(id);
    }

    /**
     * Create the mark string
     *
     * @param content the content
     * @return String
     */
    public static String quotationMarkString(String content) {
        // Empty content gets no marks, so the result is never a bare pair of quotes.
        if (TextUtils.isEmpty(content)) {
            return EMPTY;
        }
        return QUOT_START_CN + content + QUOT_END_CN;
    }

    /**
     * split the string
     *
     * @param target the target
     * @param regularContent the split logo
     * @return String[]
     */
    public static String[] splitString(String target, String regularContent) {
        if (isEmpty(target)) {
            // Null or empty input yields one empty element, so callers can index 0 without a
            // length check.
            return new String[]{EMPTY};
        }
        if (isEmpty(regularContent)) {
            return new String[]{target};
        }
        // The separator is a regular expression, so "." or "|" must be escaped. Trailing empty
        // parts are dropped: "a,b,," split on "," gives ["a", "b"].
        return target.split(regularContent);
    }

    /**
     * get Value from json string
     *
     * @param jsonString json String
     * @param key key
     * @return Value
     */
    public static String getValueFromJsonString(String jsonString, String key) {
        if (TextUtils.isEmpty(jsonString)) {
            return "";
        }
        String value = "";
        try {
            JSONObject json = new JSONObject(jsonString);
            // A missing key throws and leaves the result empty. A non-string value is converted,
            // so 5 becomes "5".
            value = json.getString(key);
        } catch (JSONException e) {
            LogUtils.e(TAG, "getValueFromJsonString JSONException");
        }
        return value;
    }
}
