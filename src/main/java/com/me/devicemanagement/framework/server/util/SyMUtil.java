/*
 * Reads and writes name/value parameters in the SystemParams, ServerParameter and UserParams
 * tables, looks up persistence beans, and resolves settings from conf/server.properties overlaid
 * by system properties. The settings feed the derived answers: installation folder, server role,
 * feature flags and the product facts map, which also draws the installation id from SystemParams.
 * Table access goes through getPersistence, which looks the bean up on every call. Its failures,
 * like those of the reads and writes, are logged rather than thrown, so reads answer null and
 * writes quietly do nothing. The file settings are loaded once and cached in a static field.
 */
package com.me.devicemanagement.framework.server.util;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's parameters (SystemParams, ServerParameter, UserParams), the persistence handles,
 * the installation folder (setting server.home), the server's role and small helpers.
 */
public class SyMUtil {
    private static final Logger LOGGER = Logger.getLogger(SyMUtil.class.getName());
    private static SyMUtil syMUtil = null;
    /**
     * Raw contents of conf/server.properties, loaded on first use and never reloaded; callers only
     * ever see copies.
     */
    private static Properties serverSettings = null;

    public static synchronized SyMUtil getInstance() {
        if (syMUtil == null) {
            syMUtil = new SyMUtil();
        }
        return syMUtil;
    }

    // ---- persistence handles (beans of the persistence start-up) ----

    private static Persistence lookupPersistence(String beanName) {
        // initialize is called before every lookup, not only the first.
        try {
            PersistenceInitializer.initialize(null);
            return (Persistence) BeanUtil.lookup(beanName);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while looking up the persistence bean " + beanName, ex);
            // A null handle makes the caller's next persistence call throw NullPointerException.
            // The parameter methods here catch that and log it as their own failure.
            return null;
        }
    }

    public static Persistence getPersistence() {
        return lookupPersistence("Persistence");
    }

    /** the transaction that keeps several persistence calls of this thread together */
    public static javax.transaction.UserTransaction getUserTransaction() {
        return com.adventnet.persistence.ThreadUserTransaction.getInstance();
    }

    public static Persistence getCachedPersistence() {
        return lookupPersistence("CachedPersistence");
    }

    public static Persistence getPersistenceLite() {
        return lookupPersistence("PersistenceLite");
    }

    public static Persistence getReadOnlyPersistence() {
        return lookupPersistence("ReadOnlyPersistence");
    }

    // ---- settings ----

    /**
     * The server settings (conf/server.properties on the class path), each overridden by a system
     * property of the same name.
     */
    public static synchronized Properties getServerSettings() {
        // A missing file leaves the cache empty, and a read that fails part way caches whatever
        // had loaded; neither case is retried.
        if (serverSettings == null) {
            Properties props = new Properties();
            try (InputStream in = SyMUtil.class.getClassLoader().getResourceAsStream("conf/server.properties")) {
                if (in != null) {
                    props.load(in);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception while reading the server settings", ex);
            }
            serverSettings = props;
        }
        // A fresh copy is made on each call, so a caller that changes the result does not alter
        // the cache.
        Properties settings = new Properties();
        settings.putAll(serverSettings);
        // Only keys present in the file are overridden here; getProductSettingsProperty also
        // honours system properties for keys the file lacks.
        for (String key : serverSettings.stringPropertyNames()) {
            if (System.getProperty(key) != null) {
                settings.setProperty(key, System.getProperty(key));
            }
        }
        return settings;
    }

    public static String getProductSettingsProperty(String key, String defaultValue) {
        // Order is system property, then file, then default. For example, with no server.role in
        // the file and -Dserver.role=probe set, the answer is "probe".
        String value = System.getProperty(key, getServerSettings().getProperty(key));
        return value != null ? value : defaultValue;
    }

    /** The installation folder: the setting server.home as an absolute path. */
    public static String getInstallationDir() {
        // A relative server.home, or the "." default, is resolved against the JVM's working
        // directory.
        return new File(getProductSettingsProperty("server.home", ".")).getAbsolutePath();
    }

    /**
     * Facts of the product for links and tracking: did, licenseType, productType, lang, and the
     * settings product.buildnumber and product.trackingcode when set.
     */
    public static Map<String, String> getProductLoaderProperties() {
        Map<String, String> props = new HashMap<String, String>();
        // May create and store the installation id on first call.
        props.put("did", getDIDValue());
        props.put("licenseType", LicenseProvider.getInstance().getLicenseType());
        props.put("productType", LicenseProvider.getInstance().getProductType());
        props.put("lang", Locale.getDefault().getLanguage());
        // Keys are stored without the "product." prefix, so product.buildnumber appears as
        // buildnumber; unset settings are left out rather than mapped to null.
        for (String key : new String[]{"buildnumber", "trackingcode"}) {
            String value = getProductSettingsProperty("product." + key, null);
            if (value != null) {
                props.put(key, value);
            }
        }
        return props;
    }

    /** The installation's id, made once and kept as SystemParams "DID". */
    public static String getDIDValue() {
        String did = getSyMParameter("DID");
        // getParameter answers null both for a missing row and for a failed read, and in either
        // case a new random UUID is made and written.
        if (did == null) {
            did = UUID.randomUUID().toString();
            updateSyMParameter("DID", did);
        }
        return did;
    }

    /** The server's role from setting server.role: standalone (default), summary or probe. */
    private static String getServerRole() {
        return getProductSettingsProperty("server.role", "standalone");
    }

    public static boolean isProbeServer() {
        // Matching ignores case, so "PROBE" is a probe server; any other value, including a
        // misspelt one, counts as standalone.
        return "probe".equalsIgnoreCase(getServerRole());
    }

    public static boolean isSummaryServer() {
        return "summary".equalsIgnoreCase(getServerRole());
    }

    public static boolean isStandaloneServer() {
        return !isProbeServer() && !isSummaryServer();
    }

    public static boolean isCsezDevMode() {
        return Boolean.parseBoolean(getProductSettingsProperty("csez.dev.mode", "false"));
    }

    public static boolean getPayloadValidationFlag() {
        // Once the setting is present, only "true" in any case keeps validation on; "yes" or "1"
        // turn it off.
        return Boolean.parseBoolean(getProductSettingsProperty("payload.validation", "true"));
    }

    // ---- parameter tables ----

    private static String getParameter(String table, String paramName) {
        try {
            DataObject dobj = getPersistence().get(table, new Criteria(Column.getColumn(table, "PARAM_NAME"), paramName, QueryConstants.EQUAL));
            if (!dobj.isEmpty()) {
                // Only the first matching row is read if several share the name.
                return (String) dobj.getFirstRow(table).get("PARAM_VALUE");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading parameter " + paramName + " of " + table, ex);
        }
        return null;
    }

    /** Adds or updates PARAM_NAME/PARAM_VALUE in a parameter table (SystemParams, PatchCrawlerParams ...). */
    public static void updateParameter(String table, String paramName, String paramValue) {
        try {
            Criteria criteria = new Criteria(Column.getColumn(table, "PARAM_NAME"), paramName, QueryConstants.EQUAL);
            DataObject dobj = getPersistence().get(table, criteria);
            // Upsert: a new name gets a fresh row, while an existing one has PARAM_VALUE replaced
            // on its first row only.
            if (dobj.isEmpty()) {
                Row row = new Row(table);
                row.set("PARAM_NAME", paramName);
                row.set("PARAM_VALUE", paramValue);
                dobj = new WritableDataObject();
                dobj.addRow(row);
                getPersistence().add(dobj);
            } else {
                Row row = dobj.getFirstRow(table);
                row.set("PARAM_VALUE", paramValue);
                dobj.updateRow(row);
                getPersistence().update(dobj);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating parameter " + paramName + " of " + table, ex);
        }
    }

    private static void deleteParameter(String table, String paramName) {
        try {
            // The criteria's column names the table, so only that table's rows with the name are
            // deleted.
            getPersistence().delete(new Criteria(Column.getColumn(table, "PARAM_NAME"), paramName, QueryConstants.EQUAL));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while deleting parameter " + paramName + " of " + table, ex);
        }
    }

    public static String getSyMParameter(String paramName) {
        return getParameter("SystemParams", paramName);
    }

    public static String getSyMParameterFromDB(String paramName) {
        // Reads SystemParams by the same path as getSyMParameter.
        return getParameter("SystemParams", paramName);
    }

    public static void updateSyMParameter(String paramName, String paramValue) {
        updateParameter("SystemParams", paramName, paramValue);
    }

    public static void deleteSyMParameter(String paramName) {
        deleteParameter("SystemParams", paramName);
    }

    public static String getServerParameter(String paramName) {
        return getParameter("ServerParameter", paramName);
    }

    public static void updateServerParameter(String paramName, String paramValue) {
        updateParameter("ServerParameter", paramName, paramValue);
    }

    public static void deleteServerParameter(String paramName) {
        deleteParameter("ServerParameter", paramName);
    }

    private static Criteria userParamCriteria(Long userAccountId, String paramName) {
        // Both the account and the name must match, so each user keeps a separate value under the
        // same parameter name.
        return new Criteria(Column.getColumn("UserParams", "USER_ACCOUNT_ID"), userAccountId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("UserParams", "PARAM_NAME"), paramName, QueryConstants.EQUAL));
    }

    public static String getUserParameter(Long userAccountId, String paramName) {
        try {
            DataObject dobj = getPersistence().get("UserParams", userParamCriteria(userAccountId, paramName));
            if (!dobj.isEmpty()) {
                return (String) dobj.getFirstRow("UserParams").get("PARAM_VALUE");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading user parameter " + paramName, ex);
        }
        return null;
    }

    public static void updateUserParameter(Long userAccountId, String paramName, String paramValue) {
        try {
            DataObject dobj = getPersistence().get("UserParams", userParamCriteria(userAccountId, paramName));
            // Upsert per account and name pair, following the same steps as updateParameter.
            if (dobj.isEmpty()) {
                Row row = new Row("UserParams");
                row.set("USER_ACCOUNT_ID", userAccountId);
                row.set("PARAM_NAME", paramName);
                row.set("PARAM_VALUE", paramValue);
                dobj = new WritableDataObject();
                dobj.addRow(row);
                getPersistence().add(dobj);
            } else {
                Row row = dobj.getFirstRow("UserParams");
                row.set("PARAM_VALUE", paramValue);
                dobj.updateRow(row);
                getPersistence().update(dobj);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while updating user parameter " + paramName, ex);
        }
    }

    // ---- user context ----

    public Long getLoggedInUserID() {
        return ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
    }

    /** The logged-in user's locale, else the server's. */
    public static Locale getUserLocale() {
        try {
            // Any exception here, such as having no logged-in user, falls back to the server
            // default, just as a null locale does.
            Locale locale = ApiFactoryProvider.getAuthUtilAccessAPI().getUserLocale();
            if (locale != null) {
                return locale;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "No logged-in user for the locale", ex);
        }
        return Locale.getDefault();
    }

    public static Locale getUserLocale(Long userId) throws Exception {
        // A null id skips the database; unlike the no-argument form, database errors reach the
        // caller.
        Locale locale = userId == null ? null : DMUserHandler.getUserLocaleFromDB(userId);
        return locale != null ? locale : Locale.getDefault();
    }

    // ---- time ----

    public static long getCurrentTime() {
        // Both time methods give milliseconds since the epoch.
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }

    public static String getDateTimeString(Date date) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Month
        // names follow the default locale, and hours use a 12-hour clock with AM/PM.
        return new SimpleDateFormat("MMM d, yyyy hh:mm a").format(date);
    }

    /**
     * Whether the time text is of the pattern (with strict, every field must parse fully). Callers
     * write the hour as "hh" for a 24-hour clock (the backup's daily time), so it is read as "HH".
     */
    public boolean checkTimeFormat(String time, String pattern, boolean strict) {
        if (time == null) {
            return false;
        }
        try {
            // Every 'h' becomes 'H', so "hh:mm" is read as "HH:mm" and accepts "21:05".
            SimpleDateFormat format = new SimpleDateFormat(pattern.replace('h', 'H'));
            // Lenient parsing rolls over out-of-range fields, so "25:00" passes when not strict.
            format.setLenient(!strict);
            // parse throws on text it cannot read at all, but it may stop before the end, so
            // "10:30xyz" passes when not strict.
            format.parse(time);
            // Strict means the text must survive a parse-and-format round trip: "9:05" formats
            // back as "09:05" and fails, while "09:05" passes.
            return !strict || format.format(format.parse(time)).equals(time);
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "Time {0} is not of the format {1}", new Object[]{time, pattern});
            return false;
        }
    }

    // ---- strings ----

    public static boolean isStringValid(String value) {
        // Text made only of spaces counts as invalid.
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isValidJSON(String text) {
        if (text == null) {
            return false;
        }
        try {
            // Tries an object first, then an array: "[1,2]" passes on the second try, while "42"
            // fails both.
            new JSONObject(text);
            return true;
        } catch (Exception ex) {
            try {
                new JSONArray(text);
                return true;
            } catch (Exception ex2) {
                return false;
            }
        }
    }

    /** Text that the web client sent Base64-encoded in UTF-16LE. */
    public static String decodeAsUTF16LE(String encoded) {
        // Each two decoded bytes form one UTF-16 unit, low byte first: "QQA=" gives bytes 0x41
        // 0x00, which is the letter A. Invalid Base64 throws IllegalArgumentException, and null
        // input throws NullPointerException.
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_16LE);
    }
}
