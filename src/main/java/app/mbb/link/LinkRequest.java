/*
 * Holds one outgoing request: frames built by LinkCodec.encodeRequest, callbacks waiting for its
 * reply, retry and timing state, and a timeout task. setTag derives the key identifying the
 * request, either from AT command text or from SOF, ServiceID and CommandID. On timeout the task
 * reports failure to each callback, marks the request timed out and removes it by tag from the
 * connected SppDevice's sendQueue.
 */
package app.mbb.link;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.audiobluetooth.layer.bluetooth.BluetoothManager;
import com.huawei.audiobluetooth.utils.LogUtils;
import com.huawei.audiobluetooth.utils.ProtocolUtils;

import app.at.AtCommandSender;
import app.mbb.callback.RequestCallback;
import app.response.ResponseUtils;
import bt.device.BluetoothDeviceManager;
import spp.state.AbstractSppDevice;
import spp.virtual.SppDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class LinkRequest extends LinkFrame {
    // 保存link frame(5A+DLEN+CONT+...+CRC)的list
    public final List<byte[]>  fragments     = new ArrayList<>();
    public final Object                            lock        = new Object();
    /**
     * Copy-on-write, so the timeout loop walks a snapshot while callbacks are being added.
     */
    public final List<RequestCallback>             listeners   = new CopyOnWriteArrayList<>();
    public final AtomicInteger                     resendCount = new AtomicInteger(0);
    public final Handler                           mainHandler  = new Handler(Looper.getMainLooper());
    public int                              timeOut;
    public long                                    startTime;
    public boolean timedOut = false;

    /**
     * Under lock it reports code 1002 to each callback and clears the list so none fires twice;
     * every callback must be an AtCommandSender.CommandCallback or the cast throws. The queue
     * removal runs outside the lock.
     */
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                LogUtils.i("LinkRequest", LinkRequest.this.getTag() + " waite for reply timeout");
                timedOut = true;

                if (listeners != null && listeners.size() > 0) {
                    for (RequestCallback listener : listeners) {
                        ((AtCommandSender.CommandCallback) listener).reportFailure(1002);
                    }

                    listeners.clear();
                }
            }

            BluetoothDeviceManager deviceManager = BluetoothManager.getInstance().getAudioDeviceManager();
            AbstractSppDevice device = deviceManager.findDevice(deviceManager.connectedAddress);

            if (device instanceof SppDevice) {
                SppDevice sppDevice = (SppDevice) device;
                String tag = LinkRequest.this.getTag();
                ConcurrentMap<String, LinkRequest> sendQueue = sppDevice.sendQueue;

                if (sendQueue != null) {
                    sendQueue.remove(tag);
                }
            }
        }
    };

    /**
     * 根据数据生成标识当前请求的标签。
     */
    @Override
    public void setTag(byte[] data) {

        // The tag is the text after the first '^', minus a trailing '?' or anything from the first
        // '=': AT^VER? gives VER and AT^SET=1 gives SET. Because '?' is tested first, AT^X=? gives
        // X=. The OK reply has no '^', so indexOf gives -1 and the tag is the whole reply.
        if (LinkHelper.isAtResponse(data)) { // AT命令特殊处理
            String cmd = new String(data);
            String tag = "";

            if (LinkHelper.isAtResponse(data)) {
                tag = cmd.substring(cmd.indexOf("^") + 1);
            }

            // One-character tags are kept unchanged.
            if (!TextUtils.isEmpty(tag) && tag.length() > 1) {
                if (tag.endsWith("?"))
                    tag = tag.substring(0, tag.length() - 1);
                else if (tag.contains("="))
                    tag = tag.substring(0, tag.indexOf("="));
                else
                    LogUtils.d("tag = " + tag);
            }
            mTag = tag;

        } else {
            // 标签由 SOF + ServiceID + CommandID 组成
            byte[] frame = new byte[3];
            frame[0] = SOF;
            frame[1] = ServiceID;
            frame[2] = CommandID;
            // The IDs must be set before this call, as encodeRequest does.
            mTag =  ProtocolUtils.bytesToHexStr(frame);
        }
    }

    /**
     * Fragments print as signed decimal bytes via Arrays.toString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(ResponseUtils.newBuilder("SOF: ").append(SOF)
                .append(" ServiceID: ").append(ServiceID)
                .append(" CommandID: ").append(CommandID)
                .append(" TimeOut: ").append(timeOut)
                .append("\n").toString());

        for (int i = 0; i < fragments.size(); i++) {
            sb.append(Arrays.toString(fragments.get(i)));
            sb.append("\n");
        }
        return sb.toString();
    }
}
