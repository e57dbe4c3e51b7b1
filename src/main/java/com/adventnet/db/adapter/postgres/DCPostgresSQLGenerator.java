/*
 * Produces PostgreSQL SELECT SQL after the query passes through the customer criteria and custom
 * group helper calls.
 */
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.util.SQLGeneratorForMSP;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;

public class DCPostgresSQLGenerator extends PostgresSQLGenerator{

	@Override
	public String getSQLForSelect(Query query) throws QueryConstructionException {
		// The custom group step receives the query returned here rather than the caller's original
		// one.
		query = SQLGeneratorForMSP.getInstance().getCustomerCriteriaAppendedQuery(query);
		query = CustomGroupUtil.getInstance().getCustomgroupMemberRelCriteria(query);
		return super.getSQLForSelect(query);
	}
	
}
