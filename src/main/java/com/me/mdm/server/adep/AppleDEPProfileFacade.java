package com.me.mdm.server.adep;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import org.json.JSONObject;

/**
 * The enrollment profile that Apple Business Manager hands the devices of a token (DEPProfile).
 */
public class AppleDEPProfileFacade {

    private static AppleDEPProfileFacade appleDEPProfileFacade;

    public static AppleDEPProfileFacade getInstance() {
        if (appleDEPProfileFacade == null) {
            appleDEPProfileFacade = new AppleDEPProfileFacade();
        }
        return appleDEPProfileFacade;
    }

    /** The profile's settings by their names in lower case; throws when the token has no profile. */
    public JSONObject getDEPProfile(Long tokenId, Long customerId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("DEPProfile", "DEP_TOKEN_ID"), tokenId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("DEPProfile", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        Row row = MDMUtil.getPersistence().get("DEPProfile", criteria).getFirstRow("DEPProfile");
        JSONObject profile = new JSONObject();
        for (String column : row.getColumns()) {
            profile.putOpt(column.toLowerCase(), row.get(column));
        }
        return profile;
    }
}
