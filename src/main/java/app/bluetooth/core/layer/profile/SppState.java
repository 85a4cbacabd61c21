/*
 * Drives one SPP link through its states and carries out the side effects of each move. connect
 * opens an RFCOMM socket with the profile's UUID, stores the socket and streams on the machine,
 * steps through CONNECTING, CONNECTED and DATA_CHANNEL_READY, and starts a reader. The reader
 * turns the byte stream into frames for the device's handler. When the stream ends, it posts
 * onLinkLost, which closes everything and returns to DISCONNECTED. Every move goes through moveTo,
 * so the device hears each new code.
 */
package app.bluetooth.core.layer.profile;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;

import app.bluetooth.profile.SppConnectionMachine;
import app.mbb.link.LinkCodec;

import com.huawei.audiobluetooth.utils.BluetoothUtils;
import com.huawei.audiobluetooth.utils.CloseableUtils;
import com.huawei.audiobluetooth.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The states of an SPP connection. Each state is reported to the device as its code. Connecting,
 * disconnecting and the link-lost handling run on the machine's own thread; reading runs on a
 * thread of its own.
 */
public enum SppState {
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
    DATA_CHANNEL_READY(3);

    public static final String TAG = "SppState";

    /**
     * Failed connects in a row before the machine rests in DISCONNECTED.
     */
    public static final int MAX_RETRY = 3;

    public static final int READ_BUFFER_SIZE = 1024;

    public final int code;

    SppState(int code) {
        this.code = code;
    }

    /**
     * Moves the machine to the given state. Entering DISCONNECTED while the device asks for a
     * connection starts one.
     */
    public void transition(SppConnectionMachine machine, SppState from, SppState to) {
        // The constant this is called on plays no part, and from is only logged; the machine and
        // to decide everything.
        LogUtils.d(TAG, "[" + BluetoothUtils.convertMac(machine.sppDevice.device.getAddress()) + "] " + from + " -> " + to);
        moveTo(machine, to);
        // Reconnecting happens inside this call. A failed connect moves to DISCONNECTED, which
        // calls connect again, so one request makes up to MAX_RETRY attempts as nested calls on
        // the calling thread.
        if (to == DISCONNECTED && machine.sppDevice.connectRequested) {
            connect(machine);
        }
    }

    /**
     * Closes the link and rests in DISCONNECTED without connecting again.
     */
    public void disconnect(SppConnectionMachine machine) {
        closeLink(machine);
        moveTo(machine, DISCONNECTED);
    }

    private static void moveTo(SppConnectionMachine machine, SppState to) {
        machine.state = to;
        machine.sppDevice.setConnectionState(to.code);
    }

    private static void connect(SppConnectionMachine machine) {
        // With MAX_RETRY 3, failures raise retryCount to 1, 2 and 3. The fourth entry finds 3,
        // resets it to 0 so a later request starts fresh, and leaves the machine in DISCONNECTED.
        if (machine.retryCount.get() >= MAX_RETRY) {
            LogUtils.w(TAG, "Connect failed " + MAX_RETRY + " times, giving up");
            machine.retryCount.set(0);
            return;
        }
        machine.state.transition(machine, machine.state, CONNECTING);
        BluetoothSocket socket = null;
        InputStream input;
        OutputStream output;
        try {
            socket = machine.sppDevice.device.createRfcommSocketToServiceRecord(
                    UUID.fromString(machine.sppDevice.profile.uuid));
            socket.connect();
            input = socket.getInputStream();
            output = socket.getOutputStream();
        } catch (IOException | SecurityException e) {
            LogUtils.e(TAG, "Connect failed: " + e.getMessage());
            // The socket is closed before the retry so a half-open link does not linger.
            CloseableUtils.close(socket, "socket");
            machine.retryCount.incrementAndGet();
            machine.state.transition(machine, machine.state, DISCONNECTED);
            return;
        }
        // Success clears the count, so earlier failures do not shorten the next reconnect cycle.
        machine.retryCount.set(0);
        machine.socket = socket;
        machine.inputStream = input;
        machine.outputStream = output;
        machine.bufferedInput = new BufferedInputStream(input);
        machine.connected = true;
        machine.state.transition(machine, machine.state, CONNECTED);
        // Reopened before the DATA_CHANNEL_READY move, so listeners that send on hearing state 3
        // find isReady true.
        machine.sppDevice.dataChannel.closed = false;
        machine.state.transition(machine, machine.state, DATA_CHANNEL_READY);
        // The reader keeps its own socket reference. onLinkLost compares it with machine.socket,
        // so a reader left from an earlier link cannot tear down a newer one.
        BluetoothSocket linkSocket = socket;
        InputStream reader = machine.bufferedInput;
        new Thread(() -> read(machine, linkSocket, reader), "SppReader").start();
    }

    /**
     * Splits what arrives into frames and posts each to the device's handler as message 4. Bytes
     * that don't yet make a whole frame wait for the next read.
     */
    private static void read(SppConnectionMachine machine, BluetoothSocket socket, InputStream input) {
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        byte[] pending = new byte[0];
        try {
            int count;
            while ((count = input.read(buffer)) != -1) {
                // Bytes left from the last read come first: 7 pending bytes plus a 10-byte read
                // make a 17-byte array for parseRaw.
                byte[] data = Arrays.copyOf(pending, pending.length + count);
                System.arraycopy(buffer, 0, data, pending.length, count);
                LinkCodec.RawFrameParser parser = LinkCodec.parseRaw(data);
                for (byte[] frame : parser.linkDataList) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("data", frame);
                    msg.setData(bundle);
                    machine.sppDevice.handler.sendMessage(msg);
                }
                // parseRaw gives null leftData when the input ended exactly on a frame boundary,
                // as LinkCodecTest checks.
                pending = parser.leftData == null ? new byte[0] : parser.leftData;
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "Read failed: " + e.getMessage());
        }
        // Reached both at end of stream and on IOException, including the one a close from
        // closeLink causes. Posting moves the cleanup onto the handler's thread.
        machine.sppDevice.handler.post(() -> onLinkLost(machine, socket));
    }

    /**
     * The peer closed the link or a read failed: pending requests fail and the machine goes to
     * DISCONNECTED. Nothing is done when the link was already closed by disconnect.
     */
    private static void onLinkLost(SppConnectionMachine machine, BluetoothSocket socket) {
        if (!machine.connected || machine.socket != socket) {
            return;
        }
        LogUtils.w(TAG, "[" + BluetoothUtils.convertMac(machine.sppDevice.device.getAddress()) + "] Link lost");
        closeLink(machine);
        machine.sppDevice.destroyDataChannel();
        machine.state.transition(machine, machine.state, DISCONNECTED);
    }

    /**
     * Marks the machine not connected first, so the reader's link-lost handling finds nothing to do.
     */
    private static void closeLink(SppConnectionMachine machine) {
        machine.connected = false;
        CloseableUtils.close(machine.socket, "socket");
        // inputStream is not closed on its own: bufferedInput wraps it, and closing a
        // BufferedInputStream closes the stream it wraps.
        CloseableUtils.close(machine.bufferedInput, "input");
        CloseableUtils.close(machine.outputStream, "output");
        machine.socket = null;
        machine.inputStream = null;
        machine.outputStream = null;
        machine.bufferedInput = null;
    }
}
