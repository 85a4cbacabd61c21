/*
 * Holds the supported products as a fixed array of subclasses whose fields stay null until
 * initialize is called on them.
 */
package audio.bluetooth.product.info;

/**
 * The table of supported products, one entry each.
 */
public class ProductBasicInfo {
    private static final ProductBasicInfo[] VALUES = {new ProductBasicInfoEntry()};

    public String modelId;

    public String productName;

    public String productId;

    public static ProductBasicInfo[] values() {
        // The clone stops callers from replacing table slots, but the entries are shared:
        // initializing or editing one is seen by every caller.
        return VALUES.clone();
    }

    /**
     * Fills in the entry's values; calling it again changes nothing.
     */
    public void initialize() {
    }

    /**
     * The one supported product: the glasses with model id 000139.
     */
    public static class ProductBasicInfoEntry extends ProductBasicInfo {
        @Override
        public void initialize() {
            modelId = "000139";
            productName = "Northwind Glasses";
            productId = "ZCA0";
        }
    }
}
