/*
 * Lazily creates and caches one implementation of each of two tool interfaces, chosen by whether
 * this server reports itself as a summary server, a probe server or neither. Both getters follow
 * the same pattern: on the first call they load the chosen class by name through reflection and
 * keep the instance in a static field. Every later call returns that cached instance. If loading
 * fails, the error is logged and the getter returns null.
 */
package com.adventnet.sym.webclient.tools.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ToolsFactoryProvider 
{
    private static Logger logger = Logger.getLogger("ToolsLogger");
    /**
     * Holds null until the first successful lookup. After that, the same instance is handed to
     * every caller.
     */
    private static RdsScrRecTransformerInterface rdsTransInterface =  null;
    private static RemoteDesktopInterface remoteDesktopInterface =  null;
    
    /**
     * Returns the cached transformer, creating it on the first call. On a reflection failure it
     * returns null.
     */
    public static RdsScrRecTransformerInterface getRdsScrRecTransformerImpl ( )
    {
        try
        {
            // Once the field is set, the server-type checks are skipped, so the implementation
            // chosen on the first call stays fixed for the life of the class.
            if ( rdsTransInterface == null )
            {
               // The summary check comes before the probe check, so a server that reports both
               // roles gets the summary implementation.
               if (SyMUtil.isSummaryServer())
               {
                    rdsTransInterface = (RdsScrRecTransformerInterface)Class.forName("com.adventnet.sym.webclient.tools.summaryserver.summary.SummaryRdsScrRecTransformer").newInstance();
               }
               else if (SyMUtil.isProbeServer())
               {
                    rdsTransInterface = (RdsScrRecTransformerInterface)Class.forName("com.adventnet.sym.webclient.tools.summaryserver.probe.ProbeRdsScrRecTransformer").newInstance();
               }
               else
               {
                    rdsTransInterface = (RdsScrRecTransformerInterface)Class.forName("com.adventnet.sym.webclient.tools.standalone.RdsScrRecTransformer").newInstance();
               }
            }
        }   
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException e)
        {
            // The field stays null here, so this call returns null and the next call tries the
            // lookup again.
            logger.log(Level.SEVERE,"Exception in getRdsScrRecTransformerImpl",e);
        }
        return rdsTransInterface;
    }
    
    /**
     * Uses the same lazy, role-based reflective lookup as getRdsScrRecTransformerImpl, but with
     * its own cache field and its own three class names.
     */
    public static RemoteDesktopInterface getRemoteDesktopImpl ( )
    {
        try
        {
            if ( remoteDesktopInterface == null )
            {
               if (SyMUtil.isSummaryServer())
               {
                    remoteDesktopInterface = (RemoteDesktopInterface)Class.forName("com.adventnet.sym.webclient.tools.summaryserver.summary.SummaryRemoteDesktopImpl").newInstance();
               }
               else if (SyMUtil.isProbeServer())
               {
                    remoteDesktopInterface = (RemoteDesktopInterface)Class.forName("com.adventnet.sym.webclient.tools.summaryserver.probe.ProbeRemoteDesktopImpl").newInstance();
               }
               else
               {
                    remoteDesktopInterface = (RemoteDesktopInterface)Class.forName("com.adventnet.sym.webclient.tools.standalone.RemoteDesktopImpl").newInstance();
               }
            }
        }   
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException e)
        {
            logger.log(Level.SEVERE,"Exception in getRemoteDesktopImpl",e);
        }
        return remoteDesktopInterface;
    }
}
