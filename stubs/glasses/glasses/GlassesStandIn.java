/*
 * A background thread polls the socket's sink every 2 ms and keeps bytes that do not yet form a
 * whole frame for the next read. It hands each complete frame to the codec, whose callback runs
 * answer() on that same thread. Replies, and a sensor packet every 50 ms while uploading, are
 * framed by the codec and written to the feeder. The loop ends when running is cleared, when the
 * socket goes from connected to not connected, or on an I/O error.
 */
package glasses;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.mbb.link.LinkCodec;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the glasses, a device that is not rebuilt here. It sits on the RFCOMM socket that
 * Robolectric gives the library, decodes the library's frames with LinkCodec and answers each AT
 * command from its own state: a query with "^NAME:value" and OK (no answer when it holds no
 * value), a setting by storing it, SENSORUPLOAD by pushing sensor packets until closed. It knows
 * no data-lock key. When the library closes the socket it closes its end too; hangUp() closes it
 * from the glasses' side.
 */
public class GlassesStandIn {
    public static final String SPP_UUID = "00001101-0000-1000-8000-00805f9b34fb";

    public static final int SENSOR_PACKET_LENGTH = 541;

    private static final int PUSH_INTERVAL_MS = 50;

    private final BluetoothSocket socket;

    private final InputStream fromLibrary;

    private final OutputStream toLibrary;

    private final Map<String, String> state = new ConcurrentHashMap<>();

    private final LinkCodec codec = new LinkCodec(event -> answer(event.getAppData()));

    private final Thread thread = new Thread(this::run, "GlassesStandIn");

    private volatile boolean running = true;

    private volatile boolean uploading;

    private int sensorType;

    private int[] acc = new int[3];

    private long[] gyro = new long[3];

    private long packageNumber;

    public GlassesStandIn(BluetoothDevice device) throws IOException {
        // Robolectric hands every RFCOMM connection the same socket, so this is the library's.
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        fromLibrary = shadow.getOutputStreamSink();
        toLibrary = shadow.getInputStreamFeeder();
    }

    /**
     * Sets a value that a query of the command answers with.
     */
    public GlassesStandIn with(String name, String value) {
        state.put(name, value);
        return this;
    }

    public String get(String name) {
        return state.get(name);
    }

    /**
     * The values every pushed sensor packet carries: acc as x, y, z and gyro as roll, pitch, yaw,
     * for each of the 25 samples.
     */
    public synchronized GlassesStandIn withSensorValues(int type, int[] accValues, long[] gyroValues) {
        sensorType = type;
        acc = accValues.clone();
        gyro = gyroValues.clone();
        return this;
    }

    public GlassesStandIn start() {
        thread.start();
        return this;
    }

    /**
     * Closes the link from the glasses' side.
     */
    public void hangUp() throws IOException {
        running = false;
        toLibrary.close();
    }

    public void stop() throws IOException, InterruptedException {
        hangUp();
        thread.join();
    }

    private void run() {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        boolean seenConnected = false;
        long lastPush = 0;
        try {
            while (running) {
                seenConnected |= socket.isConnected();
                if (seenConnected && !socket.isConnected()) {
                    toLibrary.close();
                    return;
                }
                int available = fromLibrary.available();
                if (available > 0) {
                    byte[] bytes = new byte[available];
                    int count = fromLibrary.read(bytes);
                    pending.write(bytes, 0, count);
                    LinkCodec.RawFrameParser parser = LinkCodec.parseRaw(pending.toByteArray());
                    pending.reset();
                    if (parser.leftData != null) {
                        pending.write(parser.leftData);
                    }
                    for (byte[] frame : parser.linkDataList) {
                        codec.receive(frame);
                    }
                } else if (uploading && System.nanoTime() - lastPush > PUSH_INTERVAL_MS * 1_000_000L) {
                    lastPush = System.nanoTime();
                    send(sensorPacket());
                } else {
                    Thread.sleep(2);
                }
            }
        } catch (IOException | InterruptedException e) {
            running = false;
        }
    }

    private void answer(byte[] appData) {
        String text = new String(appData, StandardCharsets.US_ASCII);
        if (text.startsWith("CLXX")) {
            text = text.substring(4);
        }
        if (!text.startsWith("AT^")) {
            return;
        }
        String command = text.substring(3);
        int equals = command.indexOf('=');
        if (equals < 0) {
            String name = command.endsWith("?") ? command.substring(0, command.length() - 1) : command;
            String value = state.get(name);
            if (value != null) {
                reply("\r\n^" + name + ":" + value + "\r\n\r\nOK\r\n");
            }
            return;
        }
        String name = command.substring(0, equals);
        String args = command.substring(equals + 1);
        if (name.equals("DATALOCK")) {
            reply("\r\n^DATALOCK:ERROR\r\n");
        } else if (name.equals("SENSORUPLOAD")) {
            reply("\r\nOK\r\n");
            uploading = args.startsWith("1,");
        } else {
            state.put(name, args);
            reply("\r\n^" + name + ":OK\r\n\r\nOK\r\n");
        }
    }

    private void reply(String text) {
        send(text.getBytes(StandardCharsets.US_ASCII));
    }

    private void send(byte[] appData) {
        try {
            for (byte[] frame : codec.encodeRequest(appData).fragments) {
                toLibrary.write(frame);
            }
            toLibrary.flush();
        } catch (IOException e) {
            running = false;
        }
    }

    /**
     * A packet laid out as SensorDataHelper.genSensorData reads it, little-endian.
     */
    private synchronized byte[] sensorPacket() {
        ByteBuffer packet = ByteBuffer.allocate(SENSOR_PACKET_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        packet.put((byte) 43).put((byte) 48).putShort((short) sensorType);
        packet.putInt((int) System.currentTimeMillis()).putInt((int) ++packageNumber);
        packet.position(32);
        packet.put((byte) 25);
        for (int i = 0; i < 25; i++) {
            packet.putShort((short) acc[0]).putShort((short) acc[1]).putShort((short) acc[2]);
        }
        packet.putLong(System.currentTimeMillis());
        packet.put((byte) 25);
        for (int i = 0; i < 25; i++) {
            packet.putInt((int) gyro[0]).putInt((int) gyro[1]).putInt((int) gyro[2]);
        }
        packet.put((byte) 6);
        return packet.array();
    }
}
