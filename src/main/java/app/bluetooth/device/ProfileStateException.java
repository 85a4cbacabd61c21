/*
 * Checked exception the profile managers throw when a connection state cannot be read.
 */
package app.bluetooth.device;

public class ProfileStateException extends Exception {
    public ProfileStateException(String msg) {
        super(msg);
    }
}
