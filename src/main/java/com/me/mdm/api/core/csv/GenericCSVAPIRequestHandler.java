/*
 * Runs REST endpoints for CSV imports. POST takes an uploaded file id, checks the stored file and
 * passes its text to a status handler that runs the import. GET reports that import's progress or
 * outcome, and DELETE clears its stored status. Each verb first copies the customer id from the
 * request into an instance field that the process methods read. The status handler is chosen from
 * the operation field, which this class never assigns and which must be set before any verb runs,
 * and every failure goes through one method that logs it and rethrows it as an API exception.
 */
package com.me.mdm.api.core.csv;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.config.WebContentFilterStatusHandler;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.me.devicemanagement.framework.server.csv.CSVImportStatusHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.dmj.core.error.DmjAPIException;
import com.me.dmj.core.error.DmjApiError;
import com.me.mdm.api.APIRequest;
import com.me.mdm.api.APIUtil;
import com.me.mdm.api.ApiRequestHandler;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.files.FileFacade;
import com.me.mdm.files.upload.FileUploadManager;
import com.me.mdm.server.enrollment.MDMEnrollmentRequestHandler;
import com.me.mdm.server.enrollment.adminenroll.UserAssignmentStatusHandler;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.simple.JSONObject;

public class GenericCSVAPIRequestHandler extends ApiRequestHandler {
    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    /**
     * The temp folder path is built once, at class load, from the server home, and an uploaded CSV
     * must resolve to a path under it.
     */
    private static final String SERVER_HOME = ApiFactoryProvider.getUtilAccessAPI().getServerHome();
    private static final String API_TEMP_DOWNLOADS = "api_temp_downloads";
    private static final String MDM_API_TEMP_FOLDER = SERVER_HOME + File.separator + API_TEMP_DOWNLOADS;
    /**
     * This is the default handler; setCsvImportStatusHandler may replace it for some operations,
     * and the replacement stays on this instance.
     */
    private CSVImportStatusHandler csvImportStatusHandler = CSVImportStatusHandler.getInstance();
    protected Long customerID;
    protected org.json.JSONObject body;
    protected String errorReport;
    /**
     * Used with equals and endsWith, so a null value throws NullPointerException, which the verb
     * methods report as COM0004.
     */
    protected String operation;
    protected String className = GenericCSVAPIRequestHandler.class.getSimpleName();
    protected Integer templateType;
    /**
     * Extra input handed to processCSVFile; doPost adds loginID to it before each import.
     */
    protected JSONObject inputJSON = new JSONObject();

    @Override
    public Object doGet(APIRequest apiRequest) throws APIHTTPException {
        try {
            org.json.JSONObject request = apiRequest.toJSONObject();
            customerID = APIUtil.getCustomerID(request);
            return getSuccessResponseForGetAPI((org.json.JSONObject) processCSVGetRequest());
        } catch (Exception e) {
            handleCSVAPIsException(e, "GET", className);
        }
        return null;
    }

    @Override
    public Object doPost(APIRequest apiRequest) throws APIHTTPException {
        try {
            // For WebContentFilter the request is not parsed here, so customerID and body keep
            // whatever this instance already holds.
            if (!operation.equals("WebContentFilter")) {
                org.json.JSONObject request = apiRequest.toJSONObject();
                customerID = APIUtil.getCustomerID(request);
                body = request.getJSONObject("msg_body");
                if (!body.has("csv_file")) {
                    throw new APIHTTPException("COM0005", new Object[]{"csv_file"});
                }
            }
            inputJSON.put("loginID", String.valueOf(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()));
            processCSVPostRequest();
            // 202 is returned once processCSVFile reports no failure; the import's counts are read
            // later through GET.
            return JSONUtil.toJSON("status", 202);
        } catch (Exception e) {
            handleCSVAPIsException(e, "POST", className);
        }
        return null;
    }

    @Override
    public Object doDelete(APIRequest apiRequest) throws APIHTTPException {
        try {
            org.json.JSONObject request = apiRequest.toJSONObject();
            customerID = APIUtil.getCustomerID(request);
            return processCSVDeleteRequest();
        } catch (Exception e) {
            handleCSVAPIsException(e, "DELETE", className);
        }
        return null;
    }

    protected Object processCSVGetRequest() throws Exception {
        setCsvImportStatusHandler();
        org.json.simple.JSONObject props = csvImportStatusHandler.getImportStatus(customerID, this.operation);
        org.json.JSONObject importStatus = new org.json.JSONObject(props.toJSONString());
        org.json.JSONObject result = new org.json.JSONObject();
        String status = String.valueOf(importStatus.get("STATUS"));
        // valueOf throws IllegalArgumentException for a status name the enum lacks, and that ends
        // as COM0004.
        switch (MDMCSVConstants.CSVStatus.valueOf(status)) {
            case NO_HISTORY:
                result.put("status_id", MDMCSVConstants.CSVStatus.NO_HISTORY.getOrdinal());
                break;
            case IN_PROGRESS:
                org.json.JSONObject statusDetails = importStatus.getJSONObject("DETAILS");
                result.put("status_id", MDMCSVConstants.CSVStatus.IN_PROGRESS.getOrdinal());
                result.put("completed", statusDetails.get("COMPLETED"));
                result.put("total", statusDetails.get("TOTAL"));
                break;
            // FAILED falls through and is reported with the COMPLETED ordinal, so clients tell
            // outcomes apart by the counts, e.g. SUCCESS 8 and FAILURE 2 give success 8 and
            // failure 2.
            case FAILED:
            case COMPLETED:
                statusDetails = importStatus.getJSONObject("DETAILS");
                result.put("status_id", MDMCSVConstants.CSVStatus.COMPLETED.getOrdinal());
                Object successCount = statusDetails.get("SUCCESS");
                Object failureCount = statusDetails.get("FAILURE");
                result.put("success", successCount);
                result.put("failure", failureCount);
                LOGGER.log(Level.INFO, "{0} operation {1} with success:{2}, failure:{3}", new Object[]{this.operation, status, successCount, failureCount});
                // errorReport is never set in this class; when a value is present, the
                // fileName=ErrorReport query is appended to it before it is returned as error_csv.
                if (errorReport != null) {
                    errorReport = errorReport.concat("?fileName=ErrorReport");
                    result.put("error_csv", errorReport);
                }
                break;
            default:
                break;
        }
        return result;
    }

    private void processCSVPostRequest() throws Exception {
        setCsvImportStatusHandler();
        // csv_file must hold a numeric upload id; text such as "abc" throws NumberFormatException,
        // which becomes COM0004.
        Long csvFileID = Long.valueOf(String.valueOf(body.optString("csv_file")));
        String csvFile = String.valueOf(FileUploadManager.getFilePath(JSONUtil.toJSON("file_id", csvFileID)).get("file_path"));
        File file = new File(csvFile);
        File expectedFilePath = new File(MDM_API_TEMP_FOLDER);
        // Canonical paths resolve "." and ".." segments, so a path such as
        // api_temp_downloads/../x.csv points outside the folder and fails with FIL0002, as does
        // any name not ending in .csv.
        if (file.getCanonicalPath().startsWith(expectedFilePath.getCanonicalPath()) && file.toString().endsWith(".csv")) {
            new FileFacade().writeFile(csvFile, ApiFactoryProvider.getFileAccessAPI().readFileContentAsArray(csvFile));
            // The BOM and encoding checks each read the file text again from disk.
            boolean bomPresent = MDMEnrollmentRequestHandler.getInstance().isBOMPresent(ApiFactoryProvider.getFileAccessAPI().readFile(csvFile));
            boolean isUTFEncoding = MDMEnrollmentRequestHandler.getInstance().isUTFencoding(ApiFactoryProvider.getFileAccessAPI().readFile(csvFile));
            // Only UTF encoded files without a BOM are accepted
            if (isUTFEncoding && (!isUTFEncoding || !bomPresent)) {
                // While an import for this customer and operation is running, a second one is
                // refused with CSV0005 rather than started.
                JSONObject statusProps = csvImportStatusHandler.getImportStatus(this.customerID, this.operation);
                if (statusProps.get("STATUS").equals("IN_PROGRESS")) {
                    throw new APIHTTPException("CSV0005");
                }
                JSONObject props = csvImportStatusHandler.processCSVFile(ApiFactoryProvider.getFileAccessAPI().readFile(csvFile), this.inputJSON, this.customerID, this.operation);
                // A FAILURE result with CODE becomes an HTTP 400 DmjAPIException, using CODE as
                // the error code and CAUSE as the i18n key; a FAILURE result without CODE becomes
                // CSV0003.
                if (props.containsKey("STATUS") && props.get("STATUS").equals("FAILURE")) {
                    if (props.containsKey("CODE")) {
                        DmjApiError.Builder errorBuilder = DmjApiError.newBuilder();
                        if (props.containsKey("CODE")) {
                            errorBuilder.setErrorCode(String.valueOf(props.get("CODE")));
                        } else {
                            errorBuilder.setErrorCode("CSV0002");
                        }
                        errorBuilder.setErrorCode(String.valueOf(props.get("CODE")));
                        errorBuilder.setErrorI18nKey(String.valueOf(props.get("CAUSE")));
                        errorBuilder.setLocale(I18N.getLocale());
                        errorBuilder.setHttpStatus(400);
                        DmjApiError error = errorBuilder.build();
                        throw new DmjAPIException(error, new Object[0]);
                    }
                    throw new APIHTTPException("CSV0003");
                }
            } else {
                // Reached for files that are not UTF encoded or that carry a BOM.
                throw new APIHTTPException("CSV0001");
            }
        } else {
            throw new APIHTTPException("FIL0002");
        }
    }

    private org.json.JSONObject processCSVDeleteRequest() throws Exception {
        // setCsvImportStatusHandler is not called here, so the default handler clears the status
        // unless an earlier GET or POST on this instance already switched it.
        this.csvImportStatusHandler.clearImportStatus(this.customerID, this.operation);
        return JSONUtil.toJSON("status", 204);
    }

    /**
     * Wraps the result under RESPONSE next to status 200.
     */
    protected static org.json.JSONObject getSuccessResponseForGetAPI(org.json.JSONObject result) {
        org.json.JSONObject response = new org.json.JSONObject();
        response.put("RESPONSE", result);
        response.put("status", 200);
        return response;
    }

    /**
     * WebContentFilter and operation names ending in _AssignUser get their own handlers; any other
     * operation keeps the handler currently held.
     */
    private void setCsvImportStatusHandler() {
        if (operation.equals("WebContentFilter")) {
            csvImportStatusHandler = WebContentFilterStatusHandler.getInstance();
        } else if (operation.endsWith("_AssignUser")) {
            csvImportStatusHandler = UserAssignmentStatusHandler.getInstance();
        }
    }

    /**
     * APIHTTPException and DmjAPIException are rethrown unchanged, while JSONException and every
     * other error become COM0004; callers pass the class name as operation, which only appears in
     * the log text.
     */
    protected void handleCSVAPIsException(Exception e, String method, String operation) throws APIHTTPException {
        if (e instanceof APIHTTPException) {
            LOGGER.log(Level.SEVERE, e, () -> ("APIHTTPException occurred in " + method + " method of " + operation + ":"));
            throw (APIHTTPException) e;
        } else if (e instanceof DmjAPIException) {
            LOGGER.log(Level.SEVERE, e, () -> ("DmjAPIException occurred in " + method + " method of " + operation + ":"));
            throw (DmjAPIException) e;
        } else if (e instanceof JSONException) {
            LOGGER.log(Level.SEVERE, e, () -> ("JSONException occurred in " + method + " method of " + operation + ":"));
            throw new APIHTTPException("COM0004");
        } else {
            LOGGER.log(Level.SEVERE, e, () -> ("Exception occurred in " + method + " method of " + operation + ":"));
            throw new APIHTTPException("COM0004");
        }

    }
}
