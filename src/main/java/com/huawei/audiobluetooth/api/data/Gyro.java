/*
 * A mutable holder for one gyroscope reading, with a getter and setter for each axis. toString
 * with roll 5, pitch -6 and yaw 7 gives "Gyro{roll=5, pitch=-6, yaw=7}".
 */
package com.huawei.audiobluetooth.api.data;

/**
 * One gyroscope sample: signed 32-bit roll, pitch and yaw.
 */
public class Gyro {
    /**
     * A long covers the whole signed 32-bit range with room to spare.
     */
    public long roll;

    public long pitch;

    public long yaw;

    @Override
    public String toString() {
        return "Gyro{" + "roll=" + roll + ", pitch=" + pitch + ", yaw=" + yaw + '}';
    }

    public long getRoll() {
        return roll;
    }

    public void setRoll(long roll) {
        this.roll = roll;
    }

    public long getPitch() {
        return pitch;
    }

    public void setPitch(long pitch) {
        this.pitch = pitch;
    }

    public long getYaw() {
        return yaw;
    }

    public void setYaw(long yaw) {
        this.yaw = yaw;
    }
}
