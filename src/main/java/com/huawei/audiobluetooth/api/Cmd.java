/*
 * Maps the int type of a command request to its AT command name and to the method that sends it.
 * Lookup scans in declaration order and ends in UNKNOWN for any type without an entry.
 */
package com.huawei.audiobluetooth.api;

/**
 * The AT commands that sendCmd dispatches by type: each names its AT command and the ATCmdApi
 * method that sends it.
 */
public enum Cmd {
    /**
     * Types run 1 to 26 down the list, one above each ordinal, which AudioBluetoothApiTest relies
     * on.
     */
    UNLOCK_HEADSET(1, "DATALOCK", "unLockHeadset"),
    GET_VERSION(2, "VERSION", "getVersion"),
    GET_CMD_DIST(3, "CMDDIST", "getCmdDist"),
    /**
     * Several entries share one AT name, such as CMDDIST here and UXTEST below, so the name alone
     * does not identify a command; the type does.
     */
    SET_CMD_DIST_BOX(4, "CMDDIST", "setCmdDistBox"),
    SET_CMD_DIST_LEFT(5, "CMDDIST", "setCmdDistLeft"),
    SET_CMD_DIST_RIGHT(6, "CMDDIST", "setCmdDistLRight"),
    QUERY_UX_STATE(7, "UXSTATEGET", "queryUxStateGet"),
    UX_TEST_BOX_CLOSE(8, "UXTEST", "setUxTestBoxClose"),
    UX_TEST_BOX_OPEN(9, "UXTEST", "setUxTestBoxOpen"),
    SENSOR_IN_BOX(10, "UXTEST", "setSensorInBox"),
    SENSOR_OUT_BOX(11, "UXTEST", "setSensorOutBox"),
    SENSOR_PRESS_LONG(12, "UXTEST", "sensorPressLong"),
    SENSOR_PRESS_DOWN(13, "UXTEST", "sensorPressDown"),
    SENSOR_PRESS_UP(14, "UXTEST", "sensorPressUp"),
    SENSOR_SLIDE_UP(15, "UXTEST", "sensorSlideUp"),
    SENSOR_SLIDE_DOWN(16, "UXTEST", "sensorSlideDown"),
    SENSOR_IN_EAR(17, "UXTEST", "sensorInEar"),
    SENSOR_OUT_EAR(18, "UXTEST", "sensorOutEar"),
    SENSOR_DC(19, "UXTEST", "sensorDc"),
    SENSOR_DC_PEER(20, "UXTEST", "sensorDcPeer"),
    T_SENSOR_ACC(21, "TSENSOR", "tSensorAcc"),
    T_SENSOR_GYRO(22, "TSENSOR", "tSensorGyro"),
    T_SENSOR_CAP(23, "TSENSOR", "tSensorCap"),
    T_SENSOR_CAP_IN_EAR_PRESS(24, "TSENSOR", "tSensorCapInEarPress"),
    SENSOR_UPLOAD_OPEN(25, "SENSORUPLOAD", "sensorUploadOpen"),
    SENSOR_UPLOAD_CLOSE(26, "SENSORUPLOAD", "sensorUploadClose"),
    /**
     * What any other type gets: no method, so sendCmd answers 404.
     */
    UNKNOWN(0, "UNKNOWN", "");

    private final int type;

    private final String atName;

    private final String methodName;

    Cmd(int type, String atName, String methodName) {
        this.type = type;
        this.atName = atName;
        this.methodName = methodName;
    }

    public String getName() {
        return atName;
    }

    public static Cmd getATCmdByType(int type) {
        // values() returns a new array on each call. A miss such as type 404 checks all 27
        // constants before returning UNKNOWN. Type 0 also yields UNKNOWN, here through its own
        // match.
        for (Cmd cmd : values()) {
            if (cmd.type == type) {
                return cmd;
            }
        }
        return UNKNOWN;
    }

    public static String getMethodNameByType(int type) {
        return getATCmdByType(type).methodName;
    }
}
