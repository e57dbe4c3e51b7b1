/*
 * Chooses the implementation behind each patch-module interface by server role, then loads it by
 * class name through reflection. Most getters ask SyMUtil whether this server is a summary server
 * or a probe server and load the matching class named in PatchFactoryConstants; any other role
 * gets the standalone or shared class. Five of the results are kept in static fields and reused,
 * and resetObjects clears three of them. The EPM data access bean and the patch settings service
 * are built anew on each call. Each getter logs the exceptions it catches and returns whatever it
 * holds, which can be null.
 */
package com.adventnet.sym.server.patch.factory;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMDataAccess;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.patch.api.v1.service.PatchSettingsService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchAPIFactoryProvider
{
    /**
     * Every getter logs here except getEPMDataAccess, which logs through the second logger, named
     * after ApiFactory.
     */
    private static final Logger LOGGER = Logger.getLogger(PatchAPIFactoryProvider.class.getName());
    private static Logger logger = Logger.getLogger(ApiFactory.class.getName());
    /**
     * These are lazily created singletons. Each stays null until its getter loads a class
     * successfully, so a failed load is tried again on the next call.
     */
    private static PatchDBSyncTask patchDBSyncTask = null;
    private static PatchReportGenerationTask patchReportGenerationTask = null;
    private static PatchDataUtil patchDataUtil = null;
    private static ExternalDownloadToolUtil externalDownloadToolUtil = null;
    private static DBSyncDownloadUtilProvider dbSyncDownloadUtilProvider = null;

    /**
     * Returns the sync task for this server's role and creates it on the first call. The summary
     * check runs before the probe check, so a server that reports both roles gets the summary
     * class.
     */
    public static PatchDBSyncTask getPatchDBSyncAPI()
    {

        try
        {
            if (patchDBSyncTask == null)
            {
                if (SyMUtil.isSummaryServer())
                {
                    patchDBSyncTask = (PatchDBSyncTask) Class.forName(PatchFactoryConstants.ssPatchDBSyncClass).newInstance();
                }
                else if (SyMUtil.isProbeServer())
                {
                    patchDBSyncTask = (PatchDBSyncTask) Class.forName(PatchFactoryConstants.probePatchDBSyncClass).newInstance();
                }
                else
                {
                    patchDBSyncTask = (PatchDBSyncTask) Class.forName(PatchFactoryConstants.standalonePatchDBSyncClass).newInstance();
                }
            }
        }
        catch (ClassNotFoundException ce)
        {
            // Every failure is only logged. The field stays null and that null is returned, so
            // callers must check for it; the final catch of Exception also takes a
            // ClassCastException from a wrongly configured class name.
            LOGGER.log(Level.SEVERE, "ClassNotFoundException  during Instantiation for patch DB sync API", ce);
        }
        catch (InstantiationException ie)
        {
            LOGGER.log(Level.SEVERE, "InstantiationException  during Instantiation for patch DB sync API", ie);
        }
        catch (IllegalAccessException ie)
        {
            LOGGER.log(Level.SEVERE, "IllegalAccessException  during Instantiation for patch DB sync API", ie);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception  during Instantiation for patch DB sync API", e);
        }
        return patchDBSyncTask;
    }
    /**
     * There are only two choices here: summary servers get the summary download util, while probe
     * and standalone servers share the crawler one. resetObjects does not clear this field, so the
     * first choice lasts until the class is unloaded.
     */
    public static DBSyncDownloadUtilProvider getDownloadUtilProvider()
    {

        try
        {
            if (dbSyncDownloadUtilProvider == null)
            {
                if (SyMUtil.isSummaryServer())
                {
                    dbSyncDownloadUtilProvider = (DBSyncDownloadUtilProvider) Class.forName(PatchFactoryConstants.ssDBSyncDownloadUtilClass).newInstance();
                }
                else
                {
                    dbSyncDownloadUtilProvider = (DBSyncDownloadUtilProvider) Class.forName(PatchFactoryConstants.patchDBSyncDownloadUtilClass).newInstance();
                }
            }
        }
        catch (ClassNotFoundException ce)
        {
            LOGGER.log(Level.SEVERE, "ClassNotFoundException  during Instantiation for patch DB sync API", ce);
        }
        catch (InstantiationException ie)
        {
            LOGGER.log(Level.SEVERE, "InstantiationException  during Instantiation for patch DB sync API", ie);
        }
        catch (IllegalAccessException ie)
        {
            LOGGER.log(Level.SEVERE, "IllegalAccessException  during Instantiation for patch DB sync API", ie);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception  during Instantiation for patch DB sync API", e);
        }
        return dbSyncDownloadUtilProvider;
    }

    /**
     * Uses the same role order and caching as getPatchDBSyncAPI, but with the report generation
     * classes. A failed load returns null and leaves the field empty so the next call retries.
     */
    public static PatchReportGenerationTask getPatchReportGenerationAPI()
    {

        try
        {
            if (patchReportGenerationTask == null)
            {
                if (SyMUtil.isSummaryServer())
                {
                    patchReportGenerationTask = (PatchReportGenerationTask) Class.forName(PatchFactoryConstants.ssPatchReportGenerationClass).newInstance();
                }
                else if (SyMUtil.isProbeServer())
                {
                    patchReportGenerationTask = (PatchReportGenerationTask) Class.forName(PatchFactoryConstants.probePatchReportGenerationClass).newInstance();
                }
                else
                {
                    patchReportGenerationTask = (PatchReportGenerationTask) Class.forName(PatchFactoryConstants.standalonePatchReportGenerationClass).newInstance();
                }
            }
        }
        catch (ClassNotFoundException ce)
        {
            LOGGER.log(Level.SEVERE, "ClassNotFoundException  during Instantiation for patch DB sync API", ce);
        }
        catch (InstantiationException ie)
        {
            LOGGER.log(Level.SEVERE, "InstantiationException  during Instantiation for patch DB sync API", ie);
        }
        catch (IllegalAccessException ie)
        {
            LOGGER.log(Level.SEVERE, "IllegalAccessException  during Instantiation for patch DB sync API", ie);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception  during Instantiation for patch DB sync API", e);
        }
        return patchReportGenerationTask;
    }

    public static PatchDataUtil getPatchDataUtilImpl()
    {

        try
        {
            if (patchDataUtil == null)
            {
                // Probe is tested first here, but probe and standalone servers load the same
                // class. Only a summary server gets a different implementation.
                if (SyMUtil.isProbeServer())
                {
                    patchDataUtil = (PatchDataUtil) Class.forName(PatchFactoryConstants.patchDataUtilClass).newInstance();
                }
                else if (SyMUtil.isSummaryServer())
                {
                    patchDataUtil = (PatchDataUtil) Class.forName(PatchFactoryConstants.ssPatchDataUtilClass).newInstance();
                }
                else
                {
                    patchDataUtil = (PatchDataUtil) Class.forName(PatchFactoryConstants.patchDataUtilClass).newInstance();
                }

            }
        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException e)
        {
            LOGGER.log(Level.SEVERE, "Exception in getting patch Data Util", e);
        }
        return patchDataUtil;
    }

    public static EPMDataAccess getEPMDataAccess()
    {
        // This is a local variable, not a field, so the null check below always passes and the
        // bean is looked up on every call.
        EPMDataAccess empDataAccess = null;
        try
        {
            if (empDataAccess == null)
            {
                // Both branches look up the same bean name, so the SaaS check does not change
                // which bean is returned.
                if(CustomerInfoUtil.getInstance().isSAS())
                {
                    empDataAccess = (EPMDataAccess) BeanUtil.lookup("EPMDataAccess");
                }
                else
                {
                    empDataAccess = (EPMDataAccess) BeanUtil.lookup("EPMDataAccess");
                }
            }
        }
        catch (Exception ex)
        {
            // Any lookup failure is logged with the ApiFactory-named logger, and null is returned.
            logger.log(Level.SEVERE, "Exception in EPMDataAccess : ", ex);
        }
        return empDataAccess;
    }

    /**
     * Clears the sync task, report task and data util caches, so the next getter call reads the
     * server role again and reloads. The external download tool and the download util provider
     * stay cached.
     */
    public static void resetObjects()
    {
        patchDBSyncTask = null;
        patchReportGenerationTask = null;
        patchDataUtil = null;
    }

    /**
     * Cached like the others: summary servers get their own class and every other role gets the
     * shared one. Only the three reflective exceptions are caught, so any other exception reaches
     * the caller.
     */
    public static ExternalDownloadToolUtil getExternalDownloadToolUtil()
    {
        try
        {
            if (externalDownloadToolUtil == null)
            {
                if (SyMUtil.isSummaryServer())
                {
                    externalDownloadToolUtil = (ExternalDownloadToolUtil) Class.forName(PatchFactoryConstants.ssExternalDownloadToolUtilClass).newInstance();
                }
                else
                {
                    externalDownloadToolUtil = (ExternalDownloadToolUtil) Class.forName(PatchFactoryConstants.externalDownloadToolUtilClass).newInstance();
                }
            }
        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException e)
        {
            LOGGER.log(Level.SEVERE, "Exception in getting patch External Download Tool ", e);
        }
        return externalDownloadToolUtil;
    }
    /**
     * Builds a new service on every call because the variable is local. The two class names are
     * written inline here instead of being taken from PatchFactoryConstants.
     */
    public static PatchSettingsService getPatchSettingsService()
    {
        PatchSettingsService patchSettingsService=null;
        try{
            if(patchSettingsService==null)
            {
                if(SyMUtil.isSummaryServer())
                {
                    patchSettingsService=(PatchSettingsService) Class.forName("com.me.dc.patch.summary.api.v1.service.SSPatchSettingsService").newInstance();
                }
                else
                {
                    patchSettingsService=(PatchSettingsService) Class.forName("com.me.dc.patch.api.v1.service.PatchSettingsService").newInstance();
                }
                
            }
        }
        catch(IllegalAccessException | InstantiationException | ClassNotFoundException e)
        {
            LOGGER.log(Level.SEVERE, "Exception in getting PatchSettingsServiceObject", e);
        }
        return patchSettingsService;
    }

}
