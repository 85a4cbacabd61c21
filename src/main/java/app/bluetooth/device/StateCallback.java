/*
 * Single-method callback that reports a state change as a boolean.
 */
package app.bluetooth.device;

public interface StateCallback {
    void onStateChanged(boolean state);
}
