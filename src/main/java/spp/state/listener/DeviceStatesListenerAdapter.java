/*
 * Adds A2DP, HFP and link change callbacks that DeviceStates calls only on listeners of this type.
 * The defaults just log, and it stays abstract, so subclasses supply the two interface methods.
 */
package spp.state.listener;

import com.huawei.audiobluetooth.utils.LogUtils;

public abstract class DeviceStatesListenerAdapter implements DeviceStateListener {
    public void onAclChanged(int state) {
        LogUtils.i("IBtDeviceStatesListenerAdapter", "onDeviceACLChanged state" + state);
    }

    public void onA2dpChanged(int state) {
        LogUtils.i("IBtDeviceStatesListenerAdapter", "onDeviceA2DPChanged state" + state);
    }

    public void onHfpChanged(int state) {
        LogUtils.i("IBtDeviceStatesListenerAdapter", "onDeviceHFPChanged state" + state);
    }
}
