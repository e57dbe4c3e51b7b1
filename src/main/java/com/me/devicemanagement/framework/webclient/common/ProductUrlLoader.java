package com.me.devicemanagement.framework.webclient.common;

import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The product's names, codes and web addresses (title, displayname, productcode, trackingcode,
 * prodUrl, store_url, productversion, buildnumber), read once from conf/product.properties.
 */
public class ProductUrlLoader {
    private static final Logger LOGGER = Logger.getLogger(ProductUrlLoader.class.getName());
    private static ProductUrlLoader productUrlLoader = null;
    private final Properties productProps = new Properties();

    private ProductUrlLoader() {
        try (InputStream in = ProductUrlLoader.class.getClassLoader().getResourceAsStream("conf/product.properties")) {
            if (in != null) {
                productProps.load(in);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to load product properties", ex);
        }
    }

    public static synchronized ProductUrlLoader getInstance() {
        if (productUrlLoader == null) {
            productUrlLoader = new ProductUrlLoader();
        }
        return productUrlLoader;
    }

    /** The value of the key, or null when it is not set. */
    public String getValue(String key) {
        return productProps.getProperty(key);
    }
}
