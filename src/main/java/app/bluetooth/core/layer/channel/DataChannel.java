/*
 * Wraps an AbstractSppDevice. The constructor installs a DataForwarder as the device's callback,
 * and send writes only while the flag is clear and the device is connected. close only sets the
 * flag; connecting clears it again before DATA_CHANNEL_READY.
 */
package app.bluetooth.core.layer.channel;

import java.util.List;

import spp.state.AbstractSppDevice;
import spp.state.listener.DataCallback;

/**
 * Sends frames over a device's link and hands the frames it receives to a receiver.
 */
public class DataChannel {
    public final AbstractSppDevice device;

    /**
     * Set by close(); the connection machine clears it when the link is up again.
     */
    public volatile boolean closed;

    public DataChannel(AbstractSppDevice device, Receiver receiver) {
        this.device = device;
        // Replaces any earlier callback on the device, so only the most recently built channel for
        // a device gets its frames.
        device.callback = new DataForwarder(receiver);
    }

    public boolean isReady() {
        return !closed && device.isConnected();
    }

    /**
     * Writes the fragments in order; false when the channel is not ready or a write is refused.
     */
    public boolean send(List<byte[]> fragments) {
        if (!isReady()) {
            return false;
        }
        for (byte[] fragment : fragments) {
            // Fragments already written stay sent: if the second of three is refused, the first
            // has gone out and false is returned.
            if (!device.writeData(fragment)) {
                return false;
            }
        }
        return true;
    }

    public void close() {
        closed = true;
    }

    public interface Receiver {
        void onReceive(byte[] data);
    }

    /**
     * The device's data callback: received frames go to the receiver.
     */
    public static class DataForwarder implements DataCallback {
        public final Receiver receiver;

        public DataForwarder(Receiver receiver) {
            this.receiver = receiver;
        }
    }
}
