package com.huawei.audiobluetooth.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * sensor type class
 *
 */
public enum SensorType {
    /**
     * touch sensor
     */
    TOUCH,
    /**
     * acc sensor
     */
    ACC,
    /**
     * gyro sensor
     */
    GYRO,
    /**
     * slide sensor
     */
    SLIDE,
    /**
     * prox sensor
     */
    PROX,
    /**
     * p sensor
     */
    P,
    /**
     * virtual sensor
     */
    VIRTUAL,
    /**
     * ppg sensor
     */
    PPG,
    /**
     * temp sensor
     */
    TEMP;

    /**
     * get sensor type list
     *
     * @param type int value
     * @return sensor type list
     */
    public static List<SensorType> getSensorTypesByType(int type) {
        // Bit i, counting from the least significant, selects the i-th constant, so declaration
        // order is bit order: 5 (binary 101) gives [TOUCH, GYRO]. Bits past the last constant are
        // skipped.
        SensorType[] sensorTypes = values();
        List<SensorType> result = new ArrayList<>();
        StringBuilder sb = new StringBuilder(Integer.toBinaryString(type));
        char[] chars = sb.reverse().toString().toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '1' && i < sensorTypes.length) {
                result.add(sensorTypes[i]);
            }
        }
        return result;
    }
}
