package com.me.mdm.server.apps.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * App configuration data of the server: the device makers' (OEM) apps it knows (MdOEMApps:
 * bundle identifier, whether the app reports feedback, whether it is in use).
 */
public class AppConfigPolicyDBHandler {

    private static AppConfigPolicyDBHandler appConfigPolicyDBHandler = null;

    public static AppConfigPolicyDBHandler getInstance() {
        if (appConfigPolicyDBHandler == null) {
            appConfigPolicyDBHandler = new AppConfigPolicyDBHandler();
        }
        return appConfigPolicyDBHandler;
    }

    /** The identifiers of the OEM apps with the given feedback support and in-use flags. */
    public List getOEMApps(Boolean isFeedbackSupported, Boolean isEnabled) throws Exception {
        List identifiers = new ArrayList();
        DataObject apps = DataAccess.get("MdOEMApps", new Criteria(Column.getColumn("MdOEMApps", "IS_FEEDBACK_SUPPORTED"), isFeedbackSupported, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MdOEMApps", "IS_ENABLED"), isEnabled, QueryConstants.EQUAL)));
        for (Iterator<Row> rows = apps.getRows("MdOEMApps"); rows.hasNext(); ) {
            identifiers.add(rows.next().get("IDENTIFIER"));
        }
        return identifiers;
    }
}
