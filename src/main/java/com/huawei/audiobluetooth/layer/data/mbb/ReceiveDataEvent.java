/*
 * Wraps bytes received over the link as a frame event. The constructor treats the first two bytes
 * as the service and command IDs, then derives a string tag from the data. For AT-style responses
 * the tag is the command name; otherwise it is a hex string of the start byte and both IDs. The
 * entity slot starts null and holds whatever parsed object a caller attaches later.
 */
package com.huawei.audiobluetooth.layer.data.mbb;

import app.mbb.link.LinkFrame;
import app.mbb.link.LinkHelper;

import com.huawei.audiobluetooth.utils.ProtocolUtils;

import java.util.Arrays;

/**
 * receive data event
 *
 */

public class ReceiveDataEvent extends LinkFrame {
    public boolean isSuccess;

    public byte[] appData;

    public Object entity;

    /**
     * Creates the event from received application data
     *
     * @param sof     sof
     * @param appData appData
     */
    public ReceiveDataEvent(byte sof, byte[] appData) {
        this.SOF = sof;
        this.appData = appData;
        // Two bytes are the minimum to hold both IDs. Shorter data leaves the IDs and the tag
        // unset, and null data throws NullPointerException here.
        this.isSuccess = (this.appData.length >= 2);
        if (this.isSuccess) {
            this.ServiceID = appData[0];
            this.CommandID = appData[1];
            // Runs after the IDs are assigned because the non-AT branch of setTag reads them.
            setTag(appData);
        }
    }

    public void setSuccess(boolean success) {
        this.isSuccess = success;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setAppData(byte[] appData) {
        this.appData = appData;
    }

    public byte[] getAppData() {
        return appData;
    }

    public Object getEntity() {
        return entity;
    }

    public void setEntity(Object entity) {
        this.entity = entity;
    }

    /**
     * Takes the tag from the command name of an AT response, otherwise from the frame header bytes.
     */
    @Override
    public void setTag(byte[] value) {
        if (LinkHelper.isAtResponse(value)) {
            String data = new String(value);
            // For example, "^VER:1.0" has '^' at 0 and ':' at 4, giving the tag "VER". The name
            // runs between the first '^' and the first ':'.
            if (data.contains("^") && data.indexOf(":") > 0 && data.indexOf("^") < data.indexOf(":")) {
                mTag = data.substring(data.indexOf("^") + 1, data.indexOf(":"));
            } else if (data.contains("^") && data.indexOf("=") > 0 && data.indexOf("^") < data.indexOf("=")) {
                mTag = data.substring(data.indexOf("^") + 1, data.indexOf("="));
            } else if (data.contains("^") && data.contains("UXTEST")) {
                mTag = "UXTEST";
            } else {
                // Only the exact text CR LF OK CR LF maps to "SENSORUPLOAD"; any other AT data
                // without a usable '^' name gets the generic tag.
                mTag = data.equals("\r\nOK\r\n") ? "SENSORUPLOAD" : "receiveData";
            }
        } else {
            byte[] tagByte = new byte[3];
            tagByte[0] = this.SOF;
            tagByte[1] = this.ServiceID;
            tagByte[2] = this.CommandID;
            mTag = ProtocolUtils.bytesToHexStr(tagByte);
        }
    }

    @Override
    public String toString() {
        return "ParseResultEvent{"
                + "isSuccess=" + isSuccess
                + ", appData=" + Arrays.toString(appData)
                + ", entity=" + entity
                + '}';
    }
}
