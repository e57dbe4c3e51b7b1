/*
 * Gathers the certificate material and network identity that the on-premise server reports for
 * secure agent communication, along with a few fixed on-premise capability flags.
 * createCertificateJson assembles one flat string map from several sources: the customer root
 * certificate, the server root certificate (first from the encrypted database setting, then from
 * the CA file on disk), any queued chain, the trusted-communication flag, the certificate type,
 * the proxy root certificate and the server's addresses. The remaining methods return sync counts,
 * return true, or pass a root certificate restore to SecurityUtil.
 */
package com.me.dcop.server.security.certificate;

import com.adventnet.sym.server.admin.DCServerSpec;
import com.me.dc.server.security.certificate.CertificateHandlerCoreImpl;
import com.me.dconpremise.server.util.SecurityUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.certificate.SSLCertificateUtil;
import com.me.ems.onpremise.security.certificate.api.core.utils.CertificateUtils;
import com.me.ems.onpremise.security.certificate.api.model.CertificateChainObject;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CertificateHandlerOPImpl extends CertificateHandlerCoreImpl {

    /**
     * Shared by every instance and handed to DCServerSpec, so the server-spec lookups write to the
     * same security log.
     */
    protected static Logger logger = Logger.getLogger("SecurityLogger");

    @Override
    public Map<String, String> createCertificateJson(long customerID) throws Exception {
        logger.log(Level.FINE, "#####Entered into createCertificateJson of CertificateHandlerOPImpl#####");
        String certificateString = SecurityUtil.getCustomerRootCertAndKey(customerID).get("DMRootCA.crt");
        Map<String, String> certificateJson = new HashMap<>();
        certificateJson.put("customerRootCert", certificateString);

        String rootCertFromDB = SecurityUtil.getAdvancedSecurityDetail("Server_DMRootCA.crt");
        String decryptedRootCert=null;
        // The stored value is encrypted, so decryption runs only when something is stored; an
        // empty decrypted result leaves serverRootCert unset.
        if(rootCertFromDB!=null && !rootCertFromDB.isEmpty()) {
            decryptedRootCert = ApiFactoryProvider.getCryptoAPI().decrypt(rootCertFromDB, null, null);
        }
        if (decryptedRootCert != null && !decryptedRootCert.isEmpty()) {
            certificateJson.put("serverRootCert", decryptedRootCert);
        }
        String rootCertificatePath = SSLCertificateUtil.getInstance().getServerCACertificateFilePath();
        int currentCertType = ApiFactoryProvider.getServerSettingsAPI().getCertificateType();
        // certificate type 2 is skipped here
        if(currentCertType != 2 && rootCertificatePath!=null && ApiFactoryProvider.getFileAccessAPI().isFileExists(rootCertificatePath)){
            if(rootCertificatePath.contains("DMRootCA.crt")) {
                certificateJson.put("serverRootCert", ApiFactoryProvider.getFileAccessAPI().readFileIntoString(rootCertificatePath));
            }else {
                certificateJson.put("importedRootCert", ApiFactoryProvider.getFileAccessAPI().readFileIntoString(rootCertificatePath));
            }
        }
        CertificateChainObject queuedCertificate = CertificateUtils.getCertificateChainObjectFromDB();
        // A queued chain that has no root CA adds no key.
        if(queuedCertificate!=null && queuedCertificate.getRootCACertificate()!=null) {
            certificateJson.put("queuedRootCert", CertificateUtils.getBase64EncodedValueFromCert(queuedCertificate.getRootCACertificate()));
        }
        certificateJson.put("SC_VALUE", SecurityUtil.getTrustedCommunicationStatus()?"1":"0");
        // certificate type 4 is reported as type 1
        String currentCertTypeString = currentCertType == 4 ? "1" : String.valueOf(currentCertType);
        certificateJson.put("currentCertificateType", currentCertTypeString);
        String proxyRootCert = SecurityUtil.getProxyRootCertAndFileName(customerID).get("proxyRootCert");
        // This key is put even when the value is null, so it is always present, possibly with a
        // null value.
        certificateJson.put("proxyRootCert", proxyRootCert);
        // A new DCServerSpec is built on each call, so the four address and name entries reflect
        // the server at call time.
        DCServerSpec dcServerSpec = new DCServerSpec(logger);
        certificateJson.put("server_sec_ipaddr", dcServerSpec.getSecondaryIP());
        certificateJson.put("server_mac_ipaddr", dcServerSpec.getServerIPAddress());
        certificateJson.put("server_fqdn", dcServerSpec.getServerFQDN());
        certificateJson.put("server_mac_name", dcServerSpec.getServerName());
        logger.log(Level.INFO, "SecureCommDetails.json object created : {0}",new Object[]{certificateJson});
        return certificateJson;
    }

    @Override
    public Map getCertSyncVsEndpointsCount() {
        Map certSyncDetails = new HashMap();
        // Both counts come from SecurityUtil, so callers can compare the number of endpoints with
        // the number whose certificate sync is recorded.
        certSyncDetails.put("endpointsCount", SecurityUtil.getAgentDSCount());
        certSyncDetails.put("certSyncCount", SecurityUtil.getCertificateSyncStatusCount());
        return certSyncDetails;
    }

    @Override
    public boolean isCertificateDistributionMechanismNeeded(){
        return true;
    }

    @Override
    public void restoreCustomerCertificate(long customerID, String rootCertPath, String rootKeyPath) throws Exception{
       // The argument order changes here: SecurityUtil takes customerID last.
       SecurityUtil.restoreCustomerRootCertificateFromDB(rootCertPath, rootKeyPath,customerID);
    }

    @Override
    public boolean isNatMismatchAlertNeeded(){
        return true;
    }
}
