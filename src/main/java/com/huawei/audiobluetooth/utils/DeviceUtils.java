/*
 * Wraps one system-property read.
 */
package com.huawei.audiobluetooth.utils;

/**
 * 设备相关信息工具类
 */
public class DeviceUtils {
    /**
     * The version text of the system property, after its first '_': "EmotionUI_11.0.1" gives
     * "11.0.1". Empty when the property is unset or has no '_'.
     *
     * @return the version, never null
     */
    public static String getEmuiVersion() {
        String[] sysVersionArray = SystemUtils.get(SystemUtils.RO_BUILD_VERSION_EMUI, "").split("_");
        // Only the second '_'-separated piece is kept: "A_1.0_beta" gives "1.0". "A_" gives "",
        // because split drops trailing empty strings.
        return sysVersionArray.length > 1 ? sysVersionArray[1] : "";
    }
}
