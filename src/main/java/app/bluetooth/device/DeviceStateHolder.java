package app.bluetooth.device;

import android.media.AudioManager;

import java.util.concurrent.atomic.AtomicInteger;

public class DeviceStateHolder {
    public AtomicInteger a2dpState = new AtomicInteger(2);
    public AtomicInteger hfpState = new AtomicInteger(2);
    /**
     * SCO state starts at SCO_AUDIO_STATE_ERROR until a real update is stored.
     */
    public AtomicInteger scoState = new AtomicInteger(AudioManager.SCO_AUDIO_STATE_ERROR);
    public StateListener listener;

    public interface StateListener {
    }
}
