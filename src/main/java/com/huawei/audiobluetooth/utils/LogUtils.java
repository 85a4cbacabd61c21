package com.huawei.audiobluetooth.utils;

import app.logging.LoggerHolder;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * 日志打印工具类，用于打印日志
 *
 */
public final class LogUtils {
    public static final boolean IS_DEBUG = true;

    public static final String CUSTOM_TAG_PRE_FIX = "AudioDeviceKit:";
    public static final String DIVIDE_MARK = "--";

    /**
     * 输出verbose等级的log
     *
     * @param tag 标签
     * @param msg 信息
     */
    public static void v(String tag, String... msg) {
        Log.v(generateTag(tag), combineLogMsg(msg));
    }

    /**
     * 输出debug等级的log
     *
     * @param tag 标签
     * @param msg 信息
     */
    public static void d(String tag, String... msg) {
        Log.d(generateTag(tag), combineLogMsg(msg));
    }

    /**
     * 输出info等级的log
     *
     * @param tag 标签
     * @param msg 信息
     */
    public static void i(String tag, String msg) {
        // The two-argument form always writes to the file logger as well.
        i(true, tag, msg);
    }

    /**
     * 输出Infoo等级的log
     *
     * @param isRelease 是否将log保存到本地，true:log保存本地；false:log不保存本地
     * @param tag 标签
     * @param msg 信息
     */
    public static void i(boolean isRelease, String tag, String msg) {
        Log.i(generateTag(tag), combineLogMsg(msg));
        // IS_DEBUG is a constant true, so isRelease alone decides whether the message also goes to
        // the file logger at DEBUG.
        if (isRelease && IS_DEBUG) {
            // 向日志文件写入
            String typeMsg = generateTag(tag) + ":" + combineLogMsg(msg);
            LoggerHolder.logger.log(Log.DEBUG, typeMsg);
        }
    }

    /**
     * 输出warn等级的log
     *
     * @param tag 标签
     * @param msg 信息
     */
    public static void w(String tag, String... msg) {
        Log.w(generateTag(tag), combineLogMsg(msg));
    }

    /**
     * 输出error等级的log
     *
     * @param tag 标签
     */
    public static void e(String tag, String... msg) {
        Log.e(generateTag(tag), combineLogMsg(msg));
    }

    /**
     * 输出error等级的log
     *
     * @param tag 标签
     */
    public static void e(String tag, Throwable tr, String... msg) {
        Log.e(generateTag(tag), combineLogMsg(msg), tr);
    }

    /**
     * 输出error等级的log
     *
     * @param tag 标签
     * @param msg 信息
     * @param tr 异常
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(generateTag(tag), combineLogMsg(msg), tr);
    }

    /**
     * 生成tag
     *
     * @param tag 传入的字符串
     * @return 打印的tag
     */
    public static String generateTag(String tag) {
        StackTraceElement[] elements = new Throwable().getStackTrace();
        StackTraceElement caller = null;
        if (elements.length > 3) {
            // Index 2 is the frame two calls above generateTag. For v, d, w and e that is the
            // logging code, but for the single-argument i it is the other i overload.
            caller = new Throwable().getStackTrace()[2];
        }
        // Caller details are used only when tag is empty: "AudioDeviceKit:Class.method(L:12)". A
        // non-empty tag becomes "AudioDeviceKit:[tag]".
        if (caller != null && TextUtils.isEmpty(tag)) {
            String callerClazzName = caller.getClassName();
            if (callerClazzName != null) {
                callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
                tag = String.format(Locale.ROOT, "%s.%s(L:%d)", callerClazzName, caller.getMethodName(), caller.getLineNumber());
            }
            if (!TextUtils.isEmpty(CUSTOM_TAG_PRE_FIX)) {
                tag = CUSTOM_TAG_PRE_FIX + tag;
            }
        } else {
            tag = CUSTOM_TAG_PRE_FIX + "[" + tag + "]";
        }
        return tag;
    }

    /**
     * combine the log msg
     *
     * @param msg 消息
     * @return 组合的字符串
     */
    public static String combineLogMsg(String... msg) {
        if (msg == null) {
            return "";
        }
        StringBuilder combineMsg = new StringBuilder();
        for (String s : msg) {
            // Every part gets the "--" prefix, including the first, so ("a", "b") gives "--a--b".
            // A null element is appended as "null".
            combineMsg.append(DIVIDE_MARK).append(s);
        }
        return combineMsg.toString();
    }
}
