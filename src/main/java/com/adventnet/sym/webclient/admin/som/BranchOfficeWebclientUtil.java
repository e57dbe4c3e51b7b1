/*
 * Issues the server certificate for a branch office's distribution server. It finds the branch's
 * customer and gets that customer's root certificate and key, creating them first when none exist.
 * It then makes a fresh RSA key pair and signs a certificate for the server's host name and
 * address with the root key. The certificate and its new private key are written as PEM files to
 * the distribution server paths for that customer and branch.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.certificates.CertificateUtil;
import com.me.dconpremise.server.util.SecurityUtil;
import com.me.devicemanagement.framework.server.certificate.CertificateConstants;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The branch offices' distribution servers: the server certificate of a distribution server (for
 * its host name and address), issued by its customer's root CA and kept where
 * DistributionServerCertficateServlet hands it to the distribution server.
 */
public class BranchOfficeWebclientUtil {
    private static Logger logger = Logger.getLogger("SoMLogger");

    public static void createOrUpdateCertificateForDistributionServer(String distributionServerHost, String distributionServerHostIP, String distributionServerDisplayName, String probeID, String branchId) throws Exception {
        // A branchId that isn't a number throws NumberFormatException before any lookup.
        Long branchOfficeId = Long.valueOf(branchId);
        Row branch = DBUtil.getRowFromDB("BranchOfficeDetails", "BRANCH_OFFICE_ID", branchOfficeId);
        if (branch == null) {
            throw new Exception("No branch office " + branchId);
        }
        Long customerId = (Long) branch.get("CUSTOMER_ID");
        Map<String, String> rootCA = SecurityUtil.getCustomerRootCertAndKey(customerId);
        // An empty map means the customer has no root CA yet, so one is generated and then read
        // again.
        if (rootCA.isEmpty()) {
            SecurityUtil.generateCustomerRootCertificate(customerId);
            rootCA = SecurityUtil.getCustomerRootCertAndKey(customerId);
        }
        X509CertificateHolder issuer;
        PrivateKey issuerKey;
        try (PEMParser certParser = new PEMParser(new StringReader(rootCA.get(SecurityUtil.ROOT_CERT_FILE)));
             PEMParser keyParser = new PEMParser(new StringReader(rootCA.get(SecurityUtil.ROOT_KEY_FILE)))) {
            issuer = (X509CertificateHolder) certParser.readObject();
            Object key = keyParser.readObject();
            // The root key may be stored either as a traditional key-pair PEM or as PKCS#8 key
            // info; both end up as the same PrivateKey.
            issuerKey = key instanceof PEMKeyPair ? new JcaPEMKeyConverter().getKeyPair((PEMKeyPair) key).getPrivate()
                    : new JcaPEMKeyConverter().getPrivateKey((org.bouncycastle.asn1.pkcs.PrivateKeyInfo) key);
        }
        // A new key pair is made on each call, so each reissue replaces the earlier key as well as
        // the certificate.
        KeyPair keyPair = CertificateUtil.createRsaKeyPair(2048);
        // The issuer is the root certificate's subject and the subject is CN=host. Validity runs
        // from now until the date CertificateUtil derives from 10.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer.getSubject(), CertificateUtil.getRandomSerialNumber(), new Date(),
                CertificateUtil.getCertificateValidityEndDate(10), new X500Name("CN=" + distributionServerHost), keyPair.getPublic());
        // Without an address, only the host name goes into the alternative names. With an address,
        // an iPAddress entry is added, and text that isn't an IP address makes GeneralName throw.
        GeneralNames names = distributionServerHostIP == null || distributionServerHostIP.isEmpty()
                ? new GeneralNames(new GeneralName(GeneralName.dNSName, distributionServerHost))
                : new GeneralNames(new GeneralName[]{new GeneralName(GeneralName.dNSName, distributionServerHost), new GeneralName(GeneralName.iPAddress, distributionServerHostIP)});
        builder.addExtension(Extension.subjectAlternativeName, false, names);
        // The signer uses SHA256withRSA, so the root key must be an RSA key for signing to work.
        X509CertificateHolder certificate = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey));
        write(CertificateConstants.getDSLeafCertServerDataPath(customerId, branchOfficeId, false), certificate);
        write(CertificateConstants.getDSLeafKeyServerDataPath(customerId, branchOfficeId, false), keyPair.getPrivate());
        logger.log(Level.INFO, "Certificate of distribution server {0} ({1}, probe {2}) of branch office {3} written",
                new Object[]{distributionServerDisplayName, distributionServerHost, probeID, branchId});
    }

    private static void write(String path, Object pemObject) throws Exception {
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            writer.writeObject(pemObject);
        }
        // Missing parent folders are created, and an existing file is overwritten.
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), pem.toString().getBytes(StandardCharsets.UTF_8));
    }
}
