/*
 * Holds one decoded sensor report as plain mutable fields. SensorDataHelper.genSensorData fills it
 * from a 541-byte frame, and callers read it back through the getters or the public fields.
 * Setters store values as given, with no range checks, and the array getters and setters pass the
 * same array reference through. If genSensorData rejects a frame, the object keeps Java defaults:
 * every number is zero, and every array and the type list are null. toString prints every field,
 * and genSensorData logs it after each successful decode.
 */
package com.huawei.audiobluetooth.api.data;

import java.util.Arrays;
import java.util.List;

/**
 * sensor data class
 *
 */
public class SensorData {
    /**
     * Taken from frame byte 0 as a signed byte, so raw values above 127 read back negative;
     * commandId comes from byte 1 the same way.
     */
    public int serviceId;

    public int commandId;

    /**
     * Bit mask read from bytes 2 and 3 as an unsigned 16-bit value, so it ranges from 0 to 65535.
     */
    public int sensorType;

    /**
     * Derived from sensorType by SensorType.getSensorTypesByType, one constant per set bit in
     * declaration order; for example, a mask of 5 gives TOUCH and GYRO.
     */
    public List<SensorType> sensorTypes;

    /**
     * Read from bytes 4 to 7 as a signed 32-bit value, so it never exceeds the int range even
     * though the field is a long.
     */
    public long time;

    /**
     * Decoded like time, from bytes 8 to 11.
     */
    public long packageNumber;

    /**
     * This field and the next three come from byte pairs 12 to 19, each decoded as unsigned 16
     * bits, 0 to 65535.
     */
    public int volt;

    public int chargeCurrent;

    public int battPercent;

    public int temperature;

    /**
     * This field and the six after it each hold one signed byte, from offsets 20 to 26.
     */
    public int hallData;

    public int earSide;

    public int roleState;

    public int wearDetect;

    public int knockDetect;

    public int knockScore;

    public int movementDetect;

    /**
     * Always four entries when decoded, copied as signed bytes from offsets 27 to 30.
     */
    public int[] touchEvent;

    public int earSideDetect;

    /**
     * Copied from byte 32; the decoder does not use it to size accelData, which always holds 25
     * samples.
     */
    public int accelDataLen;

    public Acc[] accelData;

    /**
     * Eight bytes, 183 to 190, joined low byte first into a full 64-bit value whose sign comes
     * from the top bit of byte 190.
     */
    public long accTimeStamp;

    /**
     * Copied from byte 191; gyroData is still always 25 samples.
     */
    public int gyroDataLen;

    public Gyro[] gyroData;

    /**
     * Copied from byte 492; both capacitive arrays are always six entries regardless of this
     * count.
     */
    public int capSensorDataLen;

    /**
     * Six signed 32-bit values from bytes 493 to 516; capRawData uses the same decoding on bytes
     * 517 to 540.
     */
    public long[] capSensorData;

    public long[] capRawData;

    @Override
    public String toString() {
        // Arrays go through Arrays.toString so their contents are printed, and a null array prints
        // as "null".
        return "SensorData{" + "serviceId=" + serviceId + ", commandId=" + commandId + ", sensorType=" + sensorType
            + ", sensorTypes=" + sensorTypes + ", time=" + time + ", packageNumber=" + packageNumber + ", volt=" + volt
            + ", chargeCurrent=" + chargeCurrent + ", battPercent=" + battPercent + ", temperature=" + temperature
            + ", hallData=" + hallData + ", earSide=" + earSide + ", roleState=" + roleState + ", wearDetect="
            + wearDetect + ", knockDetect=" + knockDetect + ", knockScore=" + knockScore + ", movementDetect="
            + movementDetect + ", touchEvent=" + Arrays.toString(touchEvent) + ", earSideDetect=" + earSideDetect
            + ", accelDataLen=" + accelDataLen + ", accelData=" + Arrays.toString(accelData) + ", accTimeStamp="
            + accTimeStamp + ", gyroDataLen=" + gyroDataLen + ", gyroData=" + Arrays.toString(gyroData)
            + ", capSensorDataLen=" + capSensorDataLen + ", capSensorData=" + Arrays.toString(capSensorData)
            + ", capRawData=" + Arrays.toString(capRawData) + '}';
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public int getSensorType() {
        return sensorType;
    }

    /**
     * Does not refresh sensorTypes; genSensorData sets both from the same decoded mask.
     */
    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public List<SensorType> getSensorTypes() {
        return sensorTypes;
    }

    public void setSensorTypes(List<SensorType> sensorTypes) {
        this.sensorTypes = sensorTypes;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getPackageNumber() {
        return packageNumber;
    }

    public void setPackageNumber(long packageNumber) {
        this.packageNumber = packageNumber;
    }

    public int getVolt() {
        return volt;
    }

    public void setVolt(int volt) {
        this.volt = volt;
    }

    public int getChargeCurrent() {
        return chargeCurrent;
    }

    public void setChargeCurrent(int chargeCurrent) {
        this.chargeCurrent = chargeCurrent;
    }

    public int getBattPercent() {
        return battPercent;
    }

    public void setBattPercent(int battPercent) {
        this.battPercent = battPercent;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getHallData() {
        return hallData;
    }

    public void setHallData(int hallData) {
        this.hallData = hallData;
    }

    public int getEarSide() {
        return earSide;
    }

    public void setEarSide(int earSide) {
        this.earSide = earSide;
    }

    public int getRoleState() {
        return roleState;
    }

    public void setRoleState(int roleState) {
        this.roleState = roleState;
    }

    public int getWearDetect() {
        return wearDetect;
    }

    public void setWearDetect(int wearDetect) {
        this.wearDetect = wearDetect;
    }

    public int getKnockDetect() {
        return knockDetect;
    }

    public void setKnockDetect(int knockDetect) {
        this.knockDetect = knockDetect;
    }

    public int getKnockScore() {
        return knockScore;
    }

    public void setKnockScore(int knockScore) {
        this.knockScore = knockScore;
    }

    public int getMovementDetect() {
        return movementDetect;
    }

    public void setMovementDetect(int movementDetect) {
        this.movementDetect = movementDetect;
    }

    /**
     * Returns the stored array itself, so changes made through it show in this object.
     */
    public int[] getTouchEvent() {
        return touchEvent;
    }

    public void setTouchEvent(int[] touchEvent) {
        this.touchEvent = touchEvent;
    }

    public int getEarSideDetect() {
        return earSideDetect;
    }

    public void setEarSideDetect(int earSideDetect) {
        this.earSideDetect = earSideDetect;
    }

    public int getAccelDataLen() {
        return accelDataLen;
    }

    public void setAccelDataLen(int accelDataLen) {
        this.accelDataLen = accelDataLen;
    }

    public Acc[] getAccelData() {
        return accelData;
    }

    public void setAccelData(Acc[] accelData) {
        this.accelData = accelData;
    }

    public long getAccTimeStamp() {
        return accTimeStamp;
    }

    public void setAccTimeStamp(long accTimeStamp) {
        this.accTimeStamp = accTimeStamp;
    }

    public int getGyroDataLen() {
        return gyroDataLen;
    }

    public void setGyroDataLen(int gyroDataLen) {
        this.gyroDataLen = gyroDataLen;
    }

    public Gyro[] getGyroData() {
        return gyroData;
    }

    public void setGyroData(Gyro[] gyroData) {
        this.gyroData = gyroData;
    }

    public int getCapSensorDataLen() {
        return capSensorDataLen;
    }

    public void setCapSensorDataLen(int capSensorDataLen) {
        this.capSensorDataLen = capSensorDataLen;
    }

    public long[] getCapSensorData() {
        return capSensorData;
    }

    public void setCapSensorData(long[] capSensorData) {
        this.capSensorData = capSensorData;
    }

    public long[] getCapRawData() {
        return capRawData;
    }

    public void setCapRawData(long[] capRawData) {
        this.capRawData = capRawData;
    }

}
