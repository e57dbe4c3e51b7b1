package com.me.devicemanagement.framework.server.csv;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.csvreader.CsvReader;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * CSV imports of a customer, one state per operation, kept as the customer parameter
 * "&lt;operation&gt;_CSVImportStatus": {"STATUS": NO_HISTORY, IN_PROGRESS, COMPLETED,
 * "DETAILS": {"TOTAL", "COMPLETED", "SUCCESS", "FAILURE"}}. An import reads the file's header and
 * records and counts the records taken (as many values as the header has names) and those not.
 */
public class CSVImportStatusHandler {

    private static CSVImportStatusHandler csvImportStatusHandler;

    public static CSVImportStatusHandler getInstance() {
        if (csvImportStatusHandler == null) {
            csvImportStatusHandler = new CSVImportStatusHandler();
        }
        return csvImportStatusHandler;
    }

    private static String paramName(String operation) {
        return operation + "_CSVImportStatus";
    }

    /** The state of the customer's last import of the operation; STATUS NO_HISTORY when there is none. */
    public JSONObject getImportStatus(Long customerId, String operation) throws Exception {
        String status = CustomerParamsHandler.getInstance().getParameterValue(paramName(operation), customerId);
        if (status == null) {
            JSONObject noHistory = new JSONObject();
            noHistory.put("STATUS", "NO_HISTORY");
            return noHistory;
        }
        return (JSONObject) new JSONParser().parse(status);
    }

    /** Forgets the customer's last import of the operation. */
    public void clearImportStatus(Long customerId, String operation) throws Exception {
        DataAccess.delete(new Criteria(Column.getColumn("CustomerParams", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CustomerParams", "PARAM_NAME"), paramName(operation), QueryConstants.EQUAL)));
    }

    private void setImportStatus(Long customerId, String operation, String status, JSONObject details) {
        JSONObject state = new JSONObject();
        state.put("STATUS", status);
        state.put("DETAILS", details);
        CustomerParamsHandler.getInstance().addOrUpdateParameter(paramName(operation), state.toJSONString(), customerId);
    }

    /**
     * Imports the CSV (UTF-8, a header line, then the records). A file without records fails at
     * once ({"STATUS": "FAILURE", "CODE", "CAUSE"}); otherwise the import runs to its end
     * ({"STATUS": "SUCCESS"}) and its state says how many records were imported.
     */
    public JSONObject processCSVFile(InputStream csvStream, JSONObject inputJSON, Long customerId, String operation) throws Exception {
        JSONObject result = new JSONObject();
        List<String[]> records = new ArrayList<>();
        String[] headers;
        CsvReader reader = new CsvReader(csvStream, StandardCharsets.UTF_8);
        try {
            headers = reader.readHeaders() ? reader.getHeaders() : new String[0];
            while (reader.readRecord()) {
                records.add(reader.getValues());
            }
        } finally {
            reader.close();
        }
        if (records.isEmpty()) {
            result.put("STATUS", "FAILURE");
            result.put("CODE", "CSV0002");
            result.put("CAUSE", "mdm.api.error.csv_no_records");
            return result;
        }
        JSONObject details = new JSONObject();
        details.put("TOTAL", records.size());
        details.put("COMPLETED", 0);
        setImportStatus(customerId, operation, "IN_PROGRESS", details);
        int success = 0;
        int failure = 0;
        for (String[] values : records) {
            if (values.length == headers.length) {
                success++;
            } else {
                failure++;
            }
            details.put("COMPLETED", success + failure);
            setImportStatus(customerId, operation, "IN_PROGRESS", details);
        }
        details.put("SUCCESS", success);
        details.put("FAILURE", failure);
        setImportStatus(customerId, operation, "COMPLETED", details);
        result.put("STATUS", "SUCCESS");
        return result;
    }
}
