/*
 * Looks up a ProductBasicInfo constant by model id, ignoring case, and derives support, product
 * name and product id from it. The other three helpers all call getProductBasicInfo and fall back
 * to false or an empty string when no constant matches.
 */
package com.huawei.audiobluetooth.utils;

import audio.bluetooth.product.info.ProductBasicInfo;

import android.text.TextUtils;

/**
 * ProductBasicInfoUtils
 */
public class ProductBasicInfoUtils {
    /**
     * getProductBasicInfo
     *
     * @param modelId modelId
     * @return ProductBasicInfo
     */
    public static ProductBasicInfo getProductBasicInfo(String modelId) {
        if (!TextUtils.isEmpty(modelId)) {
            for (ProductBasicInfo productBasicInfo : ProductBasicInfo.values()) {
                // Each constant visited is initialized before its modelId is read; the loop stops
                // at the first match, so later constants are not initialized here.
                productBasicInfo.initialize();
                // Matching ignores case, so "ab1" matches a constant whose modelId is "AB1".
                if (modelId.equalsIgnoreCase(productBasicInfo.modelId)) {
                    return productBasicInfo;
                }
            }
        }
        // Reached for a null or empty id, or when no constant matches.
        return null;
    }

    /**
     * isSupportDevice
     *
     * @param modelId modelId
     * @return true if support
     */
    public static boolean isSupportDevice(String modelId) {
        return getProductBasicInfo(modelId) != null;
    }

    /**
     * getProductNameByModelId
     *
     * @param modelId modelId
     * @return productName
     */
    public static String getProductNameByModelId(String modelId) {
        ProductBasicInfo productBasicInfo = getProductBasicInfo(modelId);
        if (productBasicInfo != null) {
            return productBasicInfo.productName;
        }
        // Callers get an empty string, not null, for unknown ids.
        return "";
    }

    /**
     * getProductIdByModelId
     *
     * @param modelId modelId
     * @return productId
     */
    public static String getProductIdByModelId(String modelId) {
        ProductBasicInfo productBasicInfo = getProductBasicInfo(modelId);
        if (productBasicInfo != null) {
            return productBasicInfo.productId;
        }
        return "";
    }
}
