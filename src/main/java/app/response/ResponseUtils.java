package app.response;

import com.huawei.audiobluetooth.layer.data.entity.IRspListener;
import com.huawei.audiobluetooth.utils.LogUtils;

/**
 * 一些常用到的字符串处理，记录日志等操作
 */
public class ResponseUtils {
    /**
     * 获取StringBuilder
     *
     * @param str 需要保存的字符串
     * @return StringBuilder
     */
    public static StringBuilder newBuilder(String str) {
        // Returns a new builder each call, so every caller appends to its own instance.
        return new StringBuilder().append(str);
    }

    /**
     * 通知成功
     *
     * @param bytes 需要传递的Byte数组
     * @param listener 回调接口
     */
    public static void notifySuccess(byte[] bytes, IRspListener listener) {
        listener.onSuccess(new String(bytes));
    }

    /**
     * 打印返回结果到日志
     *
     * @param bytes 需要保存的字符串的Byte数组
     * @param builder StringBuilder
     * @param tag 前缀TAG
     */
    public static void logResponse(byte[] bytes, StringBuilder builder, String tag) {
        // Appends the decoded bytes to the caller's builder, so that builder is changed after this
        // call.
        LogUtils.i(tag, builder.append(new String(bytes)).toString());
    }
}
