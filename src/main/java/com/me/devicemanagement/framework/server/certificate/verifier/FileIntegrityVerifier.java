/*
 * Checks signed files against a signer certificate that is downloaded, vetted and kept in the
 * database, and returns the signed payload only when the check passes.
 * verifyAndUNSignFileContentWithMEMetaCrt reads a file and calls verify, which first runs
 * syncCertificateFromCRS to fetch a newer certificate and store it through storeCertificateToDB.
 * The certificate is stored only if it is not revoked and its chain is trusted. verify then
 * reloads it with getCertificateFromDB, which repeats those checks. The stored last-modified value
 * in user_settings.conf is the state shared between syncs, and it is written only after a
 * successful store.
 */
package com.me.devicemanagement.framework.server.certificate.verifier;

import com.me.devicemanagement.framework.server.certificate.CertificateAttributeManager;
import com.me.devicemanagement.framework.server.certificate.CertificateUtils;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.downloadmgr.SSLValidationType;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.admin.certificate.CertificateUtil;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.SignerInformationVerifierProvider;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.CollectionStore;

public class FileIntegrityVerifier
{
    private static Logger logger = Logger.getLogger(FileIntegrityVerifier.class.getName());
    private static final String certURL = "https://updates.vendor.example/certificates/latest.crt";
    /**
     * Worked out once per instance when it is created. The downloaded signer certificate and each
     * fetched issuer certificate are written under this folder.
     */
    private final String confPath = ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "conf";
    /**
     * Used both as the temporary file name under conf and as the key of the stored certificate in
     * the database.
     */
    private static final String JSONSigner = "JSONSigner.crt";

    /**
     * Returns true only when the CRL check throws CertificateVerificationException. Any other
     * exception, such as an unreachable CRL, is logged and counted as not revoked, as is a normal
     * return.
     */
    public boolean isCertificateRevoked(X509Certificate certificate) {
        try{
            CRLVerifier.verifyCertificateCRLs(certificate);
        }catch (Exception ex){
            if(ex instanceof CertificateVerificationException){
                logger.log(Level.SEVERE, ex.getMessage(), ex);
                return true;
            }else {
                logger.log(Level.WARNING, "Exception Occurred while checking CRL verification : "+ex);
            }
        }
        return false;
    }

    /**
     * A null result means there is no further issuer link, and this is what ends the chain walk
     * below.
     */
    private String getIssuerCertificateURL(X509Certificate certificateObj) {
        return CertificateAttributeManager.getInstance().getIntermediateFileLink(certificateObj);
    }

    /**
     * Walks upward from the given certificate, downloading each issuer it points to, appending it
     * and moving on to it. Example: a leaf whose intermediate has no further link gives [leaf,
     * intermediate]. A failed download returns null. An exception ends the walk and returns
     * whatever chain was gathered so far.
     */
    private List<X509Certificate> getCertificateChainWithIntermediate(X509Certificate certificate) {
        String issuerCertificateURL = "";
        List<X509Certificate> chain = new ArrayList<>();
        chain.add(certificate);
        try{
            while ((issuerCertificateURL = getIssuerCertificateURL(certificate))!= null){
                // The local file is named after the last segment of the issuer URL.
                String fileName = new File(issuerCertificateURL).getName();
                String downloadPath = confPath+File.separator+fileName;
                HashMap resultMap = CertificateUtil.getInstance().downloadFile(issuerCertificateURL, downloadPath);
                logger.log(Level.INFO,"Issuer Certificate URL : "+ issuerCertificateURL+" Download File Path : "+downloadPath+" status : "+resultMap.toString());
                // If the result map has no "isSuccess" entry, the toString call throws. The catch
                // below then returns the partial chain rather than null.
                if(Boolean.parseBoolean(resultMap.get("isSuccess").toString())){
                    X509Certificate issuerCert = CertificateUtils.loadX509CertificateFromFile(new File(downloadPath));
                    chain.add(issuerCert);
                    certificate=issuerCert;
                    // The temporary copy is removed only after it has been parsed and added. If
                    // parsing throws, the file stays in conf.
                    Files.deleteIfExists(Paths.get(downloadPath));
                }else {
                    logger.info("certificate intermediate url download failed..");
                    return null;
                }
            }
        }catch (Exception e) {
            logger.info("Exception Occurred while fetching certificate chain : " + e);
        }
        return chain;
    }

    /**
     * Records the outcome of standard path validation in SUCertVerifyBy1. Only when the failure
     * message is exactly the trust-anchor text does it fall back to the CA certs file check,
     * recording that result in SUCertVerifyBy2. Every other failure returns false.
     */
    public boolean isTrustedPath(List<X509Certificate> certificates) {
        boolean result = false;
        try{
            CertificateUtils.validatePath(certificates);
            logger.log(Level.INFO,"The given certificate chain is valid. Returning true...");
            SyMUtil.updateSyMParameter("SUCertVerifyBy1","Verified by java trust store");
            result = true;
        }catch (Exception ex){
            logger.log(Level.WARNING,"The given certificate chain is not trusted. : "+ex);
            SyMUtil.updateSyMParameter("SUCertVerifyBy1","Failed : "+ex.getMessage());
            String errorMessage = ex.getMessage();
            if(errorMessage.equals("Path does not chain with any of the trust anchors")){
                // Copied into a List of the broader Certificate type, which is what the fallback
                // check takes.
                List<Certificate> certificateList = new ArrayList<>(certificates);
                result = CertificateUtils.verifyCertificateChainAgainstCACertsFile(certificateList);
                logger.log(Level.INFO,"Going to check against verifyCertificateChainAgainstCACertsFile# : "+result);
                SyMUtil.updateSyMParameter("SUCertVerifyBy2","Result : "+result);
            }
        }
        return result;
    }

    /**
     * A null chain means an issuer download failed. In that case the leaf alone is validated
     * against the trust store, so trust then depends on the leaf chaining directly to an anchor.
     */
    public boolean isCAIssuedCertificate(X509Certificate leafCertificate) {
        List<X509Certificate> certificateChain = getCertificateChainWithIntermediate(leafCertificate);
        if(certificateChain == null){
            logger.log(Level.INFO,"Intermediate certificates not available, validating leaf certificate against trust store");
            certificateChain = new ArrayList<>();
            certificateChain.add(leafCertificate);
        }
        return isTrustedPath(certificateChain);
    }

    /**
     * The raw file bytes are Base64-encoded, and that same string is both parsed and stored. The
     * database therefore holds the file as downloaded. The temporary file is deleted only on
     * success and is left in place on rejection or exception. A missing file returns false.
     */
    public boolean storeCertificateToDB(Path tempCertPath){
        try{
            if(!Files.exists(tempCertPath)){
                return false;
            }
            // Encoding first lets the buffer loader and the database share a single string form of
            // the certificate.
            String MEMetaCertString = new String(Base64.encode(Files.readAllBytes(tempCertPath)));
            X509Certificate certificate = CertificateUtils.loadX509CertificateFromBuffer(MEMetaCertString);
            if(!isCertificateRevoked(certificate) && isCAIssuedCertificate(certificate)){
                SecurityUtil.updateAdvancedSecurityDetail(JSONSigner,MEMetaCertString);
                logger.log(Level.INFO,"----Uploaded JSONSigner Certificate INTO DB Successfully----");
                Files.deleteIfExists(tempCertPath);
                logger.log(Level.INFO,"certificate file is cleaned from certificate folder successfully : " + "isFileStillExists?" + tempCertPath.toFile().exists());
                return true;
            }else {
                logger.log(Level.SEVERE,"Found a Revoked Certificate OR not a Trusted Certificate , skipping updating certificate to DB.");
                return false;
            }
        }catch (Exception e){
            logger.log(Level.SEVERE,"Got Exception while storing certificate to DB : "+e);
            return false;
        }
    }

    /**
     * The pattern expects the RFC 1123 layout with English day and month names. A new formatter is
     * built on each call.
     */
    private Date getDateParsed(String date) throws ParseException {
        // this will not work if date string is formatted by a different Locale
        //RFC 1123 date example string : Fri, 02 Nov 2018 10:58:07 GMT
        final SimpleDateFormat dateFormat = new SimpleDateFormat ("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        return dateFormat.parse(date);
    }

    /**
     * Returns true, meaning the file is treated as new, when there is no earlier date or when
     * either date fails to parse, including a null last-modified value. Otherwise it returns true
     * only if the URI date is strictly later. Equal timestamps give compareTo 0 and false, while
     * one second later gives true.
     */
    private boolean isFileReHosted(String dateSyncedPreviously, String dateModifiedInURI) {
        if(dateSyncedPreviously==null || dateSyncedPreviously.trim().length()==0){
            return true;
        }
        try {
            Date dateWhichFileSyncedPreviously = getDateParsed(dateSyncedPreviously);
            Date lastModifiedTimeInURI = getDateParsed(dateModifiedInURI);
            return lastModifiedTimeInURI.compareTo(dateWhichFileSyncedPreviously) > 0;
        }catch (Exception e){
            logger.log(Level.INFO,"Exception occurred while checking sync details : "+e);
        }
        return true;
    }

    /**
     * If-Modified-Since is sent only when an earlier value is stored. Failures and exceptions are
     * only logged and never rethrown, so verify goes on with whatever certificate the database
     * already holds.
     */
    public void syncCertificateFromCRS() {
        String downloadCertTempLoc = confPath + File.separator + JSONSigner;
        try{
            String userSettings = confPath + File.separator + "User-Conf" + File.separator + "user_settings.conf";
            String ifModSinceKey = "cert_export_last_modified_since";
            final Properties headers = new Properties();
            Properties userGeneralProps = FileAccessUtil.readProperties(userSettings);
            String dateSyncedPreviously = "";
            if(userGeneralProps.containsKey(ifModSinceKey) && userGeneralProps.getProperty(ifModSinceKey).trim().length()>0) {
                dateSyncedPreviously = userGeneralProps.getProperty(ifModSinceKey).trim();
                headers.put("If-Modified-Since", dateSyncedPreviously);
                logger.log(Level.INFO,"Headers for crs download : "+headers);
            }
            // Downloads with default SSL validation and HTTPS enforced, and with the passed
            // headers.
            DownloadStatus downloadStatus = DownloadManager.getInstance().downloadFile(certURL, downloadCertTempLoc, null, headers, new SSLValidationType[] {SSLValidationType.DEFAULT_SSL_VALIDATION,
                    SSLValidationType.ENFORCE_HTTPS});
            Path tempCertPath = Paths.get(downloadCertTempLoc);
            // Status 0 leads to the date comparison and store. Status 10010 is only logged, and
            // any other status is logged as a download failure.
            if(downloadStatus.getStatus()==0){
                // This second date check runs even after a status of 0, because the body comes
                // back whenever the server does not honour the header.
                if(isFileReHosted(dateSyncedPreviously, downloadStatus.getLastModifiedTime())){
                    boolean storedResult = storeCertificateToDB(tempCertPath);
                    logger.log(Level.INFO, "Certificate stored to DB result : " + storedResult);
                    // The new last-modified value is saved only after a successful store. A
                    // rejected certificate therefore leaves the old value, and the next sync
                    // fetches it again.
                    if(storedResult) {
                        Properties properties = new Properties();
                        properties.put(ifModSinceKey, downloadStatus.getLastModifiedTime());
                        FileAccessUtil.storeProperties(properties, userSettings, true);
                    }
                }else {
                    logger.log(Level.INFO,"Certificate file is not modified. Going to delete downloaded file...");
                    Files.deleteIfExists(tempCertPath);
                }
            }else if(downloadStatus.getStatus()==10010){
                logger.log(Level.INFO,"Certificate file is not modified");
            }else {
                logger.log(Level.INFO,"Certificate file download failed : "+downloadStatus.getStatus());
            }
        }catch (Exception e){
            logger.log(Level.INFO,"Exception Occurred in certificate sync process :: ",e);
        }
    }

    /**
     * Revocation and chain trust are checked again on every read, so a certificate revoked after
     * it was stored is still rejected. Returns null when nothing is stored, the value is empty,
     * the checks fail, or any exception occurs.
     */
    private X509Certificate getCertificateFromDB() {
        try{
            String certFromDB = SecurityUtil.getAdvancedSecurityDetail(JSONSigner);
            if(certFromDB==null || certFromDB.isEmpty()){
                return null;
            }
            X509Certificate MEMetaCrt = CertificateUtils.loadX509CertificateFromBuffer(certFromDB);
            if(isCertificateRevoked(MEMetaCrt) || !isCAIssuedCertificate(MEMetaCrt)){
                logger.log(Level.SEVERE,"Found a revoked certificate in DB Or Not a Trusted Certificate, returning null..");
                return null;
            }
            return MEMetaCrt;
        }catch (Exception e){
            logger.log(Level.INFO,"Exception Occurred while fetching certificate from DB :: ",e);
        }
        return null;
    }

    /**
     * Syncing must come before loading so that a newer certificate is in the database before the
     * comparison. Data that is not valid CMS throws from the constructor.
     */
    public boolean verify(byte[] data) throws Exception {
        syncCertificateFromCRS();
        X509Certificate certFromDB = getCertificateFromDB();
        if(certFromDB==null){
            logger.log(Level.INFO,"Certificate is not properly sync with DB.");
            return false;
        }
        CMSSignedData signedData = new CMSSignedData(data);
        // The cast assumes the signed data returns its certificates as a CollectionStore. Passing
        // null to getMatches selects every certificate.
        CollectionStore certificatesStore = (CollectionStore) signedData.getCertificates();
        Collection collection = certificatesStore.getMatches(null);
        if (!collection.isEmpty()) {
            // Only the first embedded certificate is used. The provider below ignores the signer
            // id and always builds its verifier from that certificate, so every signer is checked
            // against it.
            Object obj = collection.iterator().next();
            X509CertificateHolder holder = (X509CertificateHolder) obj;
            final X509Certificate cert = new JcaX509CertificateConverter().setProvider(CertificateUtils.getBouncyCastleProvider()).getCertificate(holder);
            SignerInformationVerifierProvider vProv = new SignerInformationVerifierProvider() {
                public SignerInformationVerifier get(SignerId signerId) throws OperatorCreationException {
                    return new JcaSimpleSignerInfoVerifierBuilder().setProvider(CertificateUtils.getBouncyCastleProvider()).build(cert);
                }
            };
            // Both parts must hold: every signature verifies with the embedded certificate, and
            // that certificate equals the stored one. A data block with no embedded certificates
            // falls through and returns false.
            return signedData.verifySignatures(vProv) && cert.equals(certFromDB);
        }
        return false;
    }

    /**
     * The data is parsed again here, independently of verify. When the data carries no
     * encapsulated content, the overload below receives null and returns null.
     */
    public byte[] getUNSignedContent(byte[] signedContent) throws Exception {
        final CMSSignedData signedData = new CMSSignedData(signedContent);
        CMSProcessable processable = signedData.getSignedContent();
        return getUNSignedContent(processable);
    }

    /**
     * Returns the bytes only when the content is a non-empty byte array. A null processable, null
     * content, an empty array, or any other content type (which is logged) gives null.
     */
    public byte[] getUNSignedContent(CMSProcessable processable) throws Exception {
        if (processable != null) {
            Object processableContent = processable.getContent();
            if (processableContent != null) {
                if (processableContent instanceof byte[]) {
                    byte[] processableBytes = (byte[]) processableContent;
                    if (processableBytes.length > 0) {
                        return processableBytes;
                    }
                } else {
                    logger.log(Level.WARNING, "Illegal content of type " + processableContent.getClass().getCanonicalName());
                }
            }
        }
        return null;
    }

    /**
     * This is the entry point for signed files. Each call triggers a certificate sync over the
     * network through verify. It returns null for missing content, failed verification or any
     * exception.
     */
    public byte[] verifyAndUNSignFileContentWithMEMetaCrt(String filePath) {
        try{
            byte[] signedContent = FileAccessUtil.getFileAsByteArray(filePath);
            if(signedContent!=null){
                boolean isFileVerified = verify(signedContent);
                if(isFileVerified){
                    logger.log(Level.INFO,"File verified with MEMeta crt");
                    return getUNSignedContent(signedContent);
                }else {
                    logger.log(Level.INFO,"File verify failed with MEMeta crt");
                }
            }else {
                logger.log(Level.INFO,"File content not available to verify with MEMeta crt ");
            }
        }catch (Exception e){
            logger.log(Level.WARNING,"Exception occurred while unsigning file with MEMeta crt ",e);
        }
        return null;
    }

}
