package com.huawei.audiobluetooth.layer.bluetooth;

/**
 * 初始化回执
 */
public interface IInitResultCallBack {
    /**
     * 初始化结果
     *
     * @param isSuccess 是否成功
     */
    void onResult(boolean isSuccess);

    /**
     * 流程结束
     */
    void onFinish();
}
