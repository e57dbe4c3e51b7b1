/*
 * Creates the self-signed root CA for the agents' client certificates, or creates it again, and
 * writes its certificate and private key as PEM files in the server's conf folder. An existing
 * pair is kept only when both files exist and the certificate can be read and stays valid for
 * longer than RENEW_BEFORE_EXPIRY. Otherwise a new RSA key pair is built, and a CA certificate is
 * signed with that pair's own private key. toPem turns both the key and the certificate into PEM
 * text.
 */
package com.me.devicemanagement.onpremise.server.certificate.client;

import com.adventnet.sym.server.mdm.certificates.CertificateUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The root CA that signs the agents' client certificates: conf/clientRootCA.crt and its key
 * conf/clientRootCA.key under the server home, PEM (RSA 2048, SHA256withRSA, ten years).
 */
public class ClientCertificateGenerator {

    private static Logger logger = Logger.getLogger("AgentServerAuthLogger");
    private static ClientCertificateGenerator clientCertificateGenerator = null;
    public static final String CLIENT_ROOT_CA_CERT = "clientRootCA.crt";
    public static final String CLIENT_ROOT_CA_KEY = "clientRootCA.key";
    /** A root CA that expires within this time (a month, the monthly task's period) is made again. */
    private static final long RENEW_BEFORE_EXPIRY = 30L * 24 * 60 * 60 * 1000;

    /**
     * Synchronized so that threads making the first call at once share one instance.
     */
    public static synchronized ClientCertificateGenerator getInstance() {
        if (clientCertificateGenerator == null) {
            clientCertificateGenerator = new ClientCertificateGenerator();
        }
        return clientCertificateGenerator;
    }

    /**
     * Resolves a file name inside the conf folder under the installation directory. The
     * certificate and the key both live there.
     */
    private static File confFile(String name) {
        return new File(SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + name);
    }

    /**
     * Makes the client root CA and its key when there is none, when its certificate can't be read,
     * or when it expires within a month. True when it was made (the server must restart to use it).
     */
    public boolean generateClientRootCACertificateAndKey() throws Exception {
        File certFile = confFile(CLIENT_ROOT_CA_CERT);
        File keyFile = confFile(CLIENT_ROOT_CA_KEY);
        // The old certificate is checked only when both files exist. A certificate or key on its
        // own falls straight through to making a new pair, which replaces both files.
        if (certFile.isFile() && keyFile.isFile()) {
            try (InputStream in = new FileInputStream(certFile)) {
                Certificate[] certificates = CertificateUtil.convertInputStreamToX509CertificateChain(in);
                // RENEW_BEFORE_EXPIRY is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms. A
                // certificate that expires in 40 days keeps the pair. One that expires in 20 days,
                // or has already expired (negative difference), does not. An empty chain also
                // leads to a new pair.
                if (certificates.length > 0 && ((X509Certificate) certificates[0]).getNotAfter().getTime() - System.currentTimeMillis() > RENEW_BEFORE_EXPIRY) {
                    return false;
                }
                logger.log(Level.INFO, "The client root CA expires within a month: it is made again");
            } catch (Exception ex) {
                // The read error is logged but not rethrown, so an unreadable certificate leads to
                // a new pair rather than an exception.
                logger.log(Level.WARNING, "The client root CA can't be read: it is made again", ex);
            }
        }
        KeyPair keyPair = CertificateUtil.createRsaKeyPair(2048);
        // The same name serves as issuer and subject, and the certificate is signed with its own
        // private key below. This makes it self-signed.
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, "ClientRootCA").build();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, CertificateUtil.getRandomSerialNumber(), new Date(),
                CertificateUtil.getCertificateValidityEndDate(10), subject, keyPair.getPublic());
        CertificateUtil.addTypicalCAKeyUsages(builder);
        CertificateUtil.addSubjectKeyIdentifier(builder, keyPair.getPublic());
        // Critical basic constraints with path length 0 mark the certificate as a CA that may sign
        // end-entity certificates, such as the agents', but no further CAs.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(0));
        X509CertificateHolder holder = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
        // Creates the conf folder first if it does not exist, so the writes below have somewhere
        // to go.
        certFile.getParentFile().mkdirs();
        // Files.write creates or truncates each file, so the new key and certificate replace the
        // previous ones.
        Files.write(keyFile.toPath(), toPem(keyPair.getPrivate()).getBytes(StandardCharsets.UTF_8));
        Files.write(certFile.toPath(), toPem(holder).getBytes(StandardCharsets.UTF_8));
        logger.log(Level.INFO, "Client root CA made, serial number {0}", holder.getSerialNumber());
        return true;
    }

    private static String toPem(Object object) throws Exception {
        StringWriter writer = new StringWriter();
        // try-with-resources closes the PEM writer, which flushes its buffered output into the
        // StringWriter before toString reads it.
        try (JcaPEMWriter pemWriter = new JcaPEMWriter(writer)) {
            pemWriter.writeObject(object);
        }
        return writer.toString();
    }
}
