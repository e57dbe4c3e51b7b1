/*
 * Implements the listener by finding the deployment template mapped to the collection, reading
 * that template's ENABLE_WOL flag and, only when the flag is Boolean true, scheduling the
 * collection's window WOL task through WolTaskExecutor. Nothing is scheduled when the collection
 * has no template, the template row is missing, or the flag is false or null. Any exception is
 * logged to the wake-on-LAN logger and never reaches the caller.
 */
package com.adventnet.sym.server.common;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.tools.WolTaskExecutor;
import com.me.ecp.deployment_policy.util.DeploymentTemplateHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A collection whose deployment policy wakes the computers before deploying (DeploymentTemplates
 * ENABLE_WOL) gets its WOL task, as AsynWOLTask does when a policy turns WOL on.
 */
public class WolConfigHandler implements WolConfigListener {
    private static Logger logger = Logger.getLogger("WakeonLanLogger");

    @Override
    public void createWOLConfigTask(Long collectionId) {
        try {
            Long templateId = DeploymentTemplateHandler.getDeployTemplateMapped(collectionId);
            if (templateId == null) {
                return;
            }
            DataObject templateDO = DataAccess.get("DeploymentTemplates", new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL));
            // Boolean.TRUE.equals makes a null or non-Boolean flag count as off.
            if (!templateDO.isEmpty() && Boolean.TRUE.equals(templateDO.getFirstValue("DeploymentTemplates", "ENABLE_WOL"))) {
                WolTaskExecutor.scheduleWindowWOLConfigTask(collectionId);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while creating the WOL task of collection " + collectionId, ex);
        }
    }
}
