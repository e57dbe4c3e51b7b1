/*
 * Checks the pending enrollment request view end to end. The server is started once, and the view
 * is registered with PendingRequestMetaViewController as its controller. The one test seeds
 * requests that should and should not appear, then renders the view through the table controller's
 * JSON model. It then builds the controller's select query directly from request parameters and
 * runs it through RelationalAPI to check the filters. All rows live in the one server started in
 * start and stopped in stop, so data added by the test stays for its whole run.
 */
package com.adventnet.sym.webclient.mdm.enroll;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.client.components.table.web.TableViewController;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.Row;
import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PendingRequestMetaViewControllerTest {

    /**
     * Used both to register the configuration row and to build each ViewContext, so both must use
     * the same name.
     */
    private static final String VIEW = "mdmPendingRequestView";
    /**
     * Read after the server starts; requests of customerId + 1000 belong to a different customer
     * and must not be listed.
     */
    private static Long customerId;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server bind any free port. The password and a fresh temporary home are
        // set before startServer so it starts with them.
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCStarter.startServer();
        customerId = CustomerInfoUtil.getInstance().getCustomerId();
        // The generated VIEWNAME_NO of this row keys the table configuration added next.
        Row view = add("ViewConfiguration", "VIEWNAME", VIEW, "CONTROLLER_CLASS", PendingRequestMetaViewController.class.getName());
        add("ACTableViewConfig", "NAME", view.get("VIEWNAME_NO"), "COLUMNCONFIGLIST", 1L);
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /** A user of the customer with a request of the status, platform and ownership. */
    private static Long request(Long customer, String email, int status, int platform, int ownedBy, int authMode) throws Exception {
        Long userId = (Long) add("Resource", "NAME", email, "CUSTOMER_ID", customer, "RESOURCE_TYPE", 2).get("RESOURCE_ID");
        add("ManagedUser", "MANAGED_USER_ID", userId, "EMAIL_ADDRESS", email, "FIRST_NAME", email.split("@")[0]);
        // Returns the generated ENROLLMENT_REQUEST_ID; the enrollment type is fixed at 1 and the
        // requested time is the current time.
        return (Long) add("DeviceEnrollmentRequest", "MANAGED_USER_ID", userId, "REQUEST_STATUS", status, "PLATFORM_TYPE", platform,
                "OWNED_BY", ownedBy, "ENROLLMENT_TYPE", 1, "AUTH_MODE", authMode, "REQUESTED_TIME", System.currentTimeMillis()).get("ENROLLMENT_REQUEST_ID");
    }

    private static List<Object> ids(SelectQuery query) throws Exception {
        List<Object> ids = new ArrayList<>();
        // The connection and data set are closed by try-with-resources, even when reading fails.
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             DataSet dataSet = RelationalAPI.getInstance().executeQuery(RelationalAPI.getInstance().getSelectSQL(query), connection)) {
            while (dataSet.next()) {
                // Only the request id column is collected, in the order the query returns rows.
                ids.add(dataSet.getValue("DeviceEnrollmentRequest.ENROLLMENT_REQUEST_ID"));
            }
        }
        return ids;
    }

    @Test
    void listsTheCustomersPendingRequestsAndFiltersThem() throws Exception {
        // Label row for status 1; the request with that status must show this label key.
        add("ManagedDeviceStatus", "STATUS_ID", 1, "STATUS_LABEL", "mdm.enroll.yet_to_enroll");
        // Only ios (status 1) and android (status 0) are expected. Each later request differs from
        // them in one respect: status 3, auth mode 4, another customer, a link to a managed device
        // of status 2, or a template of type 40.
        Long ios = request(customerId, "anna@example.com", 1, 1, 1, 1);
        Long android = request(customerId, "ben@example.com", 0, 2, 2, 1);
        request(customerId, "done@example.com", 3, 1, 1, 1);
        request(customerId, "integration@example.com", 1, 1, 1, 4);
        request(customerId + 1000, "other@example.com", 1, 1, 1, 1);
        Long enrolled = request(customerId, "enrolled@example.com", 1, 1, 1, 1);
        add("Resource", "RESOURCE_ID", 7301L, "CUSTOMER_ID", customerId);
        add("ManagedDevice", "RESOURCE_ID", 7301L, "MANAGED_STATUS", 2);
        add("EnrollmentRequestToDevice", "ENROLLMENT_REQUEST_ID", enrolled, "MANAGED_DEVICE_ID", 7301L);
        Long modern = request(customerId, "modern@example.com", 1, 3, 1, 1);
        Long template = (Long) add("EnrollmentTemplate", "CUSTOMER_ID", customerId, "TEMPLATE_TYPE", 40).get("TEMPLATE_ID");
        add("EnrollmentTemplateToRequest", "ENROLLMENT_REQUEST_ID", modern, "TEMPLATE_ID", template);

        // the view as the web client renders it
        ViewContext viewContext = new ViewContext(VIEW, new HttpReqWrapper("/"));
        // Renders the model the way the web client does, through the controller configured for the
        // view.
        JSONObject model = ((TableViewController) viewContext.getModel().getController()).getModelAsJSON(viewContext).getJSONObject("TableModel");
        JSONArray columns = model.getJSONArray("columns");
        // indexOf gives -1 for a missing column, which makes the row reads below fail instead of
        // matching nothing.
        int idColumn = columns.toList().indexOf("DeviceEnrollmentRequest.ENROLLMENT_REQUEST_ID");
        int labelColumn = columns.toList().indexOf("DeviceEnrollmentRequestStatus.STATUS_LABEL");
        List<Object> listed = new ArrayList<>();
        for (int i = 0; i < model.getJSONArray("rows").length(); i++) {
            JSONArray row = model.getJSONArray("rows").getJSONArray(i);
            listed.add(row.getLong(idColumn));
            // ios is unboxed here, so this compares values, not references.
            if (row.getLong(idColumn) == ios) {
                assertEquals("mdm.enroll.yet_to_enroll", row.getString(labelColumn));
            }
        }
        // Row order of the rendered model is not asserted, so the ids are sorted first; the
        // expected list relies on ios getting the smaller id.
        listed.sort(null);
        assertEquals(List.of(ios, android), listed);

        // the console's filters on the inner query, the sorting on the outer one
        PendingRequestMetaViewController controller = new PendingRequestMetaViewController();
        HttpReqWrapper request = new HttpReqWrapper("/");
        request.setParameter("platformType", "2");
        ViewContext filtered = new ViewContext(VIEW, request);
        // The query is built with no table view argument. setCriteria then adds the criteria taken
        // from the request parameters to that same query.
        SelectQuery query = controller.getSelectQuery(null, filtered);
        controller.setCriteria(query, filtered);
        // platformType 2 keeps only the android request.
        assertEquals(List.of(android), ids(query));

        HttpReqWrapper sorted = new HttpReqWrapper("/");
        sorted.setParameter("selectedStatus", "1");
        sorted.setParameter("sortColumn", "ManagedUser.EMAIL_ADDRESS");
        sorted.setParameter("sortOrder", "desc");
        ViewContext sortedContext = new ViewContext(VIEW, sorted);
        query = controller.getSelectQuery(null, sortedContext);
        controller.setCriteria(query, sortedContext);
        // selectedStatus 1 keeps only ios, with the sort parameters accepted alongside the filter.
        assertEquals(List.of(ios), ids(query));

        // a template type of the MDM templates only
        HttpReqWrapper byTemplate = new HttpReqWrapper("/");
        // templateType 40 still lists ios and android, which have no template, and leaves out the
        // request linked to a template of type 40.
        byTemplate.setParameter("templateType", "40");
        ViewContext templateContext = new ViewContext(VIEW, byTemplate);
        query = controller.getSelectQuery(null, templateContext);
        controller.setCriteria(query, templateContext);
        // The row order of this query is not fixed, so the ids are compared sorted.
        assertEquals(List.of(ios, android), sortedIds(query));
    }

    /**
     * Same as ids, but in natural ascending order, for assertions that ignore row order.
     */
    private static List<Object> sortedIds(SelectQuery query) throws Exception {
        List<Object> ids = ids(query);
        ids.sort(null);
        return ids;
    }
}
