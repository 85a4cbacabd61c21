/*
 * Collects static helpers that read app, process and system state through PackageManager,
 * ActivityManager, UiModeManager and Settings, and that size dialogs for the current screen.
 * Methods with no Context parameter use ContextUtils.getApp(). Screen classification runs as a
 * chain: isPad rules out two device checks and then asks isPadScreen, which measures the display
 * once and caches the verdict in the two static flags. isPadLandscape and isScreenSpreaded build
 * on that chain, and setDialogAttributes uses them to choose between a centred fixed-width dialog
 * and a bottom-anchored full-width one.
 */
package com.huawei.audiobluetooth.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用信息及界面适配工具类
 */
public class AppUtils {
    public static final String TAG = "AppUtils";

    public static final int HALF_NUM = 2;

    /**
     * 判定为平板的屏幕物理尺寸基准（英寸）
     */
    public static final float STANDARD_PAD_SIZE = 8.45f;

    /**
     * 平板横屏或展开态下对话框宽度（dp）
     */
    public static final int SPREAD_SCREEN_WIDTH = 448;

    /**
     * 对话框左右边距总和（dp）
     */
    public static final int PADDING = 32;

    /**
     * 距离底部 16 dp
     */
    public static final int MARGIN_BOTTOM = 16;

    /**
     * 浮点数四舍五入
     */
    public static final float ROUNDING = 0.5f;

    /**
     * 宽高比 9:16 中的宽
     */
    public static final int STANDER_WIDTH = 9;

    /**
     * 宽高比 9:16 中的高
     */
    public static final int STANDER_HEIGHT = 16;

    /**
     * 宽度修正值
     */
    public static final int DELTA = 1;

    /**
     * 可以向用户显示的前台服务的进程， 该过程没有任何活动。 例如，MediaSession 服务 执行媒体播放并已告诉系统保持活动状态。
     */
    public static final int IMPORTANCE_FOREGROUND_SERVICE = 125;

    /**
     * 处于睡眠或锁屏状态的顶部应用进程的重要性
     */
    public static final int IMPORTANCE_TOP_SLEEPING = 325;

    /**
     * Set to true at the end of the first complete run of isPadScreen. From then on, isPadScreen
     * returns sIsPadMode without measuring again, so later rotation or fold changes do not alter
     * the answer. Setting this back to false forces a new measurement.
     */
    public static boolean sIsJudgePad = false;
    public static boolean sIsPadMode = false;

    /**
     * 判断应用是否处于前台
     *
     * @return 判断结果
     */
    public static boolean isAppForeground() {
        // Returns false when the service is missing or no process list is available, which keeps
        // the loop below from running on null.
        Object systemService = ContextUtils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        if (!(systemService instanceof ActivityManager)) {
            return false;
        }
        ActivityManager am = (ActivityManager) systemService;
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null || list.size() == 0) {
            return false;
        }
        String packageName = ContextUtils.getApp().getPackageName();
        LogUtils.d(TAG, "isAppForeground-packageName: " + packageName);
        for (ActivityManager.RunningAppProcessInfo process : list) {
            // This is a substring match, not an equality test. For package "com.a", the processes
            // "com.a:push" and "com.ab" both match, and the first match in list order decides the
            // result.
            if (process.processName.contains(packageName)) {
                LogUtils.d(TAG, "appProcesses-loop: " + process.processName);
                LogUtils.d(TAG, "importance: " + process.importance);
                // The method returns on the first matching process, so no later process in the
                // list is examined. The app counts as foreground for the two platform importance
                // levels plus the two constants declared above.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        || process.importance == IMPORTANCE_FOREGROUND_SERVICE
                        || process.importance == IMPORTANCE_TOP_SLEEPING;
            }
        }
        return false;
    }

    /**
     * 获取应用程序VersionCode
     *
     * @param context 上下文
     * @return 程序版本号
     */
    public static int packageCode(Context context) {
        // Returns 0 both for a null context and for a package that cannot be found, so callers
        // cannot tell these cases apart from a real version code of 0.
        if (context == null) {

            return 0;
        }
        PackageManager manager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取应用程序的名称
     *
     * @return 应用程序名称
     */
    public static String getAppName() {
        Context context;
        // The plugin context is used only when AppTypeUtils reports isSmartLife; otherwise the
        // application context is used. If that context is null, or any Throwable is raised while
        // reading the label, the result is "".
        if (AppTypeUtils.getInstance().isSmartLife()) {
            context = ContextUtils.getPluginContext();
        } else {
            context = ContextUtils.getApp();
        }
        if (context == null) {
            return "";
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.i("chwn", "getgetAppName >> e:" + e.toString());
        }
        return "";
    }

    /**
     * 去权限设置页
     */
    public static void gotoApplySetPermissions() {
        Context context = ContextUtils.getApp();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<name>" URI. The details settings screen uses it to pick which app's
        // page to open.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Required because the activity is started from the application context rather than from
        // an Activity, and Android rejects such starts without NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取包名
     *
     * @return 当前应用的包名
     */
    public static String getPackageName() {
        return ContextUtils.getApp().getPackageName();
    }

    /**
     * 判断app是否安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否安装了指定应用
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // A null context or an empty name is reported as not installed without asking
        // PackageManager.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageInfo packageInfo = null;
        try {
            // A missing package surfaces as NameNotFoundException, which leaves packageInfo null
            // and turns the result into false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            LogUtils.e(TAG, "isAppInstalled NameNotFoundException");
        }

        return packageInfo != null;
    }

    /**
     * 获取app的VersionCode
     *
     * @param context     上下文
     * @param packageName 包名
     * @return app的VersionCode
     */
    public static long getAppVersionCode(Context context, String packageName) {
        // Returns 0 when the package is not found.
        long versionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(packageName, 0);
            // On API 28 and above, the long version code is read; on older releases only the int
            // field exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
        }
        return versionCode;
    }

    /**
     * 判断是否为平板且为device机型
     *
     * @param context 上下文
     * @return 是否为平板的判断结果
     */
    public static boolean isPad(Context context) {
        // The two device checks run before any screen measurement. Devices they match are never
        // treated as tablets, however large the screen.
        if (isMateX()) {
            return false;
        }

        if (isNoteTenPhone()) {
            return false;
        }

        return isPadScreen(context);
    }

    /**
     * 手机使用window管理拉起PopWindow
     *
     * @param context 上下文
     * @return WindowManager对象
     */
    public static WindowManager getWindowManager(Context context) {
        if (context == null) {
            LogUtils.d(TAG, "getBluetoothManager context is null");
            return null;
        }
        // Looks up the service through the application context. Returns null if the context is
        // null or the service is not a WindowManager.
        Object object = context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (object instanceof WindowManager) {
            return (WindowManager) object;
        }
        return null;
    }

    /**
     * 设置Dialog属性
     *
     * @param window  窗口
     * @param context 上下文
     */
    public static void setDialogAttributes(Window window, Context context) {
        if (window == null || context == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (params == null) {
            return;
        }
        // Tablet landscape or an unfolded screen gets a fixed 448 dp width, centred; at density 3
        // that is 1344 px.
        if (isPadLandscape(context) || isScreenSpreaded(context)) {
            params.width = dipToPx(context, SPREAD_SCREEN_WIDTH);
            params.gravity = Gravity.CENTER;
        } else {
            // Otherwise the dialog spans the screen width minus 32 dp and sits 16 dp above the
            // bottom. With a 1080 px width at density 3, the width is 1080 - 96 = 984 px and y =
            // 48 px. If getDisplayMetrics cannot reach a display, widthPixels stays 0.
            DisplayMetrics displayMetrics = getDisplayMetrics(window);
            params.width = displayMetrics.widthPixels - dipToPx(context, PADDING);
            params.gravity = Gravity.BOTTOM;
            params.y = dipToPx(context, MARGIN_BOTTOM);
        }
        window.setAttributes(params);
    }

    /**
     * mac地址截取获取设备类型
     *
     * @param mac mac地址
     * @return 返回设备类型
     */
    public static String deviceType(String mac) {
        // The map is rebuilt on every call. Its keys are uppercase hex pairs.
        Map<String, String> typeMap = new HashMap<>(16);
        typeMap.put("27", "FreeBuds");
        typeMap.put("38", "FlyPods 3");
        typeMap.put("39", "HUAWEI FreeBuds 3i");
        typeMap.put("1C", "CM530");
        typeMap.put("3B", "ROC");
        typeMap.put("17", "Nile");
        typeMap.put("3C", "M1");
        typeMap.put("22", "FIJI");
        typeMap.put("24", "Otter");
        typeMap.put("25", "Otter");
        // Returns "" when the address is empty or shorter than six characters.
        if (TextUtils.isEmpty(mac) || mac.length() < 6) {
            //mac值获取失败
            return "";
        }
        //获取mac地址第4、5位字符作为设备型号
        String typeCode = mac.substring(4, 6);
        // The lookup is case-sensitive, so "1c" finds nothing. Unknown codes fall through to "".
        String type = typeMap.get(typeCode);
        return !TextUtils.isEmpty(type) ? type : "";
    }

    /**
     * 检测 smartlearning_enabled 开关是否开启
     *
     * @param context 上下文
     * @return 开启结果
     */
    public static boolean checkTigerEnabled(Context context) {
        // If the global setting is absent, the default 0 is used. Only a stored value of exactly 1
        // counts as enabled.
        return Settings.Global.getInt(context.getContentResolver(), "smartlearning_enabled", 0) == 1;
    }

    /**
     * 深色模式
     *
     * @param context 上下文
     * @return 在该模式，返回为 true
     */
    public static boolean isDarkMode(Context context) {
        // Always false on API 28 and below. getNightMode reports the UiModeManager setting, so
        // MODE_NIGHT_AUTO also yields false here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return false;
        } else {
            return getDarkMode(context) == UiModeManager.MODE_NIGHT_YES;
        }
    }

    /**
     * 深色模式 static 修饰
     *
     * @return 在该模式，返回为 true
     */
    public static boolean isDarkMode() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return false;
        } else {
            return getDarkMode() == UiModeManager.MODE_NIGHT_YES;
        }
    }

    /**
     * 获取 UiModeManager 类型
     *
     * @return 获取当前 Ui 模式
     */
    public static int getDarkMode() {
        // Falls back to MODE_NIGHT_NO when the service is not a UiModeManager. The context-taking
        // overload does the same, and also returns it for a null context.
        Object object = ContextUtils.getApp().getSystemService(Context.UI_MODE_SERVICE);
        if (object instanceof UiModeManager) {
            return ((UiModeManager) object).getNightMode();
        }
        return UiModeManager.MODE_NIGHT_NO;
    }

    /**
     * 获取进程名称
     *
     * @param context 上下文
     * @return 当前进程名称
     */
    public static String getCurProcessName(Context context) {
        // Finds this process by matching its pid against the running-process list. Returns "" when
        // nothing matches.
        int processId = android.os.Process.myPid();
        Object object = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (object instanceof ActivityManager) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo :
                    ((ActivityManager) object).getRunningAppProcesses()) {
                if (runningAppProcessInfo.pid == processId) {
                    return runningAppProcessInfo.processName;
                }
            }
        }
        return "";
    }

    /**
     * 折叠屏手机
     *
     * @return 当系统属性 ro.config.hw_fold_disp 已设置时，返回 true
     */
    public static boolean isMateX() {
        // True whenever SystemUtils.get returns anything other than the "unknown" fallback passed
        // to it.
        return !TextUtils.equals(SystemUtils.get("ro.config.hw_fold_disp", "unknown"), "unknown");
    }

    /**
     * 判断是否为 NoteTen 机型
     *
     * @return 当前设备为 NoteTen 时，返回为 true
     */
    public static boolean isNoteTenPhone() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            return false;
        } else {
            // A substring test on Build.MODEL, so longer model strings that contain this text also
            // match.
            return model.contains("RVL-AL09");
        }
    }

    /**
     * 判断是否为device机型
     *
     * @param context 上下文
     * @return 判断的布尔值返回
     */
    public static boolean isPadScreen(Context context) {
        // Returns the cached verdict once one exists, even if a different context is passed.
        if (sIsJudgePad) {
            return sIsPadMode;
        }
        // These early false returns do not set the cache, so a later call with a usable context
        // still measures the screen.
        if (context == null || context.getResources() == null) {
            return false;
        }
        if (context.getResources().getDisplayMetrics() == null) {
            return false;
        }
        if (context.getResources().getConfiguration() == null) {
            return false;
        }
        WindowManager wm = getWindowManager(context);
        if (wm == null || wm.getDefaultDisplay() == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        // 包含虚拟按键高度的尺寸
        Point point = new Point();
        // getRealSize includes system bar areas, so the diagonal reflects the full panel.
        display.getRealSize(point);

        // Dividing by the smaller of xdpi and ydpi gives the larger inch estimate. For example,
        // 1600x2560 px at 280 dpi gives 5.71 x 9.14 in, a diagonal of about 10.78, which is at
        // least 8.45.
        float densityDpi = Math.min(context.getResources().getDisplayMetrics().xdpi,
                context.getResources()
                        .getDisplayMetrics().ydpi);
        double screenWidthInches = floatDiv(point.x, densityDpi);
        double screenHeightInches = floatDiv(point.y, densityDpi);

        double screenInches = Math.sqrt(
                Math.pow(screenWidthInches, 2.0) + Math.pow(screenHeightInches,
                        2.0));

        //以8.45英寸为基准进行判断
        boolean isPadInchesMode = screenInches >= STANDARD_PAD_SIZE;
        LogUtils.i(TAG, "screenInches:" + screenInches + ",isPadInchesMode:" + isPadInchesMode);
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Masks out the size bits, so both LARGE and XLARGE pass.
        boolean isPadGoogleMode = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        LogUtils.i(TAG, "screenLayout:" + screenLayout + ",isPadGoogleMode:" + isPadGoogleMode);
        // The cache flag is set before branching, so both the true and false outcomes are cached.
        sIsJudgePad = true;
        // A tablet needs both a LARGE-or-bigger screenLayout and a diagonal of at least 8.45
        // inches.
        if (!isPadGoogleMode) {
            sIsPadMode = false;
            return false;
        } else {
            //实际返回
            sIsPadMode = isPadInchesMode;
            return isPadInchesMode;
        }
    }

    /**
     * This is plain float division. A zero divisor yields Infinity or NaN rather than throwing.
     */
    public static float floatDiv(float f1, float f2) {
        return f1 / f2;
    }

    /**
     * 获取屏幕宽高,UI适配
     *
     * @param window 窗口
     * @return DisplayMetrics对象实例
     */
    public static DisplayMetrics getDisplayMetrics(Window window) {
        // If the window, its WindowManager or its display is missing, a fresh DisplayMetrics is
        // returned with its fields still at their defaults.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (window == null) {
            return displayMetrics;
        }
        WindowManager windowManager = window.getWindowManager();
        if (windowManager == null) {
            return displayMetrics;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return displayMetrics;
        }
        // Unlike getRealSize in isPadScreen, getMetrics reports the application display area,
        // which can exclude system bars.
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Without a context, resources or metrics, the dp value is truncated and returned as pixels,
     * as if density were 1.
     */
    public static int dipToPx(Context context, float dpValue) {
        if (context == null) {
            return (int) dpValue;
        }
        Resources res = context.getResources();
        if (res == null) {
            return (int) dpValue;
        }
        DisplayMetrics display = res.getDisplayMetrics();
        if (display == null) {
            return (int) dpValue;
        }
        final float scale = display.density;

        // 0.5f 是小数点转整数点
        // 四舍五入
        return (int) (dpValue * scale + ROUNDING);
    }

    public static boolean isPadLandscape(Context context) {
        if (context == null || context.getResources() == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            return false;
        }
        int orientation = configuration.orientation;
        // isPad is evaluated first, so the screen check and its cache run even in portrait.
        return isPad(context) && orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 屏幕展开（折叠屏手机实现）
     *
     * @param context 上下文
     * @return 当前屏幕为折叠屏手机展开态，返回 true
     */
    public static boolean isScreenSpreaded(Context context) {
        if (context == null || context.getResources() == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            return false;
        }
        // screenLayout 为 LARGE 时视为展开态，平板设备页除外
        if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (isPadDevicePage(context)) {
                LogUtils.d(TAG, "is pad device page");
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isPadDevicePage(Context context) {
        // Only an Activity has a window to inspect, so any other context returns false.
        if (!(context instanceof Activity)) {
            return false;
        }
        Window window = ((Activity) context).getWindow();
        if (window == null) {
            return false;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (params == null) {
            return false;
        }

        // 屏幕高度 * 9 / 16 + 1 为设备页对话框宽度，宽高比 9:16
        DisplayMetrics displayMetrics = getDisplayMetrics(window);
        int deviceDialogWith =
                displayMetrics.heightPixels * STANDER_WIDTH / STANDER_HEIGHT + DELTA;

        return isPad(context) && params.width == deviceDialogWith;
    }

    public static int getDarkMode(Context context) {
        if (context == null) {
            return UiModeManager.MODE_NIGHT_NO;
        }
        Object object = context.getSystemService(Context.UI_MODE_SERVICE);
        if (object instanceof UiModeManager) {
            return ((UiModeManager) object).getNightMode();
        }
        return UiModeManager.MODE_NIGHT_NO;
    }

    /**
     * 通过包名获取UID
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 返回包名UID
     */
    public static int getPackageUid(Context context, String packageName) {
        // Stays -1 when the package is unknown or no ApplicationInfo comes back.
        int uid = -1;
        try {
            ApplicationInfo applicationInfo =
                    context.getPackageManager().getApplicationInfo(packageName, 0);
            // 当为空时，返回
            if (applicationInfo == null) {
                return uid;
            }
            uid = applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        return uid;
    }

    /**
     * 使用UID判断进程是否在运行
     *
     * @param context 上下文
     * @param uid     UID
     * @return 有该UID的服务在运行时返回 true
     */
    public static boolean isProcessRunning(Context context, int uid) {
        Object object = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!(object instanceof ActivityManager)) {
            return false;
        }
        // At most 200 running services are inspected. A process with this uid but no running
        // service is not detected.
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList =
                ((ActivityManager) object).getRunningServices(200);
        if (runningServiceInfoList != null && runningServiceInfoList.size() > 0) {
            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfoList) {
                if (uid == runningServiceInfo.uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 确定要通过给定 Intent 启动的 ActivityInfo 是否存在。
     *
     * @param context 上下文
     * @param intent  意图
     * @return 判断结果
     */
    public static boolean isIntentClassExist(Context context, Intent intent) {
        // True when PackageManager resolves some activity for the intent with flags 0. Null inputs
        // or a missing PackageManager give false.
        if (context == null || intent == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        if (packageManager.resolveActivity(intent, 0) == null) {
            return false;
        }
        return true;
    }
}
