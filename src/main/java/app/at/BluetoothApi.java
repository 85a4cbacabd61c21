/*
 * Declares the library's outward calls. Every per-device call takes the device's MAC string and
 * none returns a result: outcomes come back through the listener or callback passed in, and
 * sendCmd's int type picks a Cmd entry.
 */
package app.at;

import android.content.Context;

import com.huawei.audiobluetooth.api.listener.ConnectStateListener;
import com.huawei.audiobluetooth.exception.AudioBluetoothException;
import com.huawei.audiobluetooth.layer.bluetooth.DiscoveryHelper;
import com.huawei.audiobluetooth.layer.bluetooth.IInitResultCallBack;
import com.huawei.audiobluetooth.layer.data.entity.INotifyListener;
import com.huawei.audiobluetooth.layer.data.entity.IRspListener;

/**
 * 对外接口
 */
public interface BluetoothApi {
    void init(Context context, IInitResultCallBack initResultCallBack) throws AudioBluetoothException;

    void deInit();

    void connect(String mac, ConnectStateListener listener);

    void disConnect(String mac, ConnectStateListener listener);

    void searchDevice(DiscoveryHelper.FoundCallback foundCallback);

    void stopSearch();

    /**
     * A type with no Cmd entry maps to Cmd.UNKNOWN, which names no method.
     */
    void sendCmd(String mac, int type, IRspListener<Object> atRspListener);

    void registerListener(String mac, INotifyListener notifyListener);

    void unregisterListener(String mac);
}
