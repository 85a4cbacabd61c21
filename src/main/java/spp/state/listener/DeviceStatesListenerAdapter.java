package spp.state.listener;

import com.huawei.audiobluetooth.utils.LogUtils;

/**
 * Default callbacks only log. DeviceStates casts listeners to this class for A2DP, HFP and link
 * changes, so listeners should subclass it.
 */
public abstract class DeviceStatesListenerAdapter implements DeviceStateListener {
    public void onAclChanged(int s) {
        LogUtils.i("IBtDeviceStatesListenerAdapter", "onDeviceACLChanged state" + s);
    }

    public void onA2dpChanged(int s) {
        LogUtils.i("IBtDeviceStatesListenerAdapter", "onDeviceA2DPChanged state" + s);
    }

    public void onHfpChanged(int s) {
        LogUtils.i("IBtDeviceStatesListenerAdapter", "onDeviceHFPChanged state" + s);
    }
}
