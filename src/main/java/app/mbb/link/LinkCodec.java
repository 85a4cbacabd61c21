/*
 * Frames outgoing payloads for the link layer and reassembles incoming ones. encodeRequest wraps a
 * payload in one frame (SOF, two length bytes, control, data, two CRC bytes). When that frame
 * would exceed maxFrameSize, it instead splits the payload into START, CONTINUE and END frames
 * that also carry a sequence byte. receive checks each frame's CRC and either passes a single
 * frame's data to the listener or gathers fragments in pendingFragments until END, with isIdle
 * telling whether a split message is open. RawFrameParser cuts a raw byte buffer into whole frames
 * plus a remainder.
 */
package app.mbb.link;

import com.huawei.audiobluetooth.layer.data.mbb.ReceiveDataEvent;
import com.huawei.audiobluetooth.utils.LogUtils;
import com.huawei.audiobluetooth.utils.ProtocolUtils;

import app.response.ResponseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinkCodec {

    public static final byte SOF = (byte) 0x5A;
    public static final byte CONTROL_CON     = (byte) 0x00;
    public static final byte CONTROL_START   = (byte) 0x01;
    public static final byte CONTROL_CONTINUE = (byte) 0x02;
    public static final byte CONTROL_END     = (byte) 0x03;

    /**
     * Data parts of the open split message, in order; its size is the sequence number the next
     * frame must carry.
     */
    public List<byte[]> pendingFragments = new ArrayList<>();
    public boolean     isIdle             = true;
    public ReceiveListener listener;
    /**
     * With the default, nearly every payload goes out as a single frame until setMaxFrameSize
     * lowers it.
     */
    public int         maxFrameSize = Integer.MAX_VALUE;

    public LinkCodec(ReceiveListener listener) {
        this.listener = listener;
    }

    public synchronized void setMaxFrameSize(int maxFrameSize) {
        this.maxFrameSize = maxFrameSize;
    }

    public synchronized LinkRequest encodeRequest(byte[] originData) {
        LinkRequest request = new LinkRequest();
        request.setSOF(SOF);

        // Non-AT payloads must hold at least the service and command ID bytes; for AT text both
        // IDs stay zero.
        if (!LinkHelper.isAtResponse(originData)) {
            request.setServiceID(originData[0]);
            request.setCommandID(originData[1]);
        }

        // Must follow the ID setters, since the non-AT tag is built from them.
        request.setTag(originData);

        if (originData.length + 6 <= maxFrameSize) {
            byte[] linkData = new byte[originData.length + 6];

            // The length field counts the control byte plus data: a 10-byte payload gives 11 and a
            // 16-byte frame.
            int linkDataLength = originData.length + 1;

            linkData[0] = SOF;
            byte[] bytes = ProtocolUtils.hexStrToBytes(ProtocolUtils.numToHex16(linkDataLength));
            if (bytes != null) {
                linkData[1] = bytes[0];
                linkData[2] = bytes[1];
            }
            linkData[3] = CONTROL_CON;

            System.arraycopy(originData, 0, linkData, 4, originData.length);

            // The CRC covers all bytes but the last two and is stored high byte first.
            short crc16 = ProtocolUtils.crc16Char(linkData, linkData.length - 2);
            linkData[linkData.length - 2] = (byte) (crc16 >>> 8);
            linkData[linkData.length - 1] = (byte) crc16;

            request.fragments.add(linkData);
        } else {
            // Each fragment has seven bytes of overhead, the sequence byte being the seventh, so
            // this division needs maxFrameSize above 7.
            int frameFillSize = maxFrameSize - 7;
            int packetCount = originData.length / frameFillSize;
            int remain = originData.length % frameFillSize;
            // Rounds up: maxFrameSize 20 and 30 bytes give a fill of 13, two full fragments and 4
            // bytes left, so 3 frames. At least two frames always result, because the payload
            // exceeds maxFrameSize - 6.
            packetCount = packetCount + (remain > 0 ? 1 : 0);

            for (int i = 0; i < packetCount; i++) {
                byte control;
                byte[] linkData;

                if (i == packetCount - 1) {
                    control = CONTROL_END;
                    // 最后一帧携带剩余的全部数据
                    int endDataLength = originData.length - i * (maxFrameSize - 7);
                    // In that example the last frame carries 30 - 2*13 = 4 bytes, making an
                    // 11-byte frame.
                    linkData = new byte[endDataLength + 7];
                } else {
                    linkData = new byte[maxFrameSize];
                    control = i == 0 ? CONTROL_START : CONTROL_CONTINUE;
                }

                linkData[0] = SOF;
                // The length excludes SOF, the length field itself and the CRC: 15 for a 20-byte
                // fragment, 6 for the 11-byte end frame.
                byte[] lengthBytes = ProtocolUtils.hexStrToBytes(ProtocolUtils.numToHex16(linkData.length - 5));

                if (lengthBytes != null) {
                    linkData[1] = lengthBytes[0];
                    linkData[2] = lengthBytes[1];
                }

                linkData[3] = control;
                linkData[4] = (byte) i;

                System.arraycopy(originData, i * (maxFrameSize - 7), linkData, 5, linkData.length - 7);

                short crc16 = ProtocolUtils.crc16Char(linkData, linkData.length - 2);
                linkData[linkData.length - 2] = (byte) (crc16 >>> 8);
                linkData[linkData.length - 1] = (byte) crc16;

                request.fragments.add(linkData);
            }
        }
        return request;
    }

    public static RawFrameParser parseRaw(byte[] rawData) {
        return new RawFrameParser(rawData);
    }

    public synchronized void receive(byte[] linkData) {
        final String TAG = "LinkCodec";
        // Six bytes is the smallest frame: SOF, length, control and CRC with no data.
        if (linkData.length < 6) {
            LogUtils.e(TAG, ResponseUtils.newBuilder("linkData size error: ").append(ProtocolUtils.bytesToHexStr(linkData)).toString());
            return;
        }

        ReceiveDataEvent rde;
        byte control = linkData[3];
        if (control == CONTROL_CON) {
            if (!ProtocolUtils.crc16Pass(linkData)) {
                LogUtils.e(TAG, ResponseUtils.newBuilder("CRC check error: ").append(ProtocolUtils.bytesToHexStr(linkData)).toString());
                return;
            }

            byte[] atData = Arrays.copyOfRange(linkData, 4, linkData.length - 2);
            rde = new ReceiveDataEvent(SOF, atData);
            if (listener != null) {
                listener.onReceive(rde);
            }
        } else {
            // Every other control value lands here; a bad CRC drops the open message.
            if (!ProtocolUtils.crc16Pass(linkData)) {
                LogUtils.e(TAG, ResponseUtils.newBuilder("CRC check error: ").append(ProtocolUtils.bytesToHexStr(linkData)).toString());
                reset();
                return;
            }

            // START always opens a new message, dropping an unfinished one; its sequence byte is
            // not checked and its data starts at index 5.
            if (linkData[3] == CONTROL_START) {
                if (!pendingFragments.isEmpty()) {
                    LogUtils.e(TAG, "last command has not receive the end frame!");
                    pendingFragments.clear();
                }

                isIdle = false;
                pendingFragments.add(Arrays.copyOfRange(linkData, 5, linkData.length - 2));
                return;
            }

            if (isIdle) {
                LogUtils.w(TAG, "receive error frame, ignore this frame!");
                return;
            }

            // After START one part is held, so the next frame must carry 1, then 2, and so on; a
            // gap or repeat drops the message.
            if (linkData[4] != pendingFragments.size()) {
                LogUtils.e(TAG, "Receive FSN error! received size: " + pendingFragments.size());
                reset();
                return;
            }

            pendingFragments.add(Arrays.copyOfRange(linkData, 5, linkData.length - 2));

            // Once a message is open, undefined control values are appended like CONTINUE.
            if (linkData[3] == CONTROL_END) {
                // Sums the part sizes, then copies the parts end to end in arrival order.
                int total = 0;

                for (int i = 0; i < pendingFragments.size(); i++) {
                    total += pendingFragments.get(i).length;
                }

                byte[] completeData = new byte[total];
                int stepPos = 0;

                for (int i = 0; i < pendingFragments.size(); i++) {
                    System.arraycopy(pendingFragments.get(i), 0, completeData, stepPos, pendingFragments.get(i).length);
                    stepPos += pendingFragments.get(i).length;
                }

                rde = new ReceiveDataEvent(SOF, completeData);
                if (listener != null) {
                    listener.onReceive(rde);
                }
            } else {
                return;
            }
        }

        // After a single frame this also drops any split message that was open.
        reset();
    }

    /**
     * Does nothing while idle; otherwise marks the codec idle and empties the list under the
     * codec's lock.
     */
    public void reset() {
        if (!isIdle) {
            isIdle = true;
            synchronized (this) {
                pendingFragments.clear();
            }
        }
    }

    public interface ReceiveListener {
        void onReceive(ReceiveDataEvent receiveDataEvent);
    }

    /**
     * linkDataList gets whole frames in order; leftData gets the bytes that could not be framed
     * and stays null when all of them were used.
     */
    public static class RawFrameParser {
        public byte[]        rawData;
        public List<byte[]>  linkDataList = new ArrayList<>();
        public byte[]        leftData;

        public RawFrameParser(byte[] rawData) {
            this.rawData = rawData;
            parseLinkData(rawData);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("\n-----------------------MBB链路层解析结果-----------------------");
            sb.append("\nRawData：").append(ProtocolUtils.bytesToHexStr(rawData));

            for (byte[] linkData : linkDataList) {
                sb.append("\nLinkData：").append(ProtocolUtils.bytesToHexStr(linkData));
            }

            sb.append("\nLeftData：").append(ProtocolUtils.bytesToHexStr(leftData));
            sb.append("\n--------------------------------------------------------------");
            return sb.toString();
        }

        /**
         * Recurses once per frame and needs a non-empty buffer. A missing SOF at the start, fewer
         * than six bytes, an unknown control or fewer bytes than the length field states all end
         * the walk, with the rest kept as leftData; no later SOF is searched for.
         */
        public final void parseLinkData(byte[] rawData) {
            boolean isLinkData = rawData[0] == LinkCodec.SOF;

            if (!isLinkData) {
                leftData = rawData;
            } else if (rawData.length < 6) {
                LogUtils.e("LinkData", "接收Link数据短于最小长度，留待后续处理");
                leftData = rawData;
            } else {
                // Frame size is this value plus 5, so a value of 3 means an 8-byte frame.
                int length = ProtocolUtils.getUIntFromBytes(rawData[1], rawData[2]);
                byte control = rawData[3];
                boolean isControlCode = control == CONTROL_CON
                        || control == CONTROL_START
                        || control == CONTROL_CONTINUE
                        || control == CONTROL_END;

                if (!isControlCode) {
                    LogUtils.e("LinkData", "接收Link数据Control非链路层定义，留待后续处理");
                    leftData = rawData;
                } else if (length + 5 == rawData.length) {
                    linkDataList.add(rawData);
                } else if (rawData.length > length + 5) {
                    linkDataList.add(Arrays.copyOfRange(rawData, 0, length + 5));
                    parseLinkData(Arrays.copyOfRange(rawData, length + 5, rawData.length));
                } else {
                    leftData = rawData;
                }
            }
        }
    }
}
