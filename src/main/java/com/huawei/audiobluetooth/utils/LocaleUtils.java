package com.huawei.audiobluetooth.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * locale tools
 */
public class LocaleUtils {
    /**
     * 默认语言索引
     */
    public static final int DEFAULT_LANGUAGE_INDEX = 0;

    public static final String EN = "en";
    public static final String ZH = "zh-CN";
    public static final String LANGUAGE = "language";
    public static final String DEFAULT_COUNTRY = "US";
    public static final String DEFAULT_LANGUAGE = "en";
    public static final String UNKNOWN_LANGUAGE = "UNKNOWN";

    public static final String EN_UK = "en-UK";
    public static final String TAG = "LocaleUtils";
    // 维吾尔语言
    public static final String LANGUAGE_UNDER_LINE_UG_CN = "ug_CN";
    public static final String LANGUAGE_MIDDLE_LINE_UG_CN = "ug-CN";
    public static final String SPLIT_LINE = "_";
    public static final int DEFAULT_INDEX = 0;
    /**
     * "0" means no in-app language has been chosen. isSetLanguage treats any other integer as set.
     */
    public static String sLanguageIndex = "0";
    public static String sLanguage = "";
    // Oversea now version
    public static boolean isOverSeaNps = false;
    // 智能家居平台语言
    public static String smartHomePlatformLanguage = "";
    public static Locale mCurrentLocale;
    public static Context mContext;

    /**
     * 初始化
     * @param context 参数
     */
    public static void init(Context context) {
        // The context is held in a static field. isOverseaVersion reads only this field.
        mContext = context;
    }

    /**
     * 是否是海外版本
     *
     * @return 返回 true 表示是海外版本，否则为 为国内版
     */
    public static boolean isOverseaVersion() {
        // Until init has run, this logs an error and reports false, meaning the domestic version.
        if (mContext != null) {
            if (isOversea(mContext)) {
                return true;
            }
            return false;
        }
        LogUtils.e(TAG, "context == null");
        return false;
    }

    /**
     * 是否只支持中文，注意，只有特殊项目组才打开使用
     *
     * @return 只支持中文返回true，否则返回false
     */
    public static boolean isOnlySupportChinese() {
        return IS_ONLY_SUPPORT_CHINESE;
    }

    /**
     * 得到默认locale
     *
     * @return 返回locale
     */
    public static Locale getDefaultLocale() {
        // IS_ONLY_SUPPORT_CHINESE is a compile-time false, so this branch is never taken as things
        // stand.
        if (isOnlySupportChinese()) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        // Before API 24 only Configuration.locale exists. From N on, the first entry of the locale
        // list is the primary one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().locale;
        }
        // This reads the system resources, so an in-app locale override does not change the
        // result.
        return Resources.getSystem().getConfiguration().getLocales().get(DEFAULT_LANGUAGE_INDEX);
    }

    /**
     * 获取默认语言国家
     *
     * @return 语音国家
     */
    public static String getDefaultLocaleFormat() {
        Locale locale = getDefaultLocale();
        if (locale != null) {
            String country = locale.getCountry();
            String languuage = locale.getLanguage();
            // The output is in resource-qualifier style. zh and CN give "zh-rCN", and a locale
            // without a country gives "en-r".
            return languuage + LOCALE_CONNECTOR_STRING + country;
        }
        return "";
    }

    /**
     * 国家代码
     */
    public static class Country {
        public static final String CN = "CN";// 中国
        public static final String TW = "TW";// 中国台湾
        public static final String HK = "HK";// 中国香港
        public static final String GB = "GB";// 英国
        public static final String JP = "JP";// 日本
        public static final String KR = "KR";// 韩国
        public static final String US = "US";// 美国
        public static final String ES = "ES";// 西班牙
        public static final String FR = "FR";// 法国
        public static final String DE = "DE";// 德国
        public final static String AO = "AO";

        public final static String AF = "AF";// 阿富汗 Afghanistan
        public final static String AL = "AL";// 阿尔巴尼亚 Albania
        public final static String DZ = "DZ";// 阿尔及利亚 Algeria
        public final static String AD = "AD";// 安道尔 Andorra
        public final static String AI = "AI";// 安圭拉岛 Anguilla
        public final static String AR = "AR";// 阿根廷 Argentina
        public final static String AM = "AM";// 亚美尼亚 Armenia
        public final static String AC = "AC";// 阿森舜岛 Ascension Isle
        public final static String AU = "AU";// 澳大利亚 Australia
        public final static String AT = "AT";// 奥地利 Austria
        public final static String AZ = "AZ";// 阿塞拜疆 Azerbaijan
        public final static String BS = "BS";// 巴哈马 Bahamas
        public final static String BH = "BH";// 巴林 Bahrain
        public final static String BD = "BD";// 孟加拉国 Bangladesh
        public final static String BB = "BB";// 巴巴多斯 Barbados
        public final static String BY = "BY";// 白俄罗斯 Belarus
        public final static String BE = "BE";// 比利时 Belgium
        public final static String BZ = "BZ";// 伯利兹 Belize
        public final static String BJ = "BJ";// 贝宁 Benin
        public final static String BM = "BM";// 百慕大群岛 Bermudas
        public final static String BO = "BO";// 玻利维亚 Bolivia
        public final static String BW = "BW";// 博茨瓦纳 Botswana
        public final static String BR = "BR";// 巴西 Brazil
        public final static String BN = "BN";// 文莱 Brunei
        public final static String BG = "BG";// 保加利亚 Bulgaria
        public final static String BF = "BF";// 布基纳法索 Burkina Faso
        public final static String MM = "MM";// 缅甸 Burma (See Myanmar)
        public final static String BI = "BI";// 布隆迪 Burundi

        public final static String CM = "CM";// 喀麦隆 Cameroon
        public final static String CA = "CA";// 加拿大 Canada
        public final static String KY = "KY";// 开曼群岛 Cayman Islands
        public final static String CF = "CF";// 中非共和国 Central African Republic
        public final static String TD = "TD";// 乍得 Chad
        public final static String CL = "CL";// 智利 Chile
        public final static String CO = "CO";// 哥伦比亚 Colombia
        public final static String CG = "CG";// 刚果 Congo
        public final static String CK = "CK";// 库克群岛 Cook Islands
        public final static String CR = "CR";// 哥斯达黎加 Costa Rica
        public final static String CU = "CU";// 古巴 Cuba
        public final static String CY = "CY";// 塞浦路斯 Cyprus
        public final static String CZ = "CZ";// 捷克 Czech Republic

        public final static String DK = "DK";// 丹麦 Denmark
        public final static String DJ = "DJ";// 吉布提 Djibouti
        public final static String DO = "DO";// 多米尼加共和国 Dominican Republic

        public final static String EC = "EC";// 厄瓜多尔 Ecuador
        public final static String EG = "EG";// 埃及 Egypt
        public final static String SV = "SV";// 萨尔瓦多 El Salvador
        public final static String EE = "EE";// 爱沙尼亚 Estonia
        public final static String ET = "ET";// 埃塞俄比亚 Ethiopia

        public final static String FJ = "FJ";// 斐济 Fiji
        public final static String FI = "FI";// 芬兰 Finland

        public final static String GF = "GF";// 法属圭亚那 French Guiana
        public final static String GA = "GA";// 加蓬 Gabon
        public final static String GM = "GM";// 冈比亚 Gambia
        public final static String GE = "GE";// 格鲁吉亚 Georgia
        public final static String GH = "GH";// 加纳 Ghana
        public final static String GI = "GI";// 直布罗陀 Gibraltar
        // GB 英国 Britain (United Kingdom)
        public final static String GR = "GR";// 希腊 Greece
        public final static String GD = "GD";// 格林纳达 Grenada
        public final static String GU = "GU";// 关岛 Guam
        public final static String GT = "GT";// 危地马拉 Guatemala
        public final static String GN = "GN";// 几内亚 Guinea
        public final static String GY = "GY";// 圭亚那 Guyana

        public final static String HT = "HT";// 海地 Haiti
        public final static String HN = "HN";// 洪都拉斯 Honduras
        // HK 香港 Hong Kong,China
        public final static String HU = "HU";// 匈牙利 Hungary

        public final static String IS = "IS";// 冰岛 Iceland
        public final static String IN = "IN";// 印度 India
        public final static String ID = "ID";// 印度尼西亚 Indonesia
        public final static String IR = "IR";// 伊朗 Iran
        public final static String IQ = "IQ";// 伊拉克 Iraq
        public final static String IE = "IE";// 爱尔兰 Ireland
        public final static String IL = "IL";// 以色列 Israel
        public final static String IT = "IT";// 意大利 Italy
        public final static String CI = "CI";// 象牙海岸 Ivory Coast (See Cote d'Ivoire)

        public final static String JM = "JM";// 牙买加 Jamaica
        public final static String JO = "JO";// 约旦 Jordan

        public final static String KH = "KH";// 柬埔寨 Kampuchea (See Cambodia)
        public final static String KZ = "KZ";// 哈萨克斯坦 Kazakhstan
        public final static String KE = "KE";// 肯尼亚 Kenya
        public final static String KW = "KW";// 科威特 Kuwait
        public final static String KG = "KG";// 吉尔吉斯坦 Kyrghyzstan

        public final static String LA = "LA";// 老挝 Laos
        public final static String LV = "LV";// 拉脱维亚 Latvia
        public final static String LB = "LB";// 黎巴嫩 Lebanon
        public final static String LS = "LS";// 莱索托 Lesotho
        public final static String LR = "LR";// 利比里亚 Liberia
        public final static String LY = "LY";// 利比亚 Libya
        public final static String LI = "LI";// 列支敦士登 Liechtenstein
        public final static String LT = "LT";// 立陶宛 Lithuania
        public final static String LU = "LU";// 卢森堡 Luxembourg

        public final static String MO = "MO";// 澳门 Macau,China
        public final static String MG = "MG";// 马达加斯加 Madagascar
        public final static String MW = "MW";// 马拉维 Malawi
        public final static String MY = "MY";// 马来西亚 Malaysia
        public final static String MV = "MV";// 马尔代夫 Maldives
        public final static String ML = "ML";// 马里 Mali
        public final static String MT = "MT";// 马耳他 Malta
        public final static String MQ = "MQ";// 马提尼克 Martinique
        public final static String MU = "MU";// 毛里求斯 Mauritius
        public final static String MX = "MX";// 墨西哥 Mexico
        public final static String MD = "MD";// 摩尔多瓦 Moldova
        public final static String MC = "MC";// 摩纳哥 Monaco
        public final static String MN = "MN";// 蒙古 Mongolia
        public final static String MS = "MS";// 蒙特塞拉特岛 Montserrat Isle
        public final static String MA = "MA";// 摩洛哥 Morocco
        public final static String MZ = "MZ";// 莫桑比克 Mozambique

        public final static String NA = "NA";// 纳米比亚 Namibia
        public final static String NR = "NR";// 瑙鲁 Nauru
        public final static String NP = "NP";// 尼泊尔 Nepal
        public final static String AN = "AN "; // 荷属安的列斯 Netherlands Antilles, Neth. Antilles
        public final static String NL = "NL";// 荷兰 Netherlands
        public final static String NZ = "NZ";// 新西兰 New Zealand
        public final static String NI = "NI";// 尼加拉瓜 Nicaragua
        public final static String NE = "NE";// 尼日尔 Niger
        public final static String NG = "NG";// 尼日利亚 Nigeria
        public final static String KP = "KP";// 北朝鲜 North Korea
        public final static String NO = "NO";// 挪威 Norway

        public final static String OM = "OM";// 阿曼 Oman

        public final static String PK = "PK";// 巴基斯坦 Pakistan
        public final static String PA = "PA";// 巴拿马 Panama
        public final static String PG = "PG";// 巴布亚新几内亚 Papua New Guinea
        public final static String PY = "PY";// 巴拉圭 Paraguay
        public final static String PE = "PE";// 秘鲁 Peru
        public final static String PH = "PH";// 菲律宾 Philippines
        public final static String PL = "PL";// 波兰 Poland
        public final static String PF = "PF";// 法属玻利尼西亚 Polynesia (French)
        public final static String PT = "PT";// 葡萄牙 Portugal
        public final static String PR = "PR";// 波多黎各 Puerto Rico

        public final static String QA = "QA";// 卡塔尔 Qatar

        public final static String RE = "RE "; // 留尼旺岛 Reunion Isle
        public final static String RO = "RO";// 罗马尼亚 Romania
        public final static String RU = "RU";// 俄罗斯 Russia
        public final static String LC = "LC";// 圣卢西亚 Saint Lucia
        public final static String VC = "VC";// 圣文森特岛 Saint Vincent Isle
        public final static String AS = "AS "; // 美属萨摩亚 Samoa
        public final static String WS = "WS";// 西萨摩亚 Western Samoa
        public final static String SM = "SM";// 圣马力诺 San Marino
        public final static String ST = "ST";// 圣多美和普林西比 Sao Tome and Principe
        public final static String SA = "SA";// 沙特阿拉伯 Saudi Arabia
        public final static String SN = "SN";// 塞内加尔 Senegal
        public final static String SC = "SC";// 塞舌尔 Seychelles
        public final static String SL = "SL";// 塞拉利昂 Sierra Leone
        public final static String SG = "SG";// 新加坡 Singapore
        public final static String SK = "SK";// 斯洛伐克 Slovakia
        public final static String SI = "SI";// 斯洛文尼亚Slovenia
        public final static String SB = "SB";// 所罗门群岛 Solomon Islands
        public final static String SO = "SO";// 索马里 Somalia
        public final static String ZA = "ZA";// 南非 South Africa
        public final static String LK = "LK";// 斯里兰卡 Sri Lanka
        public final static String SD = "SD";// 苏丹 Sudan
        public final static String SR = "SR";// 苏里南 Suriname
        public final static String SZ = "SZ";// 斯威士兰 Swaziland
        public final static String SE = "SE";// 瑞典 Sweden
        public final static String CH = "CH";// 瑞士 Switzerland
        public final static String SY = "SY";// 叙利亚 Syria

        // TW 台湾 Taiwan, China
        public final static String TJ = "TJ";// 塔吉克斯坦 Tajikstan
        public final static String TZ = "TZ";// 坦桑尼亚 Tanzania
        public final static String TH = "TH";// 泰国 Thailand
        public final static String TG = "TG";// 多哥 Togo
        public final static String TO = "TO";// 东加 Tonga
        public final static String TT = "TT";// 特立尼达和多巴哥 Trinidad and Tobago
        public final static String TN = "TN";// 突尼斯 Tunisia
        public final static String TR = "TR";// 土耳其 Turkey
        public final static String TM = "TM";// 土库曼斯坦 Turkmenistan

        public final static String UG = "UG";// 乌干达 Uganda
        public final static String UA = "UA";// 乌克兰 Ukraine
        public final static String AE = "AE";// 阿拉伯联合酋长国 United Arab Emirates
        public final static String UY = "UY";// 乌拉圭 Uruguay
        public final static String UZ = "UZ";// 乌兹别克斯坦 Uzbekistan

        public final static String VE = "VE";// 委内瑞拉 Venezuela
        public final static String VN = "VN";// 越南 Vietnam

        public final static String YE = "YE";// 也门 Yemen
        public final static String YU = "YU";// 南斯拉夫 Yugoslavia

        public final static String ZW = "ZW";// 津巴布韦 Zimbabwe
        public final static String ZR = "ZR";// 扎伊尔 Zaire
        public final static String ZM = "ZM";// 赞比亚 Zambia

        public static final String DEFAULT = "US";

        /**
         * language code
         */
        public static final class LanguageCode {
            public static final String LOCALE_LANGUAGE_ZH = "zh";
            public static final String LOCALE_LANGUAGE_BO = "bo";
            public static final String LOCALE_LANGUAGE_ZH_CN = "zh_CN";
            /**
             * This is the Locale.toString() form of a zh-CN locale that carries the Hans script.
             */
            public static final String LOCALE_LANGUAGE_ZH_CN_HANS = "zh_CN_#Hans";
        }
    }

    /**
     * get device country information from:mcc/siminfo/local
     *
     */
    public static String getCountryCodeByLocal(@NonNull Context context) {
        // Lookup order is the saved MCC country code, then the SIM country, then the app
        // configuration locale, then the default locale. The result is "" when all of them are
        // blank.
        String result = "";
        if (context == null) {
            return result;
        }

        // This is the same file name as FILE_PATH, and the key below matches
        // LATEST_MCC_COUNTRY_CODE.
        SharedPreferences sharedPreferences = context.getSharedPreferences("NewCountryCode", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String countryCode = sharedPreferences.getString("mcc_country_code", "");
            // The stored marker "OVERSEA" is not a country code, so it falls through to the SIM
            // lookup.
            if (countryCode != null && !"".equals(countryCode) && !"OVERSEA".equals(countryCode)) {
                // Locale.ENGLISH keeps upper-casing stable under locales such as Turkish, where
                // 'i' does not map to 'I'.
                return countryCode.toUpperCase(Locale.ENGLISH);
            }
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            result = telephonyManager.getSimCountryIso().toUpperCase();
            // An empty SIM country, as with no SIM present, moves on to the locale checks.
            if (!"".equals(result)) {
                return result;
            }
        }

        Locale devLocale = context.getResources().getConfiguration().locale;
        // The country is trimmed, so a blank string is treated as absent.
        if (devLocale != null && devLocale.getCountry() != null && !TextUtils.isEmpty(devLocale.getCountry().trim())) {
            return devLocale.getCountry().toUpperCase();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // This step is reached only when the app configuration has no country. The first
                // entry of the default locale list is the preferred one.
                devLocale = LocaleList.getDefault().get(0);
            } else {
                devLocale = Locale.getDefault();
            }
            if (devLocale != null && devLocale.getCountry() != null
                && !TextUtils.isEmpty(devLocale.getCountry().trim())) {
                result = devLocale.getCountry().toUpperCase();
            }
        }
        return result;
    }

    /**
     * 获取对应地区的设置项
     *
     * @param context 上下文
     * @return true表示海外地区
     */
    public static Boolean isOversea(Context context) {
        if (context == null) {
            return false;
        }
        // The country comes from AppTypeUtils, not from getCountryCodeByLocal. The context is only
        // checked for null.
        String countryCode = AppTypeUtils.getInstance().getCountryCode();
        LogUtils.d(TAG, "countryCode = " + countryCode);
        // An empty code is treated as CN, so missing data means domestic. The comparison ignores
        // case, so "cn" is domestic too.
        boolean isOversea = !TextUtils.equals(TextUtils.isEmpty(countryCode) ? Country.CN : countryCode
            .toUpperCase(Locale.ROOT),
            Country.CN);
        LogUtils.d(TAG, "isOversea = " + isOversea);
        return isOversea;
    }

    /**
     * 获取到当前的设置项是否是中文
     *
     * @param context 上下文
     * @return true表示中文
     */
    public static Boolean isChinese(Context context) {
        if (context == null) {
            return false;
        }
        // Only the language is compared, so zh_TW and zh_HK also count, and the app's
        // configuration is read rather than the system's.
        return Locale.SIMPLIFIED_CHINESE.getLanguage()
            .equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * 获取语言索引值
     *
     * @return 语言索引值
     */
    public static String getLanguageIndex() {
        return sLanguageIndex;
    }

    /**
     * 获取语言名称
     *
     * @return 语言名称
     */
    public static String getLanguageName() {
        return sLanguage;
    }

    /**
     * 获取系统语言
     *
     * @return 返回系统语言
     */
    public static String getSystemLanguage() {
        Locale locale = getSystemLocale();
        if (locale != null) {
            return locale.getLanguage();
        }
        return "";
    }

    /**
     * 获取系统语言国家
     *
     * @return 返回语言国家
     */
    public static Locale getSystemLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        return locale;
    }

    /**
     * 是否是中文语言
     *
     * @return 返回判断结果
     */
    public static boolean isChineseLocale() {
        if (isSetLanguage()) {
            return isChinese(mContext);
        }
        Locale locale = getDefaultLocale();
        if (locale == null) {
            return false;
        }

        String country = locale.getCountry();
        String language = locale.getLanguage();

        // Region and language must both match. zh_SG fails, and bo counts only when paired with
        // CN, TW or HK.
        boolean ret = TextUtils.equals(country, Country.CN) || TextUtils.equals(country, Country.TW)
            || TextUtils.equals(country, Country.HK);
        boolean lan = TextUtils.equals(language, Country.LanguageCode.LOCALE_LANGUAGE_ZH)
            || TextUtils.equals(language, Country.LanguageCode.LOCALE_LANGUAGE_BO);
        // ug_CN counts as Chinese here only while no in-app language index is set. Once a language
        // is chosen, the Uighur system locale no longer maps to Chinese.
        return (ret && lan) || isUighurAndSetLanguage(locale.toString());
    }

    /**
     * 是否为简体中文
     *
     * @return 是否为简体中文
     */
    public static Boolean isSimpleChinese() {
        if (isSetLanguage()) {
            return isChineseLocale();
        }
        Locale locale = getDefaultLocale();
        if (locale == null) {
            return false;
        }

        // Any zh locale passes, whatever its region or script.
        return TextUtils.equals(locale.getLanguage(), Country.LanguageCode.LOCALE_LANGUAGE_ZH);
    }

    /**
     * 判断是不是中国地区机器
     *
     * @param context app的上下文
     * @return true表示是中国地区机器
     */
    public static boolean isSimpleChinese(Context context) {
        if (context == null) {
            return false;
        }
        Resources res = context.getResources();
        if (res == null) {
            return false;
        }

        Configuration conf = res.getConfiguration();
        if (conf == null || conf.locale == null) {
            return false;
        }
        // The whole Locale.toString() must match, so zh_TW, or zh_CN with a variant, returns
        // false. Case is ignored.
        return (Country.LanguageCode.LOCALE_LANGUAGE_ZH_CN.equalsIgnoreCase(conf.locale.toString()) || Country.LanguageCode.LOCALE_LANGUAGE_ZH_CN_HANS.equalsIgnoreCase(conf.locale.toString()));
    }

    /**
     * 根据当前语言的locale判断是否是维吾尔语言
     *
     * @param locale 给的locale
     * @return true 返回true表示是维吾尔语言
     */
    public static boolean isUighur(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return false;
        }
        // Both the underscore form and the tag form are accepted. The match is exact, so plain
        // "ug" or ug_CN with a script is rejected.
        return TextUtils.equals(locale, LANGUAGE_UNDER_LINE_UG_CN) || TextUtils.equals(locale,
            LANGUAGE_MIDDLE_LINE_UG_CN);
    }

    /**
     * 是否是维吾尔语言
     *
     * @return true表示当前语言是维吾尔语
     */
    public static boolean isUighur() {
        Locale systemLocale = getSystemLocale();
        if (systemLocale == null) {
            return false;
        }
        String localLanguage = systemLocale.toString();
        if (TextUtils.isEmpty(localLanguage)) {
            return false;
        }
        return isUighur(localLanguage);
    }

    /**
     * 根据当前语言的字符串表达式判断是不是维吾尔语言,且当前已经设置了语言
     *
     * @param locale 给到的locale
     * @return 返回true表示是维吾尔语言
     */
    public static boolean isUighurAndSetLanguage(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return false;
        }

        // 判断是否为维吾尔特殊语言
        return isUighur(locale) && !isSetLanguage();
    }

    /**
     * 获取特殊语言的中文Locale。目前仅支持维吾尔 如果不是当前特殊语言，维持原样
     *
     * @param locale 语言
     * @return 返回对应的locale
     */
    public static Locale getUgLocale(Locale locale) {
        // A null locale is returned as null.
        if (locale == null) {
            return locale;
        }
        // Only ug_CN or ug-CN is swapped for Locale.SIMPLIFIED_CHINESE, and only while no in-app
        // language is set. Every other locale is returned unchanged.
        if (isUighurAndSetLanguage(locale.toString())) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        return locale;
    }

    /**
     * 判断是否设置过系统语言
     *
     * @return true 表示设置过系统语言
     */
    public static boolean isSetLanguage() {
        String index = getLanguageIndex();
        // Starting from 0 means an empty index and an unparsable index both count as "not set",
        // the same as "0".
        int value = 0;
        // 判断语言索引是否为空
        if (!TextUtils.isEmpty(index)) {
            try {
                // 如果有数据，就转为整数，并赋值为value
                value = Integer.parseInt(index);
            } catch (NumberFormatException e) {
                // On a parse failure value stays 0, so a malformed stored index reads as no
                // language chosen.
                LogUtils.e(TAG, "NumberFormatException");
            }
        }
        // value 不为 0 表示设置过
        return value != DEFAULT_LANGUAGE_INDEX;
    }

    /**
     * 判断是否为维吾尔语
     *
     * @param context 上下文环境
     * @return 设置中文环境之后的context
     */
    public static Context setDefaultContext(Context context) {
        // Below API 24 the context is returned as is, so the ug_CN substitution only happens on N
        // and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return setDefaultContextAboveM(context);
        } else {
            return context;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Context setDefaultContextAboveM(Context context) {
        if (context == null) {
            // A null argument falls back to the application context from ContextUtils.
            context = ContextUtils.getApp();
        }
        Resources res = context.getResources();
        if (res == null) {
            return context;
        }
        Configuration config = res.getConfiguration();
        // The source is always the system locale, so any locale already applied to this context's
        // configuration is replaced.
        Locale systemLocale = getSystemLocale();
        config.setLocale(getUgLocale(systemLocale));
        // The list holds that single locale, so secondary system locales are dropped for this
        // context.
        config.setLocales(new LocaleList(getUgLocale(systemLocale)));
        // The shared Resources is updated in place. The same context object is returned, not a new
        // configuration context.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context;
    }

    /**
     * 根据系统语言判断，如果当前是维吾尔语言就返回中文context
     *
     * @param context 参数
     * @return 返回context
     */
    public static Context getAttachedContext(Context context) {
        LogUtils.d(TAG, "getAttachedContext");
        return setDefaultContext(context);
    }

    /**
     * 获取返回国家编码
     *
     * @return 国家编码
     */
    public static String getCountry() {
        // A non-empty value from setCountry overrides the system locale. Setting "" restores the
        // locale's country.
        if (!TextUtils.isEmpty(mCountryCode)) {
            return mCountryCode;
        }

        Locale locale = LocaleUtils.getDefaultLocale();
        if (locale == null) {
            return "";
        }
        return locale.getCountry();
    }

    /**
     * 设置国家编码
     *
     * @param countryCode 国家编码
     */
    public static void setCountry(String countryCode) {
        mCountryCode = countryCode;
    }

    /**
     * Declared after the methods that use it, but assigned during class initialization before any
     * of them can run.
     */
    public static String mCountryCode = "";

    /**
     * 构造locale对象，通过对象获取对应的字符串
     *
     * @param context Context对象
     * @param resId 对应的语言字符串id
     * @param language 语言
     * @param country 国家
     * @return 对应的字符串
     */
    public static String getStringByLocale(Context context, int resId, String language, String country) {
        // 获取一个本地化的对象
        Locale locale = new Locale(language, country);
        // Under isSmartLife the package resources lookup is skipped entirely, and the context
        // resources are read with the requested locale.
        if (AppTypeUtils.getInstance().isSmartLife()) {
            // 智慧生活应用直接按locale获取字符串
            return getResourceByLocale(context.getResources(), locale, resId);
        } else {
            // 获取应用的资源
            Resources moduleResources = getApplicationResource(context.getApplicationContext().getPackageManager(),
                context.getPackageName(), locale);
            // getApplicationResource has already run by this point, so the package Resources
            // carries the new locale even when resId is rejected.
            if (resId <= 0) {
                return UNKNOWN_LANGUAGE;
            }
            // Without package resources, the string comes from the context's own resources under
            // the requested locale.
            if (moduleResources == null) {
                return getResourceByLocale(context.getResources(), locale, resId);
            }
            try {
                // 获取相应的字符串
                return moduleResources.getString(resId);
            } catch (Resources.NotFoundException exception) {
                LogUtils.d(TAG, "getStringByLocale NotFoundException Local = " + locale);
                // If the id is missing in the package resources, the lookup retries through the
                // context resources, including the English fallback.
                return getResourceByLocale(context.getResources(), locale, resId);
            }
        }
    }

    public static String getResourceByLocale(Resources resources, Locale locale, int resId) {
        if (resId <= 0) {
            return UNKNOWN_LANGUAGE;
        }
        // The configuration is copied so the caller's Resources keeps its locale. The lookup runs
        // on a separate Resources built from the same assets.
        Configuration configuration = new Configuration(resources.getConfiguration());
        Configuration devConfiguration = configuration;
        Locale tempLocale = devConfiguration.locale;
        devConfiguration.locale = locale;
        Resources targetResource = new Resources(resources.getAssets(),
            resources.getDisplayMetrics(), devConfiguration);
        String result = "";
        try {
            result = targetResource.getString(resId);
        } catch (Resources.NotFoundException exception) {
            LogUtils.d(TAG, "getResourceByLocale NotFoundException Local = " + locale);
        }
        devConfiguration.locale = tempLocale;
        Resources configResource = new Resources(resources.getAssets(),
            resources.getDisplayMetrics(), devConfiguration);
        // NotFoundException，直接返回英文兜底
        if (TextUtils.isEmpty(result) && !TextUtils.equals(locale.getLanguage(), DEFAULT_LANGUAGE)) {
            // The fallback to en_US happens at most once. The language check on "en" stops further
            // recursion, so a missing string under an en locale returns "".
            return getResourceByLocale(resources, new Locale(DEFAULT_LANGUAGE, Country.US), resId);
        }
        return result;
    }

    /**
     * 根据调用对应的包名resources
     *
     * @param manager 包管理器
     * @param packageName 包名
     * @param locale 本地资源实例化对象
     * @return resource
     */
    public static Resources getApplicationResource(PackageManager manager, String packageName, Locale locale) {
        Resources moduleResources = null;
        try {
            // 根据包名和指定的语言，获取相应的资源
            moduleResources = manager.getResourcesForApplication(packageName);
            // The configuration of the returned Resources is changed in place, so every later read
            // through it uses this locale.
            updateResource(moduleResources, locale);
            return moduleResources;
        } catch (PackageManager.NameNotFoundException exception) {
            LogUtils.d(TAG, "NameNotFoundException");
        }
        // Reached only on NameNotFoundException, and then null is returned.
        return moduleResources;
    }

    public static void updateResource(Resources resources, Locale locale) {
        Configuration conf = resources.getConfiguration();
        // to set system language as setted lanuage.
        conf.locale = locale;
        // Layout direction follows the locale, for example right-to-left for Arabic.
        conf.setLayoutDirection(locale);
        // Passing null metrics leaves the current display metrics in place.
        resources.updateConfiguration(conf, null);
    }

    /**
     * 获取网站的编码
     *
     * @return 编码
     */
    public static String getSiteCode() {
        Locale locale = getSystemLocale();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // The separator here is "_" rather than "-r", so en and US give "en_US" and a locale
        // without a country gives "en_".
        return (language + "_" + country);
    }

    /**
     * Set whether is Oversea now
     *
     * @param isOversea 是否是海外
     */
    public static void setOverSeaNps(Boolean isOversea) {
        isOverSeaNps = isOversea;
    }

    /**
     * is Oversea now
     *
     */
    public static boolean isOverSeaNps() {
        return isOverSeaNps;
    }

    /**
     * 获取智能家居平台语言
     *
     */
    public static String getSmartHomePlatformLanguage() {
        return smartHomePlatformLanguage;
    }

    /**
     * 设置智能家居平台语言
     *
     * @param smartHomeLanguage 智能家居语言
     */
    public static void setSmartHomePlatformLanguage(String smartHomeLanguage) {
        smartHomePlatformLanguage = smartHomeLanguage;
    }

    /**
     * 获取资源文件的ID
     *
     * @param context Activity上下文
     * @param vdpName vdp下文件名
     * @return ID
     */
    public static int getResIdByLanguageVdpName(Context context, String vdpName) {
        int languageId = -1;
        // The literal string "null" is treated the same as an empty name.
        if (!TextUtils.isEmpty(vdpName) && !"null".equals(vdpName)) {
            // Only the second underscore-separated part is used. Its hyphens become underscores to
            // form a resource name, so "x_zh-CN" looks up "zh_CN" and "a_b_c" looks up "b".
            String[] nameStrArray = vdpName.split(SPLIT_LINE);
            if (nameStrArray.length > 1) {
                String name = nameStrArray[1];
                name = name.replace("-", "_");
                LogUtils.i(TAG, "getResIdByLanguageVdpName name = " + name);
                // getIdentifier returns 0 when no such string exists. Callers therefore see -1 for
                // rejected input and 0 for an unknown name.
                languageId = context.getResources().getIdentifier(name, "string", context.getPackageName());
            } else {
                LogUtils.d(TAG, "getResIdByLanguageVdpName:" + vdpName);
            }
        }
        return languageId;
    }

    public static final String LOCALE_CONNECTOR_STRING = "-r";
    public static final String FILE_PATH = "NewCountryCode";
    public static final String SMART_HOME_PATH = "SmartHome";
    public static final String LATEST_COUNTRY_CODE = "country_code";
    public static final String LATEST_MCC_COUNTRY_CODE = "mcc_country_code";
    public static final boolean IS_ONLY_SUPPORT_CHINESE = false;

    /**
     * 获取用户选择的国家码
     *
     * @param hostContext 上下文
     * @return 用户选择的国家码
     */
    public static synchronized String getUserSelectedCountryCode(Context hostContext) {
        if (hostContext == null) {
            LogUtils.d(TAG, "hostContext is null");
            return "";
        }
        SharedPreferences mSharedPreferences;
        mSharedPreferences = hostContext.getSharedPreferences(FILE_PATH, Context.MODE_PRIVATE);
        if (mSharedPreferences == null) {
            return "";
        }
        // The country code is read from the same file as the MCC code used by
        // getCountryCodeByLocal. The result is "" if it was never stored.
        String res = mSharedPreferences.getString(LATEST_COUNTRY_CODE, "");
        return res;
    }

    /**
     * 保存Locale实例
     *
     * @param locale 本地资源实例对象
     */
    public static void setCurrentLocale(Locale locale) {
        mCurrentLocale = locale;
    }

    /**
     * 按需获取Locale
     */
    public static Locale getCurrentLocale() {
        // A locale passed to setCurrentLocale wins. Passing null restores the system default
        // locale.
        if (mCurrentLocale != null) {
            return mCurrentLocale;
        } else {
            return getDefaultLocale();
        }
    }
}
