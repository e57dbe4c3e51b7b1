package com.me.dc.configuration.api.v1.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.SyMUtil;

/**
 * Configuration templates (CollectionTemplate): a template that is not user defined ships with
 * the product and is predefined.
 */
public class ConfigTemplateUtil {

    public static boolean isPreDefinedTemplate(Long templateId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("CollectionTemplate", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL);
        DataObject dataObject = SyMUtil.getCachedPersistence().get("CollectionTemplate", criteria);
        return !dataObject.isEmpty() && Boolean.FALSE.equals(dataObject.getFirstValue("CollectionTemplate", "IS_USER_DEFINED"));
    }
}
