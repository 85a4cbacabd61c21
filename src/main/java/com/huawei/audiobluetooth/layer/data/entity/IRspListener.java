/*
 * Callback for an asynchronous result: onSuccess receives the typed payload, onFailed an integer
 * code.
 */
package com.huawei.audiobluetooth.layer.data.entity;

/**
 * Response listener
 */

public interface IRspListener<T> {
    void onSuccess(T object);

    void onFailed(int code);
}
