/*
 * Runs LinkCodec both ways through one instance, and every decoded ReceiveDataEvent lands in
 * received. The assertions fix the single-frame layout: SOF, a two-byte big-endian length of
 * payload plus one, a control byte, the payload and two CRC bytes.
 */
package app.mbb.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.audiobluetooth.layer.data.mbb.ReceiveDataEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The link layer as SppDevice uses it: frames out through encodeRequest, frames in through receive.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkCodecTest {
    private final List<ReceiveDataEvent> received = new ArrayList<>();

    private final LinkCodec codec = new LinkCodec(received::add);

    /**
     * Bytes 0 and 1 are fixed and the rest are i * 7 cast to a byte, so byte 2 is 14 and byte 20
     * is 140, stored as -116.
     */
    private static byte[] payload(int length) {
        byte[] data = new byte[length];
        data[0] = 43;
        data[1] = 48;
        for (int i = 2; i < length; i++) {
            data[i] = (byte) (i * 7);
        }
        return data;
    }

    @Test
    public void singleFrameRoundTrip() {
        byte[] command = "AT^CMDDIST=1".getBytes(StandardCharsets.US_ASCII);
        LinkRequest request = codec.encodeRequest(command);
        assertEquals(1, request.fragments.size());
        byte[] frame = request.fragments.get(0);
        // The 12-byte command gives an 18-byte frame whose length field reads 13.
        assertEquals(command.length + 6, frame.length);
        assertEquals(LinkCodec.SOF, frame[0]);
        assertEquals(command.length + 1, ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF));
        assertEquals(LinkCodec.CONTROL_CON, frame[3]);

        codec.receive(frame);
        assertEquals(1, received.size());
        assertArrayEquals(command, received.get(0).getAppData());
        // For a text command the tag is the AT name, and the event decoded from the frame carries
        // the same one.
        assertEquals("CMDDIST", request.getTag());
        assertEquals(request.getTag(), received.get(0).getTag());

        byte[] binary = payload(10);
        LinkRequest binaryRequest = codec.encodeRequest(binary);
        codec.receive(binaryRequest.fragments.get(0));
        assertArrayEquals(binary, received.get(1).getAppData());
        // A payload that is not an AT command gets a hex tag instead, again equal on both sides.
        assertEquals("5a2b30", binaryRequest.getTag());
        assertEquals(binaryRequest.getTag(), received.get(1).getTag());
    }

    @Test
    public void largePayloadIsFragmentedAndReassembled() {
        codec.setMaxFrameSize(20);
        byte[] data = payload(30);
        List<byte[]> fragments = codec.encodeRequest(data).fragments;
        // At a maximum of 20 bytes, the sizes fit seven bytes of framing per fragment: 13 + 13 + 4
        // = 30 payload bytes in frames of 20, 20 and 11.
        assertEquals(3, fragments.size());
        assertEquals(List.of(20, 20, 11), Arrays.asList(fragments.get(0).length, fragments.get(1).length,
                fragments.get(2).length));
        assertEquals(LinkCodec.CONTROL_START, fragments.get(0)[3]);
        assertEquals(LinkCodec.CONTROL_CONTINUE, fragments.get(1)[3]);
        assertEquals(LinkCodec.CONTROL_END, fragments.get(2)[3]);

        for (byte[] fragment : fragments) {
            codec.receive(fragment);
        }
        assertEquals(1, received.size());
        assertArrayEquals(data, received.get(0).getAppData());
    }

    @Test
    public void badFramesAreDropped() {
        byte[] frame = codec.encodeRequest(payload(8)).fragments.get(0);
        byte[] corrupt = frame.clone();
        // Index 5 is a payload byte after SOF, length and control, so flipping one bit fails the
        // CRC.
        corrupt[5] ^= 1;
        codec.receive(corrupt);
        // A 5-byte prefix is shorter than the six bytes of framing alone and is dropped too.
        codec.receive(Arrays.copyOf(frame, 5));
        assertTrue(received.isEmpty());

        // A fragment whose FSN skips one drops the whole message.
        codec.setMaxFrameSize(20);
        List<byte[]> fragments = codec.encodeRequest(payload(40)).fragments;
        // 40 payload bytes need 13 + 13 + 13 + 1, hence four fragments; skipping the second leaves
        // nothing delivered.
        assertEquals(4, fragments.size());
        codec.receive(fragments.get(0));
        codec.receive(fragments.get(2));
        codec.receive(fragments.get(3));
        assertTrue(received.isEmpty());
    }

    @Test
    public void rawStreamSplitsIntoFrames() {
        byte[] first = codec.encodeRequest(payload(4)).fragments.get(0);
        byte[] second = codec.encodeRequest("AT^VERSION?".getBytes(StandardCharsets.US_ASCII)).fragments.get(0);
        byte[] third = codec.encodeRequest(payload(9)).fragments.get(0);
        // The first frame is 4 + 6 = 10 bytes and the second 11 + 6 = 17; only 7 of the third's 15
        // bytes follow, making a 34-byte stream.
        byte[] stream = new byte[first.length + second.length + 7];
        System.arraycopy(first, 0, stream, 0, first.length);
        System.arraycopy(second, 0, stream, first.length, second.length);
        System.arraycopy(third, 0, stream, first.length + second.length, 7);

        LinkCodec.RawFrameParser parser = LinkCodec.parseRaw(stream);
        assertEquals(2, parser.linkDataList.size());
        assertArrayEquals(first, parser.linkDataList.get(0));
        assertArrayEquals(second, parser.linkDataList.get(1));
        assertArrayEquals(Arrays.copyOf(third, 7), parser.leftData);

        LinkCodec.RawFrameParser whole = LinkCodec.parseRaw(first);
        assertEquals(1, whole.linkDataList.size());
        // A stream that ends on a frame boundary leaves null rather than an empty array, which
        // SppState.read turns into an empty array.
        assertNull(whole.leftData);
    }
}
