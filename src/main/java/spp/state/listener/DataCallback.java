package spp.state.listener;

/**
 * 数据回调
 */

public interface DataCallback {
}
