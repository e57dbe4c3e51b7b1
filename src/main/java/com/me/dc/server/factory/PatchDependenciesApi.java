/*
 * Declares patch settings updates and patch counts that the SoM module needs; both counts come
 * back as a String, and either may throw Exception.
 */
package com.me.dc.server.factory;

/**
 * What the SoM module asks of patch management (com.me.dc.som.factory.PatchDependenciesApiImpl).
 */
public interface PatchDependenciesApi {

    public void updatePatchDBSettings(int platform, boolean isEnable, Long customerId);

    public void updatePatchReportDetails(String paramName, String paramValue);

    public String getNewPatchesCount() throws Exception;

    public String getAllPatchesCount() throws Exception;

    public int getAutoPatchDeployConstant();
}
