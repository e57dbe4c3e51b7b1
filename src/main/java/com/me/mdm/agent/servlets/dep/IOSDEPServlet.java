/*
 * Base servlet for Apple device enrollment requests. GET, POST and PUT each first read the whole
 * body into a DeviceRequest, then call the matching three-argument method, which answers 405 until
 * a subclass overrides it. Subclasses implement authenticate. They can use
 * getNsDictionaryFromSignedContent to check a CMS-signed body and parse the plist inside it, and
 * getAuthorization to read the Authorization header.
 */
package com.me.mdm.agent.servlets.dep;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.me.mdm.agent.handlers.DeviceRequest;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.util.Store;
import org.json.JSONObject;

/**
 * The enrollment endpoint of Apple devices: each request's body (what the device sends, a plist
 * signed by the device) goes with the request to doGet, doPost or doPut; subclasses decide how a
 * device authenticates.
 */
public abstract class IOSDEPServlet extends HttpServlet {

    protected Logger logger = Logger.getLogger("MDMEnrollment");

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The body is read before dispatch because a request's input stream can be consumed only
        // once; overriding methods take the bytes from the DeviceRequest, not from the request.
        doGet(request, response, getDeviceRequest(request));
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doPost(request, response, getDeviceRequest(request));
    }

    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doPut(request, response, getDeviceRequest(request));
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response, DeviceRequest deviceRequest) {
        // This is the default for every verb, so a subclass overrides only the verbs its endpoint
        // accepts.
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response, DeviceRequest deviceRequest) {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    public void doPut(HttpServletRequest request, HttpServletResponse response, DeviceRequest deviceRequest) {
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    /** Whether the device's request carries what lets it enroll; false asks the device to authenticate. */
    public abstract boolean authenticate(HttpServletRequest request, HttpServletResponse response, JSONObject requestJSON) throws Exception;

    /** The request's Authorization header. */
    protected String getAuthorization(HttpServletRequest request) {
        return request.getHeader("Authorization");
    }

    private DeviceRequest getDeviceRequest(HttpServletRequest request) throws IOException {
        DeviceRequest deviceRequest = new DeviceRequest();
        // The whole body is held in memory and only the two body fields are filled; udid,
        // customerID and repositoryType keep their defaults (null, null, 0).
        deviceRequest.deviceRequestDatabytes = IOUtils.toByteArray(request.getInputStream());
        // The text form decodes the bytes as UTF-8, which does not keep signed or binary content
        // intact, so that content must be read from the byte form.
        deviceRequest.deviceRequestData = new String(deviceRequest.deviceRequestDatabytes, java.nio.charset.StandardCharsets.UTF_8);
        return deviceRequest;
    }

    /**
     * The plist of a body the device signed (CMS signed data whose signature its own certificate
     * verifies): "NSDictionary" the plist, "product" the product the request names, when it names
     * one. A body that is not validly signed fails.
     */
    protected Map<String, Object> getNsDictionaryFromSignedContent(byte[] signedContent, HttpServletRequest request, HttpServletResponse response, String productName) throws Exception {
        // Parsing throws a CMS exception when the bytes are not CMS signed data, before any
        // signature is checked.
        CMSSignedData signedData = new CMSSignedData(signedContent);
        Store<X509CertificateHolder> certificates = signedData.getCertificates();
        Collection<SignerInformation> signers = signedData.getSignerInfos().getSigners();
        // With no signer the loop below would pass without checking anything, so an empty signer
        // set is refused here.
        if (signers.isEmpty()) {
            throw new SecurityException("The device's request is not signed");
        }
        for (SignerInformation signer : signers) {
            // Each signer's certificate is looked up among the certificates carried in the
            // message, by the signer's identifier (issuer and serial number, or key identifier).
            Collection<X509CertificateHolder> signerCertificates = certificates.getMatches(signer.getSID());
            if (signerCertificates.isEmpty()) {
                throw new SecurityException("No certificate of the device's signature");
            }
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(signerCertificates.iterator().next());
            // Every signer must verify, and the first that fails aborts with a SecurityException,
            // so the plist is parsed only after all signatures hold.
            if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate))) {
                throw new SecurityException("The device's signature does not verify");
            }
        }
        Map<String, Object> extracted = new HashMap<>();
        // The encapsulated content is the plist bytes, XML or binary; the cast throws when the
        // plist's root is not a dictionary.
        extracted.put("NSDictionary", (NSDictionary) PropertyListParser.parse((byte[]) signedData.getSignedContent().getContent()));
        // The product entry exists only when the request has a product query parameter, so callers
        // must allow for it to be missing.
        if (request.getParameter("product") != null) {
            extracted.put("product", request.getParameter("product"));
        }
        logger.log(Level.FINE, "Signed content of the device read (default product {0})", productName);
        return extracted;
    }
}
