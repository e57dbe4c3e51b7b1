/*
 * Checks that IntegrationUtilImpl counts a product as integrated only once its parameter row
 * exists, and that it builds the HTTPS-enforcement mail text from those products. Rows are added
 * through DataAccess between calls on the same instance, so the second round of assertions sees
 * the new rows.
 */
package com.me.dconpremise.server.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import org.junit.jupiter.api.Test;

class IntegrationUtilImplTest {

    /**
     * Inserts one PARAM_NAME/PARAM_VALUE row into the given table. IntegrationParams and
     * ServiceNowParams are both written through these same two columns.
     */
    private static void addRow(String table, String name, String value) throws Exception {
        Row row = new Row(table);
        row.set("PARAM_NAME", name);
        row.set("PARAM_VALUE", value);
        WritableDataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }

    @Test
    void jiraAndServiceNowCountOnlyWhenConfigured() throws Exception {
        IntegrationUtilImpl integration = new IntegrationUtilImpl();
        assertFalse(integration.isProductIntegrated("JiraServer"));
        assertFalse(integration.isProductIntegrated("Unknown"));
        // With nothing configured, the mail content is a single space, not an empty string.
        assertEquals(" ", integration.getHttpsEnforcementMailContentOfIntegratedProducts());

        // A JIRA_INSTALLATION_TYPE of cloud makes JiraCloud count as integrated, while JiraServer
        // stays not integrated.
        addRow("IntegrationParams", "JIRA_INSTALLATION_TYPE", "cloud");
        addRow("ServiceNowParams", "IS_ENABLED", "true");
        assertTrue(integration.isProductIntegrated("JiraCloud"));
        assertFalse(integration.isProductIntegrated("JiraServer"));
        assertTrue(integration.isProductIntegrated("ServiceNow"));
        String mail = integration.getHttpsEnforcementMailContentOfIntegratedProducts();
        assertTrue(mail.contains(">Jira</a>") && mail.contains(">ServiceNow</a>") && mail.endsWith("."), mail);
    }
}
