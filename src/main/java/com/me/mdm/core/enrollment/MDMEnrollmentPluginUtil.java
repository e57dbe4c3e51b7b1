/*
 * Converts each customer's stored supervision identity PKCS12 files into PEM files and reverts the
 * stored names, and separately deletes group-member rows whose device resource has no
 * ManagedDevice row. The forward conversion queries active type 6 certificates per customer and
 * opens each PKCS12 file through getPrivateKeyEntryFromP12InputStream, reading from a folder that
 * getSourceFolderForSupervisionIdentityFile picks by build number. It then writes the certificate
 * and key as PEM into the current credential folder and commits the new file names. The revert
 * only renames the stored names back and touches no files. All members are static and share only
 * the logger.
 */
package com.me.mdm.core.enrollment;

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
import com.adventnet.sym.server.mdm.util.BulkDataBatchSelectAndDeleteTask;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.mdm.server.deploy.MDMMetaDataUtil;
import com.me.mdm.server.model.QueryDataModel;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openssl.PEMWriter;

public class MDMEnrollmentPluginUtil {

    public static Logger logger = Logger.getLogger(MDMEnrollmentPluginUtil.class.getName());

    /**
     * Loads a PKCS12 store from the given path using the password for the store and for each
     * entry, then returns the first entry, in alias enumeration order, that holds a private key.
     * An empty password is allowed, but null fails at once with NullPointerException. Certificate,
     * algorithm and unrecoverable-entry errors are wrapped in KeyStoreException, and a store with
     * no private key entry ends in KeyStoreException too.
     */
    private static KeyStore.PrivateKeyEntry getPrivateKeyEntryFromP12InputStream(final String p12Path, final String password)
            throws Exception {
        Objects.requireNonNull(password, "Password may be blank, but must not be null.");
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Try-with-resources closes the stream even when load fails. IOException from load, such
        // as a wrong store password, is not caught here and reaches the caller unwrapped.
        try (InputStream p12InputStream = ApiFactoryProvider.getFileAccessAPI().getInputStream(p12Path)) {
            keyStore.load(p12InputStream, password.toCharArray());
        } catch (CertificateException | NoSuchAlgorithmException exception) {
            throw new KeyStoreException(exception);
        }
        /* Return the first private key entry found. */
        Enumeration<String> aliases = keyStore.aliases();
        // The store password is reused as the entry password, so an entry locked by a different
        // password fails with UnrecoverableEntryException, which is rethrown as KeyStoreException.
        KeyStore.PasswordProtection passwordProtection = new KeyStore.PasswordProtection(password.toCharArray());
        while (aliases.hasMoreElements()) {
            final String alias = aliases.nextElement();
            KeyStore.Entry entry;
            try {
                // Some entry types, such as trusted certificate entries, take no protection
                // parameter, and getEntry with one throws UnsupportedOperationException for them.
                try {
                    entry = keyStore.getEntry(alias, passwordProtection);
                } catch (UnsupportedOperationException unsupportedException) {
                    /* Fall back to reading the entry without a protection parameter */
                    entry = keyStore.getEntry(alias, null);
                }
            } catch (NoSuchAlgorithmException | UnrecoverableEntryException entryException) {
                throw new KeyStoreException(entryException);
            }
            // Entries that are not private key entries are skipped. When several private keys
            // exist, only the first one is ever returned.
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                return (KeyStore.PrivateKeyEntry) entry;
            }
        }
        throw new KeyStoreException("Key store did not contain any private key entries.");
    }

    /**
     * Builds at or above 101220101 read from the current credential folder, and lower builds from
     * the client data directory. For example, build 101220100 for customer 5 gives the client data
     * directory of customer 5 followed by mdm and credential.
     */
    public static String getSourceFolderForSupervisionIdentityFile(int mdmBuildNoBeforePPM, Long customerId) {
        String sourceFolderPath;
        if (mdmBuildNoBeforePPM >= 101220101) {
            sourceFolderPath = MDMUtil.getCredentialCertificateFolder(customerId);
        } else {
            sourceFolderPath = MDMMetaDataUtil.getInstance().getClientDataDir(customerId) + File.separator + "mdm" +
                    File.separator + "credential";
        }
        logger.log(Level.INFO, "[PPM : GetSourceFolderForSupervisionIdentityFile] mdm build no : {0}. Source folder path : {1}", 
                new Object[]{mdmBuildNoBeforePPM, sourceFolderPath});
        return sourceFolderPath;
    }

    /**
     * Converts every active type 6 credential certificate of every customer to PEM, reading each
     * source from the folder that matches the build in use before the upgrade. Customers are
     * processed one at a time, and each one is committed before the next. Any exception is logged
     * and rethrown, which stops the loop, so customers already processed keep their changes.
     */
    public static void supervisionIdentityP12ChangesForFips(int mdmBuildNoBeforePPM) throws Exception {
        try {
            logger.log(Level.INFO, "[supervisionIdentityP12ChangesForFips] Entering...");
            Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            // When no customer ids come back, nothing is converted and only the entry and exit
            // messages are logged.
            if(customerIds != null) {
                for(Long customerID : customerIds) {
                    logger.log(Level.INFO, "[supervisionIdentityP12ChangesForFips] Checking for Supervision Identity P12 File for CxId {0}", customerID);
                    // The inner join to Certificates keeps only credential rows that have a
                    // matching certificate. The criteria then narrow these to this customer, an
                    // active certificate and certificate type 6.
                    SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(new Table("CredentialCertificateInfo"));
                    selectQuery.addJoin(new Join("CredentialCertificateInfo", "Certificates", new String[]{"CERTIFICATE_ID"}, new String[]{"CERTIFICATE_RESOURCE_ID"}, Join.INNER_JOIN));
                    selectQuery.addSelectColumn(Column.getColumn("CredentialCertificateInfo", "CERTIFICATE_ID"));
                    selectQuery.addSelectColumn(Column.getColumn("CredentialCertificateInfo", "CERTIFICATE_FILE_NAME"));
                    selectQuery.addSelectColumn(Column.getColumn("CredentialCertificateInfo", "CERTIFICATE_PASSWORD"));
                    Criteria criteria = new Criteria(Column.getColumn("CredentialCertificateInfo", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                    Criteria isActiveCri = new Criteria(Column.getColumn("Certificates", "IS_ACTIVE"), Boolean.TRUE, QueryConstants.EQUAL);
                    Criteria certTypeCri = new Criteria(Column.getColumn("Certificates", "CERTIFICATE_TYPE"), 6, QueryConstants.EQUAL);
                    criteria = criteria.and(isActiveCri.and(certTypeCri));
                    selectQuery.setCriteria(criteria);
                    // Rows are edited in this in-memory DataObject and reach the database only
                    // through DataAccess.update below.
                    DataObject dataObject = MDMUtil.getPersistence().get(selectQuery);
                    if (!dataObject.isEmpty()) {
                        // The destination is always the current credential folder, while the
                        // source path below depends on mdmBuildNoBeforePPM. An older build
                        // therefore reads from the old location and writes to the new one.
                        String certFolder = MDMUtil.getCredentialCertificateFolder(customerID);
                        Iterator credentialsInfoIt = dataObject.getRows("CredentialCertificateInfo");
                        while (credentialsInfoIt.hasNext()) {
                            Row row = (Row) credentialsInfoIt.next();
                            String p12Pass = (String) row.get("CERTIFICATE_PASSWORD");
                            String identityCertName = (String) row.get("CERTIFICATE_FILE_NAME");
                            // The password stored in the row unlocks both the store and the entry.
                            // A missing file or a wrong password throws, which aborts the whole
                            // run.
                            KeyStore.PrivateKeyEntry certAndPrivateKey = getPrivateKeyEntryFromP12InputStream(getSourceFolderForSupervisionIdentityFile(mdmBuildNoBeforePPM, customerID) + File.separator + identityCertName, p12Pass);
                            X509Certificate apnsPemCert = (X509Certificate) certAndPrivateKey.getCertificate();
                            PrivateKey privateKey = certAndPrivateKey.getPrivateKey();
                            // The certificate block is written before the private key block into
                            // an in-memory buffer. flush and close complete the PEM text before it
                            // is read.
                            StringWriter content = new StringWriter();
                            PEMWriter pemWriter = new PEMWriter(content);
                            pemWriter.writeObject(apnsPemCert);
                            pemWriter.writeObject(privateKey);
                            pemWriter.flush();
                            pemWriter.close();
                            // For example, identity.p12 becomes identity.pem, and a name without
                            // .p12 stays unchanged.
                            identityCertName = identityCertName.replace(".p12", ".pem");
                            // The PKCS12 source file is not deleted here.
                            ApiFactoryProvider.getFileAccessAPI().writeFile(certFolder + File.separator + identityCertName, content.toString().getBytes());
                            row.set("CERTIFICATE_FILE_NAME", identityCertName);
                            // The new name is only marked on the DataObject row and is committed
                            // with the rest of the customer's rows.
                            dataObject.updateRow(row);
                            logger.log(Level.INFO, "[supervisionIdentityP12ChangesForFips] CertID {0} updated CertFileName {1} CxId {2}", new Object[]{row.get("CERTIFICATE_ID"), row.get("CERTIFICATE_FILE_NAME"), customerID});
                        }
                    }
                    // Commits all renamed rows for this customer in one call. It is also reached
                    // when the query returned nothing.
                    DataAccess.update(dataObject);
                    logger.log(Level.INFO, "[supervisionIdentityP12ChangesForFips] Converting the Supervision Identity P12 File Into Pem File Completed for CxId {0}", customerID);
                }
            }
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception in supervisionIdentityP12ChangesForFips.. ", exception);
            throw exception;
        }
        logger.log(Level.INFO, "[supervisionIdentityP12ChangesForFips] Exiting...");
    }

    /**
     * Undoes the stored file name change by swapping .pem back to .p12 on the same set of rows,
     * customer by customer. It does not read, write or delete any certificate file. As in the
     * forward conversion, an exception is logged and rethrown, and this ends the loop.
     */
    public static void supervisionIdentityP12ChangesForFipsRevert() throws Exception {
        try {
            logger.log(Level.INFO, "[supervisionIdentityP12ChangesForFipsRevert] Entering...");
            Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            if(customerIds != null) {
                for(Long customerID : customerIds) {
                    logger.log(Level.INFO, "[supervisionIdentityP12ChangesForFipsRevert] Checking for Supervision Identity P12 File for CxId {0}", customerID);
                    SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(new Table("CredentialCertificateInfo"));
                    selectQuery.addJoin(new Join("CredentialCertificateInfo", "Certificates", new String[]{"CERTIFICATE_ID"}, new String[]{"CERTIFICATE_RESOURCE_ID"}, Join.INNER_JOIN));
                    selectQuery.addSelectColumn(Column.getColumn("CredentialCertificateInfo", "CERTIFICATE_ID"));
                    selectQuery.addSelectColumn(Column.getColumn("CredentialCertificateInfo", "CERTIFICATE_FILE_NAME"));
                    selectQuery.addSelectColumn(Column.getColumn("CredentialCertificateInfo", "CERTIFICATE_PASSWORD"));
                    Criteria criteria = new Criteria(Column.getColumn("CredentialCertificateInfo", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                    Criteria isActiveCri = new Criteria(Column.getColumn("Certificates", "IS_ACTIVE"), Boolean.TRUE, QueryConstants.EQUAL);
                    Criteria certTypeCri = new Criteria(Column.getColumn("Certificates", "CERTIFICATE_TYPE"), 6, QueryConstants.EQUAL);
                    criteria = criteria.and(isActiveCri.and(certTypeCri));
                    selectQuery.setCriteria(criteria);
                    DataObject dataObject = MDMUtil.getPersistence().get(selectQuery);
                    if (!dataObject.isEmpty()) {
                        Iterator credentialsInfoIt = dataObject.getRows("CredentialCertificateInfo");
                        while (credentialsInfoIt.hasNext()) {
                            Row row = (Row) credentialsInfoIt.next();
                            String identityCertName = (String) row.get("CERTIFICATE_FILE_NAME");
                            // For example, identity.pem becomes identity.p12, and a name without
                            // .pem is left as it is.
                            identityCertName = identityCertName.replace(".pem", ".p12");
                            row.set("CERTIFICATE_FILE_NAME", identityCertName);
                            dataObject.updateRow(row);
                            logger.log(Level.INFO, "[supervisionIdentityP12ChangesForFipsRevert] CertID {0} updated CertFileName {1} CxId {2}", new Object[]{row.get("CERTIFICATE_ID"), row.get("CERTIFICATE_FILE_NAME"), customerID});
                        }
                    }
                    DataAccess.update(dataObject);
                }
            }
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception in supervisionIdentityP12ChangesForFipsRevert.. ", exception);
            throw exception;
        }
        logger.log(Level.INFO, "[supervisionIdentityP12ChangesForFipsRevert] Exiting...");
    }

    /**
     * Deletes CustomGroupMemberRel rows whose member resource has resource type 120 or 121 but no
     * ManagedDevice row. The selection and deletion are handed to
     * BulkDataBatchSelectAndDeleteTask, which works in batches of 2500. Any exception raised while
     * building or starting the task is logged and rethrown.
     */
    public static void deleteInvalidCGMREntries() throws Exception {
        try {
            logger.log(Level.INFO, "Entering into deleteInvalidCGMREntries...");
            int batchSize = 2500;
            Join cgmrToResJoin = new Join("CustomGroupMemberRel", "Resource", new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            // A left join is used so that resources without a ManagedDevice row still appear, with
            // null ManagedDevice columns.
            Join resToMdJoin = new Join("Resource", "ManagedDevice", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);
            ArrayList<Join> joins = new ArrayList<>();
            joins.add(cgmrToResJoin);
            joins.add(resToMdJoin);
            Criteria deviceCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer[]{120, 121}, QueryConstants.IN);
            // Equality with null on the left-joined key matches exactly those members that have no
            // ManagedDevice row.
            Criteria noMDCriteria = new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), null, QueryConstants.EQUAL);
            List<Column> secondPrimaryColumnList = new ArrayList<>(Collections.singletonList(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID")));
            // MEMBER_RESOURCE_ID is the primary column and GROUP_RESOURCE_ID the secondary one.
            // The batch count is 2500, and the per-customer total delete count is set to null.
            QueryDataModel.SelectQueryBuilder selectQueryBuilder = new QueryDataModel.SelectQueryBuilder("CustomGroupMemberRel", "MEMBER_RESOURCE_ID")
                    .setSecondaryColumns(secondPrimaryColumnList)
                    .setJoins(joins)
                    .setCriteria(deviceCriteria.and(noMDCriteria))
                    .setBatchCount(batchSize)
                    .setTotalDeleteCountPerCustomer(null);
            new BulkDataBatchSelectAndDeleteTask(selectQueryBuilder.build()).start();
            logger.log(Level.INFO, "Exiting deleteInvalidCGMREntries...");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in PluginHandler deleteInvalidCGMREntries().. ", ex);
            throw ex;
        }
    }
}
