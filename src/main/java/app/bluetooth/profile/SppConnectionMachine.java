/*
 * Named HandlerThread that holds the connection state for one SppDevice. It keeps a socket, stream
 * fields, an SppState starting at DISCONNECTED, and retry and error counters starting at zero.
 */
package app.bluetooth.profile;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.bluetooth.core.layer.profile.SppState;

import spp.virtual.SppDevice;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class SppConnectionMachine extends HandlerThread {
    public SppDevice sppDevice;

    public BluetoothSocket socket;
    public SppState state;
    /**
     * Bound to the main looper, not this thread's own looper, so anything posted through it runs
     * on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public final Object lock = new Object();
    public boolean connected;
    public AtomicInteger retryCount;
    public AtomicInteger errorCount;
    public InputStream inputStream;
    public OutputStream outputStream;
    public BufferedInputStream bufferedInput;

    public SppConnectionMachine(SppDevice sppDevice) {
        // The name is passed to HandlerThread; this thread's own looper exists only after start()
        // is called.
        super("SppConnectionMachine");
        this.sppDevice = sppDevice;
        this.state = SppState.DISCONNECTED;
        this.connected = false;
        this.retryCount = new AtomicInteger(0);
        this.errorCount = new AtomicInteger(0);
    }
}
