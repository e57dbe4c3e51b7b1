/*
 * Calls GenericCSVAPIRequestHandler directly, without HTTP, against a started server to follow one
 * customer's CSV import. doPost takes a DCFiles id from the JSON body, doGet reports the status
 * under RESPONSE, and doDelete clears it. The import state lives in a customer parameter named
 * after the operation, so both tests clear it first, and the second test sets it by hand to fake a
 * running import. upload writes a real file and its DCFiles row, because the handler is expected
 * to check both the folder and the content.
 */
package com.me.mdm.api.core.csv;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dconpremise.start.DCStarter;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.dmj.core.error.DmjAPIException;
import com.me.mdm.api.APIRequest;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GenericCSVAPIRequestHandlerTest {

    /**
     * One customer for every request and upload; its CustomerInfo row is added once the server is
     * up.
     */
    private static final Long CUSTOMER = 5301L;
    /**
     * Set on each handler as its operation. The second test shows that the same string prefixes
     * the customer parameter holding the import status.
     */
    private static final String OPERATION = "AppleDEPAssignUser_AssignUser";

    @BeforeAll
    static void start() throws Exception {
        // Port 0 avoids a fixed port, and a fresh temporary server home keeps uploads and state
        // from earlier runs away.
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "Admin#test1");
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        DCStarter.startServer();
        add("CustomerInfo", "CUSTOMER_ID", CUSTOMER, "CUSTOMER_NAME", "Customer " + CUSTOMER);
    }

    @AfterAll
    static void stop() {
        DCStarter.stopServer();
    }

    /** The import API of one operation, as a subclass would set it. */
    private static GenericCSVAPIRequestHandler handler() {
        GenericCSVAPIRequestHandler handler = new GenericCSVAPIRequestHandler();
        handler.operation = OPERATION;
        return handler;
    }

    /** A request of the customer with the JSON body, if any. */
    private static APIRequest request(String body) throws Exception {
        HttpReqWrapper request = new HttpReqWrapper("/") {
            @Override
            public String getHeader(String name) {
                // Only X-Customer is answered, which is how the handler learns the customer; every
                // other header is absent.
                return "X-Customer".equals(name) ? String.valueOf(CUSTOMER) : null;
            }

            @Override
            public String getContentType() {
                // There is no content type without a body, so GET and DELETE requests carry no
                // JSON.
                return body == null ? null : "application/json";
            }

            @Override
            public String getRequestURI() {
                return "/api/v1/mdm/csv";
            }

            @Override
            public ServletInputStream getInputStream() {
                // Each call wraps a new stream over the UTF-8 body, and isFinished turns true once
                // every byte has been read.
                ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
                return new ServletInputStream() {
                    public int read() {
                        return in.read();
                    }

                    public boolean isFinished() {
                        return in.available() == 0;
                    }

                    public boolean isReady() {
                        return true;
                    }

                    public void setReadListener(ReadListener listener) {
                    }
                };
            }
        };
        return new APIRequest(request, null);
    }

    /** An uploaded file (DCFiles) with the content, under the server's folder of API uploads or elsewhere. */
    private static Long upload(String folder, String name, byte[] content) throws Exception {
        // The folder is relative to the installation directory. api_temp_downloads is the folder
        // the handler accepts, and the tests pass other names to get FIL0002.
        File file = new File(SyMUtil.getInstallationDir() + File.separator + folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        Row row = new Row("DCFiles");
        row.set("CUSTOMER_ID", CUSTOMER);
        row.set("FILE_NAME", name);
        row.set("FILE_SYSTEM_LOCATION", file.getPath());
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
        // FILE_ID is read from the row after DataAccess.add, where the insert has filled in the
        // generated id.
        return (Long) row.get("FILE_ID");
    }

    private static JSONObject post(Long fileId) throws Exception {
        return (JSONObject) handler().doPost(request(new JSONObject().put("csv_file", fileId).toString()));
    }

    private static JSONObject status() throws Exception {
        // The handler answers a GET with JSON whose RESPONSE object holds status_id and the
        // counts.
        return ((JSONObject) handler().doGet(request(null))).getJSONObject("RESPONSE");
    }

    private static String errorCode(Long fileId) {
        // Expects the POST to fail and returns the error code of the DmjAPIException, so the test
        // fails if the upload is accepted.
        return assertThrows(DmjAPIException.class, () -> post(fileId)).getDmjApiError().getErrorCode();
    }

    @Test
    void importsAnUploadedCsvAndReportsItsCountsUntilCleared() throws Exception {
        // Cleared first because the server and customer are shared, and a status left by the other
        // test would break the expected NO_HISTORY.
        handler().doDelete(request(null));
        assertEquals(MDMCSVConstants.CSVStatus.NO_HISTORY.getOrdinal(), status().getInt("status_id"));

        // Three records follow the header. The second has no user column, so the import is
        // expected to finish with two successes and one failure.
        Long fileId = upload("api_temp_downloads", "assign.csv", "serial,user\nC02X1,anna@example.com\nC02X2\nC02X3,ben@example.com\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(202, post(fileId).getInt("status"));

        JSONObject status = status();
        assertEquals(MDMCSVConstants.CSVStatus.COMPLETED.getOrdinal(), status.getInt("status_id"));
        assertEquals(2, status.getInt("success"));
        assertEquals(1, status.getInt("failure"));

        // A DELETE answers 204 and brings the status back to NO_HISTORY.
        assertEquals(204, ((JSONObject) handler().doDelete(request(null))).getInt("status"));
        assertEquals(MDMCSVConstants.CSVStatus.NO_HISTORY.getOrdinal(), status().getInt("status_id"));
    }

    @Test
    void refusesFilesOutsideTheUploadsABomARunningImportAndAFileWithoutRecords() throws Exception {
        handler().doDelete(request(null));
        // A .csv outside api_temp_downloads and a .txt inside it both give FIL0002.
        assertEquals("FIL0002", errorCode(upload("elsewhere", "assign.csv", "serial\nC1\n".getBytes(StandardCharsets.UTF_8))));
        assertEquals("FIL0002", errorCode(upload("api_temp_downloads", "assign.txt", "serial\nC1\n".getBytes(StandardCharsets.UTF_8))));
        // A JSON body without csv_file gives COM0005.
        assertEquals("COM0005", assertThrows(DmjAPIException.class, () -> handler().doPost(request("{}"))).getDmjApiError().getErrorCode());

        // A UTF-8 byte order mark before the text is refused with CSV0001, as is a Latin-1 byte
        // that is not valid UTF-8.
        byte[] bom = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 's', '\n', 'C', '\n'};
        assertEquals("CSV0001", errorCode(upload("api_temp_downloads", "bom.csv", bom)));
        assertEquals("CSV0001", errorCode(upload("api_temp_downloads", "latin1.csv", "s\n\u00e9\n".getBytes(StandardCharsets.ISO_8859_1))));

        // A header with no records gives CSV0002 and HTTP 400.
        DmjAPIException empty = assertThrows(DmjAPIException.class, () -> post(upload("api_temp_downloads", "empty.csv", "serial,user\n".getBytes(StandardCharsets.UTF_8))));
        assertEquals("CSV0002", empty.getDmjApiError().getErrorCode());
        assertEquals(400, empty.getResponse().getStatus());

        // Writing the status parameter by hand makes the customer look mid-import. status_id,
        // completed and total are read from STATUS and DETAILS, and any new upload gets CSV0005.
        CustomerParamsHandler.getInstance().addOrUpdateParameter(OPERATION + "_CSVImportStatus", "{\"STATUS\":\"IN_PROGRESS\",\"DETAILS\":{\"TOTAL\":9,\"COMPLETED\":4}}", CUSTOMER);
        JSONObject running = status();
        assertEquals(MDMCSVConstants.CSVStatus.IN_PROGRESS.getOrdinal(), running.getInt("status_id"));
        assertEquals(4, running.getInt("completed"));
        assertEquals(9, running.getInt("total"));
        assertEquals("CSV0005", errorCode(upload("api_temp_downloads", "second.csv", "serial\nC1\n".getBytes(StandardCharsets.UTF_8))));
        // Clears the forced IN_PROGRESS state so later imports for the customer are not refused.
        handler().doDelete(request(null));
    }
}
