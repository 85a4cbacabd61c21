/*
 * Reads system properties and build fields through reflection, launches the store and
 * device-finder activities, and compares dotted version strings. The Method fields are resolved
 * once when the class loads and are shared by get, getBoolean and set, which turn an
 * UnsupportedOperationException from ReflectionUtils.invoke into a fallback value. isHuaweiPhone
 * combines Build.MANUFACTURER, a property read and isEmui, and isHwPad requires it to pass first.
 * hasFaceToFace and hasVoicePad fetch installed version names with getAppVersionName and rank them
 * with compareVersion.
 */
package com.huawei.audiobluetooth.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.os.BuildEx;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 系统相关信息工具类
 *
 */
public class SystemUtils {
    public static final String TAG = "SystemUtils";

    public static final String FIND_MY_PHONE_PACKAGE_NAME = "com.huawei.android.findmyphone";
    public static final String INTENT_ACTION_MAIN = "android.intent.action.MAIN";
    public static final String MARKET_URI_START = "market://details?id=";
    public static final String EMUI_CLASS_NAME = "com.huawei.android.os.SystemPropertiesEx";
    public static final String CLASS_NAME = "android.os.SystemProperties";
    public static final String MANUFACTURER_KEY = "ro.product.manufacturer";
    public static final String HUAWEI = "HUAWEI";
    /**
     * Resolved during class initialization. The Method fields below take it as their declaring
     * class, so it must stay declared above them: static fields initialize in textual order.
     */
    public static final Class<?> CLASS_SYSTEM_PROPERTIES = ReflectionUtils.getClass(CLASS_NAME);

    public static final String GET = "get";
    public static final String SET = "set";
    public static final String GET_BOOLEAN = "getBoolean";
    /**
     * The parameter types must match the arguments passed later to invoke: two Strings for get and
     * set, and a String plus a primitive boolean for getBoolean.
     */
    public static final Method METHOD_GET = ReflectionUtils.getMethod(
            CLASS_SYSTEM_PROPERTIES, GET, new Class<?>[]{String.class, String.class});
    public static final Method METHOD_SET = ReflectionUtils.getMethod(
            CLASS_SYSTEM_PROPERTIES, SET, new Class<?>[]{String.class, String.class});
    public static final Method METHOD_GET_BOOLEAN = ReflectionUtils.getMethod(
            CLASS_SYSTEM_PROPERTIES, GET_BOOLEAN, new Class<?>[]{String.class, boolean.class});
    public static final String RO_BUILD_VERSION_EMUI = "ro.build.version.emui";
    public static final String DEFAULT_VERSION = "0";
    public static final String RO_CONFIG_HW_TINT = "ro.config.hw_tint";

    /**
     * 拼接 EMUI 版本、厂商国家和基线版本等系统参数
     *
     * @return systemParam 系统相关信息
     */
    @SuppressLint("PrivateApi")
    public static String getSystemParam() {
        // Each value starts empty, so a lookup that throws leaves its segment empty in the
        // returned query string.
        String emuiVersion = "";
        String vendor = "";
        String country = "";
        String baseVersion = "";
        Class<?> cl = null;
        Method m = null;

        try {
            cl = Class.forName(CLASS_NAME);
            // This is the one-argument get overload, not the two-argument one held by METHOD_GET.
            // The method is static, so the receiver cl passed to invoke is ignored.
            m = cl.getDeclaredMethod(GET, String.class);
            String sysVersion = (String) m.invoke(cl, RO_BUILD_VERSION_EMUI);
            if (sysVersion != null && !TextUtils.isEmpty(sysVersion)) {
                // Only the piece after the first underscore is kept. For example, "abc_11.0.0"
                // splits into ["abc", "11.0.0"] and gives "11.0.0". A value with no underscore
                // leaves emuiVersion empty.
                String[] sysVersionArray = sysVersion.split("_");
                if (sysVersionArray.length > 1) {
                    emuiVersion = sysVersionArray[1];
                }
            }
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "error NoSuchMethodException");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "error ClassNotFoundException");
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "error IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "error InvocationTargetException");
        }
        if (m != null) {
            try {
                vendor = (String) m.invoke(cl, "ro.hw.vendor");
            } catch (IllegalAccessException illegalAccess) {
                LogUtils.e(TAG, "error illegalAccess");
            } catch (InvocationTargetException e) {
                LogUtils.e(TAG, "error InvocationTarget");
            } catch (NullPointerException e) {
                LogUtils.e(TAG, "error NullPointer");
            }
        }
        if (m != null) {
            try {
                country = (String) m.invoke(cl, "ro.hw.country");
            } catch (IllegalAccessException e) {
                LogUtils.e(TAG, "error IllegalAccessException");
            } catch (InvocationTargetException e) {
                LogUtils.e(TAG, "error InvocationTargetException");
            }
        }
        if (m != null) {
            try {
                baseVersion = (String) m.invoke(cl, "ro.comp.hl.product_base_version.real");
            } catch (IllegalAccessException e) {
                LogUtils.e(TAG, "error IllegalAccessException");
            } catch (InvocationTargetException e) {
                LogUtils.e(TAG, "error InvocationTargetException");
            }
        }
        // The fallback key is read only when the ".real" read left baseVersion exactly "". A null
        // result does not trigger it, because "".equals(null) is false.
        if ("".equals(baseVersion) && (m != null)) {
            try {
                baseVersion = (String) m.invoke(cl, "ro.comp.hl.product_base_version");
            } catch (IllegalAccessException e) {
                LogUtils.e(TAG, "error IllegalAccessException");
            } catch (InvocationTargetException e) {
                LogUtils.e(TAG, "error InvocationTargetException");
            }
        }
        LogUtils.d(TAG, "emuiVersion = " + emuiVersion);
        LogUtils.d(TAG, "vendor = " + vendor);
        LogUtils.d(TAG, "country = " + country);
        LogUtils.d(TAG, "baseVersion = " + baseVersion);
        // With emuiVersion "11.0.0", vendor "a", country "b" and baseVersion "c", the result is
        // "&EMUI=11.0.0&Vendorcountry=a_b&BaseVersion=c". The underscore appears even when both
        // vendor and country are empty.
        return "&EMUI=" + emuiVersion + "&Vendorcountry=" + vendor + "_" + country + "&BaseVersion="
                + baseVersion;
    }

    /**
     * 检查当前手机是否支持查找设备App
     *
     * @return true，支持查找设备App； false，不支持查找设备App
     */
    public static boolean supportFindDeviceApp() {
        Intent intent = new Intent();
        intent.setPackage(FIND_MY_PHONE_PACKAGE_NAME);
        intent.setAction(INTENT_ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The first dot-separated piece is the major number. It must be numeric, because a
        // NumberFormatException from parseInt is not caught here and reaches the caller.
        String[] systemInfos = DeviceUtils.getEmuiVersion().split("\\.");
        if (systemInfos.length < 1 || TextUtils.isEmpty(systemInfos[0])) {
            return false;
        }
        // The package manager is queried only when the major number is 11 or above. For example,
        // "10.1.0" returns false without a lookup, while "12.0.0" returns whether an activity in
        // FIND_MY_PHONE_PACKAGE_NAME handles ACTION_MAIN.
        if (Integer.parseInt(systemInfos[0]) >= 11) {
            return intent.resolveActivity(ContextUtils.getApp().getPackageManager()) != null;
        } else {
            return false;
        }
    }

    /**
     * 跳转到手机查找app
     *
     * @param context 上下文
     */
    public static void gotoFindMyDeviceApp(Context context) {
        Intent intent = new Intent();
        intent.setPackage(FIND_MY_PHONE_PACKAGE_NAME);
        intent.setAction(INTENT_ACTION_MAIN);
        // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity. startActivity is
        // not guarded here; supportFindDeviceApp performs the matching resolve check.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The static method is invoked with a null receiver. A non-String result gives defaultValue,
     * but a reflection failure returns "" rather than defaultValue.
     */
    public static String get(String key, String defaultValue) {
        try {
            Object object = ReflectionUtils.invoke(null, METHOD_GET, key, defaultValue);
            return object instanceof String ? (String) object : defaultValue;
        } catch (UnsupportedOperationException e) {
            return "";
        }
    }

    /**
     * defaultValue is autoboxed for invoke. Both a non-Boolean result and a reflection failure
     * give defaultValue.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        try {
            Object object = ReflectionUtils.invoke(null, METHOD_GET_BOOLEAN, key, defaultValue);
            return object instanceof Boolean ? (Boolean) object : defaultValue;
        } catch (UnsupportedOperationException e) {
            return defaultValue;
        }
    }

    /**
     * Returns the invoke result only when it is a String; any other result or a failure gives "".
     */
    public static String set(String key, String value) {
        try {
            Object object = ReflectionUtils.invoke(null, METHOD_SET, key, value);
            return object instanceof String ? (String) object : "";
        } catch (UnsupportedOperationException e) {
            return "";
        }
    }

    /**
     * Returns Build.PRODUCT, not Build.MODEL.
     */
    public static String getModel() {
        return Build.PRODUCT;
    }

    /**
     * Gives false when the property is absent or the reflective read fails.
     */
    public static boolean getHuaweiTint() {
        return getBoolean(RO_CONFIG_HW_TINT, false);
    }

    /**
     * Returns true only if the extension class loads and its get call completes. The returned
     * value is discarded, so any value, including DEFAULT_VERSION, counts as success.
     */
    public static boolean isEmui() {
        Class<?> clazz = ReflectionUtils.getClass(EMUI_CLASS_NAME);
        if (clazz == null) {
            return false;
        }
        Method method = ReflectionUtils.getMethod(clazz, GET, new Class<?>[]{String.class, String.class});
        try {
            ReflectionUtils.invoke(null, method, RO_BUILD_VERSION_EMUI, DEFAULT_VERSION);
            return true;
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }

    /**
     * 是否是华为手机
     *
     * @return {@code true}: 是<br>{@code false}: 否
     */
    public static boolean isHuaweiPhone() {
        // The checks short-circuit from cheapest to most expensive: a plain Build field first,
        // then a reflective property read, then a class lookup.
        return isHuaweiManufacturer(Build.MANUFACTURER)
                || isHuaweiManufacturer(get(MANUFACTURER_KEY, ""))
                || isEmui();
    }

    public static boolean isHuaweiManufacturer(String manufacturer) {
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        // Locale.ROOT keeps the upper-casing independent of the device locale, so any mixed-case
        // spelling of the HUAWEI constant still matches.
        return TextUtils.equals(manufacturer.toUpperCase(Locale.ROOT), HUAWEI);
    }

    /**
     * 跳转市场下载
     *
     * @param context     上下文
     * @param packageName 包名
     * @param marketPkg   市场包名
     */
    public static void gotoUpdateApp(Context context, String packageName, String marketPkg) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse(MARKET_URI_START + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Without marketPkg, the system picks any handler for the market URI.
            if (!TextUtils.isEmpty(marketPkg)) { // 启动应用商店
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备上应用的元数据信息metadata
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return metadata信息
     */
    public static Bundle getApplicationMetaData(Context context, String pkgName) {
        // Returns null when the package is not found. info.metaData is itself null when the app
        // declares no meta-data.
        Bundle bundle = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * 比较两个版本号大小
     *
     * @param sourceVersion 源版本
     * @param targetVersion 目标版本
     * @return sourceVersion比targetVersion高返回 1; 相等返回0，比targetVersion低返回-1;
     */
    public static int compareVersion(String sourceVersion, String targetVersion) {
        // Both arguments must be non-null: a null target fails on equals and a null source fails
        // on split.
        if (targetVersion.equals(sourceVersion)) {
            return 0;
        }
        String[] sourceArr = sourceVersion.split("\\.");
        String[] targetArr = targetVersion.split("\\.");
        int minLen = Math.min(sourceArr.length, targetArr.length);
        int diff = 0;
        try {
            for (int i = 0; i < minLen; i++) {
                diff = Integer.parseInt(sourceArr[i]) - Integer.parseInt(targetArr[i]);
                if (diff != 0) {
                    return diff > 0 ? 1 : -1;
                }
            }
            if (diff == 0) {
                // Extra trailing segments count only if they are non-zero. "1.0.0" against "1.0"
                // gives 0, while "1.0.1" against "1.0" gives 1.
                for (int i = minLen; i < sourceArr.length; i++) {
                    if (Integer.parseInt(sourceArr[i]) > 0) {
                        return 1;
                    }
                }
                for (int i = minLen; i < targetArr.length; i++) {
                    if (Integer.parseInt(targetArr[i]) > 0) {
                        return -1;
                    }
                }
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            // Any non-numeric segment reached, such as "0-beta", yields -1 whatever the argument
            // order, so comparing in either direction can return -1.
            LogUtils.e(TAG, "compareVersion exception");
            return -1;
        }
        return 0;
    }

    /**
     * vassistant 是否支持面对面
     *
     * @param context 上下文资源
     * @return true-有面对面，false-无面对面
     */
    public static boolean hasFaceToFace(Context context) {
        // getAppVersionName returns "" when the package is missing, and TextUtils.isEmpty also
        // treats a null versionName as empty.
        String versionCode = SystemUtils.getAppVersionName(context, "com.huawei.vassistant");
        LogUtils.i(TAG, "vassistant version " + versionCode);
        if (TextUtils.isEmpty(versionCode)) {
            return false;
        } else if (SystemUtils.compareVersion(versionCode, "11.0.12.200") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 是否安装了版本不低于 11.0.0.363 的备忘录应用
     *
     * @param context 上下文资源
     * @return true-满足，false-不满足
     */
    public static boolean hasVoicePad(Context context) {
        String versionCodeHw = SystemUtils.getAppVersionName(context, "com.huawei.notepad");
        String versionCodeAd = SystemUtils.getAppVersionName(context, "com.example.android.notepad");
        LogUtils.i(TAG, "versionCodeHw " + versionCodeHw + " versionCodeAd " + versionCodeAd);
        int compareHw = -1;
        int compareAd = -1;
        if (!TextUtils.isEmpty(versionCodeHw)) {
            compareHw = SystemUtils.compareVersion(versionCodeHw, "11.0.0.363");
        }
        if (!TextUtils.isEmpty(versionCodeAd)) {
            compareAd = SystemUtils.compareVersion(versionCodeAd, "11.0.0.363");
        }
        return !(compareHw < 0 && compareAd < 0);
    }

    /**
     * 获取应用版本号
     *
     * @param context     上下文资源
     * @param packageName 包名
     * @return String 返回版本号
     */
    public static String getAppVersionName(Context context, String packageName) {
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // Flags 0 fetch only basic package info, which is enough for versionName.
            pi = pm.getPackageInfo(packageName, 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "getAppVersionCode NameNotFoundException");
        }
        return versionName;
    }

    /**
     * 是否支持音频管理中心
     *
     * @return true 是 false 否
     */
    public static boolean isSupportAudioAccessoryManager() {
        // getEmuiVersionCode returns 0 when the reflective read fails, so the direct
        // BuildEx.VERSION reference below is reached only after the field was found.
        if (getEmuiVersionCode() == 0) {
            LogUtils.d(TAG, "isSupportAudioAccessoryManager getEmuiVersion empty");
            return false;
        }
        LogUtils.d(TAG, new StringBuilder("isSupportAudioAccessoryManager EMUI_SDK_INT：")
                .append(BuildEx.VERSION.EMUI_SDK_INT).toString());
        return BuildEx.VERSION.EMUI_SDK_INT >= 25;
    }

    /**
     * 获取emui版本号
     *
     * @return emui版本号
     */
    public static int getEmuiVersionCode() {
        int version = 0;
        try {
            Class<?> buildExClass = Class.forName("com.huawei.android.os.BuildEx$VERSION");
            Field emuiSdkInt = buildExClass.getDeclaredField("EMUI_SDK_INT");
            // The field is static, so the class object passed to get is ignored as a receiver.
            AccessibleObject.setAccessible(new AccessibleObject[]{emuiSdkInt}, true);
            Object emuiSdkIntContent = emuiSdkInt.get(buildExClass);
            // A value that is not an Integer leaves version at 0, the same result as a failed
            // lookup.
            if (emuiSdkIntContent instanceof Integer) {
                version = (int) emuiSdkIntContent;
            }
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "getEmuiVersionCode fail ClassNotFoundException: ");
        } catch (NoSuchFieldException e) {
            LogUtils.e(TAG, "getEmuiVersionCode fail NoSuchFieldException: ");
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "getEmuiVersionCode failIllegalAccessException: ");
        } catch (ClassCastException e) {
            LogUtils.e(TAG, "getEMUIVersionCode is not number");
        }
        LogUtils.i(TAG, "getEMUIVersionCode: " + version);
        return version;
    }

    /**
     * 获取ROM版本号
     *
     * @param romVersion ROM版本字符串
     * @return ROM版本号
     */
    public static String getRomVersion(String romVersion) {
        if (TextUtils.isEmpty(romVersion)) {
            return "UNKNOWN";
        }
        String[] version = romVersion.split(" ");
        if (version.length < 2) {
            return "UNKNOWN";
        }
        return version[1];
    }

    /**
     * 是否华为平板
     *
     * @param context 上下文
     * @return true or false
     */
    public static boolean isHwPad(Context context) {
        if (context == null) {
            LogUtils.e(TAG, "isHWPad() context is null!!");
            return false;
        }
        if (!isHuaweiPhone()) {
            LogUtils.i(TAG, "isHWPad() is not hw device");
            return false;
        }
        try {
            // The class is loaded directly and an instance is created to serve as the receiver for
            // get. The device counts as a tablet if ro.build.characteristics equals "tablet" or
            // the package manager reports the pad feature. The property is checked first and
            // short-circuits the feature check.
            Class clazz = Class.forName("com.huawei.android.os.SystemPropertiesEx");
            Method m = clazz.getMethod("get", new Class[]{String.class, String.class});
            Object sysEx = clazz.newInstance();
            boolean isTablet = "tablet"
                    .equals(m.invoke(sysEx, "ro.build.characteristics", ""))
                    || context.getPackageManager()
                    .hasSystemFeature("com.huawei.software.features.pad");
            LogUtils.d(TAG, "isTablet:" + isTablet);
            return isTablet;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InstantiationException | InvocationTargetException e) {
            // Any reflection or instantiation failure reports the device as not a tablet.
            LogUtils.d(TAG, "check isHwPad error");
            return false;
        }
    }
}
