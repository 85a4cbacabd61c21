/*
 * Checks the static utility classes on inputs chosen here: date bounds and stat keys in UTC,
 * locale and country lookup under Robolectric qualifiers, string, hex and SHA helpers, version and
 * system-property reads, screen and dark-mode checks, reflection helpers and the product table.
 * setUp fixes the default time zone to UTC and tearDown restores it. tearDown also resets the
 * static fields the tests change, so later tests start from the same state. Each test is
 * independent, and order among them does not matter.
 */
package com.huawei.audiobluetooth.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.android.os.BuildEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The utilities, a group a test, on values chosen here.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Captured at construction, before setUp switches to UTC, so tearDown can restore it.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
        // Static caches and overrides that tests change; left unreset they would leak into later
        // tests.
        BuildEx.VERSION.EMUI_SDK_INT = 0;
        AppUtils.sIsJudgePad = false;
        LocaleUtils.sLanguageIndex = "0";
    }

    private static long utc(int year, int month, int day, int hour) {
        // Month is 1-based here and converted for Calendar, which counts from 0; minutes and
        // seconds are always 30 and 15.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day, hour, 30, 15);
        return calendar.getTimeInMillis();
    }

    @Test
    public void dateBoundsAndStatTimeChecks() {
        long friday = utc(2024, 3, 15, 13);
        // utc(...,0) is 00:30:15, so taking off 30 minutes and 15 seconds gives the midnight that
        // getStartOfDay must return.
        assertEquals(utc(2024, 3, 15, 0) - 30 * 60_000L - 15_000L, DateUtils.getStartOfDay(friday));
        assertEquals("23:59:59", DateUtils.timestampToString(DateUtils.getEndOfDay(friday)));
        // The day before 1 January 2024 crosses the year boundary to 20231231.
        assertEquals("20231231", DateUtils.timestampToString(DateUtils.getStartOfYestDay(utc(2024, 1, 1, 8)),
                DateUtils.DEFAULT_DATE));
        // Month and week helpers take and return yyyyMMdd ints; February 2024 ends on the 29th
        // because 2024 is a leap year.
        assertEquals(20240301, DateUtils.getStartTimestampOfMonth(friday));
        assertEquals(20240229, DateUtils.getEndTimestampOfMonth(utc(2024, 2, 10, 0)));
        assertEquals(20240430, DateUtils.getEndTimestampOfMonth(20240415));
        assertEquals(20240201, DateUtils.getNextMonthStartTimestamp(20240131));
        // 17 March 2024 is a Sunday whose week starts on Monday the 11th, and Wednesday the 13th
        // belongs to the week ending Sunday the 17th.
        assertEquals(20240311, DateUtils.getStartDateOfWeek(utc(2024, 3, 17, 9)));
        assertEquals(20240317, DateUtils.getEndDateOfWeek(utc(2024, 3, 13, 9)));
        assertEquals(20240318, DateUtils.getNextTimestampOfWeek(20240315));
        // Monday 30 December 2024 is counted as week 1 of 2025.
        assertEquals(202501, DateUtils.dateWeekFromDate(20241230));
        assertEquals(29, DateUtils.getMaxDayOfMonth("202402", DateUtils.DEFAULT_MONTH));
        assertEquals(202501, DateUtils.getNextYearStartDate(202405));
        // Millisecond input loses its 45 s 123 ms; a ten-digit value in seconds is rejected with
        // -1.
        assertEquals(1710495000000L, DateUtils.deleteSecondLevelTimestamps(1710495045123L));
        assertEquals(-1, DateUtils.deleteSecondLevelTimestamps(1710495045L));
        // Measured from that time today: the time now is about 0 s away.
        assertTrue(Math.abs(DateUtils.calDateDifference(DateUtils.getCurrentDate())) <= 1);

        // The key fixes the expected form: dayStat needs eight digits, monthStat a month of 12 or
        // less, and an unknown key or empty value is false.
        assertTrue(DateUtils.checkStatInfoCollectTime("dayStat", "20240315"));
        assertFalse(DateUtils.checkStatInfoCollectTime("hourStat", "2024031"));
        assertFalse(DateUtils.checkStatInfoCollectTime("dayStat", "2024ab15"));
        assertTrue(DateUtils.checkStatInfoCollectTime("monthStat", "202412"));
        assertFalse(DateUtils.checkStatInfoCollectTime("monthStat", "202413"));
        // 202353 is accepted and 202453 is not; only these two week values are checked.
        assertTrue(DateUtils.checkStatInfoCollectTime("weekStat", "202353"));
        assertFalse(DateUtils.checkStatInfoCollectTime("weekStat", "202453"));
        assertTrue(DateUtils.checkStatInfoCollectTime("yearStat", "2024"));
        assertFalse(DateUtils.checkStatInfoCollectTime("minuteStat", "2024"));
        assertFalse(DateUtils.checkStatInfoCollectTime("dayStat", ""));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void localeCountryAndLanguage() {
        assertEquals("FR", LocaleUtils.getCountryCodeByLocal(app));
        assertFalse(LocaleUtils.isChinese(app));
        assertFalse(LocaleUtils.isSimpleChinese(app));
        // A country code stored under mcc_country_code takes precedence over the locale and comes
        // back upper-cased.
        app.getSharedPreferences("NewCountryCode", Context.MODE_PRIVATE).edit()
                .putString("mcc_country_code", "de").commit();
        assertEquals("DE", LocaleUtils.getCountryCodeByLocal(app));
        assertTrue(LocaleUtils.isUighur("ug-CN"));
        // A bare language with no region is not treated as Uighur.
        assertFalse(LocaleUtils.isUighur("ug"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocale() {
        assertTrue(LocaleUtils.isChinese(app));
        assertTrue(LocaleUtils.isSimpleChinese(app));
        assertEquals("CN", LocaleUtils.getCountryCodeByLocal(app));
    }

    @Test
    public void inAppLanguageFollowsAppConfiguration() {
        LocaleUtils.init(app);
        // With this index the in-app checks follow the application's configuration, which
        // setQualifiers changes for each assertion.
        LocaleUtils.sLanguageIndex = "3";
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertTrue(LocaleUtils.isChineseLocale());
        assertTrue(LocaleUtils.isSimpleChinese());
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertFalse(LocaleUtils.isChineseLocale());
        assertFalse(LocaleUtils.isSimpleChinese());
    }

    @Test
    public void bluetoothAddressesAndNoAdapter() {
        // The lookup needs a full six-character prefix; five characters give an empty string.
        assertEquals("CM530", AppUtils.deviceType("00E01C"));
        assertEquals("", AppUtils.deviceType("00E01"));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // With no adapter the connected list is empty rather than null.
        assertTrue(BluetoothUtils.getConnectedDevices().isEmpty());
    }

    @Test
    public void strings() {
        assertEquals("5", StringUtils.getValueFromJsonString("{\"a\":5,\"b\":\"x\"}", "a"));
        // A missing key and text that is not JSON both give an empty string.
        assertEquals("", StringUtils.getValueFromJsonString("{\"b\":\"x\"}", "a"));
        assertEquals("", StringUtils.getValueFromJsonString("not json", "a"));
        // Empty trailing pieces are dropped; null input gives one empty string, and an empty
        // separator returns the whole text.
        assertArrayEquals(new String[] {"a", "b"}, StringUtils.splitString("a,b,,", ","));
        assertArrayEquals(new String[] {""}, StringUtils.splitString(null, ","));
        assertArrayEquals(new String[] {"a.b"}, StringUtils.splitString("a.b", ""));
        // Returns the last two characters, or an empty string when the text is shorter.
        assertEquals("EF", StringUtils.subString("ABCDEF", 2));
        assertEquals("", StringUtils.subString("A", 2));
        assertTrue(StringUtils.isSpace(" \t"));
        assertFalse(StringUtils.isSpace(" x "));
        assertEquals("", StringUtils.quotationMarkString(""));
    }

    @Test
    public void hexAndBytes() {
        byte[] bytes = {0x0A, (byte) 0xFF, 0x00, 0x7F, (byte) 0x80, 0x01};
        // Output is lower case, while parsing accepts either case.
        assertEquals("0aff007f8001", ByteConvertUtils.bytesToHexString(bytes));
        assertArrayEquals(bytes, ByteConvertUtils.hexStringToBytes("0AfF007F8001"));
        // An odd number of digits leaves the last one as a high nibble, so "abc" becomes AB C0.
        assertArrayEquals(new byte[] {(byte) 0xAB, (byte) 0xC0}, ByteConvertUtils.hexStringToBytes("abc"));
        assertEquals("0a:ff:00:7f:80:01", ByteConvertUtils.byte2MacString(bytes));
        // A MAC string needs exactly six bytes; five give an empty string.
        assertEquals("", ByteConvertUtils.byte2MacString(new byte[5]));
        // Only the last two bytes are used, big-endian: 0x01 and 0x02 give 258.
        assertEquals(258, ByteConvertUtils.bytesToInt2(new byte[] {0, 0, 1, 2}));
        assertEquals("0AFF007F8001", ConvertUtils.bytes2HexString(bytes, true));
        assertEquals("0aff007f8001", ConvertUtils.bytes2Hex(bytes));
        // The digest is 64 hex digits in lower case, and null input gives an empty string.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", ConvertUtils.sha("abc"));
        assertEquals("", ConvertUtils.sha(null));
    }

    @Test
    public void systemVersionsAndProperties() {
        // Missing parts count as 0 and parts compare as numbers, so 10 beats 9; the part with the
        // letter suffix compares lower.
        assertEquals(0, SystemUtils.compareVersion("1.2", "1.2.0"));
        assertEquals(1, SystemUtils.compareVersion("1.10", "1.9"));
        assertEquals(-1, SystemUtils.compareVersion("1.2", "1.2.3"));
        assertEquals(-1, SystemUtils.compareVersion("11.0.12.200a", "11.0.12.200"));
        // Returns the second space-separated token, or UNKNOWN when there is none.
        assertEquals("B", SystemUtils.getRomVersion("A B C"));
        assertEquals("UNKNOWN", SystemUtils.getRomVersion("A"));

        SystemUtils.set("persist.test.value", "on");
        assertEquals("on", SystemUtils.get("persist.test.value", "off"));
        assertEquals("off", SystemUtils.get("persist.test.missing", "off"));
        // A missing property falls back to the given default.
        assertTrue(SystemUtils.getBoolean("persist.test.missing", true));

        assertEquals(0, SystemUtils.getEmuiVersionCode());
        assertFalse(SystemUtils.isSupportAudioAccessoryManager());
        // An SDK level of 21 is too low for the accessory manager and 27 is enough.
        BuildEx.VERSION.EMUI_SDK_INT = 21;
        assertEquals(21, SystemUtils.getEmuiVersionCode());
        assertFalse(SystemUtils.isSupportAudioAccessoryManager());
        BuildEx.VERSION.EMUI_SDK_INT = 27;
        assertTrue(SystemUtils.isSupportAudioAccessoryManager());

        assertEquals("", DeviceUtils.getEmuiVersion());
        assertFalse(SystemUtils.supportFindDeviceApp());
        // The EMUI version is the property value with its prefix removed.
        SystemUtils.set(SystemUtils.RO_BUILD_VERSION_EMUI, "EmotionUI_10.1.0");
        assertEquals("10.1.0", DeviceUtils.getEmuiVersion());
        assertFalse(SystemUtils.supportFindDeviceApp());
        SystemUtils.set(SystemUtils.RO_BUILD_VERSION_EMUI, "EmotionUI_11.0.1");
        // Even at 11.0.1, support also needs an activity in the find-my-phone package that handles
        // MAIN with DEFAULT.
        assertFalse(SystemUtils.supportFindDeviceApp());
        ComponentName finder = new ComponentName(SystemUtils.FIND_MY_PHONE_PACKAGE_NAME, "Finder");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(finder);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(finder, filter);
        assertTrue(SystemUtils.supportFindDeviceApp());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xlarge-port-mdpi")
    public void padScreen() {
        assertTrue(AppUtils.isPad(app));
        // isPad caches its answer, so the flag is cleared before the fold property is set and
        // checked again.
        AppUtils.sIsJudgePad = false;
        SystemUtils.set("ro.config.hw_fold_disp", "1");
        assertFalse(AppUtils.isPad(app));
    }

    @Test
    public void phoneScreenAndDarkMode() {
        assertFalse(AppUtils.isPad(app));
        assertFalse(AppUtils.isDarkMode(app));
        ((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setNightMode(UiModeManager.MODE_NIGHT_YES);
        assertTrue(AppUtils.isDarkMode(app));
        assertTrue(AppUtils.isDarkMode());
        ((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setNightMode(UiModeManager.MODE_NIGHT_AUTO);
        assertFalse(AppUtils.isDarkMode(app));
    }

    @Test
    public void appTypes() {
        AppTypeUtils appType = new AppTypeUtils();
        // A new AppTypeUtils reports OTHER until a type is set.
        assertEquals(AppTypeUtils.AppTypeEnum.OTHER, appType.getAppType());
        appType.setAppType(AppTypeUtils.AppTypeEnum.HIMALAYA);
        assertTrue(appType.isHimalaya());
        assertFalse(appType.isSmartLife());
        assertFalse(appType.getAppType().isSupportSilentUpgrade());
        assertTrue(AppTypeUtils.AppTypeEnum.AUDIO_ASSISTANT.isSupportSilentUpgrade());
        assertEquals("audio_assistant", AppTypeUtils.AppTypeEnum.AUDIO_ASSISTANT.getProdName());
    }

    /**
     * A public class with a field, a method that echoes its argument and one that throws, as
     * targets for the reflection helpers.
     */
    public static class Target {
        public String field = "value";

        public String echo(String text) {
            return text;
        }

        public void fail() {
            throw new IllegalStateException();
        }
    }

    @Test
    public void reflection() throws Exception {
        // An unknown class name gives null rather than an exception.
        assertNull(ReflectionUtils.getClass("no.such.Type"));
        assertEquals(Target.class, ReflectionUtils.getClass(Target.class.getName()));
        Method echo = ReflectionUtils.getMethod(Target.class, "echo", String.class);
        assertEquals("hi", ReflectionUtils.invoke(new Target(), echo, "hi"));
        // A parameter type that does not match gives null.
        assertNull(ReflectionUtils.getMethod(Target.class, "echo", Integer.class));
        Method fail = ReflectionUtils.getMethod(Target.class, "fail");
        // An exception thrown by the target, and a null method, both come out as
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> ReflectionUtils.invoke(new Target(), fail));
        assertThrows(UnsupportedOperationException.class, () -> ReflectionUtils.invoke(new Target(), null, "x"));
        assertEquals("value", ReflectionUtils.getFieldValue(Target.class, "field", new Target()));
        // A null instance makes the field read return null.
        assertNull(ReflectionUtils.getFieldValue(Target.class, "field", null));
        assertEquals(Target.class, ReflectionUtils.newInstance(Target.class).getClass());
    }

    @Test
    public void productTable() {
        // Model 000139 is in the table with name and product id; an unknown, null or empty id
        // gives false or an empty string.
        assertTrue(ProductBasicInfoUtils.isSupportDevice("000139"));
        assertEquals("Northwind Glasses", ProductBasicInfoUtils.getProductNameByModelId("000139"));
        assertEquals("ZCA0", ProductBasicInfoUtils.getProductIdByModelId("000139"));
        assertFalse(ProductBasicInfoUtils.isSupportDevice("000140"));
        assertFalse(ProductBasicInfoUtils.isSupportDevice(null));
        assertEquals("", ProductBasicInfoUtils.getProductNameByModelId("000140"));
        assertEquals("", ProductBasicInfoUtils.getProductIdByModelId(""));
    }
}
