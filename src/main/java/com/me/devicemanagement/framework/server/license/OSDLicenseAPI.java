/*
 * Declares license queries for deployments, machines and images: licensed limits return as
 * strings, deployed counts as ints, and limit checks as booleans.
 */
package com.me.devicemanagement.framework.server.license;

public interface OSDLicenseAPI {
    public String getLicensedDeploymentCount();
    
    public String getLicensedMachineCount();
    
    public String getLicensedMachineCount(int enginetype);
    
    public String getLicensedImagesCount();
    
    public int getDeployedImagesCount();
    
    public int getDeployedMachinesCount();
    
    public int getDeployedMachinesCount(int enginetype);
    
    public boolean isLicenseLimitReachedOrExceeded();
    
    /**
     * Unless overridden, this reports the limit as reached for every osType, ignoring the
     * argument.
     */
    default public boolean isLicenseLimitReachedOrExceeded(int osType){
        return true;
    }
    
    public boolean isDeployedImagesCountReached();
    
    public boolean isDeployedImagesCountExceeded();
}
