/*
 * Checked exception that carries only a message string.
 */
package com.huawei.audiobluetooth.exception;

public class AudioBluetoothException extends Exception {
    public AudioBluetoothException(String str) {
        super(str);
    }
}
