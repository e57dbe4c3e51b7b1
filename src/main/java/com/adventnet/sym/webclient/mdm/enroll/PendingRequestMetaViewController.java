/*
 * Builds the database query behind a list view of pending device enrollment requests for the
 * current customer. getBaseQuery joins managed users to their enrollment requests, devices and
 * templates and keeps only pending rows. getSelectQuery then wraps that query as a derived table
 * named "baseQuery", and getMetaQuery joins lookup tables for status labels, error codes, admin
 * users, invitations, SMS, OTP and email failures onto it. getReferenceQuery builds the same joins
 * as one flat query and hands it to the inherited rearrangeJoins. setCriteria later adds the
 * request's filter parameters to the inner base query, not to the outer query. Column aliases of
 * the form "Table.COLUMN" link the inner and outer queries, so both sides must change together.
 */
package com.adventnet.sym.webclient.mdm.enroll;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.webclient.mdm.MDMHttpServletRequestUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.mdm.core.enrollment.EnrollmentTemplateHandler;
import com.me.mdm.scalability.metaqueryfw.MDMMetaQueryVRAction;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Extends the meta-query view action; getBaseQuery, getMetaQuery, getReferenceQuery and
 * fetchAndCacheSelectQuery override its hooks, and getBaseQueryFromMetaQuery, rearrangeJoins and
 * setColumnSort come from it.
 */
public class PendingRequestMetaViewController extends MDMMetaQueryVRAction {
	/**
	 * Every instance logs to the shared "MDMEnrollment" logger; failures in getBaseQuery and
	 * setCriteria are reported here and are not rethrown.
	 */
	private final Logger logger = Logger.getLogger("MDMEnrollment");

	/**
	 * Alias for the Resource table when it is joined as the user's resource; it must stay a
	 * compile-time constant because it is also used as a switch case label in
	 * setSelectColumnsWithOutBaseQuery.
	 */
	private static final String USER_RESOURCE = "UserResource";

	@Override
	public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
		//This customViewId is not used for now
		SelectQuery metaQuery = null;
		// The base query already carries the customer and pending-status criteria, so every outer
		// join below sees only pending rows.
		SelectQuery baseQuery = getBaseQuery(viewCtx);

		// The name "baseQuery" is the table alias that every column reference in getMetaQuery
		// uses, so renaming it here means renaming it there too.
		DerivedTable derivedTable = new DerivedTable("baseQuery", baseQuery);
		metaQuery = getMetaQuery(derivedTable, viewCtx);

		SelectQuery referenceQuery = getReferenceQuery(viewCtx);
		// The flat reference query lists every join at one level; when rearrangeJoins gives back
		// null, the nested meta query built above is used unchanged.
		SelectQuery interChangedQuery = rearrangeJoins(metaQuery, referenceQuery, viewCtx);
		if (interChangedQuery != null) {
			metaQuery = interChangedQuery;
		}
		return metaQuery;
	}

	@Override
	protected SelectQuery getBaseQuery(ViewContext viewCtx) throws Exception {
		SelectQuery baseQuery = new SelectQueryImpl(Table.getTable("ManagedUser"));
		try {
			HttpServletRequest request = viewCtx.getRequest();

			// A value of -1 means no group was chosen; any other id adds the
			// EnrollmentRequestToGroup join that setCriteria's group filter depends on.
			long groupId = MDMHttpServletRequestUtil.getLongParam(request, "mdmGroupId");

			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();

			// The inner join drops users who have no enrollment request, so each result row is one
			// request paired with its user.
			Join userRequestJoin = new Join("ManagedUser", "DeviceEnrollmentRequest", new String[]{"MANAGED_USER_ID"}, new String[]{"MANAGED_USER_ID"}, Join.INNER_JOIN);

			Join enrollReqDeviceJoin = new Join("DeviceEnrollmentRequest", "DeviceEnrollmentToRequest", new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN);

			// This join aliases Resource as UserResource, and its CUSTOMER_ID is what
			// setPendingRequestCriteria filters on; the plain Resource join added next is a second
			// inner join on the same key.
			Join userResourceJoin = new Join(Table.getTable("ManagedUser"), Table.getTable("Resource", USER_RESOURCE), new String[]{"MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);

			Join deviceEnrollmentReqJoin = new Join("DeviceEnrollmentRequest", "EnrollmentRequestToDevice", new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN);

			// Left joins keep requests with no linked device; the device columns are then null,
			// and the pending criteria accept that case.
			Join managedDeviceJoin = new Join("EnrollmentRequestToDevice", "ManagedDevice", new String[]{"MANAGED_DEVICE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);

			Join resourceJoin = new Join("ManagedUser", "Resource", new String[]{"MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);

			baseQuery.addJoin(userRequestJoin);
			baseQuery.addJoin(enrollReqDeviceJoin);
			baseQuery.addJoin(userResourceJoin);
			baseQuery.addJoin(resourceJoin);
			baseQuery.addJoin(deviceEnrollmentReqJoin);
			baseQuery.addJoin(managedDeviceJoin);
			// EnrollmentTemplate is joined through its request link so that
			// getTemplateTypeCriteria can filter on EnrollmentTemplate.TEMPLATE_TYPE in this inner
			// query.
			baseQuery.addJoin(new Join("DeviceEnrollmentRequest","EnrollmentTemplateToRequest",new String[] {"ENROLLMENT_REQUEST_ID"},new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN));
			baseQuery.addJoin(new Join("EnrollmentTemplateToRequest", "EnrollmentTemplate", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.LEFT_JOIN));

			if(groupId != -1){
				baseQuery.addJoin(new Join("DeviceEnrollmentRequest", "EnrollmentRequestToGroup", new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN));
			}

			// This must come after the joins, because its criteria refer to the UserResource,
			// DeviceEnrollmentToRequest and ManagedDevice tables joined above.
			this.setPendingRequestCriteria(baseQuery, customerId);

			// Each column gets the alias "Table.COLUMN", which becomes its column name inside the
			// derived table that getMetaQuery reads.
			List<Column> selectedColumns = new ArrayList<Column>();
			this.setSelectColumnsWithOutBaseQuery(selectedColumns, "ManagedUser");
			this.setSelectColumnsWithOutBaseQuery(selectedColumns, "DeviceEnrollmentRequest");
			this.setSelectColumnsWithOutBaseQuery(selectedColumns, "EnrollmentRequestToDevice");
			this.setSelectColumnsWithOutBaseQuery(selectedColumns, USER_RESOURCE);
			this.setSelectColumnsWithOutBaseQuery(selectedColumns, "DeviceEnrollmentToRequest");
			this.setSelectColumnsWithOutBaseQuery(selectedColumns, "ManagedDevice");
			this.setSelectColumnsWithOutBaseQuery(selectedColumns, "EnrollmentTemplate");

			baseQuery.addSelectColumns(selectedColumns);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception occurred at base Query initialization",e);
		}
		return baseQuery;
	}

	@Override
	protected SelectQuery getMetaQuery(DerivedTable baseQueryDtab, ViewContext viewContext) {
		// The outer query reads from the derived table, and the base query's filters are already
		// applied inside it.
		SelectQuery selectQuery = new SelectQueryImpl(baseQueryDtab);

		// Join keys on the derived table side are the aliased names such as
		// "ManagedUser.MANAGED_USER_ID", not the plain column names.
		Join resourceJoin = new Join(baseQueryDtab, Table.getTable("Resource"), new String[]{"ManagedUser.MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);

		// REQUEST_STATUS is matched to STATUS_ID to fetch a status label; a left join keeps
		// requests whose status has no label row.
		Join managedDeviceStatus = new Join(baseQueryDtab, Table.getTable("ManagedDeviceStatus"), new String[]{"DeviceEnrollmentRequest.REQUEST_STATUS"}, new String[]{"STATUS_ID"}, Join.LEFT_JOIN);

		Join enrollmentRequestErrJoin = new  Join(baseQueryDtab, Table.getTable("DeviceEnrollReqToErrCode"), new String[]{"DeviceEnrollmentRequest.ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN);

		// Unlike the other joins, this one names its left side by table name, so it only resolves
		// after enrollmentRequestErrJoin has added DeviceEnrollReqToErrCode to the query.
		Join errorCodeKBUrl = new Join("DeviceEnrollReqToErrCode", "ErrorCodeToKBUrl",new String[]{"ERROR_CODE"},new String[]{"ERROR_CODE"}, Join.LEFT_JOIN);

		Join aaaUserJoin = new Join(baseQueryDtab, Table.getTable("AaaUser"), new String[]{"DeviceEnrollmentRequest.USER_ID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN);

		Join invitationEnrollmentJoin = new Join(baseQueryDtab, Table.getTable("InvitationEnrollmentRequest"), new String[]{"DeviceEnrollmentRequest.ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN);

		Join deviceEnrollToSMSJoin = new Join(baseQueryDtab, Table.getTable("DEVICEENROLLREQTOSMS"), new String[]{"DeviceEnrollmentRequest.ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN); //No I18N

		Join otpPasswordJoin = new Join(baseQueryDtab, Table.getTable("OTPPassword"), new String[]{"DeviceEnrollmentRequest.ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN); //No I18N

		Join erInvitiationJoin = new Join(baseQueryDtab, Table.getTable("EREmailInvitationFailure"), new String[]{"DeviceEnrollmentRequest.ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN); //No I18N

		selectQuery.addJoin(resourceJoin);
		selectQuery.addJoin(managedDeviceStatus);
		selectQuery.addJoin(enrollmentRequestErrJoin);
		selectQuery.addJoin(errorCodeKBUrl);
		selectQuery.addJoin(aaaUserJoin);
		selectQuery.addJoin(invitationEnrollmentJoin);
		selectQuery.addJoin(deviceEnrollToSMSJoin);
		selectQuery.addJoin(otpPasswordJoin);
		selectQuery.addJoin(erInvitiationJoin);

		// These columns re-export, one by one, the aliases set in getBaseQuery for ManagedUser,
		// DeviceEnrollmentRequest, DeviceEnrollmentToRequest, UserResource,
		// EnrollmentRequestToDevice, ManagedDevice and EnrollmentTemplate; a column added to the
		// base query is hidden from the view until it is also listed here.
		List<Column> selectedColumns = new ArrayList<Column>();
		selectedColumns.add(Column.getColumn("baseQuery", "ManagedUser.MANAGED_USER_ID", "ManagedUser.MANAGED_USER_ID"));
		selectedColumns.add(Column.getColumn("baseQuery", "ManagedUser.EMAIL_ADDRESS", "ManagedUser.EMAIL_ADDRESS"));
		selectedColumns.add(Column.getColumn("baseQuery", "ManagedUser.FIRST_NAME", "ManagedUser.FIRST_NAME"));
		selectedColumns.add(Column.getColumn("baseQuery", "ManagedUser.MIDDLE_NAME", "ManagedUser.MIDDLE_NAME"));
		selectedColumns.add(Column.getColumn("baseQuery", "ManagedUser.LAST_NAME", "ManagedUser.LAST_NAME"));
		selectedColumns.add(Column.getColumn("baseQuery", "ManagedUser.DISPLAY_NAME", "ManagedUser.DISPLAY_NAME"));
		selectedColumns.add(Column.getColumn("baseQuery", "ManagedUser.PHONE_NUMBER", "ManagedUser.PHONE_NUMBER"));
		selectedColumns.add(Column.getColumn("baseQuery", "ManagedUser.STATUS", "ManagedUser.STATUS"));
		selectedColumns.add(Column.getColumn("baseQuery", "DeviceEnrollmentRequest.ENROLLMENT_REQUEST_ID", "DeviceEnrollmentRequest.ENROLLMENT_REQUEST_ID"));
		selectedColumns.add(Column.getColumn("baseQuery", "DeviceEnrollmentRequest.MANAGED_USER_ID", "DeviceEnrollmentRequest.MANAGED_USER_ID"));
		selectedColumns.add(Column.getColumn("baseQuery", "DeviceEnrollmentRequest.REQUESTED_TIME", "DeviceEnrollmentRequest.REQUESTED_TIME"));
		selectedColumns.add(Column.getColumn("baseQuery", "DeviceEnrollmentRequest.OWNED_BY", "DeviceEnrollmentRequest.OWNED_BY"));
		selectedColumns.add(Column.getColumn("baseQuery", "DeviceEnrollmentRequest.PLATFORM_TYPE", "DeviceEnrollmentRequest.PLATFORM_TYPE"));
		selectedColumns.add(Column.getColumn("baseQuery", "DeviceEnrollmentRequest.REQUEST_STATUS", "DeviceEnrollmentRequest.REQUEST_STATUS"));
		selectedColumns.add(Column.getColumn("baseQuery", "DeviceEnrollmentRequest.ENROLLMENT_TYPE", "DeviceEnrollmentRequest.ENROLLMENT_TYPE"));
		selectedColumns.add(Column.getColumn("baseQuery", "DeviceEnrollmentRequest.UDID", "DeviceEnrollmentRequest.UDID"));
		selectedColumns.add(Column.getColumn("baseQuery", "DeviceEnrollmentRequest.REMARKS", "DeviceEnrollmentRequest.REMARKS"));
		selectedColumns.add(Column.getColumn("baseQuery", "DeviceEnrollmentRequest.USER_ID", "DeviceEnrollmentRequest.USER_ID"));
		selectedColumns.add(Column.getColumn("baseQuery", "DeviceEnrollmentRequest.AUTH_MODE", "DeviceEnrollmentRequest.AUTH_MODE"));
		selectedColumns.add(Column.getColumn("baseQuery", "DeviceEnrollmentToRequest.ENROLLMENT_REQUEST_ID", "DeviceEnrollmentToRequest.ENROLLMENT_REQUEST_ID"));
		selectedColumns.add(Column.getColumn("baseQuery", "DeviceEnrollmentToRequest.ENROLLMENT_DEVICE_ID", "DeviceEnrollmentToRequest.ENROLLMENT_DEVICE_ID"));
		selectedColumns.add(Column.getColumn("baseQuery", "UserResource.RESOURCE_ID", "UserResource.RESOURCE_ID"));
		selectedColumns.add(Column.getColumn("baseQuery", "UserResource.CUSTOMER_ID", "UserResource.CUSTOMER_ID"));
		selectedColumns.add(Column.getColumn("baseQuery", "UserResource.NAME", "UserResource.NAME"));
		selectedColumns.add(Column.getColumn("baseQuery", "UserResource.DOMAIN_NETBIOS_NAME", "UserResource.DOMAIN_NETBIOS_NAME"));
		selectedColumns.add(Column.getColumn("baseQuery", "UserResource.DB_ADDED_TIME", "UserResource.DB_ADDED_TIME"));
		selectedColumns.add(Column.getColumn("baseQuery", "EnrollmentRequestToDevice.ENROLLMENT_REQUEST_ID", "EnrollmentRequestToDevice.ENROLLMENT_REQUEST_ID"));
		selectedColumns.add(Column.getColumn("baseQuery", "EnrollmentRequestToDevice.MANAGED_DEVICE_ID", "EnrollmentRequestToDevice.MANAGED_DEVICE_ID"));
		selectedColumns.add(Column.getColumn("baseQuery", "ManagedDevice.RESOURCE_ID", "ManagedDevice.RESOURCE_ID"));
		selectedColumns.add(Column.getColumn("baseQuery", "ManagedDevice.MANAGED_STATUS", "ManagedDevice.MANAGED_STATUS"));
		selectedColumns.add(Column.getColumn("baseQuery", "ManagedDevice.REMARKS", "ManagedDevice.REMARKS"));
		selectedColumns.add(Column.getColumn("baseQuery", "EnrollmentTemplate.TEMPLATE_ID", "EnrollmentTemplate.TEMPLATE_ID"));
		selectedColumns.add(Column.getColumn("baseQuery", "EnrollmentTemplate.TEMPLATE_TYPE", "EnrollmentTemplate.TEMPLATE_TYPE"));

		// The lookup tables are joined directly in this outer query, so their columns are taken by
		// table name through the shared helper rather than through the "baseQuery" alias.
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "ManagedDeviceStatus");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "DeviceEnrollReqToErrCode");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "ErrorCodeToKBUrl");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "AaaUser");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "InvitationEnrollmentRequest");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "DEVICEENROLLREQTOSMS");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "OTPPassword");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "EREmailInvitationFailure");


		selectQuery.addSelectColumns(selectedColumns);
		return selectQuery;
	}

	@Override
	protected SelectQuery getReferenceQuery(ViewContext viewContext) {

		// The same customer scoping as in the base query is applied, so the flat reference query
		// selects the same pending rows as the nested form.
		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();

		SelectQuery referenceQuery = new SelectQueryImpl(Table.getTable("ManagedUser"));

		// This repeats the base query's joins and then adds the lookup joins straight onto
		// DeviceEnrollmentRequest, giving a one-level version of the meta query.
		Join userRequestJoin = new Join("ManagedUser", "DeviceEnrollmentRequest", new String[]{"MANAGED_USER_ID"}, new String[]{"MANAGED_USER_ID"}, Join.INNER_JOIN);

		Join enrollReqDeviceJoin = new Join("DeviceEnrollmentRequest", "DeviceEnrollmentToRequest", new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN);

		Join userResourceJoin = new Join(Table.getTable("ManagedUser"), Table.getTable("Resource", USER_RESOURCE), new String[]{"MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);

		Join deviceEnrollmentReqJoin = new Join("DeviceEnrollmentRequest", "EnrollmentRequestToDevice", new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN);

		Join managedDeviceJoin = new Join("EnrollmentRequestToDevice", "ManagedDevice", new String[]{"MANAGED_DEVICE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);

		Join resourceJoin = new Join("ManagedUser", "Resource", new String[]{"MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);

		// This query joins EnrollmentTemplateToRequest but not EnrollmentTemplate, and so it
		// selects only the link table's request id for templates.
		Join enrollmentTemplateRequest = new Join(Table.getTable("DeviceEnrollmentRequest"),Table.getTable("EnrollmentTemplateToRequest"), new String[]{"ENROLLMENT_REQUEST_ID"},new String[]{"ENROLLMENT_REQUEST_ID"},Join.LEFT_JOIN);

		Join managedDeviceStatus = new Join("DeviceEnrollmentRequest", "ManagedDeviceStatus", new String[]{"REQUEST_STATUS"}, new String[]{"STATUS_ID"}, Join.LEFT_JOIN);

		Join enrollmentRequestErrJoin = new  Join(Table.getTable("DeviceEnrollmentRequest"), Table.getTable("DeviceEnrollReqToErrCode"), new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN);

		Join errorCodeKBUrl = new Join("DeviceEnrollReqToErrCode", "ErrorCodeToKBUrl",new String[]{"ERROR_CODE"},new String[]{"ERROR_CODE"}, Join.LEFT_JOIN);

		Join aaaUserJoin = new Join(Table.getTable("DeviceEnrollmentRequest"), Table.getTable("AaaUser"), new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.LEFT_JOIN);

		Join invitationEnrollmentJoin = new Join(Table.getTable("DeviceEnrollmentRequest"), Table.getTable("InvitationEnrollmentRequest"), new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN);

		Join deviceEnrollToSMSJoin = new Join(Table.getTable("DeviceEnrollmentRequest"), Table.getTable("DEVICEENROLLREQTOSMS"), new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN); //No I18N

		Join otpPasswordJoin = new Join(Table.getTable("DeviceEnrollmentRequest"), Table.getTable("OTPPassword"), new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN); //No I18N

		Join erInvitiationJoin = new Join(Table.getTable("DeviceEnrollmentRequest"), Table.getTable("EREmailInvitationFailure"), new String[]{"ENROLLMENT_REQUEST_ID"}, new String[]{"ENROLLMENT_REQUEST_ID"}, Join.LEFT_JOIN); //No I18N

		// Joins are added in dependency order: each join's left table is already in the query, so
		// errorCodeKBUrl comes after enrollmentRequestErrJoin.
		referenceQuery.addJoin(userRequestJoin);
		referenceQuery.addJoin(enrollReqDeviceJoin);
		referenceQuery.addJoin(userResourceJoin);
		referenceQuery.addJoin(deviceEnrollmentReqJoin);
		referenceQuery.addJoin(managedDeviceJoin);
		referenceQuery.addJoin(enrollmentTemplateRequest);
		referenceQuery.addJoin(managedDeviceStatus);
		referenceQuery.addJoin(resourceJoin);
		referenceQuery.addJoin(enrollmentRequestErrJoin);
		referenceQuery.addJoin(errorCodeKBUrl);
		referenceQuery.addJoin(aaaUserJoin);
		referenceQuery.addJoin(invitationEnrollmentJoin);
		referenceQuery.addJoin(deviceEnrollToSMSJoin);
		referenceQuery.addJoin(otpPasswordJoin);
		referenceQuery.addJoin(erInvitiationJoin);

		this.setPendingRequestCriteria(referenceQuery, customerId);

		// The columns get the same "Table.COLUMN" aliases as the meta query, one call per table.
		List<Column> selectedColumns = new ArrayList<Column>();
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "ManagedUser");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "DeviceEnrollmentRequest");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "EnrollmentRequestToDevice");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, USER_RESOURCE);
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "DeviceEnrollmentToRequest");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "ManagedDevice");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "EnrollmentTemplateToRequest");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "ManagedDeviceStatus");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "DeviceEnrollReqToErrCode");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "ErrorCodeToKBUrl");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "AaaUser");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "InvitationEnrollmentRequest");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "DEVICEENROLLREQTOSMS");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "OTPPassword");
		this.setSelectColumnsWithOutBaseQuery(selectedColumns, "EREmailInvitationFailure");

		referenceQuery.addSelectColumns(selectedColumns);
		return referenceQuery;
	}

	@Override
	protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
		// The custom view id is read from the view configuration's ACTableViewConfig row at column
		// index 2 and passed on; getSelectQuery does not use it.
		DataObject tableViewDO = viewCtx.getModel().getViewConfiguration();
		Object customViewId = tableViewDO.getFirstValue("ACTableViewConfig", 2);
		return getSelectQuery(customViewId, viewCtx);
	}

	@Override
	public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
		try {
			HttpServletRequest request = viewCtx.getRequest();

			// Filters go onto the inner base query that is recovered from the meta query, because
			// the tables they name only exist inside that derived table.
			SelectQuery baseQuery = getBaseQueryFromMetaQuery(selectQuery);

			// Each filter parameter uses -1 as its "not set" value, and an unset parameter adds no
			// condition.
			int ownedBy = MDMHttpServletRequestUtil.getIntParam(request, "ownedBy");
			int platform = MDMHttpServletRequestUtil.getIntParam(request, "platformType");
			int selectedStatus = MDMHttpServletRequestUtil.getIntParam(request, "selectedStatus");
			long groupId = MDMHttpServletRequestUtil.getLongParam(request, "mdmGroupId");

			if(ownedBy != -1) {
				Criteria ownedBycriteria = new Criteria(new Column("DeviceEnrollmentRequest", "OWNED_BY"), ownedBy, QueryConstants.EQUAL);
				this.setCriteria(baseQuery, ownedBycriteria);
			}
			
			if(platform != -1) {
				Criteria platformcriteria= 	new Criteria(new Column("DeviceEnrollmentRequest","PLATFORM_TYPE"), platform, QueryConstants.EQUAL);
				this.setCriteria(baseQuery, platformcriteria);
				
			}
			
			// Only statuses 0 and 1 narrow the list, and they also require that no managed device
			// is linked; for example selectedStatus 2 adds nothing here, so rows with status 0, 1
			// and 2 from the pending criteria all remain.
			if(selectedStatus == 1 || selectedStatus == 0) {
				Criteria selectedstatusCriteria = new Criteria(new Column("DeviceEnrollmentRequest","REQUEST_STATUS"), selectedStatus, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("ManagedDevice","RESOURCE_ID"), null, QueryConstants.EQUAL));
				this.setCriteria(baseQuery, selectedstatusCriteria);
			}
			
			// This depends on getBaseQuery having joined EnrollmentRequestToGroup for the same
			// mdmGroupId value; the filter keeps requests in that group that have no managed
			// device yet.
			if (groupId != -1){
				Criteria cgReqCriteria = new Criteria(Column.getColumn("EnrollmentRequestToGroup", "GROUP_RESOURCE_ID"), groupId, QueryConstants.EQUAL);
				Criteria nomdCriteria = new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), null, QueryConstants.EQUAL);
				this.setCriteria(baseQuery, cgReqCriteria.and(nomdCriteria));
			}

			// A template condition is always added, either a match on one template type or the
			// skip condition for non-MDM templates.
			setCriteria(baseQuery, getTemplateTypeCriteria(request));

			// The inherited criteria go onto the base query after this class's own filters, and
			// sorting is then set on the outer query that the view runs.
			super.setCriteria(baseQuery, viewCtx);
			setColumnSort(selectQuery,viewCtx);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception Occurred at {0} :: {1}", new Object[]{this.getClass().getName(),this.getClass().getEnclosingMethod()});
		}
	}

	/**
	 * Combines the new condition with AND so that earlier filters stay in force; on a query with
	 * no criteria yet, it simply sets the new condition.
	 */
	private void setCriteria(SelectQuery query,Criteria criteria){
		if(query.getCriteria() != null){
			query.setCriteria(query.getCriteria().and(criteria));
		}else{
			query.setCriteria(criteria);
		}
	}

	/**
	 * Appends a fixed column list for one table, each aliased "Table.COLUMN", and any table name
	 * without a case throws IllegalStateException; getBaseQuery catches that, while getMetaQuery
	 * and getReferenceQuery let it propagate.
	 */
	private void setSelectColumnsWithOutBaseQuery(List<Column> selectedColumns, String tableName) {

		switch (tableName) {
		case "ManagedUser": {
			selectedColumns.add(Column.getColumn("ManagedUser", "MANAGED_USER_ID", "ManagedUser.MANAGED_USER_ID"));
			selectedColumns.add(Column.getColumn("ManagedUser", "EMAIL_ADDRESS", "ManagedUser.EMAIL_ADDRESS"));
			selectedColumns.add(Column.getColumn("ManagedUser", "FIRST_NAME", "ManagedUser.FIRST_NAME"));
			selectedColumns.add(Column.getColumn("ManagedUser", "MIDDLE_NAME", "ManagedUser.MIDDLE_NAME"));
			selectedColumns.add(Column.getColumn("ManagedUser", "LAST_NAME", "ManagedUser.LAST_NAME"));
			selectedColumns.add(Column.getColumn("ManagedUser", "DISPLAY_NAME", "ManagedUser.DISPLAY_NAME"));
			selectedColumns.add(Column.getColumn("ManagedUser", "PHONE_NUMBER", "ManagedUser.PHONE_NUMBER"));
			selectedColumns.add(Column.getColumn("ManagedUser", "STATUS", "ManagedUser.STATUS"));
			break;
		}
		case "DeviceEnrollmentRequest": {
			selectedColumns.add(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID", "DeviceEnrollmentRequest.ENROLLMENT_REQUEST_ID"));
			selectedColumns.add(Column.getColumn("DeviceEnrollmentRequest", "MANAGED_USER_ID", "DeviceEnrollmentRequest.MANAGED_USER_ID"));
			selectedColumns.add(Column.getColumn("DeviceEnrollmentRequest", "REQUESTED_TIME", "DeviceEnrollmentRequest.REQUESTED_TIME"));
			selectedColumns.add(Column.getColumn("DeviceEnrollmentRequest", "OWNED_BY", "DeviceEnrollmentRequest.OWNED_BY"));
			selectedColumns.add(Column.getColumn("DeviceEnrollmentRequest", "PLATFORM_TYPE", "DeviceEnrollmentRequest.PLATFORM_TYPE"));
			selectedColumns.add(Column.getColumn("DeviceEnrollmentRequest", "REQUEST_STATUS", "DeviceEnrollmentRequest.REQUEST_STATUS"));
			selectedColumns.add(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_TYPE", "DeviceEnrollmentRequest.ENROLLMENT_TYPE"));
			selectedColumns.add(Column.getColumn("DeviceEnrollmentRequest", "UDID", "DeviceEnrollmentRequest.UDID"));
			selectedColumns.add(Column.getColumn("DeviceEnrollmentRequest", "REMARKS", "DeviceEnrollmentRequest.REMARKS"));
			selectedColumns.add(Column.getColumn("DeviceEnrollmentRequest", "USER_ID", "DeviceEnrollmentRequest.USER_ID"));
			selectedColumns.add(Column.getColumn("DeviceEnrollmentRequest", "AUTH_MODE", "DeviceEnrollmentRequest.AUTH_MODE"));
			break;
		}
		// UserResource columns are read through the alias, so the query must join Resource under
		// USER_RESOURCE for these references to resolve.
		case USER_RESOURCE: {
			selectedColumns.add(Column.getColumn(USER_RESOURCE, "RESOURCE_ID", "UserResource.RESOURCE_ID"));
			selectedColumns.add(Column.getColumn(USER_RESOURCE, "CUSTOMER_ID", "UserResource.CUSTOMER_ID"));
			selectedColumns.add(Column.getColumn(USER_RESOURCE, "NAME", "UserResource.NAME"));
			selectedColumns.add(Column.getColumn(USER_RESOURCE, "DOMAIN_NETBIOS_NAME", "UserResource.DOMAIN_NETBIOS_NAME"));
			selectedColumns.add(Column.getColumn(USER_RESOURCE, "DB_ADDED_TIME", "UserResource.DB_ADDED_TIME"));
			break;
		}
		case "DeviceEnrollmentToRequest": {
			selectedColumns.add(Column.getColumn("DeviceEnrollmentToRequest", "ENROLLMENT_REQUEST_ID", "DeviceEnrollmentToRequest.ENROLLMENT_REQUEST_ID"));
			selectedColumns.add(Column.getColumn("DeviceEnrollmentToRequest","ENROLLMENT_DEVICE_ID", "DeviceEnrollmentToRequest.ENROLLMENT_DEVICE_ID"));
			break;
		}
			case "EnrollmentTemplateToRequest":{
				selectedColumns.add(Column.getColumn("EnrollmentTemplateToRequest", "ENROLLMENT_REQUEST_ID", "EnrollmentTemplateToRequest.ENROLLMENT_REQUEST_ID"));
				break;
		}
		case "ErrorCodeToKBUrl": {
			selectedColumns.add(Column.getColumn("ErrorCodeToKBUrl","KB_URL","ErrorCodeToKBUrl.KB_URL")); //No I18N
			break;
		}
		case "EnrollmentRequestToDevice": {
			selectedColumns.add(Column.getColumn("EnrollmentRequestToDevice", "ENROLLMENT_REQUEST_ID", "EnrollmentRequestToDevice.ENROLLMENT_REQUEST_ID"));
			selectedColumns.add(Column.getColumn("EnrollmentRequestToDevice","MANAGED_DEVICE_ID", "EnrollmentRequestToDevice.MANAGED_DEVICE_ID"));
			break;
		}
		case "ManagedDevice": {
			selectedColumns.add(Column.getColumn("ManagedDevice","RESOURCE_ID", "ManagedDevice.RESOURCE_ID"));
			selectedColumns.add(Column.getColumn("ManagedDevice","MANAGED_STATUS", "ManagedDevice.MANAGED_STATUS"));
			selectedColumns.add(Column.getColumn("ManagedDevice","REMARKS", "ManagedDevice.REMARKS"));
			break;
		}
		case "AaaUser": {
			selectedColumns.add(Column.getColumn("AaaUser", "USER_ID", "AaaUser.USER_ID")); //No I18N
			selectedColumns.add(Column.getColumn("AaaUser","FIRST_NAME", "AaaUser.FIRST_NAME")); //No I18N
			break;
		}
		case "InvitationEnrollmentRequest": {
			selectedColumns.add(Column.getColumn("InvitationEnrollmentRequest", "ENROLLMENT_REQUEST_ID", "InvitationEnrollmentRequest.ENROLLMENT_REQUEST_ID"));
			selectedColumns.add(Column.getColumn("InvitationEnrollmentRequest","IS_INVITED_BY_ADMIN", "InvitationEnrollmentRequest.IS_INVITED_BY_ADMIN"));
			selectedColumns.add(Column.getColumn("InvitationEnrollmentRequest", "REGISTRATION_STATUS", "InvitationEnrollmentRequest.REGISTRATION_STATUS"));
			break;
		}
		case "ManagedDeviceStatus": {
			// The alias is "DeviceEnrollmentRequestStatus.STATUS_LABEL" rather than the table
			// name, so the view reads the label under that name.
			selectedColumns.add(Column.getColumn("ManagedDeviceStatus", "STATUS_LABEL", "DeviceEnrollmentRequestStatus.STATUS_LABEL")); //No I18N
			break;
		}
		case "DEVICEENROLLREQTOSMS": {
			selectedColumns.add(Column.getColumn("DEVICEENROLLREQTOSMS","SMS_REMARKS", "DEVICEENROLLREQTOSMS.SMS_REMARKS")); //No I18N
			selectedColumns.add(Column.getColumn("DEVICEENROLLREQTOSMS","SMS_CODE", "DEVICEENROLLREQTOSMS.SMS_CODE")); //No I18N
			selectedColumns.add(Column.getColumn("DEVICEENROLLREQTOSMS", "ENROLLMENT_REQUEST_ID", "DEVICEENROLLREQTOSMS.ENROLLMENT_REQUEST_ID"));  //No I18N
			break;
		}
		case "DeviceEnrollReqToErrCode": {
			selectedColumns.add(Column.getColumn("DeviceEnrollReqToErrCode","ERROR_CODE","DeviceEnrollReqToErrCode.ERROR_CODE")); //No I18N
			break;
		}
		case "OTPPassword": {
			selectedColumns.add(Column.getColumn("OTPPassword", "ENROLLMENT_REQUEST_ID", "OTPPassword.ENROLLMENT_REQUEST_ID")); //No I18N
			selectedColumns.add(Column.getColumn("OTPPassword", "EXPIRE_TIME", "OTPPassword.EXPIRE_TIME")); //No I18N
			selectedColumns.add(Column.getColumn("OTPPassword", "FAILED_ATTEMPTS", "OTPPassword.FAILED_ATTEMPTS")); //No I18N
			break;
		}
		case "EREmailInvitationFailure": {
			selectedColumns.add(Column.getColumn("EREmailInvitationFailure", "BOUNCE_REASON", "EREmailInvitationFailure.BOUNCE_REASON")); //No I18N
			break;
		}
		case "EnrollmentTemplate": {
			selectedColumns.add(Column.getColumn("EnrollmentTemplate", "TEMPLATE_ID","EnrollmentTemplate.TEMPLATE_ID")); //No I18N
			selectedColumns.add(Column.getColumn("EnrollmentTemplate", "TEMPLATE_TYPE","EnrollmentTemplate.TEMPLATE_TYPE")); //No I18N
			break;
		}
		default:
			throw new IllegalStateException("Unexpected value: " + tableName);
		}
	}

	/**
	 * A row counts as pending when it belongs to the customer, has REQUEST_STATUS 0, 1 or 2, has
	 * no DeviceEnrollmentToRequest row, has AUTH_MODE and ENROLLMENT_TYPE other than 4, and either
	 * has no managed device or one whose MANAGED_STATUS is 1.
	 */
	private void setPendingRequestCriteria(SelectQuery selectQuery, Long customerId) {
		Criteria customerCriteria = new Criteria(Column.getColumn(USER_RESOURCE, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
		Criteria requestStatusCriteria = new Criteria(Column.getColumn("DeviceEnrollmentRequest", "REQUEST_STATUS"), new Integer[]{0, 1, 2}, QueryConstants.IN);

		Criteria deviceEnrollRequestCri = new Criteria(Column.getColumn("DeviceEnrollmentToRequest", "ENROLLMENT_REQUEST_ID"), null, QueryConstants.EQUAL);
		Criteria authModeCri = new Criteria(new Column("DeviceEnrollmentRequest", "AUTH_MODE"), 4, QueryConstants.NOT_EQUAL);

		// With the left device joins, a request with no linked device gets a null RESOURCE_ID and
		// passes the first branch, while a linked device passes only through the MANAGED_STATUS
		// branch.
		Criteria managedDeviceCriteria = new Criteria(new Column("ManagedDevice","RESOURCE_ID"), null, QueryConstants.EQUAL) // No I18N
				.or(new Criteria(new Column("ManagedDevice", "MANAGED_STATUS"), 1, QueryConstants.EQUAL)); // No I18N

		Criteria integrationTypeCriteria = new Criteria(new Column("DeviceEnrollmentRequest", "ENROLLMENT_TYPE"), 4, QueryConstants.NOT_EQUAL);
		Criteria pendingRequestCriteria = customerCriteria.and(requestStatusCriteria).and(deviceEnrollRequestCri).and(authModeCri).and(managedDeviceCriteria).and(integrationTypeCriteria);
		// getBaseQuery and getReferenceQuery both call this before they set any other criteria on
		// their query.
		if(selectQuery.getCriteria()!=null){
			selectQuery.getCriteria().and(pendingRequestCriteria);
		}else{
			selectQuery.setCriteria(pendingRequestCriteria);
		}
	}
	/**
	 * Reads the templateType request parameter; -1 means no template filter was picked.
	 */
	protected Criteria getTemplateTypeCriteria(HttpServletRequest request) throws Exception {
		Integer templateType = MDMHttpServletRequestUtil.getIntParam(request,"templateType");

		// The Integer comparison with -1 autoboxes -1, so equals compares values. A type that is
		// neither -1 nor in the non-MDM set becomes an exact TEMPLATE_TYPE match; for a type in
		// that set, or for -1, the else branch is taken.
		if(!templateType.equals(-1) && !EnrollmentTemplateHandler.nonMDMEnrollmentTemplateType.contains(templateType)){
			return new Criteria(Column.getColumn("EnrollmentTemplate","TEMPLATE_TYPE"),templateType,QueryConstants.EQUAL);
		}
		else{
			//Otherwise skip requests that belong to non-MDM enrollment templates
			return EnrollmentTemplateHandler.appendNonMDMEnrollmentTemplateSkipCriteria(null);
		}
	}
}
