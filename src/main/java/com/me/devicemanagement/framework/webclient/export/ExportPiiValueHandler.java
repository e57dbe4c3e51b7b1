package com.me.devicemanagement.framework.webclient.export;

import com.adventnet.client.view.web.ViewContext;

import java.util.Properties;

/**
 * Personal data in a view's export: the values to mask, by column. No view configuration marks a
 * column as personal data, so no value is masked.
 */
public class ExportPiiValueHandler {

    public static Properties getMaskedValueMap(ViewContext viewContext) throws Exception {
        return new Properties();
    }
}
