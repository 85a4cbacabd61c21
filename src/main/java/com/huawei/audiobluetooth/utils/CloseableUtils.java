/*
 * Closes a Closeable quietly: a null argument is ignored, and an IOException is logged under the
 * given name instead of being rethrown, while other exceptions still propagate.
 */
package com.huawei.audiobluetooth.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭 Closeable 资源的工具类
 */
public class CloseableUtils {
    public static final String TAG = "CloseableUtils";

    /**
     * 关闭资源
     *
     * @param closeable 接口
     * @param name      要关闭资源的名字
     */
    public static void close(Closeable closeable, String name) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.e(TAG, name + " close: IOException");
            }
        }
    }
}
