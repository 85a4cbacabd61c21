/*
 * Provides Bluetooth helpers for formatting and checking MAC text and for querying devices. Three
 * methods reach device and adapter state through reflection: getBondState, getConnectedDevices and
 * getAlias. getBluetoothDeviceName layers getAlias over getName. Reflection failures are logged
 * and turned into defaults (false, an empty or partial list, or "") rather than thrown.
 */
package com.huawei.audiobluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 蓝牙相关工具类
 */
public class BluetoothUtils {
    public static final String TAG = "BluetoothUtils";

    /**
     * 脱敏规则
     *
     * @param mac 脱敏地址
     * @return 返回脱敏后字段
     */
    public static String convertMac(String mac) {
        if (mac == null || "".equals(mac)) {
            return "";
        }
        try {
            // Accepts only six colon-separated hex pairs. Hyphen or other separators produce "".
            String regex = "[0-9a-fA-F]{2}(:[0-9a-fA-F]{2}){5}";
            Pattern patten = Pattern.compile(regex);

            Matcher matcher = patten.matcher(mac);
            if (!matcher.matches()) {
                return "";
            }
            if (mac.length() <= 5) {
                return "";
            }
            // Keeps the first two octets and the last one. For example, "AA:BB:CC:DD:EE:FF"
            // becomes "AA:BB:*:*:*:FF".
            String head = mac.substring(0, 5);
            String end = mac.substring(mac.length() - 2);
            return head + ":*:*:*:" + end;
        } catch (PatternSyntaxException exception) {
            LogUtils.e(TAG, "Convert mac Exception");
        }
        return "";
    }

    /**
     * 校验mac地址格式
     *
     * @param mac mac地址
     * @return 是否为合法的mac地址
     */
    public static boolean checkMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        if (mac.contains("null")) {
            return false;
        }
        // Each of the five separators is matched on its own, so mixed forms such as "AA-BB:CC/DD
        // EE:FF" are accepted.
        String macAddressFormat = "^([0-9a-fA-F]{2})(([/\\s:-][0-9a-fA-F]{2}){5})$";
        return Pattern.matches(macAddressFormat, mac);
    }

    /**
     * 获取设备配对状态
     *
     * @param btDevice 蓝牙设备
     * @return 蓝牙设备配对状态
     */
    public static boolean getBondState(BluetoothDevice btDevice) {
        boolean isBonded = false;
        int bondState = 0;
        try {
            // getBondState is called by name on the device's runtime class. Any reflection failure
            // gives false.
            Method getBondState = btDevice.getClass().getMethod("getBondState");
            // The boxed Integer result is cast and then unboxed to int.
            bondState = (Integer) getBondState.invoke(btDevice);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
            LogUtils.e(TAG, "getBondState fail!");
            return isBonded;
        }
        // BONDING and NONE both give false.
        if (BluetoothDevice.BOND_BONDED == bondState) {
            isBonded = true;
        }
        return isBonded;
    }

    /**
     * 获取当前连接的蓝牙设备列表
     *
     * @return 连接的蓝牙设备列表
     */
    public static List<String> getConnectedDevices() {
        // Returns an empty list on reflection failure, with no adapter, or when the adapter is not
        // connected.
        List<String> connectedDevices = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return connectedDevices;
        }
        Class<BluetoothAdapter> adapterClass = BluetoothAdapter.class;
        try {
            // 获取连接状态
            Method getConnectionState =
                    adapterClass.getDeclaredMethod("getConnectionState");
            // getConnectionState is invoked through reflection with access forced open.
            getConnectionState.setAccessible(true);
            // Devices are only listed when some profile is connected.
            int state = (Integer) getConnectionState.invoke(adapter);
            // 已连接状态
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                // 获取已绑定的蓝牙设备
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                // Only bonded devices are examined, so a device that is connected but not bonded
                // is never listed.
                if (devices == null) {
                    return connectedDevices;
                }
                for (BluetoothDevice device : devices) {
                    // The method is looked up again for every device. If the lookup or the call
                    // throws partway through the loop, the catch keeps the addresses already
                    // added, and a partial list is returned.
                    Method isConnected =
                            BluetoothDevice.class.getDeclaredMethod("isConnected");
                    isConnected.setAccessible(true);
                    Object object = isConnected.invoke(device);
                    // Only an actual Boolean true counts; a null or non-Boolean result skips the
                    // device.
                    if ((object instanceof Boolean) && (boolean) object) {
                        String mac = device.getAddress();
                        // 去除重复地址
                        if (!TextUtils.isEmpty(mac) && !connectedDevices.contains(mac)) {
                            connectedDevices.add(mac);
                        }
                    }
                }
            }
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException |
                IllegalArgumentException | InvocationTargetException e) {
            LogUtils.e("Utils", "exception:" + e.getMessage());
        }
        return connectedDevices;
    }

    /**
     * 获取蓝牙设备名字
     *
     * @param bluetoothDevice 蓝牙设备
     * @return 返回蓝牙名字
     */
    public static String getBluetoothDeviceName(BluetoothDevice bluetoothDevice) {
        // The alias wins when it is non-empty. Otherwise getName is used, and that can be null, so
        // the result may be null.
        if (bluetoothDevice == null) {
            return "";
        }
        String aliasName = getAlias(bluetoothDevice);
        if (TextUtils.isEmpty(aliasName)) {
            aliasName = bluetoothDevice.getName();
        }
        return aliasName;
    }

    /**
     * 获取蓝牙设备别名
     *
     * @param btDevice 蓝牙设备
     * @return 返回蓝牙设备别名
     */
    public static String getAlias(BluetoothDevice btDevice) {
        if (btDevice == null) {
            return "";
        }
        Class<? extends BluetoothDevice> clsDevice = btDevice.getClass();
        try {
            // getDeclaredMethod finds only methods declared on the runtime class itself, not
            // inherited ones. A miss ends in the catch, and "" is returned.
            Method aliasMethod = clsDevice.getDeclaredMethod("getAlias");
            Object obj = aliasMethod.invoke(btDevice);
            // A non-String result, including null, gives "".
            if (obj instanceof String) {
                return (String) obj;
            }
            return "";
        } catch (NoSuchMethodException exception) {
            LogUtils.w(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException exception) {
            LogUtils.w(TAG, "IllegalAccessException");
        } catch (InvocationTargetException exception) {
            LogUtils.w(TAG, "InvocationTargetException");
        }

        LogUtils.w(TAG, "get empty alias");
        return "";
    }
}
