/*
 * Receives system Bluetooth broadcasts for adapter on/off, bonding, ACL link changes and A2DP and
 * headset connection changes, and forwards each intent to the matching handler on the
 * BluetoothManager singleton. setRegistered adds or removes the receiver on the application
 * context, and the registered flag makes repeated calls harmless, so onReceive only runs between
 * an enabling call and the next disabling call.
 */
package app.bluetooth.device;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.audiobluetooth.layer.bluetooth.BluetoothManager;
import com.huawei.audiobluetooth.utils.LogUtils;

public class BluetoothStateReceiver extends BroadcastReceiver {
    public static final String TAG = BluetoothStateReceiver.class.getSimpleName();
    /**
     * Tracks whether this receiver is currently registered; only setRegistered changes it.
     */
    public boolean registered;

    /**
     * 设置广播是否监听
     */
    public void setRegistered(Context context, boolean enable) {
        // Returns early when the requested state already holds, so the receiver is never
        // registered twice or unregistered while not registered.
        if (this.registered == enable) {
            return;
        }
        if (enable) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            // The application context is used for both register and unregister, so the pair always
            // targets the same context, whatever context the caller passes.
            context.getApplicationContext().registerReceiver(this, filter);
        } else {
            context.getApplicationContext().unregisterReceiver(this);
        }
        // Set only after the platform call returns, so if registerReceiver or unregisterReceiver
        // throws, the flag keeps its old value.
        this.registered = enable;
    }

    /**
     * 广播回调
     */
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored, since a switch on a null String would throw a
        // NullPointerException.
        if (action == null) {
            return;
        }

        // ACL connect and disconnect share one handler, told apart by the boolean argument. Any
        // action without a case here, such as the discovery actions added to the filter, passes
        // through without effect.
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:// 蓝牙总开关广播
                BluetoothManager.getInstance().handleBtStateChangeIntent(intent);
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:// 配对广播
                LogUtils.i(TAG, "Handle Bond state intent");
                BluetoothManager.getInstance().handleBondIntent(intent);
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:// 连接（ACL）广播
                LogUtils.i(TAG, "ACL CONNECTED");
                BluetoothManager.getInstance().handleACLChangedIntent(intent, true);
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED: // 断开（ACL）广播
                LogUtils.i(TAG, "ACL DISCONNECTED");
                BluetoothManager.getInstance().handleACLChangedIntent(intent, false);
                break;
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:// A2DP连接广播
                LogUtils.i(TAG, "Handle A2DP intent");
                BluetoothManager.getInstance().handleA2dpIntent(intent);
                break;
            case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:// HFP连接广播
                LogUtils.i(TAG, "Handle HFP intent");
                BluetoothManager.getInstance().handleHfpIntent(intent);
                break;
        }
    }
}
