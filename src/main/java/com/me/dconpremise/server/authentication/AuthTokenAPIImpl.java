/*
 * Hands out and checks the credentials that agents, distribution servers and OSD resources send to
 * the server. getAuthProperties pairs a resource's stored token with the customer's API key and
 * makes either one when it is missing; the validate methods only test whether a matching row
 * exists. mergeTokens encodes a key pair, and getTokenFromRequest decodes and checks it, recording
 * the customer in a per-thread slot. validateCustomerSpace then reads and clears that slot, so the
 * two must run in that order on the same thread.
 */
package com.me.dconpremise.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.authentication.DCPurposeTokenAPIKey;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.AuthTokenAPI;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The customer's API key lives in CustomerAPIKey; each agent, distribution server or OSD resource
 * gets its own auth token in AgentAuthToken. A merged key carries the API key and a purpose token
 * (PurposeToken, with its purpose and expiry) together.
 */
public class AuthTokenAPIImpl implements AuthTokenAPI {
    private static Logger logger = Logger.getLogger("AgentServerAuthLogger");
    /**
     * getTokenFromRequest splits at the first occurrence of this separator, so the API key part
     * must hold no colon, while the purpose token may.
     */
    private static final String SEPARATOR = ":";
    /** The customer whose key the current request carried, set by getTokenFromRequest. */
    private static final ThreadLocal<Long> requestCustomer = new ThreadLocal<>();

    public Properties getDSAuthProperties(Long customerID, Long vaultID) throws Exception {
        // Distribution servers are stored under the type DS, with the vault id as their resource
        // id.
        return getAuthProperties(customerID, vaultID, "DS");
    }

    public Properties getAgentAuthProperties(Long customerID, Long resourceID, String name) throws Exception {
        return getAuthProperties(customerID, resourceID, name);
    }

    /** The resource's token of the given type, made once and kept; with the customer's API key. */
    private Properties getAuthProperties(Long customerID, Long resourceID, String resourceType) throws Exception {
        // A resource is identified by its id and type together, so the same id can own one token
        // as an agent and another as DS.
        Criteria criteria = new Criteria(Column.getColumn("AgentAuthToken", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("AgentAuthToken", "RESOURCE_TYPE"), resourceType, QueryConstants.EQUAL));
        DataObject dataObject = SyMUtil.getPersistence().get("AgentAuthToken", criteria);
        String authToken;
        if (dataObject.isEmpty()) {
            authToken = generateDynamicKey();
            DataObject tokenDO = new WritableDataObject();
            Row row = new Row("AgentAuthToken");
            row.set("RESOURCE_ID", resourceID);
            row.set("RESOURCE_TYPE", resourceType);
            row.set("CUSTOMER_ID", customerID);
            row.set("AUTH_TOKEN", authToken);
            tokenDO.addRow(row);
            SyMUtil.getPersistence().add(tokenDO);
            logger.log(Level.INFO, "Auth token created for resource {0} of type {1}", new Object[]{resourceID, resourceType});
        } else {
            authToken = (String) dataObject.getFirstValue("AgentAuthToken", "AUTH_TOKEN");
        }
        // The customer's API key is made the first time it is needed and then read back, so the
        // returned properties carry a key whenever generateCustomerAPIKey succeeds.
        String apiKey = getAPIKey(customerID);
        if (apiKey == null) {
            generateCustomerAPIKey(customerID);
            apiKey = getAPIKey(customerID);
        }
        Properties authProperties = new Properties();
        authProperties.put("apiKey", apiKey);
        authProperties.put("authToken", authToken);
        authProperties.put("customerId", String.valueOf(customerID));
        return authProperties;
    }

    public boolean validateDSAPIKey(Long customerID) {
        try {
            // Only checks that the customer has an API key at all; no key value is compared.
            return getAPIKey(customerID) != null;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while validating DS API key", e);
        }
        return false;
    }

    public boolean validateAgentAPIKey(Long customerID, String valueOf) {
        try {
            // The token must belong to this customer; the same token stored under another customer
            // does not count.
            Criteria criteria = new Criteria(Column.getColumn("AgentAuthToken", "AUTH_TOKEN"), valueOf, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("AgentAuthToken", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            return !SyMUtil.getPersistence().get("AgentAuthToken", criteria).isEmpty();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while validating agent API key", e);
        }
        return false;
    }

    public void generateCustomerAPIKey(Long customerID) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("CustomerAPIKey", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        DataObject dataObject = SyMUtil.getPersistence().get("CustomerAPIKey", criteria);
        // Both branches store a fresh key, so calling this for a customer who already has one
        // replaces it, and merged keys built from the old key then fail getTokenFromRequest.
        String apiKey = generateDynamicKey();
        if (dataObject.isEmpty()) {
            Row row = new Row("CustomerAPIKey");
            row.set("CUSTOMER_ID", customerID);
            row.set("API_KEY", apiKey);
            row.set("GENERATED_TIME", System.currentTimeMillis());
            dataObject = new WritableDataObject();
            dataObject.addRow(row);
            SyMUtil.getPersistence().add(dataObject);
        } else {
            Row row = dataObject.getFirstRow("CustomerAPIKey");
            row.set("API_KEY", apiKey);
            row.set("GENERATED_TIME", System.currentTimeMillis());
            dataObject.updateRow(row);
            SyMUtil.getPersistence().update(dataObject);
        }
        logger.log(Level.INFO, "API key generated for customer {0}", customerID);
    }

    public String getAPIKey(Long customerID) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("CustomerAPIKey", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        DataObject dataObject = SyMUtil.getPersistence().get("CustomerAPIKey", criteria);
        return dataObject.isEmpty() ? null : (String) dataObject.getFirstValue("CustomerAPIKey", "API_KEY");
    }

    public boolean validateAgentAPIKeyForResXML(String string) {
        try {
            // Unlike validateAgentAPIKey, the token is matched under any customer.
            return !SyMUtil.getPersistence().get("AgentAuthToken", new Criteria(Column.getColumn("AgentAuthToken", "AUTH_TOKEN"), string, QueryConstants.EQUAL)).isEmpty();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while validating agent API key", e);
        }
        return false;
    }

    /** Roaming agents need a licence: refused on the free edition and after the evaluation ends. */
    public boolean isValidLicenseForRoamingUser() {
        if (LicenseProvider.getGeneralLicenseAPI().isFreeLicense()) {
            return false;
        }
        if (LicenseProvider.getGeneralLicenseAPI().isEvaluationLicense()) {
            // Zero remaining evaluation days still counts as valid; only a negative count is
            // refused.
            return LicenseProvider.getInstance().getEvaluationDays() >= 0;
        }
        return true;
    }

    public String mergeTokens(String token1, String token2) {
        // URL-safe Base64 without padding of token1, a colon and token2; for example, tokens ab
        // and cd become the text ab:cd before encoding.
        return Base64.getUrlEncoder().withoutPadding().encodeToString((token1 + SEPARATOR + token2).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The purpose token of a merged key, when its API key is the customer's and the purpose token
     * is known and unexpired; else null.
     */
    public String getTokenFromRequest(String dcapimetatoken) {
        // Cleared first so that a failed check never leaves behind a customer set by an earlier
        // call on this thread.
        requestCustomer.remove();
        try {
            String merged = new String(Base64.getUrlDecoder().decode(dcapimetatoken), StandardCharsets.UTF_8);
            int index = merged.indexOf(SEPARATOR);
            // Text without the separator is not a merged key; input that is not valid Base64
            // throws inside decode and ends in the catch, which also returns null.
            if (index < 0) {
                return null;
            }
            // The key part is compared with the key of the customer CustomerInfoUtil reports, not
            // with a customer named in the token.
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            String apiKey = getAPIKey(customerID);
            String purposeToken = merged.substring(index + 1);
            if (merged.substring(0, index).equals(apiKey) && new DCPurposeTokenAPIKey().validatePurposeTokenAPIKey(purposeToken)) {
                requestCustomer.set(customerID);
                return purposeToken;
            }
            logger.log(Level.INFO, "Invalid or expired key in request");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading token from request", e);
        }
        return null;
    }

    /** True when the key read by getTokenFromRequest in this request was valid for its customer. */
    public Boolean validateCustomerSpace() {
        Long customerID = requestCustomer.get();
        // Read only once: clearing the slot here means a second call returns false until
        // getTokenFromRequest succeeds again.
        requestCustomer.remove();
        return customerID != null;
    }

    public String generateDynamicKey() {
        // 128 random bits written as lower-case hex with leading zeros dropped, at most 32
        // characters and never containing the separator.
        return new BigInteger(128, new SecureRandom()).toString(16);
    }

    public Properties getEncryptedAuthProperties(String userName, String authToken, int authType) throws Exception {
        Properties authProperties = new Properties();
        authProperties.put("userName", userName);
        // authType is passed to the crypto API as the encryption type and also returned alongside
        // the ciphertext.
        authProperties.put("authToken", ApiFactoryProvider.getCryptoAPI().encrypt(authToken, authType));
        authProperties.put("authType", String.valueOf(authType));
        return authProperties;
    }
}
