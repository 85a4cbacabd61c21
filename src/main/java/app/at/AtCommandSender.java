/*
 * Builds fixed AT command strings, sends each over the SPP data link of a connected audio device,
 * and hands the device's reply to a caller's IRspListener as a String. Each public command method
 * encodes its command text to bytes and passes it to sendData with the shared timeout and an
 * anonymous CommandCallback. sendData resolves the device through the BluetoothManager's audio
 * device manager, wraps the bytes in a LinkRequest, arms its timeout and queues it. When a reply
 * arrives, the callback's onResponse logs it and converts it back to a String through
 * ResponseUtils. The one instance is shared through the Singleton enum, and the class keeps no
 * per-request state of its own.
 */
package app.at;

import app.mbb.callback.RequestCallback;
import app.mbb.link.LinkRequest;
import app.response.ResponseUtils;
import spp.state.AbstractSppDevice;
import spp.virtual.SppDevice;

import com.huawei.audiobluetooth.layer.bluetooth.BluetoothManager;
import com.huawei.audiobluetooth.layer.data.entity.IRspListener;
import com.huawei.audiobluetooth.utils.BluetoothUtils;
import com.huawei.audiobluetooth.utils.LogUtils;

/**
 * 这里封装了AT命令的一些操作
 */
public class AtCommandSender {
    /**
     * Used for this class's own log lines and, through getTag, by every callback's onResponse, so
     * changing it also changes the tag of the logged replies.
     */
    private static final String TAG = "AtCommandSender";
    /**
     * unlockHeadset appends this verbatim after "AT^DATALOCK="; it is the only argument that
     * command carries.
     */
    private static final String PATTERN = "DATALOCK_KEY_PLACEHOLDER";
    /**
     * Every command method passes this value to sendData. There it becomes request.timeOut and the
     * delay of the posted timeout task, so changing it alters the wait for all commands at once.
     */
    private static final int GAT_TIMEOUT_MS = 3000; // AT指令发送后获取指定AT指令的超时时间

    /**
     * 单例模式
     */
    public enum Singleton {
        /**
         * The enum holds the single AtCommandSender. The JVM initializes Singleton once, on first
         * use, so concurrent first calls to getInstance still see one shared instance.
         * Singleton.SINGLETON.instance and getInstance() return the same object.
         */
        SINGLETON;
        public final AtCommandSender instance = new AtCommandSender();
    }

    /**
     * 发送成功的话会返回头戴版本信息结果
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void getVersionInfo(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "getVersionInfo");
        // getBytes() with no charset uses the platform default; the command text is plain ASCII,
        // so the bytes match under the usual default charsets.
        byte[] bytes = "AT^VERSION?".getBytes();
        // sendData registers this anonymous callback on the request, and the link later calls
        // onResponse with the reply bytes. If sendData fails before anything is sent, it calls
        // reportFailure instead.
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            /**
             * 解析接受到的AT指令结果，并且转换成String格式返回
             */
            @Override
            public void onResponse(byte[] recvBytes) {
                // The raw reply is logged without a prefix and then passed on unchanged as a
                // String; no version fields are parsed here.
                LogUtils.e(getTag(), new String(recvBytes));
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 发送解锁指令
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void unlockHeadset(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "unLockHeadset");
        // The unlock command is "AT^DATALOCK=" followed by PATTERN. The StringBuilder result is
        // converted to bytes the same way as the fixed commands.
        StringBuilder sb = new StringBuilder("AT^DATALOCK=");
        sb.append(PATTERN);
        byte[] bytes = sb.toString().getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            /**
             * 打印返回的指令到日志，然后返回
             */
            @Override
            public void onResponse(byte[] recvBytes) {
                // logResponse appends the decoded reply to the "unLockHeadset : " prefix and logs
                // it under TAG. notifySuccess then hands the same bytes to the listener, so the
                // listener receives the reply text, not a parsed status.
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("unLockHeadset : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 获取操作模式
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void getCmdDist(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "getCmdDist");
        // The trailing "?" form queries the current value; the setCmdDist methods below use "="
        // with 0, 1 or 2.
        byte[] bytes = "AT^CMDDIST?".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            /**
             * 打印返回的指令到日志，然后返回
             */
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("getCmdDist : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置模式为操作壳键
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void setCmdDistBox(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "setCmdDistBox");
        // Value 0 selects the box, as the method comment says. setCmdDistLeft sends 1 and
        // setCmdDistLRight sends 2, and all three handle the reply the same way.
        byte[] bytes = "AT^CMDDIST=0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            /**
             * 打印返回的指令到日志，然后返回
             */
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("setCmdDistBox : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置模式为操作左耳
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void setCmdDistLeft(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "setCmdDistLeft");
        byte[] bytes = "AT^CMDDIST=1".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("setCmdDistLeft : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置模式为操作右耳
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void setCmdDistLRight(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "setCmdDistLRight");
        byte[] bytes = "AT^CMDDIST=2".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("setCmdDistLRight : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 查询UX状态
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void queryUxStateGet(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "queryUxStateGet");
        // This query has no "?" suffix; the text is sent exactly as written.
        byte[] bytes = "AT^UXSTATEGET".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("queryUxStateGet : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置壳关闭
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void setUxTestBoxClose(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "setUxTestBoxClose");
        // The UXTEST commands share the form "AT^UXTEST=<target>,<action>,0". The box target takes
        // close or open; the sensor target takes inbox, outbox, press3s, pressdown, pressup,
        // slideup, slidedown, inear, outear, dc or dcpeer. Only the first two fields change
        // between methods.
        byte[] bytes = "AT^UXTEST=box,close,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("setUxTestBoxClose : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置壳打开
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void setUxTestBoxOpen(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "setUxTestBoxOpen");
        byte[] bytes = "AT^UXTEST=box,open,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("setUxTestBoxOpen : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置传感器在壳内
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void setSensorInBox(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "setSensorInBox");
        byte[] bytes = "AT^UXTEST=sensor,inbox,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("setSensorInBox : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置传感器在壳外
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void setSensorOutBox(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "setSensorOutBox");
        byte[] bytes = "AT^UXTEST=sensor,outbox,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("setSensorOutBox : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 长按上报
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void sensorPressLong(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "sensorPressLong");
        // press3s is the action text sent for the long-press report; the other sensor actions
        // follow the same pattern.
        byte[] bytes = "AT^UXTEST=sensor,press3s,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("sensorPressLong : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 按下上报
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void sensorPressDown(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "sensorPressDown");
        byte[] bytes = "AT^UXTEST=sensor,pressdown,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("sensorPressDown : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 抬起上报
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void sensorPressUp(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "sensorPressUp");
        byte[] bytes = "AT^UXTEST=sensor,pressup,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("sensorPressUp : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 上报向上滑动事件
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void sensorSlideUp(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "sensorSlideUp");
        byte[] bytes = "AT^UXTEST=sensor,slideup,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("sensorSlideUp : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 上报向下滑动事件
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void sensorSlideDown(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "sensorSlideDown");
        byte[] bytes = "AT^UXTEST=sensor,slidedown,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("sensorSlideDown : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置为入耳
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void sensorInEar(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "sensorInEar");
        byte[] bytes = "AT^UXTEST=sensor,inear,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("sensorInEar : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置出耳
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void sensorOutEar(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "sensorOutEar");
        byte[] bytes = "AT^UXTEST=sensor,outear,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("sensorOutEar : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置Dc
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void sensorDc(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "sensorDc");
        byte[] bytes = "AT^UXTEST=sensor,dc,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("sensorDc : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置Dc对端
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void sensorDcPeer(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "sensorDcPeer");
        byte[] bytes = "AT^UXTEST=sensor,dcpeer,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("sensorDcPeer : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置T传感器acc
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void tSensorAcc(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "tSensorAcc");
        // The bytes are the whole string, including the "CLXX" before "AT^". This method adds no
        // other prefix, so the text reaches encodeRequest exactly as written.
        byte[] bytes = "CLXXAT^TSENSOR=1,3".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("tSensorAcc : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置T传感器Gyro
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void tSensorGyro(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "tSensorGyro");
        byte[] bytes = "CLXXAT^TSENSOR=2,3".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("tSensorGyro : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置T传感器Cap
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void tSensorCap(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "tSensorCap");
        // TSENSOR commands take two numbers. Across the four TSENSOR methods the first is 1, 2, 0
        // or 4, and the second is 3 in every case.
        byte[] bytes = "AT^TSENSOR=0,3".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("tSensorGyro : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 设置T传感器Press
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void tSensorCapInEarPress(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "tSensorCapInEarPress");
        byte[] bytes = "AT^TSENSOR=4,3".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("tSensorCapInEarPress : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 打开传感器上传
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void sensorUploadOpen(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "sensorUploadOpen");
        // Open and close differ only in the first field, 1 versus 0; the two trailing zeros are
        // the same in both.
        byte[] bytes = "AT^SENSORUPLOAD=1,0,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("sensorUploadOpen : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 关闭传感器上传
     *
     * @param mac mac
     * @param listener 回调接口
     */
    public void sensorUploadClose(String mac, IRspListener<String> listener) {
        LogUtils.i(TAG, "sensorUploadClose");
        byte[] bytes = "AT^SENSORUPLOAD=0,0,0".getBytes();
        sendData(mac, bytes, GAT_TIMEOUT_MS, new CommandCallback<String>(listener) {
            @Override
            public void onResponse(byte[] recvBytes) {
                ResponseUtils.logResponse(recvBytes, ResponseUtils.newBuilder("sensorUploadClose : "), getTag());
                ResponseUtils.notifySuccess(recvBytes, this.listener);
            }
        });
    }

    /**
     * 获取单例的AtCommandSender
     *
     * @return AtCommandSender
     */
    public static AtCommandSender getInstance() {
        // The first call reads the enum field and so triggers Singleton's initialization; later
        // calls return the stored object.
        return Singleton.SINGLETON.instance;
    }

    /**
     * 日志TAG
     *
     * @return TAG
     */
    public static String getTag() {
        // The anonymous callbacks call getTag() unqualified. CommandCallback declares no getTag,
        // so the call resolves to this static method and tags reply logs with TAG.
        return TAG;
    }

    /**
     * Pairs a RequestCallback with the caller's listener. Subclasses supply onResponse for
     * replies, while reportFailure lets sendData report errors without knowing the result type.
     * Because the class is static, it holds no reference to the sender.
     */
    public abstract static class CommandCallback<T> implements RequestCallback {
        /**
         * onResponse implementations read this as this.listener, and reportFailure checks it for
         * null before use.
         */
        public IRspListener<T> listener;

        /**
         * The listener is stored as given, and a null value is allowed here. With a null listener,
         * reportFailure does nothing.
         */
        public CommandCallback(IRspListener<T> listener) {
            this.listener = listener;
        }

        /**
         * sendData calls this only for failures found before a request is queued, passing 90001 or
         * 1003. When listener is null, the failure is dropped without notice.
         */
        public void reportFailure(int errorCode) {
            if (listener != null) {
                listener.onFailed(errorCode);
            }
        }
    }

    /**
     * sendData
     *
     * @param mac mac
     * @param dataInfo data
     * @param timeout 超时时间
     * @param callback 回调函数
     */
    public final void sendData(String mac, byte[] dataInfo, int timeout, RequestCallback callback) {
        // The mac is logged after BluetoothUtils.convertMac, not raw. A "current_device" argument
        // is logged before it is resolved to an address.
        LogUtils.i(TAG, ResponseUtils.newBuilder("sendData device mac is ").append(BluetoothUtils.convertMac(mac)).toString());
        // Without an audio device manager there is no device lookup, so the callback fails with
        // 90001 and nothing is sent. The cast requires callback to be a CommandCallback, which
        // holds for every caller in this class.
        if (BluetoothManager.getInstance().getAudioDeviceManager() == null) {
            ((CommandCallback) callback).reportFailure(90001);
            return;
        }
        // "current_device" is replaced by the manager's connectedAddress, so callers can target
        // the connected device without knowing its mac. The literal is on the left, so a null mac
        // simply skips the substitution.
        if ("current_device".equals(mac)) {
            mac = BluetoothManager.getInstance().getAudioDeviceManager().connectedAddress;
        }
        // The lookup runs after the substitution above, so a "current_device" request searches by
        // the connected address.
        AbstractSppDevice device = BluetoothManager.getInstance().getAudioDeviceManager().findDevice(mac);
        // Only SppDevice is handled. If the device is null or another type, nothing is sent and
        // the callback fails with 1003.
        if (device instanceof SppDevice) {
            SppDevice spp = (SppDevice) device;
            // With no data link, the method logs a warning and the callback fails with 1003.
            if (spp.dataLink == null) {
                LogUtils.w(SppDevice.TAG, ResponseUtils.newBuilder("[").append(BluetoothUtils.convertMac(spp.device.getAddress())).append("] Spp channel not initialized or not connected").toString());
                ((CommandCallback) callback).reportFailure(1003);
                return;
            }
            // encodeRequest wraps the raw command bytes in a LinkRequest; any framing is left to
            // the data link.
            LinkRequest request = spp.dataLink.encodeRequest(dataInfo);
            request.timeOut = timeout;
            // Removing the pending timeout task before posting it again leaves exactly one armed
            // timeout, counted from this moment. Time the request waits in the send queue
            // therefore counts against it.
            request.mainHandler.removeCallbacks(request.timeoutTask);
            request.mainHandler.postDelayed(request.timeoutTask, timeout);
            // startTime records when the request was armed, alongside timeOut, before the request
            // is queued.
            request.startTime = System.currentTimeMillis();
            // The callback is registered before enqueueSendEvent, so it is already on the request
            // when the send event is processed and a reply comes back.
            request.listeners.add(callback);
            // Sending is asynchronous: the method returns once the request is queued, and the
            // reply reaches the callback later through the request's listeners.
            spp.enqueueSendEvent(request);
        } else {
            ((CommandCallback) callback).reportFailure(1003);
        }
    }
}
