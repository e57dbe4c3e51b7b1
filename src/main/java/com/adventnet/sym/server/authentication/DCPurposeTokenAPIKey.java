/*
 * Builds and checks purpose tokens, which are keys tied to a purpose, a user and optionally a
 * branch office, stored through DCPurposeTokenUtil. Generation first makes sure the customer API
 * key exists. It then reuses an unexpired token for the same purpose, user and branch, or creates
 * or renews one, and returns the key and token merged into one string. Validation accepts a
 * request token only if it is stored and not expired, and, for copy-link tokens when branch
 * validation is required, only if it is tied to a branch office.
 */
package com.adventnet.sym.server.authentication;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.DownloadSourceUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DCPurposeTokenAPIKey {
  private static Logger logger = Logger.getLogger(DCPurposeTokenAPIKey.class.getName());

  /**
   * Purpose keys stored in the PURPOSE_KEY column. They start at 1000, so the -1 returned for an
   * unknown token never matches one.
   */
  public static final int COPY_LINK_TOKEN = 1000;
  public static final int MDM_DOWNLOAD_TOKEN = 1001;
  public static final int MULTI_APP_ACCOUNT_SUMMARY_TOKEN = 1002;

  /**
   * Fetches the current customer's key. If none exists, it asks for one to be generated and reads
   * it again, and a second null ends in an exception. Any exception is logged and rethrown.
   */
  public String getCustomerAPIKey() throws Exception {
    String apiKey = null;

    Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
    try {
      apiKey = DCApiFactoryProvider.getAuthTokenAPI().getAPIKey(customerId);
      if (apiKey == null) {
        logger.log(Level.WARNING, "Api key is not available.Regenerating..");
        DCApiFactoryProvider.getAuthTokenAPI().generateCustomerAPIKey(customerId);
        apiKey = DCApiFactoryProvider.getAuthTokenAPI().getAPIKey(customerId);
        if (apiKey == null) {
          logger.log(Level.WARNING, "Api key regeneration failed.");
          throw new Exception("User Api Key generation failed");
        } else {
          logger.log(Level.WARNING, "Api key regenerated.");
        }
      }
      return apiKey;
    } catch(Exception e) {
      logger.log(Level.INFO, "Exception in getting or generating APIKey", e);
      throw e;
    }
  }

  public String generatePurposeToken(int purpose) throws Exception {
    return generatePurposeToken(purpose,null,null);
  }

  public String generatePurposeToken(int purpose, Long branchOfficeId) throws Exception {
    return generatePurposeToken(purpose,branchOfficeId,null);
  }

  public String generatePurposeToken(int purpose, Long branchOfficeId, Long expiryTime) throws Exception {
    String purposeAPIKey = null;
    try {
      String apiKey;
      String purposeToken = null;
      apiKey = getCustomerAPIKey();
      Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
      // When no user is bound to the current call, SAS setups fall back to the copy-link user;
      // elsewhere the user id stays null.
      if (userId == null && CustomerInfoUtil.isSAS()) {
        userId = DownloadSourceUtil.getInstance().getUserIDForCopyLink();
      }
      // -1 is stored as "never expires", which hasExpired treats as always valid.
      if (expiryTime == null) {
        expiryTime = -1L;
      }

      purposeToken = DCPurposeTokenUtil.getPurposeToken(purpose, userId, branchOfficeId);
      boolean hasExpired = false;
      if(purposeToken != null) {
         hasExpired = DCPurposeTokenUtil.hasExpired(purposeToken);
      }
      // A token is reissued only when it is missing or past its expiry, so repeated calls with the
      // same purpose, user and branch return the same token.
      if (purposeToken == null || hasExpired) {
        purposeToken = DCPurposeTokenUtil.addOrUpdatePurposeToken(purpose, userId, branchOfficeId, expiryTime);
      }
      purposeAPIKey = mergeApiKeyAndAuthToken(apiKey, purposeToken);

      return purposeAPIKey;
    } catch (Exception e) {
      logger.log(Level.INFO, "Exception in getting or generating PurposeToken", e);
      throw e;
    }
  }

  /**
   * Returns null instead of throwing when merging fails, so generatePurposeToken can return null.
   */
  private String mergeApiKeyAndAuthToken(String apiKey, String purposeToken) {
    try {
      return DCApiFactoryProvider.getAuthTokenAPI().mergeTokens(apiKey, purposeToken);
    } catch (Exception ex) {
      logger.log(Level.SEVERE, "Exception in mergeApiKeyAndAuthToken", ex);
    }
    return null;
  }

  public boolean validatePurposeTokenAPIKey(String purposeTokenFromRequest) {
    try {
      boolean purposeTokenExists = DCPurposeTokenUtil.checkPurposeTokenExists(purposeTokenFromRequest);
      if (purposeTokenExists) {
        boolean hasExpired = DCPurposeTokenUtil.hasExpired(purposeTokenFromRequest);
        if (hasExpired) {
          logger.log(Level.INFO, "Purpose token has expired");
          return false;
        } else {
          int purposeKeyForPurposeTokenFromRequest = DCPurposeTokenUtil.getPurposeKeyForPurposeToken(purposeTokenFromRequest);
          // The branch check applies only to copy-link tokens, and only when the SoM API requires
          // it. Every other stored, unexpired token is accepted.
          if (purposeKeyForPurposeTokenFromRequest == COPY_LINK_TOKEN && DCApiFactoryProvider.getDCSoMApi().isPurposeTokenBranchValidationRequired()) {
            Long branchOfficeIdFromRequest = DCPurposeTokenUtil.getBranchOfficeIdForPurposeToken(purposeTokenFromRequest);
            if(branchOfficeIdFromRequest != null) {
              logger.log(Level.INFO, "Branch office id exists for copy link purpose token from request");
              return true;
            } else {
              logger.log(Level.INFO, "Branch office id does not exist for copy link purpose token from request");
              return false;
            }
          } else {
            logger.log(Level.INFO, "Purpose token from request exists in DB");
            return true;
          }
        }
      } else {
        logger.log(Level.INFO, "Purpose token from request does not exist in DB");
      }
    } catch(Exception e) {
      logger.log(Level.SEVERE, "Exception in validating purpose token api key", e);
    }
    // Reached when the token is not stored or any lookup throws, so errors deny the request.
    return false;
  }
}
