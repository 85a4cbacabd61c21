package com.huawei.audiobluetooth.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection utils
 */
public class ReflectionUtils {
    public static final String TAG = "ReflectionUtils";

    /**
     * get class from className
     *
     * @param className class name
     * @return class
     */
    public static Class<?> getClass(String className) {
        Class<?> clazz = null;
        if (className == null) {
            return clazz;
        }
        try {
            // Class.forName also runs the class's static initializers the first time it is loaded.
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is only logged, so callers must handle a null result.
            LogUtils.e(TAG, "className not found");
        }
        return clazz;
    }

    /**
     * get the object and the method need to execute method
     *
     * @param object object(static is null)
     * @param method the method need to execute
     * @param args need param
     * @return any type
     */
    public static Object invoke(Object object, Method method, Object... args) {
        Object retItem = null;
        if (method == null) {
            // A null method fails with the same exception type as a failed call, so callers need
            // only catch UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }
        try {
            // Exceptions thrown by the target method arrive wrapped in InvocationTargetException.
            // They are rethrown without the original cause, so only the log line records the
            // failure.
            retItem = method.invoke(object, args);
        } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            LogUtils.e(TAG, "invoke exception");
            throw new UnsupportedOperationException();
        }
        return retItem;
    }

    /**
     * get method from clazz
     *
     * @param clazz need getting class
     * @param methodName method name
     * @param parameterTypes method parameters
     * @return Method
     */
    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        if (clazz == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Method method;
        try {
            // Class.getMethod finds only public methods, inherited ones included, and the
            // parameter types must match exactly.
            method = clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "NoSuchMethodException");
            return null;
        }
        return method;
    }

    /**
     * Use the reflect to get the method and execute
     *
     * @param object object(static is null)
     * @param method the method need to execute
     * @return any type
     */
    public static Object invoke(Object object, Method method) {
        // A call with just an object and a method resolves to this overload rather than the
        // varargs one.
        Object retItem;
        if (method == null) {
            throw new UnsupportedOperationException();
        }
        try {
            retItem = method.invoke(object);
        } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            LogUtils.e(TAG, "invoke exception");
            throw new UnsupportedOperationException();
        }
        return retItem;
    }

    /**
     * get field object
     *
     * @param clazz the Class need to use
     * @param fieldName need field name
     * @param instance need object
     * @param <T> generic T
     * @return Generic T
     */
    public static <T> T getFieldValue(Class<?> clazz, String fieldName, Object instance) {
        T result = null;
        // A null instance returns null before any lookup, so static fields cannot be read through
        // this method.
        if (clazz == null || fieldName == null || instance == null) {
            return result;
        }
        try {
            // Class.getField finds only public fields, inherited ones included.
            Field field = clazz.getField(fieldName);
            // Because of erasure this cast is not checked here. A wrong type fails where the
            // caller assigns the result.
            result = (T) field.get(instance);
        } catch (NoSuchFieldException e) {
            LogUtils.e(TAG, "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "IllegalAccessException");
        } catch (ClassCastException e) {
            LogUtils.e(TAG, "getFieldValue");
        }
        return result;
    }

    /**
     * new Instance for class
     *
     * @param clazz Class
     * @return Object
     * @throws IllegalAccessException IllegalAccessException
     * @throws InstantiationException InstantiationException
     */
    public static Object newInstance(Class<?> clazz) throws IllegalAccessException, InstantiationException {
        // Class.newInstance needs an accessible no-argument constructor. A null class gives null
        // instead of an exception.
        return clazz == null ? null : clazz.newInstance();
    }
}
