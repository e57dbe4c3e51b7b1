/*
 * Builds and checks JWTs for Google enterprise verification. Signing uses the customer's Google
 * service account RSA private key, and checking uses the public certificate Google publishes for
 * that account. The first constructor puts the key id, service account email, enterprise id and
 * customer id in the payload; the String constructor wraps a received token. createAndSetAlgorithm
 * picks the algorithm by mode: 1 signs and 2 verifies, and for any other value no algorithm is
 * set.
 */
package com.me.mdm.server.jwt;

import com.adventnet.sym.server.mdm.certificates.CertificateUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.auth0.jwt.algorithms.Algorithm;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.googlemgmt.GoogleESAUtil;
import com.me.mdm.googlemgmt.GoogleMgmtContext;
import com.me.mdm.server.apps.android.afw.GoogleForWorkSettings;
import com.me.mdm.server.util.CloudAPIDataPost;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class GoogleEnterpriseVerificationJWT extends MDMJWTToken{

    /**
     * DMJWTVerifier maps this issuer to this class, so tokens carrying it are verified here.
     */
    public static final String ISSUER = "MEMDMGoogleEnterpriseVerifier";
    /**
     * 5 * 60000 = 300000 ms, which is five minutes.
     */
    public static final Long expireTime = 5*60000L;
    public static final Date notBefore = null;

    //Payload details
    public static final String JWT_TOKEN = "EnterpriseVerificationToken";
    public static final String SERVICE_ACCOUNT_PRIVATE_KEY_ID = "PrivateKeyID";
    public static final String SERVICE_ACCOUNT_ID = "ServiceAccount";
    /**
     * The service account email is appended to this base URL. The server setting
     * google.serviceaccount.cert.url can override it.
     */
    private final String publicKeyURI = SyMUtil.getServerSettings().getProperty("google.serviceaccount.cert.url", "https://www.googleapis.com/service_accounts/v1/metadata/x509/");
    private Logger logger = Logger.getLogger("MDMBStoreLogger");

    public GoogleEnterpriseVerificationJWT(Long customerId, GoogleESAUtil googleESAUtil, GoogleCredential credential) throws Exception{
        super(ISSUER, expireTime, notBefore, new JSONObject().put(SERVICE_ACCOUNT_PRIVATE_KEY_ID, credential.getServiceAccountPrivateKeyId())
                                .put(SERVICE_ACCOUNT_ID, credential.getServiceAccountId())
                                .put("ENTERPRISE_ID", googleESAUtil.getEnterpriseId())
                                .put("CustomerID", customerId));  // The customer ID is required for signing the JWT.
    }

    /**
     * DMJWTVerifier calls this constructor by reflection, so its String signature must stay as it
     * is.
     */
    public GoogleEnterpriseVerificationJWT(String token) throws Exception {
        super(token);
    }

    @Override
    protected void createAndSetAlgorithm(int jwtMode) throws Exception {
        JSONObject payload = getPayloadJSON();
        // This Algorithm is used for token build and sign.
        if (jwtMode == 1) {
            // The customer id comes from the payload, so the token is signed with that customer's
            // own service account key.
            Long customerId = payload.getLong("CustomerID");
            GoogleESAUtil googleESAUtil = new GoogleESAUtil(customerId, GoogleForWorkSettings.SERVICE_TYPE_AFW);
            GoogleCredential credential = new GoogleMgmtContext(googleESAUtil).getGoogleCredentialInstance();
            RSAPrivateKey privateKey = (RSAPrivateKey) credential.getServiceAccountPrivateKey();
            // With a null public key this algorithm can only sign, not verify.
            Algorithm algorithm = Algorithm.RSA256(null,privateKey);     // private key is used for sign the token.
            setAlgorithm(algorithm);
        } else if (jwtMode == 2) {
            // This Algorithm is used for token verification.
            JSONObject jwtPayload = getPayloadJSON();
            String privateKeyID = jwtPayload.optString(SERVICE_ACCOUNT_PRIVATE_KEY_ID);
            String serviceAccountEmail = jwtPayload.optString(SERVICE_ACCOUNT_ID);
            // The email is validated before it becomes part of the certificate URL.
            if (!MDMUtil.getInstance().isValidEmail(serviceAccountEmail)) {
                throw new SecurityException("Invalid email address provided for retrieving the public key.");
            }
            // The service account must be the one configured for the customer named in the token.
            Long customerId = jwtPayload.getLong("CustomerID");
            GoogleESAUtil googleESAUtil = new GoogleESAUtil(customerId, GoogleForWorkSettings.SERVICE_TYPE_AFW);
            GoogleCredential credential = new GoogleMgmtContext(googleESAUtil).getGoogleCredentialInstance();
            String configuredServiceAccount = credential.getServiceAccountId();
            // The comparison ignores case, and a customer with no configured service account is
            // rejected.
            if (configuredServiceAccount == null || !configuredServiceAccount.equalsIgnoreCase(serviceAccountEmail)) {
                throw new SecurityException("Service account in the token does not match the configured service account.");
            }
            String publicKeyPOSTURL = publicKeyURI+serviceAccountEmail;
            CloudAPIDataPost post = new CloudAPIDataPost();
            post.getDataFromCloud(publicKeyPOSTURL);
            // A non-200 status or a null body stops verification before any key is parsed.
            if(post.status != 200 || post.response == null) {
                logger.log(Level.INFO, "[GoogleEnterpriseVerificationJWT] Failed to obtain public key from Google. Status Code: {0}, Response: {1}: ", new Object[]{post.status, post.response});
                throw new Exception("JWT verification stopped due to an error in retrieving the public key from Google");
            }  else {
                JSONObject response = new JSONObject(post.response);
                // The response is a JSON object that maps private key ids to PEM certificates.
                // optString returns an empty string for an id that is missing, which the next
                // check rejects.
                String publicCertificate = response.optString(privateKeyID);
                if(publicCertificate.isEmpty()) {
                    throw new Exception("JWT verification stopped due to receiving an empty public certificate from Google for the specified private key ID");
                }

                RSAPublicKey publicKey = (RSAPublicKey) CertificateUtil.getInstance().getX509FromPemString(publicCertificate).getPublicKey();
                // With a null private key this algorithm can only verify, not sign.
                Algorithm algorithm = Algorithm.RSA256(publicKey, null);
                setAlgorithm(algorithm);
            }
        }
    }

}
