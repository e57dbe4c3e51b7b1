/*
 * Keeps one registry for the whole process that maps product codes to their ReportBIQueryUtil
 * implementations. getInstance creates the map on its first call, so it must run before any
 * listener is added or looked up.
 */
package com.me.devicemanagement.framework.server.integration;

import java.util.HashMap;

public class IntegrationReportListener {

    private IntegrationReportListener(){

    }
    private static IntegrationReportListener integrationReportListener = null;
    /**
     * This is null until getInstance first runs, so reading it directly before then gives null.
     */
    public static HashMap<String, ReportBIQueryUtil> productSpecificListeners = null;

    public static IntegrationReportListener getInstance(){
        if (integrationReportListener == null)
        {
            integrationReportListener = new IntegrationReportListener();
            productSpecificListeners = new HashMap<String, ReportBIQueryUtil>();
        }
        return integrationReportListener;
    }

    /***
     * Method to add Product specific Report BI Listener details.
     * @param reportBIQueryUtil - product specific implements with ReportBIQueryUtil.
     */
    public void addIntegrationReportListeners(ReportBIQueryUtil reportBIQueryUtil){
        // The entry is keyed by the listener's own product code, so a second listener with the
        // same code replaces the first.
        productSpecificListeners.put(reportBIQueryUtil.getProductCode(), reportBIQueryUtil);
    }

    protected ReportBIQueryUtil getReportBIQueryUtil(String productCode){
        // Returns null for any product code that has no registered listener.
        return productSpecificListeners.get(productCode);
    }
}
