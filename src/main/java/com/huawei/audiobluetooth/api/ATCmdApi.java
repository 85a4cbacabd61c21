/*
 * Sends named AT commands to a headset identified by MAC address. Each public command method
 * checks the MAC with BluetoothUtils.checkMac and requires a non-null listener, then hands the
 * call to the AtCommandSender singleton, whose reply reaches that listener. If either check fails,
 * nothing is sent and the listener is never called. tSensorAcc and tSensorGyro chain a state query
 * before their command through an inner listener. AudioBluetoothApi.sendCmd finds these methods by
 * name through reflection, so they must stay public with a (String, IRspListener) signature.
 */
package com.huawei.audiobluetooth.api;

import app.at.AtCommandSender;

import com.huawei.audiobluetooth.layer.data.entity.IRspListener;
import com.huawei.audiobluetooth.utils.BluetoothUtils;
import com.huawei.audiobluetooth.utils.LogUtils;

/**
 * @Des: 控制接口
 */

public class ATCmdApi {
    /**
     * Log tag used by the chained sensor tests.
     */
    public static final String TAG = "ATCmdApi";

    /**
     * The field is volatile so that the unlocked first check in getInstance sees a fully
     * constructed instance.
     */
    public volatile static ATCmdApi instance;

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from both constructing one.
     */
    public static ATCmdApi getInstance() {
        if (instance == null) {
            synchronized (ATCmdApi.class) {
                if (instance == null) {
                    instance = new ATCmdApi();
                }
            }
        }
        return instance;
    }



    //具体某个AT指令的具体实现，建议查询对应的AT指令文档。
    public void unLockHeadset(String mac, IRspListener<String> iRspListener) {
        // A MAC that fails checkMac or a null listener drops the request silently; every forwarder
        // below repeats this guard.
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().unlockHeadset(mac, iRspListener);
    }

    public void getVersion(String mac, IRspListener<String> iRspListener) {
        // The version reply arrives as a String through the listener's onSuccess.
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().getVersionInfo(mac, iRspListener);
    }

    public void getCmdDist(String mac, IRspListener<String> iRspListener) {
        // A query of the current setting. The three setters that follow each forward to the
        // AtCommandSender method of the same name.
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().getCmdDist(mac, iRspListener);
    }

    public void setCmdDistBox(String mac, IRspListener<String> iRspListener) {
        // Forwards to setCmdDistBox under the same guard.
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().setCmdDistBox(mac, iRspListener);
    }

    public void setCmdDistLeft(String mac, IRspListener<String> iRspListener) {
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().setCmdDistLeft(mac, iRspListener);
    }

    public void setCmdDistLRight(String mac, IRspListener<String> iRspListener) {
        // The name is spelled setCmdDistLRight here and in AtCommandSender; a Cmd entry must use
        // this exact spelling for sendCmd to find it.
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().setCmdDistLRight(mac, iRspListener);
    }

    public void queryUxStateGet(String mac, IRspListener<String> iRspListener) {
        // The same query that tSensorAcc and tSensorGyro send first as their precondition step.
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().queryUxStateGet(mac, iRspListener);
    }

    public void setUxTestBoxClose(String mac, IRspListener<String> iRspListener) {
        // The close and open pair are separate commands, each with its own listener call.
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().setUxTestBoxClose(mac, iRspListener);
    }

    public void setUxTestBoxOpen(String mac, IRspListener<String> iRspListener) {
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().setUxTestBoxOpen(mac, iRspListener);
    }

    public void setSensorInBox(String mac, IRspListener<String> iRspListener) {
        // The in-box and out-box sensor setters are likewise independent one-shot commands.
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().setSensorInBox(mac, iRspListener);
    }

    public void setSensorOutBox(String mac, IRspListener<String> iRspListener) {
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().setSensorOutBox(mac, iRspListener);
    }

    public void sensorPressLong(String mac, IRspListener<String> iRspListener) {
        // The press, slide, ear and DC sensor commands below are plain forwards with the same
        // guard and listener handling.
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().sensorPressLong(mac, iRspListener);
    }

    public void sensorPressDown(String mac, IRspListener<String> iRspListener) {
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().sensorPressDown(mac, iRspListener);
    }

    public void sensorPressUp(String mac, IRspListener<String> iRspListener) {
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().sensorPressUp(mac, iRspListener);
    }

    public void sensorSlideUp(String mac, IRspListener<String> iRspListener) {
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().sensorSlideUp(mac, iRspListener);
    }

    public void sensorSlideDown(String mac, IRspListener<String> iRspListener) {
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().sensorSlideDown(mac, iRspListener);
    }

    public void sensorInEar(String mac, IRspListener<String> iRspListener) {
        // Forwards to sensorInEar; the out-ear command is a separate call.
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().sensorInEar(mac, iRspListener);
    }

    public void sensorOutEar(String mac, IRspListener<String> iRspListener) {
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().sensorOutEar(mac, iRspListener);
    }

    public void sensorDc(String mac, IRspListener<String> iRspListener) {
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().sensorDc(mac, iRspListener);
    }

    public void sensorDcPeer(String mac, IRspListener<String> iRspListener) {
        // The peer variant is its own AtCommandSender method, not a parameter of sensorDc.
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().sensorDcPeer(mac, iRspListener);
    }

    /**
     * Two-step command: the UX state is queried first, and the acc test is sent only if the reply
     * contains "OK". A failed query passes its code to iRspListener; on any other reply,
     * iRspListener is never called.
     */
    public void tSensorAcc(final String mac, final IRspListener<String> iRspListener) {
        if (BluetoothUtils.checkMac(mac) && null != iRspListener) {
            // The inner listener stands between the query and the caller, so the caller never sees
            // the query's own success text, only the acc test's reply.
            AtCommandSender.getInstance().queryUxStateGet(mac, new IRspListener<String>() {
                @Override
                public void onFailed(int i) {
                    LogUtils.i(TAG, "queryUxStateGet onFailed");
                    // Forwarding the query's failure code lets the caller tell a failed
                    // precondition from a failed test only by the code value.
                    iRspListener.onFailed(i);
                }

                @Override
                public void onSuccess(String msg) {
                    LogUtils.i(TAG, "queryUxStateGet " + msg);
                    // A substring check: a reply such as "STATE OK" passes, and any reply without
                    // "OK" ends the chain silently.
                    if (msg.contains("OK")) {
                        // The caller's listener is handed on unchanged, so it receives the acc
                        // test's own success or failure.
                        AtCommandSender.getInstance().tSensorAcc(mac, iRspListener);
                    }
                }
            });
        }
    }

    /**
     * Same two-step pattern as tSensorAcc. The gyro test goes out only after a UX state reply
     * containing "OK"; a failed query passes its code on, and the caller hears nothing otherwise.
     */
    public void tSensorGyro(final String mac, final IRspListener<String> iRspListener) {
        if (BluetoothUtils.checkMac(mac) && null != iRspListener) {
            // The chain mirrors tSensorAcc. Only the second command differs.
            AtCommandSender.getInstance().queryUxStateGet(mac, new IRspListener<String>() {
                @Override
                public void onFailed(int i) {
                    LogUtils.i(TAG, "queryUxStateGet onFailed");
                    iRspListener.onFailed(i);
                }

                @Override
                public void onSuccess(String msg) {
                    LogUtils.i(TAG, "queryUxStateGet " + msg);
                    if (msg.contains("OK")) {
                        // The caller's listener receives the gyro test's reply directly.
                        AtCommandSender.getInstance().tSensorGyro(mac, iRspListener);
                    }
                }
            });
        }
    }

    /**
     * No state query precedes this test, unlike the acc and gyro tests.
     */
    public void tSensorCap(String mac, IRspListener<String> iRspListener) {
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().tSensorCap(mac, iRspListener);
    }

    /**
     * A separate command from tSensorCap, forwarded the same way.
     */
    public void tSensorCapInEarPress(String mac, IRspListener<String> iRspListener) {
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().tSensorCapInEarPress(mac, iRspListener);
    }

    public void sensorUploadOpen(String mac, IRspListener<String> iRspListener) {
        // The upload open and close commands are independent forwards. Neither checks the current
        // upload state.
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().sensorUploadOpen(mac, iRspListener);
    }

    public void sensorUploadClose(String mac, IRspListener<String> iRspListener) {
        if (BluetoothUtils.checkMac(mac) && null != iRspListener)
            AtCommandSender.getInstance().sensorUploadClose(mac, iRspListener);
    }




}
