/*
 * Subclasses decide what connected means; writeData returns whether the bytes were accepted.
 */
package app.bluetooth.core.layer.channel;

/**
 * A link that bytes can be written to once it is connected.
 */
public abstract class AbstractConnection {
    public abstract boolean isConnected();

    public abstract boolean writeData(byte[] data);
}
