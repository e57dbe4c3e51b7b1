/*
 * Picks and caches one SolutionUtilInterface implementation for the process. It loads a probe,
 * summary or standalone class by name through reflection, depending on the server role SyMUtil
 * reports. The first call that succeeds fixes the instance, and later calls return it without
 * checking the role again.
 */
package com.me.dconpremise.server.mesolutions.util.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SolutionFactoryProvider {
    
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    
    /**
     * Stays null until a reflective load succeeds, and is then shared by every caller.
     */
    private static SolutionUtilInterface solutionUtilInterface = null;
    
    public static SolutionUtilInterface getSolutionUtilImplObject() {
         try {
            if(solutionUtilInterface == null) {
                if(SyMUtil.isProbeServer()) {
                    solutionUtilInterface= (SolutionUtilInterface) Class.forName("com.me.dconpremise.server.mesolutions.util.summaryserver.probe.ProbeSolutionUtilImpl").newInstance();
                } else if(SyMUtil.isSummaryServer()) {
                    solutionUtilInterface= (SolutionUtilInterface) Class.forName("com.me.dconpremise.server.mesolutions.util.summaryserver.summary.SummarySolutionUtilImpl").newInstance();
                } else {
                    solutionUtilInterface= (SolutionUtilInterface) Class.forName("com.me.dconpremise.server.mesolutions.util.standalone.SolutionUtilImpl").newInstance();
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            logger.log(Level.SEVERE, "Exception in getting getSolutionUtilImplObject",e);
        }
        // If loading failed, the field is still null and null is returned, so the next call tries
        // the load again.
        return solutionUtilInterface;
    }
    
    
}
