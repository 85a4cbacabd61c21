/*
 * Holds identity, version and status data for one device as a serializable bean. Every field is
 * public and also has a plain getter and setter, so both routes read and write the same storage
 * with no checks. The three constructors fill different subsets: name, MAC and product ID; name,
 * MAC and status with a fixed device ID; or nothing. toString is the only method that hides
 * values.
 */
package com.huawei.audiobluetooth.layer.protocol.mbb;

import android.text.TextUtils;

import com.huawei.audiobluetooth.utils.BluetoothUtils;

import java.io.Serializable;

/**
 * Device information
 *
 */

public class DeviceInfo implements Serializable {

    /**
     * Set to "1" by the name/MAC/status constructor; after the other two constructors it stays
     * null until assigned.
     */
    public String deviceId;

    public String btVersion;

    /**
     * No constructor assigns this, so it is 0 until set.
     */
    public int deviceType;

    public String deviceVersion;

    /**
     * Kept in full, and the getter returns the raw value.
     */
    public String devicePhoneNumber;

    public String deviceBtMac;

    public String deviceIMEI;

    public String deviceSoftVersion;

    public String deviceOpenSourceVersion;

    public String deviceSn;

    public String deviceModel;

    public String deviceEmmcId;

    public String deviceName;

    public String deviceOtaPackageName;

    public String deviceSubModelId;

    public String deviceProductId;

    public String deviceModelId;

    /**
     * Receives the reconnect argument of the second constructor; otherwise it is 0 until set.
     */
    public int deviceStatus;

    /**
     * Set to "bondeDevice" only when the second constructor gets an empty or null MAC.
     */
    public String deviceRemark;

    public String spreadingName;

    public String subscript;

    /**
     * Stays 0 until set, because no constructor fills it.
     */
    public long updateTime;

    /**
     * Leaves deviceId, deviceRemark and all numeric fields at their defaults, unlike the
     * name/MAC/status constructor.
     */
    public DeviceInfo(String deviceName, String deviceBtMac, String deviceProductId) {
        this.deviceName = deviceName;
        this.deviceBtMac = deviceBtMac;
        this.deviceProductId = deviceProductId;
    }

    /**
     * Assigns the MAC even when it is empty, so a null MAC stays null in deviceBtMac while the
     * remark below flags it.
     */
    public DeviceInfo(String bluetoothName, String mac, int reconnect) {
        this.deviceBtMac = mac;
        this.deviceName = bluetoothName;
        this.deviceStatus = reconnect;
        deviceId = "1";
        // TextUtils.isEmpty is true for both null and zero length. For example, mac "" yields the
        // remark "bondeDevice" and a deviceBtMac of "".
        if (TextUtils.isEmpty(mac)) {
            deviceRemark = "bondeDevice";
        }
    }

    /**
     * After this constructor every reference field is null and every number is 0.
     */
    public DeviceInfo() {
    }

    @Override
    public String toString() {
        // The MAC passes through BluetoothUtils.convertMac, and the phone number, IMEI, serial
        // number and storage ID are masked. The other strings are printed exactly as stored, and
        // null prints as "null".
        return "DeviceInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", btVersion='" + btVersion + '\'' +
                ", deviceType=" + deviceType +
                ", deviceVersion='" + deviceVersion + '\'' +
                ", devicePhoneNumber='***'" +
                ", deviceBtMac='" + BluetoothUtils.convertMac(deviceBtMac) + '\'' +
                ", deviceIMEI='***'" +
                ", deviceSoftVersion='" + deviceSoftVersion + '\'' +
                ", deviceOpenSourceVersion='" + deviceOpenSourceVersion + '\'' +
                ", deviceSn='***'" +
                ", deviceModel='" + deviceModel + '\'' +
                ", deviceEmmcId='***'" +
                ", deviceName='" + deviceName + '\'' +
                ", deviceOtaPackageName='" + deviceOtaPackageName + '\'' +
                ", deviceSubModelId='" + deviceSubModelId + '\'' +
                ", deviceProductId='" + deviceProductId + '\'' +
                ", deviceModelId='" + deviceModelId + '\'' +
                ", deviceStatus=" + deviceStatus +
                ", deviceRemark='" + deviceRemark + '\'' +
                ", spreadingName='" + spreadingName + '\'' +
                ", subscript='" + subscript + '\'' +
                ", updateTime=" + updateTime +
                '}';
    }

    /**
     * The accessor pairs from here on read and write the public fields directly, with no
     * validation, copying or null checks.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Replaces the "1" that the second constructor writes.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBtVersion() {
        return btVersion;
    }

    public void setBtVersion(String btVersion) {
        this.btVersion = btVersion;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getDevicePhoneNumber() {
        return devicePhoneNumber;
    }

    public void setDevicePhoneNumber(String devicePhoneNumber) {
        this.devicePhoneNumber = devicePhoneNumber;
    }

    public String getDeviceBtMac() {
        return deviceBtMac;
    }

    /**
     * Does not update deviceRemark, so a "bondeDevice" remark from the second constructor remains
     * after a MAC is set here.
     */
    public void setDeviceBtMac(String deviceBtMac) {
        this.deviceBtMac = deviceBtMac;
    }

    public String getDeviceIMEI() {
        return deviceIMEI;
    }

    public void setDeviceIMEI(String deviceIMEI) {
        this.deviceIMEI = deviceIMEI;
    }

    public String getDeviceSoftVersion() {
        return deviceSoftVersion;
    }

    public void setDeviceSoftVersion(String deviceSoftVersion) {
        this.deviceSoftVersion = deviceSoftVersion;
    }

    public String getDeviceOpenSourceVersion() {
        return deviceOpenSourceVersion;
    }

    public void setDeviceOpenSourceVersion(String deviceOpenSourceVersion) {
        this.deviceOpenSourceVersion = deviceOpenSourceVersion;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceEmmcId() {
        return deviceEmmcId;
    }

    public void setDeviceEmmcId(String deviceEmmcId) {
        this.deviceEmmcId = deviceEmmcId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceOtaPackageName() {
        return deviceOtaPackageName;
    }

    public void setDeviceOtaPackageName(String deviceOtaPackageName) {
        this.deviceOtaPackageName = deviceOtaPackageName;
    }

    public String getDeviceSubModelId() {
        return deviceSubModelId;
    }

    public void setDeviceSubModelId(String deviceSubModelId) {
        this.deviceSubModelId = deviceSubModelId;
    }

    public String getDeviceProductId() {
        return deviceProductId;
    }

    public void setDeviceProductId(String deviceProductId) {
        this.deviceProductId = deviceProductId;
    }

    public String getDeviceModelId() {
        return deviceModelId;
    }

    public void setDeviceModelId(String deviceModelId) {
        this.deviceModelId = deviceModelId;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * Same field that the second constructor fills from its reconnect argument.
     */
    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public String getDeviceRemark() {
        return deviceRemark;
    }

    /**
     * Can overwrite the "bondeDevice" marker that is set for an empty MAC.
     */
    public void setDeviceRemark(String deviceRemark) {
        this.deviceRemark = deviceRemark;
    }

    public String getSpreadingName() {
        return spreadingName;
    }

    public void setSpreadingName(String spreadingName) {
        this.spreadingName = spreadingName;
    }

    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Besides a direct field write, this is the only way to give updateTime a nonzero value.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}
