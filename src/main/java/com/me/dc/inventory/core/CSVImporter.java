/*
 * Validates an uploaded CSV file record by record and builds two error reports in memory: a CSV
 * copy of each failing row with an added remarks column, and a TXT copy with the remark appended
 * to the last cell. checkPreconditions reads a per-user import status parameter ("0" in progress,
 * "1" complete). initialize then clears old error files, checks the header row, writes it to both
 * reports and sets the status to "0". For each record the caller calls resetError and then the
 * chainable handle*Condition checks, which through handleFailedRecord record at most one failure
 * per record. persistFailedErrorRecords writes the reports to per-user files, and markCompletion
 * or abort set the status back to "1".
 */
package com.me.dc.inventory.core;

import com.adventnet.i18n.I18N;
import com.csvreader.CsvReader;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.inventory.types.CSVImportType;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.core.Response;

/**
 * This is the Generic util class to provide methods used of CSV/CSV import flow
 * This class should be used for importing CSV file/content
 */
public class CSVImporter
{
    /**
     * Built with the private no-arg constructor, so reader, import type, user and file paths stay
     * null; on this instance only methods that take user and type as arguments, such as
     * getImportFailedContent(Long, ...), which builds its own importer, can work.
     */
    private static final CSVImporter csvImporter = new CSVImporter();

    private CsvReader csvReader = null;
    /**
     * Set only by initialize when header validation fails; validateHeaders uses a local variable
     * of the same name instead.
     */
    private boolean isHeaderFailure = false;
    private String[] headers = null;
    /**
     * Per-record flag: while true, handleFailedRecord ignores further failures, so the caller must
     * call resetError before each new record.
     */
    private boolean isErrorRecord = false;
    /**
     * Counts records with at least one failure, plus one for a rejected header row.
     */
    private int failedRecordCount = 0;
    private int successRecordCount = 0;

    private String csvErrorFile = null;
    private String txtErrorFile = null;

    private CSVImportType csvImportType = null;
    private Long userID = null;

    /**
     * Both buffers start with the header row written by validateHeaders and then gain one entry
     * per failed record.
     */
    private final StringBuilder csvErrorFileStr = new StringBuilder();
    private final StringBuilder txtErrorFileStr = new StringBuilder();

    private Logger logger = Logger.getLogger(CSVImporter.class.getName());

    private CSVImporter()
    {}

    public static CSVImporter getImmutableInstance()
    {
        return csvImporter;
    }
    /**
     * Builds the error file paths only; the reader stays null, so this form suits reading stored
     * error files, not initialize. Example: user 7 and error file name E give <server
     * home>/webapps/DesktopCentral/inventory/csvImports/7/E.csv and the same path ending in E.txt.
     */
    public CSVImporter(CSVImportType csvImportType, Long userID)
    {
        String filePath = ApiFactoryProvider.getUtilAccessAPI().getExternalServerHome() + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "inventory" + File.separator + "csvImports";
       String serverHome = filePath + File.separator+ userID +File.separator;
        this.csvErrorFile = serverHome + csvImportType.errorFileName.concat(".csv");
        this.txtErrorFile = serverHome + csvImportType.errorFileName.concat(".txt");

        this.csvImportType = csvImportType;
        this.userID = userID;
    }

    /**
     * Needed for an actual import, since initialize, validateHeaders and the row formatters read
     * from the reader.
     */
    public CSVImporter(CsvReader csvReader, CSVImportType csvImportType, Long userID)
    {
        this(csvImportType, userID);

        this.csvReader = csvReader;
    }

    /**
     * Returns true for any non-null argument; the receiver's own state is not used.
     */
    public boolean isImportFlow(CSVImporter isCSVImporter)
    {
        return isCSVImporter != null;
    }

    /**
     * Reads the per-user parameter that the import type names for "IMPORT_STATUS".
     * checkPreconditions calls this before its try block, so the IllegalStateException reaches
     * that method's caller as is.
     */
    private String getImportStatus(Long userID, CSVImportType csvImportType)
    {
        try
        {
            return SyMUtil.getUserParameter(userID, csvImportType.getParamName("IMPORT_STATUS"));
        } catch (Exception e)
        {
            logger.log(Level.INFO, "Exception happened for {0}", csvImportType.name());
            logger.log(Level.SEVERE, "Exception while checking whether import for is happening", e);

            // The status cannot be treated as unknown, so the failure is raised to the caller
            throw new IllegalStateException("Unable to read import status", e);
        }
    }

    /**
     * Outcomes: a null, missing or unreadable file gives BAD_REQUEST with EMPTY_CSV_FILE; no
     * stored status gives true; "0" gives IMPORT_IN_PROGRESS; "1" gives true. The file check comes
     * first, so a bad file is reported even while another import runs.
     */
    public boolean checkPreconditions(Long userID, CSVImportType csvImportType, File csvFile) throws DCAPIException, SyMException
    {
        String importStatus = getImportStatus(userID, csvImportType);
        try
        {
            if (csvFile == null || !csvFile.exists() || !csvFile.canRead())
            {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.EMPTY_CSV_FILE, "dc.som.somListPage.RemoteOffice.csv.No_datatoimport");
            }

            if (importStatus == null)
            {
                return true; // If import status does not exist, the first ever call to update will insert the status
            }

            if (String.valueOf(0).equalsIgnoreCase(importStatus))
            {
                throw new DCAPIException(DCAPIErrorCodes.IMPORT_IN_PROGRESS, "Import already in progress. Kindly try after sometime");
            }
            if (String.valueOf(1).equalsIgnoreCase(importStatus))
            {
                return true; // If import is completed status will be 1
            }

            // Any other stored value yields false without an exception.
            return false;
        } catch (DCAPIException e)
        {
            // Rethrown here so the generic handler below does not turn these into internal-server
            // errors.
            throw e;
        } catch (Exception e)
        {
            logger.log(Level.SEVERE, "Unknown exception occured while checking precondition", e);

            // Sets the status to "1" so a later check does not report an import as still in
            // progress.
            this.markCompletion();

            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_SERVER_ERROR, "Exception while retrieveing import status");
        }
    }

    /**
     * The message is an I18N key resolved with the given arguments. Only the first failure of a
     * record is written, and it pairs the reader's current row with that remark; a second failing
     * check on the same record neither writes nor counts.
     */
    public void handleFailedRecord(String message, String... remarkArgs) throws IOException
    {
        if(isErrorRecord){
            return;
        }

        message = I18N.getMsg(message, remarkArgs);

        csvErrorFileStr.append(formatCSVRemark(message, false));
        txtErrorFileStr.append(formatTXTRemark(message, false));

        this.setError();
    }

    public void persistFailedErrorRecords(String fileFormat)
    {
        // Persisting contents of CSV and TXT files
        boolean isCSVWritten = (".csv".equalsIgnoreCase(fileFormat) || fileFormat == null) && writeFile(csvErrorFile, csvErrorFileStr.toString());
        boolean isTXTWritten = (".txt".equalsIgnoreCase(fileFormat) || fileFormat == null) && writeFile(txtErrorFile, txtErrorFileStr.toString());

        logger.log(Level.INFO, "Error Files records write status for csv and txt respectively are {0},{1}", new Object[]{isCSVWritten, isTXTWritten});
    }

    /**
     * Encodes with the platform default charset. Returns false after logging any failure, so a
     * write error never stops the import.
     */
    private boolean writeFile(String fileName, String content){
        try{

            ApiFactoryProvider.getFileAccessAPI().writeFile(fileName, content.getBytes());

            return true;
        } catch (Exception e)
        {
            logger.log(Level.WARNING , "Exception while writing error file :", e);

            return false;
        }
    }

    /**
     * Unlike handleFailedRecord, a direct call always increments the count, even if the record is
     * already marked.
     */
    public void setError()
    {
        isErrorRecord = true;
        failedRecordCount++;

        logger.log(Level.INFO, "Error status for the record isError,failedCount,headerFailureStatus{0},{1},{2}", new Object[]{isErrorRecord, failedRecordCount, isHeaderFailure});
    }

    // formatTXTRemark and formatCSVRemark has essential differences - Do not club them without proper logic
    private String formatTXTRemark(String colRemark, boolean isHeader) throws IOException
    {
        String[] txtRow = isHeader? headers : csvReader.getValues();

        txtRow = normalizeRowData(txtRow, headers.length);

        txtRow[txtRow.length-1] = txtRow[txtRow.length-1]+ " - "+colRemark;

        return String.join(",", txtRow)
                .concat(System.lineSeparator())
                .concat(System.lineSeparator()); // This will give CRLF for windows and LF for linux server
    }
    private String formatCSVRemark(String colRemark, boolean isHeader) throws IOException
    {
        String[] csvRow = isHeader? headers : csvReader.getValues();

        csvRow = normalizeRowData(csvRow, headers.length + 1); // Extra Remark Column Added

        csvRow[csvRow.length-1] = colRemark;

        csvRow = Stream.of(csvRow).map(cell -> complyRFC4180(cell)).collect(Collectors.toList()).toArray(csvRow);

        return String.join(",", csvRow).concat(System.lineSeparator()); // This will give CRLF for windows and LF for linux server
    }

    /**
     * Keeps the first min(row length, header count) cells and sets every position from there up to
     * newSize to "". Both callers pass at least the header count, so the fill start never exceeds
     * newSize. Example: row [x] with newSize 3 becomes [x, "", ""].
     */
    private String[] normalizeRowData(String[] recordRow, int newSize)
    {
        int obtainedSize = recordRow.length;

        int fromIndexShrunkToLessThanToIndex = obtainedSize <= headers.length? obtainedSize : headers.length;

        recordRow = Arrays.copyOf(recordRow, newSize);
        Arrays.fill(recordRow, fromIndexShrunkToLessThanToIndex, newSize, "");

        return recordRow;
    }

    // RFC 4180 compliance for csv files
    public String complyRFC4180(String cell){

        String escapedCell = cell;

        if(cell.contains(",") || cell.contains("\"") || cell.contains("\n") || cell.contains("\r")){
            // In case the row value has double quotes, we have to escape it. First escape and then quote
            cell = cell.replace("\"", "\"\"");
            escapedCell = "\"" + cell + "\"";

        }

        return escapedCell;
    }

    /**
     * Leaves the counts unchanged; it only re-arms handleFailedRecord for the next record.
     */
    public void resetError(){
        isErrorRecord = false;
    }

    /**
     * Old error files are deleted before headers are read, so files from an earlier run cannot be
     * mixed with this one. The status is set to "0" only when headers pass; after a failure it is
     * left unchanged, and callers must check isHeaderFailure before reading records.
     */
    public CSVImporter initialize() throws Exception
    {
        failedRecordCount = 0;

        this.deleteErrorFiles();

        if (this.validateHeaders())
        {
            headers = csvReader.getHeaders();
            this.markInitiation();

            logger.log(Level.INFO, "CSV Processing started for {0}", csvImportType.name());
        }
        else
        {
            isHeaderFailure = true;

            logger.log(Level.INFO, "Failed Header Status {0}", isHeaderFailure);
            logger.log(Level.INFO, "Failed Record Count {0}", failedRecordCount);
        }

        return this;
    }

    private void markInitiation() throws SyMException
    {
        SyMUtil.updateUserParameter(userID, csvImportType.getParamName("IMPORT_STATUS"), String.valueOf(0));
    }

    /**
     * Consumes the reader's header row, so it must run once, before any record is read. The header
     * fails if a mandatory column is missing, if a column is in neither the mandatory nor the
     * optional list, or if a name repeats. Example: with A mandatory and B optional, A,B,A fails
     * on the duplicate.
     */
    public boolean validateHeaders() throws Exception
    {

        csvReader.readHeaders();
        headers = csvReader.getHeaders();

        boolean isMandatoryHeaderAbsent = !Arrays.asList(headers).containsAll(csvImportType.mandatoryHeaders);
        ArrayList<String> allowedColumns = getAllowedColumns();

        boolean isExtraHeaderPresent = Arrays.stream(headers).anyMatch(i -> !allowedColumns.contains(i));

        // HashSet.add returns false for a name already seen, so allMatch turns false at the first
        // repeat.
        boolean isDuplicateHeaderPresent = !Arrays.stream(headers).allMatch((new HashSet<String>())::add);
        boolean isHeaderFailure = isMandatoryHeaderAbsent || isExtraHeaderPresent || isDuplicateHeaderPresent;

        // The header line of both reports always ends in a remark: the localized header error, or
        // the literal column title "Remarks" when the headers pass.
        String remarks = isHeaderFailure? I18N.getMsg("dc.rest.api_import_header_missing") : "Remarks";

        logger.log(Level.INFO, "Headers {0}", headers);
        logger.log(Level.INFO, "Mandatory Header Status {0}", isMandatoryHeaderAbsent);
        logger.log(Level.INFO, "Extra Header Status {0}", isExtraHeaderPresent);
        logger.log(Level.INFO, "Duplicate Header Status {0}", isDuplicateHeaderPresent);
        logger.log(Level.INFO, "Remarks {0}", remarks);

        csvErrorFileStr.append(formatCSVRemark(remarks, true));
        txtErrorFileStr.append(formatTXTRemark(remarks, true));

        if (isHeaderFailure)
        {
            failedRecordCount++;
            return false;
        }

        return true;
    }

    /**
     * headers is null until validateHeaders has run, so calling this earlier throws.
     */
    public boolean isHeaderPresent(String header)
    {
        return Arrays.asList(headers).contains(header);
    }
    public boolean isHeaderFailure()
    {
        return isHeaderFailure;
    }

    private ArrayList<String> getAllowedColumns()
    {
        ArrayList<String> allowedColumns = new ArrayList<>();

        allowedColumns.addAll(csvImportType.mandatoryHeaders);
        allowedColumns.addAll(csvImportType.optionalHeaders);

        logger.log(Level.INFO, "Allowed header columns {0}", allowedColumns);

        return allowedColumns;
    }

    /**
     * Drops this run's error files and sets the status to "1", so a new import can start.
     */
    public void abort() throws DCAPIException, SyMException
    {
        deleteErrorFiles();

        this.markCompletion();
    }

    private void deleteErrorFiles() throws DCAPIException
    {
        // deleteFile returns false both for an absent file and for a failed delete; neither stops
        // the import, and both are only logged.
        boolean isCSVDeleted = (deleteFile(csvErrorFile));
        boolean isTXTDeleted = (deleteFile(txtErrorFile));

        logger.log(Level.INFO, "Error Files deletion status for csv and txt respectively are {0},{1}", new Object[]{isCSVDeleted, isTXTDeleted});
    }

    public void markCompletion() throws SyMException
    {
        SyMUtil.updateUserParameter(userID, csvImportType.getParamName("IMPORT_STATUS"), String.valueOf(1));
    }

    /**
     * Delete errors are caught inside and yield false, so only a failure of the existence check
     * reaches the outer handler and becomes INTERNAL_SERVER_ERROR.
     */
    private boolean deleteFile(String fileName) throws DCAPIException
    {
        try
        {
            if (ApiFactoryProvider.getFileAccessAPI().isFileExists(fileName))
            {
                logger.log(Level.INFO, "File Exists");

                try
                {
                    ApiFactoryProvider.getFileAccessAPI().deleteFile(fileName);

                    return true;
                } catch (Exception e)
                {
                    logger.log(Level.INFO, "Error while deleting the given file {0}", fileName);
                    logger.log(Level.SEVERE, "Exception while deleting file", e);
                }

                return false;
            }
            else
            {
                return false;
            }
        } catch (Exception e)
        {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_SERVER_ERROR, "Can't check if a file exists");
        }
    }

    public boolean isErrorRecord()
    {
        return isErrorRecord;
    }

    public int getFailedRecordCount()
    {
        return failedRecordCount;
    }

    public int getSuccessRecordCount()
    {
        return successRecordCount;
    }

    public void incrementSuccessRecordCount()
    {
        this.successRecordCount++;
    }

    /**
     * An unknown key gives a null type; the other overload then fails inside its try while
     * building the importer, so the caller gets IMPORT_FAILED_FILE_NOT_FOUND.
     */
    public String getImportFailedContent(Long userID, String csvImportTypeString, String fileFormat) throws DCAPIException
    {
        CSVImportType csvImportType = CSVImportType.csvImportRelations.get(csvImportTypeString);
        return this.getImportFailedContent(userID, csvImportType, fileFormat);
    }
    /**
     * Here the format must match ".csv" or ".txt" exactly in case; any other value leads to an
     * empty path.
     */
    public String getImportFailedContent(Long userID, CSVImportType csvImportType, String fileFormat) throws DCAPIException
    {
        try
        {
            CSVImporter csvImporter = new CSVImporter(csvImportType, userID);
            String filePath = ".csv".equals(fileFormat) ? csvImporter.csvErrorFile
                    : (".txt".equals(fileFormat) ? csvImporter.txtErrorFile : "");

            String fileContent = getFileContent(filePath);
            return fileContent;

        } catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while retrieving failed content", e);

            throw new DCAPIException(DCAPIErrorCodes.IMPORT_FAILED_FILE_NOT_FOUND, "Import failed file not found");
        }
    }
    /**
     * Reads the in-memory buffers of this instance, not the files, and ignores case; a null format
     * throws NullPointerException.
     */
    public String getImportFailedContent(String fileFormat){

        if(fileFormat.equalsIgnoreCase(".csv")){
            return csvErrorFileStr.toString();
        }
        if(fileFormat.equalsIgnoreCase(".txt")){
            return txtErrorFileStr.toString();
        }

        return "Data Unavailable";

    }

    /**
     * A missing file gives the text "File does not exist" as content rather than an exception.
     */
    public String getFileContent(String filePath) throws Exception
    {
        if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(filePath))
        {
            return "File does not exist";
        }
        String fileContent = ApiFactoryProvider.getFileAccessAPI().readFileIntoString(filePath);

        return fileContent;
    }

    /**
     * Codes: 0 requires trimmed length at most length, 2 requires exactly length; other codes
     * check nothing. onFailCriteria must be non-null when length is set, since it is unboxed.
     * Example: length 5, code 0, " abcdef " trims to 6 characters and fails.
     */
    public CSVImporter handleLengthConditions(String input, Integer length, Integer onFailCriteria, String remarks, String... args) throws IOException
    {
        if (length == null)
        {
            return this;
        }

        input = input.trim();

        /**
         * max length check
         */
        if (0 == onFailCriteria && onFail(input.length() <= length))
        {
            this.handleFailedRecord(remarks, args);
        }

        /**
         * exact length check
         */
        if (2 == onFailCriteria && onFail(input.length() == length))
        {
            this.handleFailedRecord(remarks, args);
        }

        return this;
    }

    /**
     * Code 5 requires the input to be exactly "", code 6 requires it to be non-empty. No trim is
     * applied, so " " counts as non-empty. Input and code must be non-null.
     */
    public CSVImporter handleEmptyCondition(String input, Integer onFailCriteria,
            String remarks, String... args) throws IOException
    {
        /**
         * empty check
         */
        if (5 == onFailCriteria && onFail(!input.equalsIgnoreCase("")))
        {
            this.handleFailedRecord(remarks, args);
        }

        /**
         * not empty check
         */
        if (6 == onFailCriteria && onFail(input.equalsIgnoreCase("")))
        {
            this.handleFailedRecord(remarks, args);
        }

        return this;
    }

    /**
     * Code 3 requires the lowercased input to end with some list entry, code 4 requires a
     * case-insensitive match with one. Entries are not lowercased for code 3, so an entry with
     * capitals never matches. Example: [".exe"] accepts "SETUP.EXE".
     */
    public CSVImporter handleStringConditions(String input, String[] checkList, Integer onFailCriteria, String remarks, String... args) throws IOException
    {
        if(onFailCriteria == null)
        {
            return this;
        }

        /**
         * ends with check
         */
        if (3 == onFailCriteria && onFail(Arrays.stream(checkList).anyMatch(i -> input.toLowerCase().endsWith(i))))
        {
            this.handleFailedRecord(remarks, args);
        }

        /**
         * equals check
         */
        if (4 == onFailCriteria && onFail(Arrays.stream(checkList).anyMatch(i -> input.equalsIgnoreCase(i))))
        {
            this.handleFailedRecord(remarks, args);
        }

        return this;
    }

    /**
     * Code 0 requires value at most valueToBeCompared, code 1 requires strictly greater. Example:
     * 100 with code 1 and input "100" fails, because 100 > 100 is false.
     */
    public CSVImporter handleNumberConditions(String input, Long valueToBeCompared, Integer onFailCriteria, String remarks, String... args) throws IOException
    {
        if (valueToBeCompared == null)
        {
            return this;
        }

        if (onFailCriteria == null)
        {
            return this;
        }

        Long longValue = null;

        // handling interpretation issues

        try
        {
            if (input.length() > 19) // on long max value
            {
                this.handleFailedRecord(remarks, args);
            }

            // Parsing still runs after a length failure; a 20-digit value then throws, and the
            // handler's call is ignored because the record is already marked.
            longValue = Long.valueOf(input);
        } catch (NumberFormatException e)
        {
            // A non-numeric input is reported with this fixed key and no arguments, and the
            // comparisons below are skipped.
            this.handleFailedRecord("dc.inv.csv.enter_valid_column");

            return this;
        }

        /**
         * at most valueToBeCompared
         */
        if (0 == onFailCriteria && onFail(longValue <= valueToBeCompared))
        {
            this.handleFailedRecord(remarks, args);
        }

        /**
         * greater than valueToBeCompared
         */
        if (1 == onFailCriteria && onFail(longValue > valueToBeCompared))
        {
            this.handleFailedRecord(remarks, args);
        }

        return this;
    }

    /**
     * Accepts integers of any size with an optional sign, in base 10 when no radix is given. Empty
     * or non-digit input fails.
     */
    public CSVImporter handleIfInvalidNumber(String input, Integer radix, String remarks, String... args) throws IOException
    {
        // handling interpretation issues
        try
        {
            if (radix == null)
            {
                radix = 10;
            }
            new BigInteger(input, radix);
        } catch (NumberFormatException e)
        {
            this.handleFailedRecord(remarks, args);
        }

        return this;
    }

    public CSVImporter handleSpecialCharCondition(String input, String remarks, String... args) throws IOException
    {
        // Any one of these nine characters in the input marks the record as failed.
        boolean isSplCharPresent = Arrays.stream(new String[]{"<", ">", ":", "\"", "\\", "/", "|", "?", "*"}).anyMatch(input::contains);

        if (isSplCharPresent)
        {
            this.handleFailedRecord(remarks, args);
        }

        return this;
    }

    /**
     * Each check passes the condition the input must satisfy; a failure is recorded only when this
     * returns true, that is when the condition is false.
     */
    private boolean onFail(boolean criteria){
        // True when the given criteria is not met
        boolean isConditionMet = !criteria;

        return isConditionMet;
    }
}
