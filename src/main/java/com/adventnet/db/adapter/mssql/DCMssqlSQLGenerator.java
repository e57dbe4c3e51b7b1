/*
 * Builds MSSQL SELECT SQL only after two helper calls rewrite the query in order.
 */
package com.adventnet.db.adapter.mssql;

import com.adventnet.db.util.SQLGeneratorForMSP;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;

public class DCMssqlSQLGenerator extends MssqlSQLGenerator{

	@Override
	public String getSQLForSelect(Query query) throws QueryConstructionException {
		// Each call's returned Query replaces the local one, so later steps work on the rewritten
		// query.
		query = SQLGeneratorForMSP.getInstance().getCustomerCriteriaAppendedQuery(query);
		query = CustomGroupUtil.getInstance().getCustomgroupMemberRelCriteria(query);
		return super.getSQLForSelect(query);
	}
	
}
