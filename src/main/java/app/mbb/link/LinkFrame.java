/*
 * Abstract base for link frames: keeps SOF, ServiceID, CommandID and a string tag, and leaves tag
 * derivation and the text form to subclasses.
 */
package app.mbb.link;

/**
 * Link 帧的基本结构：SOF、ServiceID、CommandID 与标签
 */
public abstract class LinkFrame {
    /**
     * Public fields with setters; LinkRequest.setTag reads SOF, ServiceID and CommandID, so set
     * them before the tag.
     */
    public byte    SOF;
    public byte    ServiceID;
    public byte    CommandID;
    // 用于区分不同请求的标签，默认为空字符串
    public String  mTag      = "";

    public void setSOF(byte SOF) {
        this.SOF = SOF;
    }

    public void setServiceID(byte serviceID) {
        this.ServiceID = serviceID;
    }

    public void setCommandID(byte commandID) {
        this.CommandID = commandID;
    }

    public byte getSOF() {
        return SOF;
    }

    public byte getServiceID() {
        return ServiceID;
    }

    public byte getCommandID() {
        return CommandID;
    }

    public String getTag() {
        return mTag;
    }

    /**
     * 根据数据生成标识当前帧的标签。
     * 子类必须实现此方法以提供具体的实现细节
     */
    public abstract void setTag(byte[] data);

    @Override
    public abstract String toString();
}
