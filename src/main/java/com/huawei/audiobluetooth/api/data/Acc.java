/*
 * A mutable holder for one accelerometer reading. toString with x 1, y -2 and z 3 gives "Acc{x=1,
 * y=-2, z=3}".
 */
package com.huawei.audiobluetooth.api.data;

/**
 * One accelerometer sample: signed 16-bit x, y and z.
 */
public class Acc {
    /**
     * An int holds the whole signed 16-bit range, -32768 to 32767.
     */
    public int x;

    public int y;

    public int z;

    @Override
    public String toString() {
        return "Acc{" + "x=" + x + ", y=" + y + ", z=" + z + '}';
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }
}
