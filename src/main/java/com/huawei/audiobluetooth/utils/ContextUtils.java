/*
 * Keeps two process-wide Context references in static fields: an application context that init
 * stores and getApp returns, and a plugin context with its own plain setter and getter. getApp
 * throws until init has been given a non-null context, so init has to run before any caller asks
 * for it.
 */
package com.huawei.audiobluetooth.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

/**
 * ContextUtils
 */
public class ContextUtils {
    public static final String TAG = "ContextUtils";
    @SuppressLint("StaticFieldLeak")
    public static Context sApp;
    @SuppressLint("StaticFieldLeak")
    public static Context mPluginContext;

    /**
     * Every instance attempt throws, so the class is used only through its static members.
     */
    public ContextUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * init application.
     *
     * @param app app
     */
    public static void init(Context app) {
        // A null argument is logged and ignored, which leaves any context stored earlier in place.
        if (app == null) {
            Log.e(TAG, "app is null.");
            return;
        }

        if (sApp == null) {
            ContextUtils.sApp = app;
        } else {
            // Passing an equal context again changes nothing, while a different non-null context
            // replaces the stored one.
            if (sApp.equals(app)) {
                return;
            }
            ContextUtils.sApp = app;
        }
    }

    /**
     * get application.
     *
     * @return application.
     */
    public static Context getApp() {
        if (sApp != null) {
            return sApp;
        }
        throw new IllegalStateException("Initialize the application in the onCreate method.");
    }

    /**
     * setPluginContext.
     *
     * @param app app
     */
    public static void setPluginContext(Context app) {
        // Null is accepted here, so getPluginContext can return null both before this is called
        // and after it.
        mPluginContext = app;
    }

    /**
     * getPluginContext.
     *
     * @return application.
     */
    public static Context getPluginContext() {
        return mPluginContext;
    }
}
