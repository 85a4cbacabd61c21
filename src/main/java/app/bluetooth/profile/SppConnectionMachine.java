package app.bluetooth.profile;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import spp.virtual.SppDevice;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A HandlerThread named SppConnectionMachine that holds the socket, streams, state and counters of
 * one SPP connection.
 */
public class SppConnectionMachine extends HandlerThread {
    public SppDevice listener;

    public BluetoothSocket socket;
    public ConnectionState state;
    /**
     * Posts to the main looper, not to this thread's own looper.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public final Object lock = new Object();
    public boolean connected;
    public AtomicInteger retryCount;
    public AtomicInteger errorCount;
    public InputStream inputStream;
    public OutputStream outputStream;
    public BufferedInputStream bufferedInput;

    public SppConnectionMachine(SppDevice listener) {
        super("SppConnectionMachine");
        this.listener = listener;
        // Starts DISCONNECTED, not connected, with both counters at zero.
        this.state = ConnectionState.DISCONNECTED;
        this.connected = false;
        this.retryCount = new AtomicInteger(0);
        this.errorCount = new AtomicInteger(0);
    }
}
