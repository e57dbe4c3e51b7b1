/*
 * Keeps the meta data that agents fetch in tables and writes it out as XML files under the client
 * data folder, one folder per customer and, inside it, one per domain. Each kind of data has a
 * pair of steps: the add/update methods change rows (the parameter upserts all go through
 * setParam, the key tables insert only when absent), and the generate methods read those rows back
 * and rewrite the whole file. Nothing writes a file when a row changes, so callers must call the
 * matching generate method afterwards, or pass generate or master where an overload takes it. The
 * public methods wrap failures as SyMException code 1001, except addOrUpdateGlobalMetaData, which
 * throws IllegalStateException, and addOrUpdateCustomerMetaForAllCustomers, which logs and goes
 * on.
 */
package com.adventnet.sym.server.deploy;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

/**
 * The meta data that agents fetch from the client data folder (client-data under the web
 * folder): global parameters (meta-data.xml), per customer the master meta data (parameters and
 * the repositories agents download, master-meta-data.xml) and customer meta data, per customer
 * and domain the meta data keys and parameters (meta-data.xml of the domain), and the branch
 * office files. The entries are kept in tables and the files written from them.
 */
public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil {
    private static Logger logger = Logger.getLogger(DCMetaDataUtil.class.getName());
    /**
     * Lazily created single instance, handed out by getInstance.
     */
    private static DCMetaDataUtil dcMetaDataUtil = null;
    /** Repository type of data that distribution servers hold for all their computers. */
    public static final int DS_GLOBAL_DATA = 200;
    public static final int OS_DETECTION_DATA = 201;
    public static final int UPLOAD_PATCHES_DATA = 202;

    /**
     * Synchronized so that two threads calling at the same time cannot each create an instance.
     */
    public static synchronized DCMetaDataUtil getInstance() {
        if (dcMetaDataUtil == null) {
            dcMetaDataUtil = new DCMetaDataUtil();
        }
        return dcMetaDataUtil;
    }

    // ---- folders ----

    public String getClientDataDirRelative() {
        // Relative form of the client data folder, used in paths handed to agents;
        // getClientDataDir() of the parent class gives the full path.
        return "client-data";
    }

    public String getClientDataDir(Long customerId) {
        // Per-customer folder, for example customer 5 gives the client data folder, a separator,
        // then 5; the customer's master, customer and domain files all go under it.
        return getClientDataDir() + File.separator + customerId;
    }

    public String getCollnDirFullPath(Long customerId, Long collectionId) {
        return getClientDataDir(customerId) + File.separator + "collections" + File.separator + collectionId;
    }

    /** The collection's folder, relative to the server's home (the agents' download path). */
    public String getCollnFolderPath(Long customerId, Long collectionId) {
        // Built from the relative client data folder, so customer 5 and collection 12 give
        // client-data/5/collections/12 (with the platform's separator), while getCollnDirFullPath
        // gives the same tail under the full folder.
        return getClientDataDirRelative() + File.separator + customerId + File.separator + "collections" + File.separator + collectionId;
    }

    /** Creates the collection's folder when absent and gives its full path. */
    public String checkAndCreateCollnDir(Long customerId, Long collectionId) {
        // mkdirs also creates missing parent folders and leaves an existing folder as it is, so
        // repeated calls are harmless.
        File folder = new File(getCollnDirFullPath(customerId, collectionId));
        folder.mkdirs();
        return folder.getPath();
    }

    /** The file of a meta data key ("metaData" is the domain's own meta data). */
    public String getMetaDataFileNameForKey(String key) {
        // Only the exact key metaData maps to meta-data.xml; any other key becomes key.xml, for
        // example inventory gives inventory.xml.
        return "metaData".equals(key) ? "meta-data.xml" : key + ".xml";
    }

    // ---- global parameters ----

    public void addOrUpdateMetaDataParam(String paramName, String paramValue) throws SyMException {
        // The global parameter is keyed by PARAM_NAME alone, so a second call with the same name
        // replaces the value rather than adding a row.
        setParam("MetaDataParams", new String[]{"PARAM_NAME"}, new Object[]{paramName}, paramValue);
    }

    /** Sets the global parameter, and with generate writes the global meta data at once. */
    public void addOrUpdateMetaDataParam(String paramName, String paramValue, boolean generate) throws SyMException {
        // The row is saved before the file is written, so the generated meta-data.xml already
        // holds the new value.
        addOrUpdateMetaDataParam(paramName, paramValue);
        if (generate) {
            generateMetaData();
        }
    }

    /** Sets the parameter of the customer's domain. */
    public void addOrUpdateMetaDataParam(String paramName, String paramValue, String domainName, Long customerId) throws SyMException {
        setParam("DomainMetaDataParams", new String[]{"CUSTOMER_ID", "DOMAIN_NAME", "PARAM_NAME"}, new Object[]{customerId, domainName, paramName}, paramValue);
    }

    /** Sets the parameter for every domain of the customer, and with generate writes their meta data. */
    public void addOrUpdateMetaDataParam(String paramName, String paramValue, Long customerId, boolean generate) throws SyMException {
        // The parameter is written once per domain found by getDomains; a customer with no domain
        // resources gets no rows at all.
        for (String domain : getDomains(customerId)) {
            addOrUpdateMetaDataParam(paramName, paramValue, domain, customerId);
        }
        if (generate) {
            // false keeps the master meta data untouched; only the domain files are rewritten.
            generateMetaData(customerId, false);
        }
    }

    /** Adds or changes the entry of the DATA_KEY (a file every agent fetches) with all its fields. */
    public void addOrUpdateGlobalMetaData(Properties params) {
        try {
            // Looks up the entry by the DATA_KEY property; a missing DATA_KEY becomes a null match
            // value.
            DataObject dataObject = DataAccess.get("GlobalMetaData", new Criteria(Column.getColumn("GlobalMetaData", "DATA_KEY"), params.get("DATA_KEY"), QueryConstants.EQUAL));
            // The first matching row is updated, otherwise a new row is built.
            Row row = dataObject.isEmpty() ? new Row("GlobalMetaData") : dataObject.getFirstRow("GlobalMetaData");
            // Every property becomes a column of the row, DATA_KEY included, so a new row gets its
            // key from the same loop; a property that is not a column of GlobalMetaData makes the
            // save fail.
            for (Object name : params.keySet()) {
                row.set((String) name, params.get(name));
            }
            save(dataObject, row);
        } catch (Exception ex) {
            // Unlike the other methods, failures surface as an unchecked IllegalStateException
            // carrying the given properties.
            throw new IllegalStateException("Exception while adding the global meta data " + params, ex);
        }
    }

    /** Writes client-data/meta-data.xml of the global parameters. */
    public void generateMetaData() throws SyMException {
        // A null criteria is passed, so no filter is added here.
        writeParams(new File(getClientDataDir(), "meta-data.xml"), "MetaDataParams", null);
    }

    /** Writes the global meta data and, with allCustomers, that of every customer's domains. */
    public void generateMetaData(boolean allCustomers) throws SyMException {
        generateMetaData();
        if (allCustomers) {
            // Each customer's domain files are rewritten in turn; a failure for one customer stops
            // the loop and the later customers are skipped.
            for (Long customerId : CustomerInfoUtil.getInstance().getCustomerIdsFromDB()) {
                generateMetaData(customerId, false);
            }
        }
    }

    /** Writes client-data/global-meta-data.xml: a GlobalMetaData element an entry, its fields as attributes. */
    public void generateGlobalMetaData() throws SyMException {
        try {
            // The root element is named MetaData and each GlobalMetaData row becomes a child
            // element, written by generateXML.
            generateXML(DataAccess.get("GlobalMetaData", (Criteria) null), getClientDataDir() + File.separator + "global-meta-data.xml", "MetaData");
        } catch (SyMException ex) {
            // Rethrown as is so the code from generateXML is kept rather than wrapped a second
            // time.
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    // ---- domain meta data ----

    /** Adds the key (a file the domain's agents fetch) to the customer's domain. */
    public void addOrUpdateMetaData(String key, long customerId, String domainName) throws SyMException {
        try {
            // Match on customer, domain and key together, so the same key may exist for other
            // domains.
            Criteria criteria = domainCriteria("DomainMetaData", customerId, domainName).and(new Criteria(Column.getColumn("DomainMetaData", "META_KEY"), key, QueryConstants.EQUAL));
            // Only an absent key is inserted; the row has nothing but its key columns, so an
            // existing one needs no update and duplicates are never added.
            if (DataAccess.get("DomainMetaData", criteria).isEmpty()) {
                addRow("DomainMetaData", new String[]{"CUSTOMER_ID", "DOMAIN_NAME", "META_KEY"}, new Object[]{customerId, domainName, key});
            }
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /**
     * Names the collection that carries the configuration file in the domain's meta data
     * (parameter COLLECTION_&lt;configFileId&gt;); the type, status and platform arguments only
     * describe the collection.
     */
    public void addOrUpdateMetaData(Long collectionId, int collectionType, int status, int subType, String domainName, Long customerId, int platform, int configFileId) throws SyMException {
        // Stored as a domain parameter; for example collection 900 carrying configuration file 3
        // sets COLLECTION_3 to 900 for that domain, and a later call for file 3 replaces the
        // collection.
        addOrUpdateMetaDataParam("COLLECTION_" + configFileId, String.valueOf(collectionId), domainName, customerId);
    }

    public void addOrUpdateMetaData(String key, Long customerId, String domainName) throws SyMException {
        // Unboxes the customer id, so a null id throws NullPointerException here.
        addOrUpdateMetaData(key, customerId.longValue(), domainName);
    }

    public void addOrUpdateMetaData(String key, long customerId, Set<String> domainNames) throws SyMException {
        // Each domain is handled separately; a failure stops the loop and the remaining domains
        // are not added.
        for (String domainName : domainNames) {
            addOrUpdateMetaData(key, customerId, domainName);
        }
    }

    /** Writes the domain's meta-data.xml: its parameters and the files of its keys. */
    public void generateMetaData(Long customerId, String domainName) throws SyMException {
        try {
            // Path is the customer's folder, then the domain name, then meta-data.xml; the domain
            // folder is created on demand.
            File file = new File(getClientDataDir(customerId) + File.separator + domainName, "meta-data.xml");
            file.getParentFile().mkdirs();
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MetaData>\n");
            // Parameters come first, as Param elements, then one Data element per key.
            appendParams(xml, "DomainMetaDataParams", domainCriteria("DomainMetaDataParams", customerId, domainName));
            for (Iterator it = DataAccess.get("DomainMetaData", domainCriteria("DomainMetaData", customerId, domainName)).getRows("DomainMetaData"); it.hasNext();) {
                String key = (String) ((Row) it.next()).get("META_KEY");
                // For example key metaData gives FILE meta-data.xml and key inventory gives FILE
                // inventory.xml, both escaped for the attribute.
                xml.append("  <Data KEY=\"").append(escape(key)).append("\" FILE=\"").append(escape(getMetaDataFileNameForKey(key))).append("\"/>\n");
            }
            // The whole text is built in memory and written in one go, replacing any older file.
            writeText(file, xml.append("</MetaData>\n").toString());
        } catch (SyMException ex) {
            // SyMException from writing passes through unchanged; anything else is wrapped as code
            // 1001.
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    public void generateMetaData(long customerId, String domainName) throws SyMException {
        generateMetaData(Long.valueOf(customerId), domainName);
    }

    /** Writes the domain's meta data, and with master also the customer's master meta data. */
    public void generateMetaData(Long customerId, String domainName, boolean master) throws SyMException {
        // The domain file is written first; if it fails, the master meta data is not regenerated.
        generateMetaData(customerId, domainName);
        if (master) {
            generateMasterMetaData(customerId);
        }
    }

    /** Writes the meta data of every domain of the customer, and with master its master meta data. */
    public void generateMetaData(Long customerId, boolean master) throws SyMException {
        // Domains come from the customer's resources, not from the DomainMetaData table, so a
        // domain with rows but no resources is skipped.
        for (String domainName : getDomains(customerId)) {
            generateMetaData(customerId, domainName);
        }
        if (master) {
            generateMasterMetaData(customerId);
        }
    }

    // ---- master meta data ----

    public void addOrUpdateMasterMetaDataParam(String paramName, String paramValue, Long customerId) throws SyMException {
        // Keyed by customer and parameter name, so each customer keeps its own value.
        setParam("MasterMetaDataParams", new String[]{"CUSTOMER_ID", "PARAM_NAME"}, new Object[]{customerId, paramName}, paramValue);
    }

    public void addOrUpdateMasterMetaDataParamForAllCustomers(String paramName, String paramValue) throws SyMException {
        // A failure for one customer stops the loop, leaving later customers unchanged.
        for (Long customerId : CustomerInfoUtil.getInstance().getCustomerIdsFromDB()) {
            addOrUpdateMasterMetaDataParam(paramName, paramValue, customerId);
        }
    }

    public String getMasterMetaDataParam(String paramName, Long customerId) throws SyMException {
        try {
            DataObject dataObject = DataAccess.get("MasterMetaDataParams", customerCriteria("MasterMetaDataParams", customerId).and(new Criteria(Column.getColumn("MasterMetaDataParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL)));
            // Returns null when the parameter is absent; otherwise the first row's value.
            return dataObject.isEmpty() ? null : (String) dataObject.getFirstValue("MasterMetaDataParams", "PARAM_VALUE");
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    public void deleteMasterMetaDataParam(String paramName, Long customerId) throws SyMException {
        try {
            // Deletes every row that matches the customer and name; the file keeps the old value
            // until generateMasterMetaData runs again.
            DataAccess.delete(customerCriteria("MasterMetaDataParams", customerId).and(new Criteria(Column.getColumn("MasterMetaDataParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL)));
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /** Adds or changes the repository (folder and file that agents download) of the customer. */
    public void addOrUpdateMasterRepository(String repositoryName, String repositoryDir, String fileName, Integer repositoryType, Long customerId) throws SyMException {
        try {
            // A repository is identified by customer and name; the folder, file and type are what
            // an update may change.
            Criteria criteria = customerCriteria("MasterRepository", customerId).and(new Criteria(Column.getColumn("MasterRepository", "REPOSITORY_NAME"), repositoryName, QueryConstants.EQUAL));
            DataObject dataObject = DataAccess.get("MasterRepository", criteria);
            Row row = dataObject.isEmpty() ? new Row("MasterRepository") : dataObject.getFirstRow("MasterRepository");
            // All five columns are set on both new and existing rows, so an update fully replaces
            // the folder, file and type.
            row.set("CUSTOMER_ID", customerId);
            row.set("REPOSITORY_NAME", repositoryName);
            row.set("REPOSITORY_DIR", repositoryDir);
            row.set("REPOSITORY_FILE_NAME", fileName);
            row.set("REPOSITORY_TYPE", repositoryType);
            save(dataObject, row);
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /** Adds the repository for every customer; without a folder, the customer's client data folder. */
    public void addOrUpdateMasterRepositoryForAllCustomers(String repositoryName, String repositoryDir, String fileName, int repositoryType) throws SyMException {
        for (Long customerId : CustomerInfoUtil.getInstance().getCustomerIdsFromDB()) {
            // Without a folder each customer gets its own, for example customer 7 gets client-data
            // then a separator then 7.
            addOrUpdateMasterRepository(repositoryName, repositoryDir != null ? repositoryDir : getClientDataDirRelative() + File.separator + customerId, fileName, repositoryType, customerId);
        }
    }

    public void deleteMasterRepositoryData(String repositoryName, Long customerId) throws SyMException {
        try {
            // Removes the repository rows from the table only; master-meta-data.xml still lists it
            // until it is regenerated.
            DataAccess.delete(customerCriteria("MasterRepository", customerId).and(new Criteria(Column.getColumn("MasterRepository", "REPOSITORY_NAME"), repositoryName, QueryConstants.EQUAL)));
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /** Whether the customer's master meta data has the repository. */
    public boolean isMasterMetaDataPresent(String repositoryName, Long customerId) throws SyMException {
        try {
            // True when at least one matching row exists; the file on disk is not checked.
            return !DataAccess.get("MasterRepository", customerCriteria("MasterRepository", customerId).and(new Criteria(Column.getColumn("MasterRepository", "REPOSITORY_NAME"), repositoryName, QueryConstants.EQUAL))).isEmpty();
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /** Writes the customer's master-meta-data.xml and returns when it was written. */
    public long generateMasterMetaData(Long customerId) throws SyMException {
        try {
            // Taken once and used both in the GENERATED_TIME attribute and as the return value, so
            // a caller can match the file it just wrote.
            long generatedTime = System.currentTimeMillis();
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MasterMetaData GENERATED_TIME=\"" + generatedTime + "\">\n");
            appendParams(xml, "MasterMetaDataParams", customerCriteria("MasterMetaDataParams", customerId));
            // Each repository row becomes one Repository element holding its name, folder, file
            // and type.
            for (Iterator it = DataAccess.get("MasterRepository", customerCriteria("MasterRepository", customerId)).getRows("MasterRepository"); it.hasNext();) {
                Row row = (Row) it.next();
                xml.append("  <Repository NAME=\"").append(escape(row.get("REPOSITORY_NAME"))).append("\" DIR=\"").append(escape(row.get("REPOSITORY_DIR")))
                        .append("\" FILE=\"").append(escape(row.get("REPOSITORY_FILE_NAME"))).append("\" TYPE=\"").append(escape(row.get("REPOSITORY_TYPE"))).append("\"/>\n");
            }
            // Parent folder creation is needed because the customer's folder may not exist yet for
            // a new customer.
            File file = new File(getClientDataDir(customerId), "master-meta-data.xml");
            file.getParentFile().mkdirs();
            writeText(file, xml.append("</MasterMetaData>\n").toString());
            return generatedTime;
        } catch (Exception ex) {
            // Every failure, including an SyMException from writing, is wrapped again as code
            // 1001.
            throw new SyMException(1001, ex);
        }
    }

    public long generateMasterMetaData(long customerId) throws SyMException {
        return generateMasterMetaData(Long.valueOf(customerId));
    }

    public void generateMasterMetaDataForAllCustomers() throws SyMException {
        // Stops at the first customer whose file cannot be written.
        for (Long customerId : CustomerInfoUtil.getInstance().getCustomerIdsFromDB()) {
            generateMasterMetaData(customerId);
        }
    }

    // ---- customer meta data ----

    public void addOrUpdateCustomerMeta(String key, Long customerId) throws SyMException {
        try {
            // Key is unique per customer; the same key for another customer is a separate row.
            Criteria criteria = customerCriteria("CustomerMetaData", customerId).and(new Criteria(Column.getColumn("CustomerMetaData", "META_KEY"), key, QueryConstants.EQUAL));
            // Inserted only when absent, so repeated calls leave one row.
            if (DataAccess.get("CustomerMetaData", criteria).isEmpty()) {
                addRow("CustomerMetaData", new String[]{"CUSTOMER_ID", "META_KEY"}, new Object[]{customerId, key});
            }
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    public void addOrUpdateCustomerMeta(String key, long customerId) throws SyMException {
        addOrUpdateCustomerMeta(key, Long.valueOf(customerId));
    }

    public void addOrUpdateCustomerMetaForAllCustomers(String key) {
        for (Long customerId : CustomerInfoUtil.getInstance().getCustomerIdsFromDB()) {
            // Each customer is tried on its own: a failure is logged and the loop moves on, so one
            // bad customer does not block the rest.
            try {
                addOrUpdateCustomerMeta(key, customerId);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while adding customer meta " + key + " of " + customerId, ex);
            }
        }
    }

    /** Writes the customer's customer-meta-data.xml: the files of its keys. */
    public void generateCustomerMetaData(Long customerId) throws SyMException {
        try {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CustomerMetaData>\n");
            // Same Data element shape as the domain file, so the file name for each key comes from
            // getMetaDataFileNameForKey.
            for (Iterator it = DataAccess.get("CustomerMetaData", customerCriteria("CustomerMetaData", customerId)).getRows("CustomerMetaData"); it.hasNext();) {
                String key = (String) ((Row) it.next()).get("META_KEY");
                xml.append("  <Data KEY=\"").append(escape(key)).append("\" FILE=\"").append(escape(getMetaDataFileNameForKey(key))).append("\"/>\n");
            }
            File file = new File(getClientDataDir(customerId), "customer-meta-data.xml");
            file.getParentFile().mkdirs();
            // Written even when the customer has no keys, giving an empty CustomerMetaData
            // element.
            writeText(file, xml.append("</CustomerMetaData>\n").toString());
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    public void generateCustomerMetaData(long customerId) throws SyMException {
        generateCustomerMetaData(Long.valueOf(customerId));
    }

    public void generateCustomerMetaDataForAllCustomers() throws SyMException {
        for (Long customerId : CustomerInfoUtil.getInstance().getCustomerIdsFromDB()) {
            generateCustomerMetaData(customerId);
        }
    }

    // ---- branch offices ----

    private String getBranchDir(Long customerId, Object branchOfficeId) {
        // For example customer 5 and branch 40 give the customer's folder, then branch-data, then
        // 40.
        return getClientDataDir(customerId) + File.separator + "branch-data" + File.separator + branchOfficeId;
    }

    private Long getBranchCustomer(Object branchOfficeId) throws Exception {
        DataObject dataObject = DataAccess.get("BranchOfficeDetails", new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchOfficeId, QueryConstants.EQUAL));
        // Null when the branch office has no row.
        return dataObject.isEmpty() ? null : (Long) dataObject.getFirstValue("BranchOfficeDetails", "CUSTOMER_ID");
    }

    /** Writes branch-languages.xml of the branch (BRANCH_LANGUAGES_DO, CUSTOMER_ID, BRANCH_OFFICE_ID). */
    public void generateBranchLanguagesXML(Properties props) throws SyMException {
        // The DataObject to write is read from the properties under BRANCH_LANGUAGES_DO.
        writeBranchFile(props, "BRANCH_LANGUAGES_DO", "branch-languages.xml");
    }

    /** Writes branch-patches.xml of the branch (BRANCH_PATCHES_DO, BRANCH_OFFICE_ID). */
    public void generateBranchPatchesXML(Properties props) throws SyMException {
        writeBranchFile(props, "BRANCH_PATCHES_DO", "branch-patches.xml");
    }

    private void writeBranchFile(Properties props, String dataKey, String fileName) throws SyMException {
        try {
            Object branchOfficeId = props.get("BRANCH_OFFICE_ID");
            // A given CUSTOMER_ID is parsed from its text, so both a Long and a numeric string
            // work; a non-numeric value fails and is wrapped as code 1001. Without one, the
            // customer is looked up from the branch office.
            Long customerId = props.get("CUSTOMER_ID") != null ? Long.valueOf(props.get("CUSTOMER_ID").toString()) : getBranchCustomer(branchOfficeId);
            // A missing DataObject is handled by generateXML, which then writes an empty document.
            generateXML((DataObject) props.get(dataKey), getBranchDir(customerId, branchOfficeId) + File.separator + fileName);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    public boolean isBranchLanguageFileExists(Long branchOfficeId, Long customerId) {
        // isFile is false both when the file is missing and when the path is a folder.
        return new File(getBranchDir(customerId, branchOfficeId), "branch-languages.xml").isFile();
    }

    /** Writes branch-os.xml: the operating systems of each branch office of the customer. */
    public void generateBranchToOsRelXML(Long customerId) throws SyMException {
        writeBranchRelation(customerId, "BranchToOsRel", "branch-os.xml");
    }

    /** Writes branch-platform.xml: the platforms of each branch office of the customer. */
    public void generateBranchToPlatformRelXML(Long customerId) throws SyMException {
        writeBranchRelation(customerId, "BranchToPlatformRel", "branch-platform.xml");
    }

    private void writeBranchRelation(Long customerId, String table, String fileName) throws SyMException {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable(table));
            // The join to BranchOfficeDetails is needed only to filter by customer; only the
            // relation table's columns are selected.
            query.addJoin(new Join(table, "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(table, "*"));
            query.setCriteria(new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            // One file per customer holding the rows for all its branch offices, for example
            // client-data/5/branch-os.xml under the full folder.
            generateXML(DataAccess.get(query), getClientDataDir(customerId) + File.separator + fileName);
        } catch (SyMException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    // ---- patch scan data ----

    /** The patch scan data that the agents' scan reads (PatchScanData rows). */
    public DataObject createOrUpdatePatchScanDataTable() throws SyMException {
        try {
            // Only reads the table; nothing is created or changed here.
            return DataAccess.get("PatchScanData", (Criteria) null);
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    /** The hardware (driver and BIOS) patches the scan looks for (HardwarePatchDetails rows). */
    public DataObject getHardwarePatchDo() throws SyMException {
        try {
            return DataAccess.get("HardwarePatchDetails", (Criteria) null);
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    // ---- collections ----

    /**
     * Collections of the customer in deployment (status 3) that target computers (targetType 1)
     * or users (2) of the domain, for the platform when one is given.
     */
    public SelectQuery getCollectionMetaDataBaseQuery(Long customerId, String domainName, int targetType, int applyType, int platformId, Boolean repairWindowType) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
        // Inner joins keep only collections that have a status, belong to a customer and have at
        // least one target resource.
        query.addJoin(new Join("Collection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Collection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("CollnToResources", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Collection", "*"));
        // Status 3 marks collections in deployment; targetType 2 selects User collections and any
        // other value selects Computer ones.
        Criteria criteria = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("CollectionStatus", "STATUS"), 3, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("Collection", "CONFIG_TYPE"), targetType == 2 ? "User" : "Computer", QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false));
        // A platform id of 0 or below adds no platform filter, so collections of every platform
        // match.
        if (platformId > 0) {
            criteria = criteria.and(new Criteria(Column.getColumn("Collection", "PLATFORM_ID"), platformId, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        // A collection targeting, say, three computers of the domain joins to three resource rows;
        // distinct keeps it once.
        query.setDistinct(true);
        return query;
    }

    // ---- files ----

    /** Writes the rows of the DataObject as XML: one element a row, its columns as attributes. */
    public void generateXML(DataObject dataObject, String filePath) throws SyMException {
        generateXML(dataObject, filePath, "DataObject");
    }

    public void generateXML(DataObject dataObject, String filePath, String rootName) throws SyMException {
        File file = new File(filePath);
        // A bare file name has no parent, so folder creation is skipped for it.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // A null DataObject is replaced by an empty one, so the file is still written with
            // just its root element.
            Do2XmlConverter.transform(dataObject == null ? new WritableDataObject() : dataObject, out, rootName, true);
        } catch (Exception ex) {
            // Any failure, including one opening the file, surfaces as code 1001.
            throw new SyMException(1001, ex);
        }
    }

    /** Writes the DataObject to the file, under a root element of the given name. */
    public void generateXMLFile(DataObject dataObject, String filePath, String rootName) throws SyMException {
        generateXML(dataObject, filePath, rootName);
    }

    /** Writes file.gz next to the file; with deleteSource the file itself goes. */
    public void generateCompressedFile(String filePath, boolean deleteSource) throws SyMException {
        File source = new File(filePath);
        // The compressed copy sits beside the source, for example data.xml gives data.xml.gz; an
        // existing .gz is overwritten.
        try (InputStream in = new FileInputStream(source); OutputStream out = new GZIPOutputStream(new FileOutputStream(filePath + ".gz"))) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB blocks until read returns -1 at end of file.
            for (int read; (read = in.read(buffer)) > 0;) {
                out.write(buffer, 0, read);
            }
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
        // Reached only after both streams are closed without error, so the source is never removed
        // when compression fails.
        if (deleteSource) {
            source.delete();
        }
    }

    // ---- helpers ----

    private List<String> getDomains(Long customerId) throws SyMException {
        // Keeps first-seen order and each domain name once.
        List<String> domains = new ArrayList<String>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            query.addSelectColumn(Column.getColumn("Resource", "*"));
            // Only resources of type 1 of the customer are read, and each one's
            // DOMAIN_NETBIOS_NAME gives a domain.
            query.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), 1, QueryConstants.EQUAL)));
            for (Iterator it = DataAccess.get(query).getRows("Resource"); it.hasNext();) {
                String domain = (String) ((Row) it.next()).get("DOMAIN_NETBIOS_NAME");
                // Resources without a domain name are skipped, and contains drops repeats.
                if (domain != null && !domains.contains(domain)) {
                    domains.add(domain);
                }
            }
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
        return domains;
    }

    private static Criteria customerCriteria(String table, Long customerId) {
        return new Criteria(Column.getColumn(table, "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
    }

    /**
     * Takes a primitive customer id, so a Long passed in is unboxed and must not be null.
     */
    private static Criteria domainCriteria(String table, long customerId, String domainName) {
        return customerCriteria(table, customerId).and(new Criteria(Column.getColumn(table, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false));
    }

    /**
     * Shared upsert for the three parameter tables; keyColumns and keys are parallel arrays of the
     * same length.
     */
    private static void setParam(String table, String[] keyColumns, Object[] keys, String value) throws SyMException {
        try {
            Criteria criteria = null;
            for (int i = 0; i < keyColumns.length; i++) {
                // Builds an AND of one equality per key column; for the domain table this is
                // CUSTOMER_ID, DOMAIN_NAME and PARAM_NAME.
                Criteria one = new Criteria(Column.getColumn(table, keyColumns[i]), keys[i], QueryConstants.EQUAL);
                criteria = criteria == null ? one : criteria.and(one);
            }
            DataObject dataObject = DataAccess.get(table, criteria);
            // The first matching row is updated, otherwise a new row is created, so repeated calls
            // keep a single row.
            Row row = dataObject.isEmpty() ? new Row(table) : dataObject.getFirstRow(table);
            // Key columns are set again even on an existing row so that a new row is complete
            // before it is saved.
            for (int i = 0; i < keyColumns.length; i++) {
                row.set(keyColumns[i], keys[i]);
            }
            row.set("PARAM_VALUE", value);
            save(dataObject, row);
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    private void writeParams(File file, String table, Criteria criteria) throws SyMException {
        try {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MetaData>\n");
            appendParams(xml, table, criteria);
            // The parent folder is created after the rows are read, so a failing read leaves no
            // new folder behind.
            file.getParentFile().mkdirs();
            writeText(file, xml.append("</MetaData>\n").toString());
        } catch (Exception ex) {
            throw new SyMException(1001, ex);
        }
    }

    private static void appendParams(StringBuilder xml, String table, Criteria criteria) throws Exception {
        // Each row becomes one Param element with its name and value.
        for (Iterator it = DataAccess.get(table, criteria).getRows(table); it.hasNext();) {
            Row row = (Row) it.next();
            xml.append("  <Param NAME=\"").append(escape(row.get("PARAM_NAME"))).append("\" VALUE=\"").append(escape(row.get("PARAM_VALUE"))).append("\"/>\n");
        }
    }

    private static String escape(Object value) {
        // The ampersand is replaced first so the entities added afterwards are not escaped twice:
        // a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A null value is written as the text null.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void writeText(File file, String text) throws Exception {
        // UTF-8 matches the encoding the XML headers declare; the file is created or truncated.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        }
    }

    private static void addRow(String table, String[] columns, Object[] values) throws Exception {
        // Inserts a new row with the given columns, used by the key tables that only ever insert.
        com.adventnet.sym.server.util.DBUtil.addRow(table, columns, values);
    }

    private static void save(DataObject dataObject, Row row) throws Exception {
        // Every read-then-change upsert in this class is saved here together with the DataObject
        // it was read from.
        DBUtil.addOrUpdateRow(dataObject, row);
    }
}
