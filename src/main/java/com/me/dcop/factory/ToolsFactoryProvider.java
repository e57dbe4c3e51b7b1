/*
 * Creates one RDSOnPremiseInterface lazily and caches it. The class is chosen by server role:
 * probe first, then summary, otherwise standalone.
 */
package com.me.dcop.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ToolsFactoryProvider {

    private static Logger logger = Logger.getLogger("ToolsLogger");
    /**
     * Stays null until a load succeeds. After that, the server role is never checked again.
     */
    private static RDSOnPremiseInterface rdsOnPremiseInterface = null;

    public static RDSOnPremiseInterface getRDSOnPremiseImpl(){

        try{
            if(rdsOnPremiseInterface == null){
                // A probe check comes before the summary check. If both checks were true, the
                // probe service would win.
                if(SyMUtil.isProbeServer()){
                    rdsOnPremiseInterface = (RDSOnPremiseInterface) Class.forName(ToolsFactoryConstants.RDS_ONPREMISE_PROBE_SERVICE).newInstance();
                }
                else if(SyMUtil.isSummaryServer()){
                    rdsOnPremiseInterface = (RDSOnPremiseInterface) Class.forName(ToolsFactoryConstants.RDS_ONPREMISE_SUMMARY_SERVICE).newInstance();
                }
                else {
                    rdsOnPremiseInterface = (RDSOnPremiseInterface) Class.forName(ToolsFactoryConstants.RDS_ONPREMISE_STANDALONE_SERVICE).newInstance();
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e){
            // On a load or instantiation failure, the error is only logged and null is returned.
            // The field stays null, so the next call tries again.
            logger.log(Level.SEVERE,"Exception in getRDSOnPremiseImpl", e);
        }
        return rdsOnPremiseInterface;
    }
}
