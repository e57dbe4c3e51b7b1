package com.adventnet.sym.webclient.common;

/**
 * The web client's ProductUrlLoader: hands on to the framework's loader of the product's names,
 * codes and web addresses.
 */
public class ProductUrlLoader {
    private static ProductUrlLoader productUrlLoader = null;

    public static synchronized ProductUrlLoader getInstance() {
        if (productUrlLoader == null) {
            productUrlLoader = new ProductUrlLoader();
        }
        return productUrlLoader;
    }

    public String getValue(String key) {
        return com.me.devicemanagement.framework.webclient.common.ProductUrlLoader.getInstance().getValue(key);
    }
}
