/*
 * EMUI_SDK_INT is read once, when VERSION is first initialized; changing the property afterwards
 * does not change the field.
 */
package com.huawei.android.os;

import android.os.SystemProperties;

/**
 * Stand-in for the phone OS class of this name, which no registry serves: it carries only the
 * field the library reads. EMUI_SDK_INT comes from the system property ro.build.hw_emui_api_level
 * (0 when unset) and is not final, so a test can set it.
 */
public class BuildEx {
    public static class VERSION {
        public static int EMUI_SDK_INT = SystemProperties.getInt("ro.build.hw_emui_api_level", 0);
    }
}
