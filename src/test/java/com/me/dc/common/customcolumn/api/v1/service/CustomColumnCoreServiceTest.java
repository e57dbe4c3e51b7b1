/*
 * Exercises CustomColumnCoreService on the ManagedComputerCustomFields table, both by direct calls
 * and over the /dcapi/customColumn HTTP endpoints of a server started once for the class. Columns
 * are added under display names and later addressed by the database column name the handler maps
 * them to, which delete and edit requests need. Columns and rows created by one test remain for
 * the others, so each test uses its own display names and resource ids.
 */
package com.me.dc.common.customcolumn.api.v1.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dconpremise.start.DCStarter;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Custom columns of the computers' custom field table, through the registry's handler. */
class CustomColumnCoreServiceTest {

    private static int port;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("http.port", "0");
        // call() signs in with this admin password through Basic authentication.
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        port = DCStarter.startServer();
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /**
     * Raw-map column definition for the service: a CHAR column of size 40 whose display name is
     * the given name and whose default is none.
     */
    private static Map column(String displayName) {
        Map details = new HashMap();
        details.put("tableName", "ManagedComputerCustomFields");
        details.put("columnName", displayName);
        details.put("dataType", "CHAR");
        details.put("size", "40");
        details.put("defaultValue", "none");
        return details;
    }

    @Test
    void aCustomColumnIsAddedListedWithItsDefaultAndDeleted() throws Exception {
        CustomColumnCoreService service = new CustomColumnCoreService();
        assertEquals("SUCCESS", service.addCustomColumn(column("Asset Tag"), 1L).get("status"));

        // No row for resource 4711 is ever written, so the field's value of none comes from the
        // column default.
        Map field = assetTag(service);
        assertEquals("none", field.get("value"));
        assertEquals("CHAR", field.get("dataType"));

        // The delete request names the database column, not the display name, so the handler is
        // asked for it first.
        String dbColumn = DCApiFactoryProvider.getDCCustomColumnHandler().getColumnNameForDisplayColumn("ManagedComputerCustomFields", "Asset Tag");
        Map delete = new HashMap();
        delete.put("tableName", "ManagedComputerCustomFields");
        delete.put("actualColumnName", dbColumn);
        assertEquals(200, service.deleteCustomColumnDetails(delete, 1L).getStatus());
        assertNull(assetTag(service));
    }

    /** The computer's "Asset Tag" field, null when there is none. */
    private static Map assetTag(CustomColumnCoreService service) {
        // Scans the resource's fields in order and returns the first whose displayName matches.
        for (Object field : service.getCustomFields("ManagedComputerCustomFields", "RESOURCE_ID", 4711L)) {
            if ("Asset Tag".equals(((Map) field).get("displayName"))) {
                return (Map) field;
            }
        }
        return null;
    }

    @Test
    void everyFieldOfOneUpdateIsSaved() throws Exception {
        CustomColumnCoreService service = new CustomColumnCoreService();
        service.addCustomColumn(column("Shelf"), 1L);
        service.addCustomColumn(column("Bin"), 1L);
        Map values = new HashMap();
        values.put("Shelf", "S1");
        values.put("Bin", "B2");
        // Both display-name keys go into one update call, whose status is expected as lowercase
        // success, unlike addCustomColumn's SUCCESS.
        assertEquals("success", service.updateCustomField("ManagedComputerCustomFields", 4712L, values, "false").get("status"));
        Row row = DataAccess.get("ManagedComputerCustomFields", new Criteria(Column.getColumn("ManagedComputerCustomFields", "RESOURCE_ID"), 4712L, QueryConstants.EQUAL)).getFirstRow("ManagedComputerCustomFields");
        // Each display name is mapped to its database column to check that the row of 4712 holds
        // every value.
        for (Object name : values.keySet()) {
            assertEquals(values.get(name), row.get(DCApiFactoryProvider.getDCCustomColumnHandler().getColumnNameForDisplayColumn("ManagedComputerCustomFields", (String) name)));
        }
    }

    @Test
    void aDisplayNameInUseIsRefused() throws Exception {
        CustomColumnCoreService service = new CustomColumnCoreService();
        // The check answers 200 while the name is free, and throws a DCAPIException with 412 once
        // a column uses it.
        assertEquals(200, service.customColumnNameExists("Owner", "ManagedComputerCustomFields").getStatus());
        service.addCustomColumn(column("Owner"), 1L);
        DCAPIException refused = assertThrows(DCAPIException.class, () -> service.customColumnNameExists("Owner", "ManagedComputerCustomFields"));
        assertEquals(412, refused.getResponse().getStatus());
    }

    @Test
    void deletingAColumnThatIsNotThereFails() {
        Map delete = new HashMap();
        delete.put("tableName", "ManagedComputerCustomFields");
        delete.put("actualColumnName", "CUSTOM_999");
        // A database column name that no column has is refused with 400.
        DCAPIException failed = assertThrows(DCAPIException.class, () -> new CustomColumnCoreService().deleteCustomColumnDetails(delete, 1L));
        assertEquals(400, failed.getResponse().getStatus());
    }

    /**
     * Sends one request with Basic credentials; a null body sends none, and Content-Type and
     * Accept are set only when given.
     */
    private static HttpResponse<String> call(String method, String path, String contentType, String accept, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/dcapi/customColumn" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:Admin#test1".getBytes(StandardCharsets.UTF_8)))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        if (accept != null) {
            request.header("Accept", accept);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static JSONObject field(String displayName) throws Exception {
        // Fields of resource 4801 come back as a JSON array, searched by displayName; the result
        // is null when none matches.
        JSONArray fields = new JSONArray(call("GET", "/fields?tableName=ManagedComputerCustomFields&resourceID=4801", null, "application/customFields.v1+json", null).body());
        for (int i = 0; i < fields.length(); i++) {
            if (displayName.equals(fields.getJSONObject(i).getString("displayName"))) {
                return fields.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    void aColumnIsAddedRenamedFilledFromACsvAndDeletedOverHttp() throws Exception {
        // Resource 4801 PC-ONE in WORKGROUP is inserted with a ManagedComputer row, so the CSV
        // import below has a computer to match by name and domain.
        DataObject computer = new WritableDataObject();
        Row resource = new Row("Resource");
        resource.set("RESOURCE_ID", 4801L);
        resource.set("NAME", "PC-ONE");
        resource.set("DOMAIN_NETBIOS_NAME", "WORKGROUP");
        resource.set("RESOURCE_TYPE", 1);
        resource.set("CUSTOMER_ID", 1L);
        Row managed = new Row("ManagedComputer");
        managed.set("RESOURCE_ID", 4801L);
        computer.addRow(resource);
        computer.addRow(managed);
        DataAccess.add(computer);

        String add = "{\"tableName\":\"ManagedComputerCustomFields\",\"columnName\":\"Rack\",\"dataType\":\"CHAR\",\"size\":\"20\",\"defaultValue\":\"none\"}";
        assertEquals("SUCCESS", new JSONObject(call("POST", "", "application/addCustomColumn.v1+json", "application/customColumnStatus.v1+json", add).body()).getString("status"));
        // The database column name is read from the new field and reused for the rename and the
        // delete, so it still addresses the column after the rename.
        String dbColumn = field("Rack").getString("columnName");
        assertEquals(412, call("GET", "/columnNameExists?tableName=ManagedComputerCustomFields&columnName=Rack", null, null, null).statusCode());

        String rename = "{\"tableName\":\"ManagedComputerCustomFields\",\"actualColumnName\":\"" + dbColumn + "\",\"columnName\":\"Rack Slot\",\"size\":\"30\"}";
        assertEquals(200, call("PUT", "", "application/editCustomColumn.v1+json", "application/customColumnStatus.v1+json", rename).statusCode());

        // The CSV header names the column by its new display name. PC-ONE matches the computer
        // inserted above and PC-GHOST matches none, giving one success and one failure.
        String csv = "Computer Name,Domain Name,Rack Slot\r\nPC-ONE,WORKGROUP,R12\r\nPC-GHOST,WORKGROUP,R13\r\n";
        // The multipart body is written by hand: CRLF line ends, the part headers, the CSV, and
        // the closing --b0undary-- delimiter, with the same boundary named in the Content-Type.
        String multipart = "--b0undary\r\nContent-Disposition: form-data; name=\"csvFile\"; filename=\"values.csv\"\r\nContent-Type: text/csv\r\n\r\n" + csv + "\r\n--b0undary--\r\n";
        JSONObject imported = new JSONObject(call("POST", "/import", "multipart/form-data; boundary=b0undary", "application/customColumnImportStatus.v1+json", multipart).body());
        assertEquals(1, imported.getJSONObject("importFails").getInt("importSuccessCount"));
        assertEquals(1, imported.getJSONObject("importFails").getInt("importFailureCount"));
        assertEquals("R12", field("Rack Slot").getString("value"));

        String delete = "{\"tableName\":\"ManagedComputerCustomFields\",\"actualColumnName\":\"" + dbColumn + "\"}";
        // HttpClient's method() allows a body on DELETE; here it carries the table and the
        // database column name.
        assertEquals(200, call("DELETE", "", "application/deleteCustomColumn.v1+json", null, delete).statusCode());
        assertNull(field("Rack Slot"));
    }
}
