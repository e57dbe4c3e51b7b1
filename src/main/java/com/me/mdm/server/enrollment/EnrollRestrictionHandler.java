package com.me.mdm.server.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.mdm.util.MDMUtil;

/**
 * The customer's restrictions on which devices may enroll themselves (MDMSelfEnrollRestriction: a
 * row a blocked model type of a platform).
 */
public class EnrollRestrictionHandler {

    public boolean isSelfEnrollmentBlockedForModelPlatform(Long customerId, int modelType, int platformType) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("MDMSelfEnrollRestriction", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MDMSelfEnrollRestriction", "PLATFORM_TYPE"), platformType, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("MDMSelfEnrollRestriction", "MODEL_TYPE"), modelType, QueryConstants.EQUAL));
        return !MDMUtil.getPersistence().get("MDMSelfEnrollRestriction", criteria).isEmpty();
    }
}
