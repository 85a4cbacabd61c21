/*
 * Records which host app the library runs inside, plus a country code and a user ID, in one shared
 * instance reached through getInstance. The app type defaults to OTHER until setAppType is called.
 * The enum maps each type to a product name string and a silent-upgrade flag.
 */
package com.huawei.audiobluetooth.utils;

public class AppTypeUtils {
    /**
     * Defaults to "CN" until setCountryCode changes it.
     */
    public String countryCode = "CN";

    /**
     * Starts as an empty string, not null.
     */
    public String userId = "";

    /**
     * Each constant overrides getProdName. HIMALAYA alone overrides isSupportSilentUpgrade to
     * return false; the rest inherit true.
     */
    public enum AppTypeEnum {
        SMART_LIFE {
            @Override
            public String getProdName() {
                return "ai_life_plugin";
            }
        },

        AUDIO_ASSISTANT {
            @Override
            public String getProdName() {
                return "audio_assistant";
            }

        },

        HUAWEI_MUSIC {
            @Override
            public String getProdName() {
                return "hw_music_sdk";
            }
        },

        HIMALAYA {
            @Override
            public String getProdName() {
                return "himalaya_audio_sdk";
            }

            /**
             * 是否支持静默升级，
             * 喜马拉雅SDK不支持静默升级
             */
            @Override
            public boolean isSupportSilentUpgrade() {
                return false;
            }

        },

        OTHER {
            @Override
            public String getProdName() {
                return "other_prod";
            }
        };

        public boolean isSupportSilentUpgrade() {
            return true;
        }

        public abstract String getProdName();
    }

    /**
     * The JVM initializes this holder class on first access, such as the first getInstance call,
     * so INSTANCE is created lazily and exactly once.
     */
    public static class InstanceHolder {
        public static final AppTypeUtils INSTANCE = new AppTypeUtils();
    }

    public AppTypeEnum mAppTypeEnum = AppTypeEnum.OTHER;

    /**
     * The constructor is public, so an object made here has its own state, separate from the one
     * getInstance returns.
     */
    public AppTypeUtils() {
    }

    public static AppTypeUtils getInstance() {
        return AppTypeUtils.InstanceHolder.INSTANCE;
    }

    public void setAppType(AppTypeEnum appTypeEnum) {
        mAppTypeEnum = appTypeEnum;
    }

    public AppTypeEnum getAppType() {
        return mAppTypeEnum;
    }

    /**
     * With the default type OTHER, all four of these checks return false.
     */
    public boolean isHuaWeiMusic() {
        return (getAppType() == AppTypeEnum.HUAWEI_MUSIC);
    }

    public boolean isHimalaya() {
        return (getAppType() == AppTypeEnum.HIMALAYA);
    }

    public boolean isSmartLife() {
        return (getAppType() == AppTypeEnum.SMART_LIFE);
    }

    public boolean isAudioAssistant() {
        return (getAppType() == AppTypeEnum.AUDIO_ASSISTANT);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
