/*
 * Implements an SPP device that owns its connection thread and a handler on that thread's looper;
 * messages 1 to 4 on that handler connect, disconnect, write raw bytes and forward inbound bytes.
 * Outbound requests go through enqueueSendEvent and dispatchSendEvent, which send the request's
 * fragments on the data channel and keep each request in a tag-keyed queue until a reply or a
 * failure. Inbound bytes pass from the DataChannel into LinkCodec, which delivers events to
 * handleReceiveEvent; a tag match completes the waiting request, otherwise the notify listeners
 * get the event. destroyDataChannel fails every pending request and resets both layers.
 */
package spp.virtual;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.at.AtCommandSender.CommandCallback;
import app.bluetooth.core.layer.channel.DataChannel;
import app.mbb.callback.RequestCallback;
import app.mbb.link.LinkCodec;
import app.mbb.link.LinkRequest;
import spp.state.AbstractSppDevice;
import spp.state.SppProfile;
import spp.state.listener.DataCallback;
import app.bluetooth.profile.SppConnectionMachine;
import app.bluetooth.core.layer.profile.SppState;
import com.huawei.audiobluetooth.layer.data.entity.INotifyListener;
import com.huawei.audiobluetooth.layer.data.mbb.ReceiveDataEvent;
import com.huawei.audiobluetooth.utils.BluetoothUtils;
import com.huawei.audiobluetooth.utils.LogUtils;
import com.huawei.audiobluetooth.utils.ProtocolUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * SPP虚拟设备
 */

public class SppDevice extends AbstractSppDevice {
    public static final String TAG = "SppDevice";

    /**
     * Started in the constructor; the handler runs on its looper, and its connected, state and
     * outputStream fields decide what each message does.
     */
    public SppConnectionMachine sppThread;
    public Handler handler; // 连接、断开、收发数据等操作
    /**
     * Set true at construction and by message 1, false by disconnect and by message 2.
     */
    public boolean connectRequested;
    /**
     * Receive events that match no pending request; keyed so each caller can remove only its own
     * listener.
     */
    public final ConcurrentHashMap<String, INotifyListener> notifyListeners;
    public DataChannel dataChannel;
    public LinkCodec dataLink;
    /**
     * Holds at most one pending request per tag; a later request with the same tag adds its
     * listeners to the stored one.
     */
    public final ConcurrentMap<String, LinkRequest> sendQueue;// 发送队列

    public SppDevice(BluetoothDevice device) {
        super(device, new SppProfile("00001101-0000-1000-8000-00805f9b34fb"));
        this.connectRequested = true;
        this.notifyListeners = new ConcurrentHashMap<>();
        this.sendQueue = new ConcurrentHashMap<>();
        // 启动SPP连接线程
        this.sppThread = new SppConnectionMachine(this);
        // The thread must be started before the Handler is built, because the handler needs that
        // thread's looper.
        this.sppThread.start();
        this.handler = new Handler(this.sppThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Stays an empty array when a message carries no bundle.
                byte[] data = new byte[0];

                switch (msg.what) {
                    case 1:// 开始连接
                        // When the machine is already connected, the same ACL value is set again;
                        // that logs it and notifies listeners again without reconnecting.
                        if (!SppDevice.this.sppThread.connected) {
                            LogUtils.d(TAG, "Start connection");
                            SppDevice.this.sppThread.sppDevice.connectRequested = true;
                            SppState state = SppDevice.this.sppThread.state;
                            state.transition(SppDevice.this.sppThread, state, SppState.DISCONNECTED);
                        } else {
                            AbstractSppDevice current = SppDevice.this.sppThread.sppDevice;
                            current.setConnectionState(current.getConnectionState());
                        }
                        break;
                    case 2:// 停止连接
                        // The current state object disconnects the machine, and then the device is
                        // marked as not wanting a connection.
                        SppDevice.this.sppThread.state.disconnect(SppDevice.this.sppThread);
                        SppDevice.this.sppThread.sppDevice.connectRequested = false;
                        break;
                    case 3:// 写命令
                        Bundle bundle = msg.getData();
                        if (null != bundle) {
                            data = bundle.getByteArray("data");
                        }

                        SppConnectionMachine machine = SppDevice.this.sppThread;
                        // Bytes are written only when the machine is at DATA_CHANNEL_READY and has
                        // an output stream; otherwise the message is dropped, although writeData
                        // has already returned true. Write errors are logged and not passed back.
                        if (data != null && machine.state == SppState.DATA_CHANNEL_READY
                                && machine.outputStream != null) {
                            try {
                                LogUtils.d(TAG, "[" + BluetoothUtils.convertMac(machine.sppDevice.device.getAddress())
                                        + "] (Link Layer) Send [Len]: " + data.length + " [Data]: "
                                        + ProtocolUtils.bytesToHexStr(data));
                                machine.outputStream.write(data);
                            } catch (Exception e) {
                                LogUtils.e(TAG, "[" + BluetoothUtils.convertMac(machine.sppDevice.device.getAddress())
                                        + "] Exception during write");
                            }
                        }
                        break;
                    case 4:// 接收命令
                        Bundle bnd = msg.getData();
                        if (null != bnd) {
                            data = bnd.getByteArray("data");
                        }

                        // The callback is cast to DataChannel.DataForwarder, and its receiver gets
                        // the raw bytes.
                        DataCallback listener = SppDevice.this.sppThread.sppDevice.callback;
                        if (null != listener) {
                            ((DataChannel.DataForwarder) listener).receiver.onReceive(data);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Bytes the channel receives go to dataLink. The lambda reads the field only when it is
        // called, so it works even though dataLink is assigned on the next statement.
        dataChannel = new DataChannel(this, (value) ->
                {
                    dataLink.receive(value);
                }
        );
        // Decoded events come back through handleReceiveEvent, which runs under this device's
        // lock.
        dataLink = new LinkCodec(this::handleReceiveEvent);
    }

    @Override
    public void disconnect() {
        LogUtils.d(TAG, "[" + BluetoothUtils.convertMac(device.getAddress()) + "] disconnecting");
        // Cleared first, so it is false even when the early return below skips the rest.
        connectRequested = false;
        // 未连接时直接返回
        if (this.sppThread != null && !this.sppThread.connected) {
            return;
        }
        if (this.handler != null) {
            this.handler.sendEmptyMessage(2); // 退出连接
        }

        // Runs right after message 2 is posted, without waiting for the handler to process it:
        // pending requests fail and the channel and codec are reset.
        this.destroyDataChannel();
    }

    // 发送数据数据到服务端
    @Override
    public synchronized boolean writeData(byte[] data) {
        // Returns true as soon as the message is queued; the actual write happens later on the
        // connection thread.
        if (this.handler != null) {
            Message msg = Message.obtain();
            msg.what = 3;
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);
            this.handler.sendMessage(msg);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 添加notify 的通知
     */
    public void addNotifyListener(String key, INotifyListener notifyListener) {
        // An empty key or a null listener is ignored; reusing a key replaces the earlier listener.
        if (!TextUtils.isEmpty(key) && notifyListener != null) {
            this.notifyListeners.put(key, notifyListener);
        }
    }

    public void removeNotifyListener(String key) {
        if (!TextUtils.isEmpty(key)) {
            this.notifyListeners.remove(key);
            LogUtils.d(TAG, "[" + BluetoothUtils.convertMac(device.getAddress()) + "] Listener map length： " + notifyListeners.size());
        }
    }

    /**
     * 清除所有的notify通知
     */
    public void clearNotifyListeners() {
        LogUtils.i(TAG, "[" + BluetoothUtils.convertMac(device.getAddress()) + "]" + " Clearing notify listeners");
        this.notifyListeners.clear();
    }

    /**
     * handle received data底层推送的数据处理
     */
    public synchronized void handleReceiveEvent(ReceiveDataEvent event) {
        // A failed event is dropped without touching the queue, so a request waiting on that tag
        // keeps its timeout.
        if (!event.isSuccess()) {
            LogUtils.w(TAG, "[" + BluetoothUtils.convertMac(device.getAddress()) + "]" + " (VirtualDevice Layer) receiveResponse error data");
            return;
        }

        // The event tag is matched against the tag each request was stored under in
        // dispatchSendEvent.
        LinkRequest request = sendQueue.get(event.getTag()); // 获取等待回调的指令map的tag
        LogUtils.d(TAG, "[" + BluetoothUtils.convertMac(device.getAddress()) + "]" + " (VirtualDevice Layer) Receive response from Event => [" + request + "], current size: " + this.sendQueue.size() + ", command = " + event.getTag());
        if (request != null) { // 如果不为空,则响应结果,否则就推送主动收到的消息
            // The reply cancels the request's pending timeout before the request is taken out of
            // the queue.
            request.mainHandler.removeCallbacks(request.timeoutTask);
            LinkRequest remove = this.sendQueue.remove(event.getTag());
            LogUtils.d(TAG, "[" + BluetoothUtils.convertMac(this.device.getAddress()) + "]" + " (VirtualDevice Layer) Remove SendEvent form queue = [" + request.getTag() + "]");
            if (remove != null && remove.listeners != null) {
                // Iterates over a copy of the listener list. A null callback, or a request marked
                // timedOut, ends delivery for the remaining callbacks.
                for (RequestCallback callback : new ArrayList<>(remove.listeners)) {
                    if (null == callback) return;
                    if (remove.timedOut) return;
                    callback.onResponse(event.getAppData());
                }
            }
        } else if (!this.notifyListeners.isEmpty()) {
            // An unmatched event counts as unsolicited. Each notify listener gets onNotify only
            // when the service id is 43 and the command id is 48; any other event is logged as an
            // error.
            for (Map.Entry<String, INotifyListener> entry : this.notifyListeners.entrySet()) {
                if (entry != null) {
                    LogUtils.w(TAG, "receiveResponse-mNotifyListeners:" + entry.getKey());
                }

                if (entry != null && null != entry.getValue()) {
                    LogUtils.w(TAG, "receiveResponse---:" + event.getServiceID() + event.getCommandID());
                    if (event.getServiceID() == 43 && event.getCommandID() == 48) {
                        entry.getValue().onNotify(event);
                    } else {
                        LogUtils.e(TAG, "receiveResponse---:" + event.getServiceID() + event.getCommandID());
                    }
                }
            }
        }
    }

    /**
     * destroy data channel销毁通道,并且清空发送的命令数据
     */
    public final void destroyDataChannel() {
        LogUtils.d(TAG, "[" + BluetoothUtils.convertMac(device.getAddress()) + "] destroying data channel");
        // Runs first, so every pending request fails with 1003 before the channel closes and the
        // codec resets.
        clearSendQueue();
        if (null != this.dataChannel) {
            this.dataChannel.close();
        }

        if (null != this.dataLink) {
            this.dataLink.reset();
        }
    }

    /**
     * enqueue send event 队列存储发送的event,校验存不存在
     */
    public final void enqueueSendEvent(LinkRequest request) {
        // A request whose tag is already waiting is merged unless the stored one has outlived its
        // timeOut. Example: the stored request has startTime 10000 and timeOut 3000. A new one at
        // 12000 gives timeDiff 2000, so its listeners join the stored request. At 13500 the diff
        // is 3500, so the new request is sent again.
        LinkRequest current = this.sendQueue.get(request.getTag());
        if (current != null) {
            LogUtils.d(TAG, "[" + BluetoothUtils.convertMac(device.getAddress()) + "]" + " SendEvent adding to queue  = [" + current + "], current size === " + this.sendQueue.size());
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - current.startTime;
            if (timeDiff >= current.timeOut) {
                LogUtils.d(TAG, "[" + BluetoothUtils.convertMac(this.device.getAddress()) + "]" + " Last SendEvent time out, resending, command = " + request.getTag());
                dispatchSendEvent(request);
            } else {
                // The new request is not sent, so its own timeout is cancelled; the stored
                // request's reply or timeout now serves its listeners.
                request.mainHandler.removeCallbacks(request.timeoutTask);
                current.listeners.addAll(request.listeners);
                LogUtils.d(TAG, "[" + BluetoothUtils.convertMac(this.device.getAddress()) + "]" + " Adding listeners to event, command = " + request.getTag());
            }
        } else {
            LogUtils.d(TAG, "first send : [" + BluetoothUtils.convertMac(this.device.getAddress()) + "]" + " SendEvent adding to queue  = [ " + request + " ], command = " + request.getTag() + ",current size === " + this.sendQueue.size());
            dispatchSendEvent(request);
        }
    }

    /**
     * send data 分发发送的event. The request is stored only after it is sent, so this holds the lock
     * that handleReceiveEvent takes: a fast reply waits until its request is in the queue.
     */
    public final synchronized void dispatchSendEvent(LinkRequest request) {
        boolean registered = false;
        // A channel that is not ready counts as a failed send and takes the retry path below.
        if (!this.dataChannel.isReady()) {
            LogUtils.w(TAG, "[" + BluetoothUtils.convertMac(device.getAddress()) + "]" + " Data channel not registered");
        } else {
            registered = this.dataChannel.send(request.fragments);
        }

        if (registered) {
            LogUtils.d(TAG, "[" + BluetoothUtils.convertMac(device.getAddress()) + "]" + " (VirtualDevice Layer) Send data successful, command = " + request.getTag());
            // A request is stored only after a successful send. If the tag is still present, as
            // when enqueueSendEvent resends after a timeout, the new listeners join the stored
            // request and the new request object is not kept.
            if (!this.sendQueue.containsKey(request.getTag())) {
                LogUtils.i(TAG, "mSendQueue not have sendDataEventTag");
                this.sendQueue.put(request.getTag(), request);
            } else {
                LogUtils.i(TAG, "mSendQueue have sendDataEventTag");
                LinkRequest send = sendQueue.get(request.getTag());
                if (send != null) {
                    LogUtils.i(TAG, "send is not null , addAllListener");
                    send.listeners.addAll(request.listeners);
                }
            }
        } else {
            int resendCount = request.resendCount.get();
            LogUtils.d(TAG, "[" + BluetoothUtils.convertMac(this.device.getAddress()) + "]" + " (VirtualDevice Layer) Send data failed, resending, resendCount = " + resendCount + ", command = " + request.getTag());
            // A counter below 3 retries after 1000 ms on the main looper. The counter is
            // incremented before the re-enqueue. At 3 or more, every callback gets failure 1003.
            if (resendCount < 3) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    request.resendCount.getAndIncrement();
                    this.enqueueSendEvent(request);
                }, 1000L);
            } else {
                List<RequestCallback> listeners = request.listeners;
                if (listeners != null) {
                    for (RequestCallback callback : listeners) {
                        ((CommandCallback) callback).reportFailure(1003);
                    }
                }
            }
        }

    }

    /**
     * clear send queue 清除发送的event队列
     */
    public final synchronized void clearSendQueue() {
        LogUtils.i(TAG, "[" + BluetoothUtils.convertMac(this.device.getAddress()) + "]" + " Clearing send queue");
        // 先复制一份, values() 视图会随 clear() 变空
        Collection<LinkRequest> values = new ArrayList<>(this.sendQueue.values());
        this.sendQueue.clear();

        for (LinkRequest event : values) {
            // Its timeout is cancelled, so a request failed here does not also fail with 1002.
            event.mainHandler.removeCallbacks(event.timeoutTask);
            List<RequestCallback> listeners = event.listeners;
            if (listeners == null) {
                continue;
            }
            // Every non-null callback of every removed request is failed with 1003; a request
            // without a listener list is skipped.
            for (RequestCallback callback : listeners) {
                if (callback != null) {
                    ((CommandCallback) callback).reportFailure(1003);
                }
            }
        }

    }
}
