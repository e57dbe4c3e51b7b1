/*
 * Starts the server and checks that CustomerListViewRetrieverAction fills in the placeholders of
 * the customer list view's SQL template. The custom-fields placeholder becomes the added custom
 * column, and the scope placeholder becomes a criteria string. View data objects and primary key
 * info are left behind as request attributes. The request proxy keeps attributes in a map so they
 * can be read afterward.
 */
package com.me.dc.msp.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.db.api.RelationalAPI;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dconpremise.start.DCStarter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The MSP customer list view: its customers' custom columns and scope in the view's SQL. */
class CustomerListViewRetrieverActionTest {

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    @Test
    void theCustomerListSqlGetsTheCustomColumnsAndTheScope() throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            // The template holds the ${CUSTOM_FIELDS_SELECT} and ${SCRITERIA} placeholders that
            // getSQLString must replace.
            statement.executeUpdate("INSERT INTO ViewConfiguration (VIEWNAME, CONTROLLER_CLASS, SQL_STRING) VALUES ('customerList', '"
                    + CustomerListViewRetrieverAction.class.getName() + "', 'SELECT CustomerInfo.CUSTOMER_ID${CUSTOM_FIELDS_SELECT} FROM CustomerInfo WHERE ${SCRITERIA}')");
        }
        Map details = new HashMap();
        details.put("tableName", "MspCustomerCustomFields");
        details.put("columnName", "Region");
        details.put("dataType", "CHAR");
        details.put("maxSize", 20);
        // addCustomColumn writes the generated column name back into details as actualColumnName,
        // which the expected SQL reads.
        DCApiFactoryProvider.getDCCustomColumnHandler().addCustomColumn(details);
        Map<String, Object> attributes = new HashMap<>();
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> {
                    // setAttribute stores into the map and getAttribute reads from it, and every
                    // other method returns null.
                    if (method.getName().equals("setAttribute")) {
                        attributes.put((String) args[0], args[1]);
                    }
                    return method.getName().equals("getAttribute") ? attributes.get(args[0]) : null;
                });

        String sql = new CustomerListViewRetrieverAction().getSQLString(new ViewContext("customerList", request));

        // The select gains a comma, MspCustomerCustomFields. and the actual column name, while the
        // criteria placeholder becomes (1=1) and CustomerInfo.SCOPE = 1.
        assertEquals("SELECT CustomerInfo.CUSTOMER_ID,MspCustomerCustomFields." + details.get("actualColumnName")
                + " FROM CustomerInfo WHERE (1=1) and CustomerInfo.SCOPE = 1", sql);
        // The action leaves these data objects and the primary key map on the request.
        assertNotNull(attributes.get("ADConnectDO"));
        assertNotNull(attributes.get("BranchOfficeDO"));
        assertTrue(((Map) attributes.get("tablePrimaryKeyInfo")).containsValue("CUSTOMER_ID"));
    }
}
