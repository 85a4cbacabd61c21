/*
 * Packs one sensor frame by hand in little-endian order, parses it with
 * SensorDataHelper.genSensorData, and checks every decoded field. It also checks that input of the
 * wrong length or null comes back as a SensorData left at its defaults rather than as null. Set
 * bits in the sensor mask that have no known type are skipped.
 */
package com.huawei.audiobluetooth.api.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorDataHelperTest {
    @Test
    public void parsesA541BytePacketAndRejectsOtherLengths() {
        // 541 is the exact sum of what is written below: 32 header bytes, a count byte and 25
        // six-byte accel samples (150), an 8-byte timestamp, a count byte and 25 twelve-byte gyro
        // samples (300), then a count byte and twelve 4-byte values (48).
        ByteBuffer packet = ByteBuffer.allocate(541).order(ByteOrder.LITTLE_ENDIAN);
        // Bits 1, 2, 7 and 8 are set, and the expected list maps them to ACC, GYRO, PPG and TEMP
        // in ascending bit order.
        packet.put((byte) 43).put((byte) 48).putShort((short) 0b110000110);
        packet.putInt(-1).putInt(70000);
        // The second short (120) is never asserted; 0xFFFE comes back as 65534, so temperature is
        // read unsigned.
        packet.putShort((short) 3800).putShort((short) 120).putShort((short) 87).putShort((short) 0xFFFE);
        // Only index 5 is asserted: knockScore keeps its sign and comes back as -6.
        packet.put(new byte[] {1, 2, 3, 4, 5, -6, 7});
        packet.put(new byte[] {9, -9, 0, 1});
        packet.put((byte) 1).put((byte) 25);
        for (int i = 0; i < 25; i++) {
            // Sample i holds (i, -i, i*1000), so sample 24 gives x 24 and y -24, and sample 7
            // gives z 7000.
            packet.putShort((short) i).putShort((short) -i).putShort((short) (i * 1000));
        }
        packet.putLong(0x0102030405060708L).put((byte) 25);
        for (int i = 0; i < 25; i++) {
            // Roll is -i*100000, so sample 24 gives -2400000; yaw at i 0 is Integer.MAX_VALUE.
            packet.putInt(-i * 100000).putInt(i).putInt(Integer.MAX_VALUE - i);
        }
        packet.put((byte) 6);
        for (int i = 0; i < 12; i++) {
            // The first six ints fill capSensorData and the next six fill capRawData; the last one
            // is -5, which shows that negative values survive the widening to long.
            packet.putInt(i == 11 ? -5 : i * 10);
        }

        SensorData data = SensorDataHelper.genSensorData(packet.array());
        assertEquals(43, data.serviceId);
        assertEquals(48, data.commandId);
        assertEquals(List.of(SensorType.ACC, SensorType.GYRO, SensorType.PPG, SensorType.TEMP), data.sensorTypes);
        assertEquals(-1, data.time);
        assertEquals(70000, data.packageNumber);
        assertEquals(3800, data.volt);
        assertEquals(87, data.battPercent);
        assertEquals(0xFFFE, data.temperature);
        assertEquals(-6, data.knockScore);
        assertArrayEquals(new int[] {9, -9, 0, 1}, data.touchEvent);
        assertEquals(1, data.earSideDetect);
        assertEquals(25, data.accelData.length);
        assertEquals(24, data.accelData[24].x);
        assertEquals(-24, data.accelData[24].y);
        assertEquals(-1, data.accelData[1].y);
        assertEquals(7000, data.accelData[7].z);
        assertEquals(0x0102030405060708L, data.accTimeStamp);
        assertEquals(-2400000, data.gyroData[24].roll);
        assertEquals(3, data.gyroData[3].pitch);
        assertEquals(Integer.MAX_VALUE, data.gyroData[0].yaw);
        assertArrayEquals(new long[] {0, 10, 20, 30, 40, 50}, data.capSensorData);
        assertArrayEquals(new long[] {60, 70, 80, 90, 100, -5}, data.capRawData);

        // One byte short is enough to reject the frame: no field is read, so accelData stays null
        // and serviceId stays 0.
        SensorData rejected = SensorDataHelper.genSensorData(new byte[540]);
        assertNull(rejected.accelData);
        assertEquals(0, rejected.serviceId);
        assertNull(SensorDataHelper.genSensorData(null).sensorTypes);

        // Bits past the known types are skipped.
        byte[] unknownBits = new byte[541];
        // Bits 0 and 2 of the low byte map to TOUCH and GYRO; 0x82 in the high byte sets bits 9
        // and 15, which have no type.
        unknownBits[2] = 0b101;
        unknownBits[3] = (byte) 0x82;
        assertEquals(List.of(SensorType.TOUCH, SensorType.GYRO), SensorDataHelper.genSensorData(unknownBits).sensorTypes);
    }
}
