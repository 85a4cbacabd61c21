/*
 * Holds Bluetooth state values in AtomicIntegers so they can be read and written across threads:
 * A2DP and headset profile states, adapter state and SCO audio state. It also holds one optional
 * StateListener for profile and adapter changes.
 */
package app.bluetooth.device;

import android.bluetooth.BluetoothAdapter;
import android.media.AudioManager;

import java.util.concurrent.atomic.AtomicInteger;

public class DeviceStateHolder {
    public AtomicInteger a2dpState = new AtomicInteger(2);
    public AtomicInteger hfpState = new AtomicInteger(2);
    public AtomicInteger btState = new AtomicInteger(BluetoothAdapter.ERROR);
    public AtomicInteger scoState = new AtomicInteger(AudioManager.SCO_AUDIO_STATE_ERROR);
    public StateListener listener;

    public interface StateListener {
        void onA2dpChanged(int state);

        void onHfpChanged(int state);

        void onAdapterChanged(int state);
    }
}
