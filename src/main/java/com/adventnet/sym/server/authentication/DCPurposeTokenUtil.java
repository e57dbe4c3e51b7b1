/*
 * Stores and reads purpose tokens in two tables. A PurposeToken row holds the random token string,
 * its purpose key and an expiry time in epoch milliseconds. A PurposeTokenMetaData row links the
 * token's id to a user and an optional branch office. Lookups by token string go to PurposeToken
 * first and reach the metadata through the token id. Creating or renewing writes the token row
 * before the metadata row, because the metadata step finds the id by looking up the newly written
 * string. Expiry -1 means never, and invalidation sets 0, a time already past.
 */
package com.adventnet.sym.server.authentication;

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
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCPurposeTokenUtil {
  private static Logger logger = Logger.getLogger(DCPurposeTokenUtil.class.getName());

  public static DataObject getPurposeTokenDO(String purposeToken) throws Exception {
    Criteria purposeTokenCriteria = new Criteria(Column.getColumn("PurposeToken", "PURPOSE_TOKEN"), purposeToken, QueryConstants.EQUAL);
    DataObject dataObject = SyMUtil.getPersistence().get("PurposeToken", purposeTokenCriteria);
    return dataObject;
  }

  /**
   * Goes through the token id because metadata rows hold PURPOSE_TOKEN_ID, not the token string.
   */
  public static DataObject getPurposeTokenMetaDOForPurposeToken(String purposeToken) throws Exception {
    Long purposeTokenId = getPurposeIDForPurposeToken(purposeToken);
    Criteria purposeCriteria = new Criteria(Column.getColumn("PurposeTokenMetaData", "PURPOSE_TOKEN_ID"), purposeTokenId, QueryConstants.EQUAL);
    DataObject dataObject = SyMUtil.getPersistence().get("PurposeTokenMetaData", purposeCriteria);
    return dataObject;
  }

  /**
   * The inner join keeps only tokens that have a metadata row. The branch filter is added only
   * when a branch id is given; with null, rows for the user and purpose match whatever their
   * branch. Selecting * fetches rows of both tables into the returned DataObject.
   */
  public static DataObject getPurposeTokenAndMetaDO(int purpose, Long userID, Long branchOfficeID) throws Exception {
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PurposeTokenMetaData"));
    Join purposeTokenIdJoin = new Join("PurposeTokenMetaData", "PurposeToken", new String[]{"PURPOSE_TOKEN_ID"}, new String[]{"PURPOSE_TOKEN_ID"}, Join.INNER_JOIN);
    selectQuery.addJoin(purposeTokenIdJoin);
    Criteria purposeCriteria = new Criteria(Column.getColumn("PurposeToken", "PURPOSE_KEY"), purpose, QueryConstants.EQUAL);
    Criteria criteria = new Criteria(Column.getColumn("PurposeTokenMetaData", "USER_ID"), userID, QueryConstants.EQUAL);
    if(branchOfficeID != null) {
      criteria = criteria.and(new Criteria(Column.getColumn("PurposeTokenMetaData", "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL));
    }
    selectQuery.setCriteria(criteria.and(purposeCriteria));
    selectQuery.addSelectColumn(Column.getColumn(null, "*"));
    return DataAccess.get(selectQuery);
  }

  public static Long getPurposeIDForPurposeToken(String purposeToken) throws Exception {
    Long purposeTokenID = null;
    DataObject dataObject = getPurposeTokenDO(purposeToken);
    if (!dataObject.isEmpty()) {
      purposeTokenID = (Long) dataObject.getFirstValue("PurposeToken", "PURPOSE_TOKEN_ID");
    }
    return purposeTokenID;
  }

  /**
   * Returns the token of the first joined row, or null when nothing matches.
   */
  public static String getPurposeToken(int purpose, Long userID, Long branchOfficeID) throws Exception {
    String purposeToken = null;
    DataObject purposeTokenDO = getPurposeTokenAndMetaDO(purpose, userID, branchOfficeID);
    if (!purposeTokenDO.isEmpty()) {
      purposeToken = (String) purposeTokenDO.getFirstValue("PurposeToken", "PURPOSE_TOKEN");
    }
    return purposeToken;
  }

  /**
   * Reuses the token row of the first qualifying metadata row. With a branch id given, the query
   * has already matched on it. Without one, only rows whose branch is null qualify, so a
   * branch-bound token is not taken over for a request with no branch. A reused row keeps its id
   * and purpose but gets a fresh random string and the new expiry, and its metadata row is
   * rewritten. Otherwise a new token row and a new metadata row are added. Either way the returned
   * string is the one now stored.
   */
  public static String addOrUpdatePurposeToken(int purpose, Long userId, Long branchOfficeId, Long expiryTime) throws Exception {
    DataObject purposeTokenDO = getPurposeTokenAndMetaDO(purpose, userId, branchOfficeId);
    String purposeToken = null;
    Row tokenRow = null;
    if (!purposeTokenDO.isEmpty()) {
      Iterator metaRows = purposeTokenDO.getRows("PurposeTokenMetaData");
      while (tokenRow == null && metaRows.hasNext()) {
        Row metaRow = (Row) metaRows.next();
        if (branchOfficeId != null || metaRow.get("BRANCH_OFFICE_ID") == null) {
          tokenRow = purposeTokenDO.getRow("PurposeToken", new Criteria(Column.getColumn("PurposeToken", "PURPOSE_TOKEN_ID"), metaRow.get("PURPOSE_TOKEN_ID"), QueryConstants.EQUAL));
        }
      }
    }
    if (tokenRow != null) {
      Row row = tokenRow;
      row.set("EXPIRY_TIME", expiryTime);
      // A renewed token gets a new value, so the old string no longer matches any stored token.
      purposeToken = generatePurposeToken("PurposeToken", "PURPOSE_TOKEN", "PURPOSE_TOKEN_ID");
      row.set("PURPOSE_TOKEN", purposeToken);
      purposeTokenDO.updateRow(row);
      // Must be stored before the mapping call below, which finds the token id by looking up this
      // new string.
      SyMUtil.getPersistence().update(purposeTokenDO);
      addOrUpdatePurposeIdMapping(purposeToken, userId,branchOfficeId,true);
      logger.log(Level.INFO, "Purpose token updated successfully");
    } else {
      purposeToken = generatePurposeToken("PurposeToken", "PURPOSE_TOKEN", "PURPOSE_TOKEN_ID");
      DataObject dataObject = new WritableDataObject();
      Row row = new Row("PurposeToken");
      row.set("PURPOSE_KEY", purpose);
      row.set("PURPOSE_TOKEN", purposeToken);
      row.set("EXPIRY_TIME", expiryTime);
      dataObject.addRow(row);
      SyMUtil.getPersistence().add(dataObject);
      addOrUpdatePurposeIdMapping(purposeToken, userId,branchOfficeId,false);
      logger.log(Level.INFO, "Purpose token created successfully");
    }
    return purposeToken;
  }

  /**
   * Sets expiry to 0 so hasExpired reports true from then on. Returns false when the string is not
   * stored.
   */
  public static boolean invalidatePurposeToken(String purposeToken) throws Exception {
    DataObject dataObject = getPurposeTokenDO(purposeToken);
    if (!dataObject.isEmpty()) {
      Row row = dataObject.getFirstRow("PurposeToken");
      row.set("EXPIRY_TIME", 0L);
      dataObject.updateRow(row);
      SyMUtil.getPersistence().update(dataObject);
      return true;
    }
    return false;
  }

  // Retries until a token is found that is not already stored in the table.
  private static String generatePurposeToken(String tableName, String criteriaColumn, String outputColumn) {
    int maxRetryCount = 10;
    String randomToken = null;
    // Starts non-null so the loop runs at least once. It becomes null when no row holds the
    // candidate token, which ends the loop.
    Long value = -1L;

    for (int i = 0; i < maxRetryCount && value != null; i++) {
      SecureRandom random = new SecureRandom();
      // Gives 128 random bits as lowercase hex, up to 32 characters. Leading zeros are not padded,
      // so a value below 2^124 gives a shorter string.
      randomToken = new BigInteger(128, random).toString(16);
      try {
        value = (Long) DBUtil.getValueFromDB(tableName, criteriaColumn, randomToken, outputColumn);
      } catch (Exception e) {
        // On failure the previous value is kept, so the loop draws another candidate while tries
        // remain.
        logger.log(Level.SEVERE, "Exception in Purpose Token generation", e);
      }
    }

    return randomToken;
  }

  /**
   * Looks up the token id by token string, so the token row must already be stored. With update,
   * the first metadata row for that id gets the new user and branch; otherwise a new metadata row
   * is added.
   */
  private static void addOrUpdatePurposeIdMapping(String purposeToken, Long userId,Long branchOfficeId, boolean update) throws Exception {
    Long purposeTokenId = getPurposeIDForPurposeToken(purposeToken);
    if (update) {
      Criteria purposeCriteria = new Criteria(Column.getColumn("PurposeTokenMetaData", "PURPOSE_TOKEN_ID"), purposeTokenId, QueryConstants.EQUAL);
      DataObject dataObject = SyMUtil.getPersistence().get("PurposeTokenMetaData", purposeCriteria);
      Row row = dataObject.getFirstRow("PurposeTokenMetaData");
      row.set("USER_ID", userId);
      row.set("BRANCH_OFFICE_ID", branchOfficeId);
      dataObject.updateRow(row);
      SyMUtil.getPersistence().update(dataObject);
      logger.log(Level.INFO, "Purpose token to Purpose token meta updated successfully");
    } else {
      DataObject purposeTokenMetaDO = new WritableDataObject();
      Row row = new Row("PurposeTokenMetaData");
      row.set("PURPOSE_TOKEN_ID", purposeTokenId);
      row.set("USER_ID", userId);
      row.set("BRANCH_OFFICE_ID", branchOfficeId);
      purposeTokenMetaDO.addRow(row);
      SyMUtil.getPersistence().add(purposeTokenMetaDO);
      logger.log(Level.INFO, "Purpose token to Purpose token meta added successfully");
    }
  }

  public static Long getBranchOfficeIdForPurposeToken(String purposeToken) throws Exception {
    Long branchOfficeId = null;
    DataObject dataObject = getPurposeTokenMetaDOForPurposeToken(purposeToken);
    if (!dataObject.isEmpty()) {
      branchOfficeId = (Long) dataObject.getFirstValue("PurposeTokenMetaData", "BRANCH_OFFICE_ID");
    }
    return branchOfficeId;
  }

  /**
   * Returns -1 when the token is not stored.
   */
  public static int getPurposeKeyForPurposeToken(String purposeToken) throws Exception {
    int purposeKey = -1;
    DataObject dataObject = getPurposeTokenDO(purposeToken);
    if (!dataObject.isEmpty()) {
      purposeKey = ((Integer) dataObject.getFirstValue("PurposeToken", "PURPOSE_KEY")).intValue();
    }
    return purposeKey;
  }

  public static boolean checkPurposeTokenExists(String purposeToken) throws Exception {
    DataObject dataObject = getPurposeTokenDO(purposeToken);
    return !dataObject.isEmpty();
  }

  public static Long getUserIDForPurposeToken(String purposeToken) throws Exception {
    Long userID = null;
    DataObject dataObject = getPurposeTokenMetaDOForPurposeToken(purposeToken);
    if (!dataObject.isEmpty()) {
      Row row = dataObject.getFirstRow("PurposeTokenMetaData");
      userID = (Long) row.get("USER_ID");
    }
    return userID;
  }

  /**
   * Joins login, account, authorized role and role for the user. Returns true as soon as a role
   * name matches SOM_Admin or SOM_Write, ignoring case; no rows or no match gives false.
   */
  public static boolean isUserInRole(Long userID) throws Exception {
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AaaLogin"));
    Join loginIdJoin = new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN);
    Join accountIdJoin = new Join("AaaAccount", "AaaAuthorizedRole", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, Join.INNER_JOIN);
    Join roleIdJoin = new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, Join.INNER_JOIN);
    selectQuery.addJoin(loginIdJoin);
    selectQuery.addJoin(accountIdJoin);
    selectQuery.addJoin(roleIdJoin);
    Criteria userIdCriteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userID, QueryConstants.EQUAL);
    selectQuery.setCriteria(userIdCriteria);

    selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID"));
    selectQuery.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID"));
    selectQuery.addSelectColumn(Column.getColumn("AaaRole", "NAME"));
    DataObject dataObject = DataAccess.get(selectQuery);
    if (dataObject != null && !dataObject.isEmpty()) {
      Iterator iterator = dataObject.getRows("AaaRole");
      while (iterator.hasNext()) {
        Row row = (Row) iterator.next();
        String role = (String) row.get("NAME");
        if (role.equalsIgnoreCase("SOM_Admin") || role.equalsIgnoreCase("SOM_Write")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns -1 for an unknown or never-expiring token.
   */
  public static int getDaysToExpire(String purposeToken) throws Exception {
    int noOfDays = -1;
    DataObject dataObject = getPurposeTokenDO(purposeToken);
    if (!dataObject.isEmpty()) {
      Row row = dataObject.getFirstRow("PurposeToken");
      long expiryTime=(Long) row.get("EXPIRY_TIME");
      if(expiryTime != -1L) {
       long currentTime = System.currentTimeMillis();
       // The divisor is 86,400,000 ms, one day. The difference is truncated and taken as an
       // absolute value, so past and future expiries both count up: an expiry 2.5 days ahead or
       // 2.5 days behind both give 2.
       noOfDays = (int) (Math.abs(expiryTime - currentTime) / (1000 * 60 * 60 * 24));
      } else {
        noOfDays = -1;
      }
    }
    return noOfDays;
  }

  /**
   * A token expires only once the current time passes EXPIRY_TIME. -1 never expires, and an
   * unknown token reports false, so callers check existence separately.
   */
  public static boolean hasExpired(String purposeToken) throws Exception {
    DataObject dataObject = getPurposeTokenDO(purposeToken);
    if (!dataObject.isEmpty()) {
      Row row = dataObject.getFirstRow("PurposeToken");
      long expiryTime=(Long) row.get("EXPIRY_TIME");
      if(expiryTime != -1L) {
        long currentTime = System.currentTimeMillis();
        if(currentTime>expiryTime) {
         return true;
        }
      }
    }
    return false;
  }
}
