/*
 * Wraps another SGSProxyFileData and adds the mobile admin-app proxy section to its output. The
 * section is added only when the database holds at least one MobileAppAPILoginExtn row with
 * IOS_APP or ANDROID_APP set to true. The constructor stores the inner object and the template
 * path, and getProxyData from the base class provides the text that is appended.
 */
package com.me.dcop.securegatewayserver.proxy.dynamicmodules;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.ems.onpremise.security.securegatewayserver.proxy.BaseSGSProxyFileData;
import com.me.ems.onpremise.security.securegatewayserver.proxy.SGSProxyFileData;

import java.util.logging.Level;

public class SGSProxyFileDataAdminApps extends BaseSGSProxyFileData {
	private SGSProxyFileData sgsProxyFileData = null;

	public SGSProxyFileDataAdminApps(SGSProxyFileData sgsProxyFileData) {
		super();
		try {
			this.sgsProxyFileData = sgsProxyFileData;
			// filePath and dynamicModuleBasePath are inherited fields. The name is joined straight
			// onto the base path, with no separator added here.
			filePath = dynamicModuleBasePath + "nginx-proxy-mobile-app.conf.template";
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Exception initializing SGSProxyFileDataAdminApps", e);
		}
	}

	@Override
	public StringBuilder getProxyFileData() {
		if (isProxyFileDataApplicable()) {
			logger.log(Level.INFO, "Admin apps SGS proxy file data included");
			// The inner chain's builder is fetched first and this module's text is appended to
			// that same builder. As a result, this section comes after everything the wrapped
			// objects produce.
			return sgsProxyFileData.getProxyFileData().append(getProxyData());
		}
		logger.log(Level.INFO, "Admin apps SGS proxy file data not applicable");
		return sgsProxyFileData.getProxyFileData();
	}

	@Override
	public Boolean isProxyFileDataApplicable() {
		// Starting at false means a failed query leaves the section out instead of throwing.
		Boolean isApplicable = Boolean.FALSE;
		try {
			final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MobileAppAPILoginExtn"));
			final Criteria iosAppCriteria = new Criteria(Column.getColumn("MobileAppAPILoginExtn", "IOS_APP"), Boolean.valueOf(true), QueryConstants.EQUAL);
			final Criteria androidAppCriteria = new Criteria(Column.getColumn("MobileAppAPILoginExtn", "ANDROID_APP"), Boolean.valueOf(true), QueryConstants.EQUAL);
			// Joining the two criteria with OR means a login with either flag set counts, for
			// example one with only ANDROID_APP true.
			selectQuery.setCriteria(iosAppCriteria.or(androidAppCriteria));
			selectQuery.addSelectColumn(Column.getColumn("MobileAppAPILoginExtn", "LOGIN_ID"));
			final DataObject dataObject = DataAccess.get(selectQuery);
			// A single matching row is enough to make the section applicable.
			isApplicable = dataObject.isEmpty() ? Boolean.FALSE : Boolean.TRUE;
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Exception in isProxyFileDataApplicable Mobile apps", e);
		}
		return isApplicable;
	}
}
