/*
 * Prepares an on-premise server for FIPS mode by overriding the hooks of the default FIPS handler.
 * preHandle checks the database connection settings first, and calls showErrorMessage, which ends
 * the JVM, when SQL Server uses Windows/NTLM authentication or lacks encryption, or when a
 * Postgres read-only password is shorter than 16 characters. The configure methods then rewrite
 * configuration under the inherited serverHome: java.security, the live and backup wrapper.conf
 * files, web server settings, Postgres password hashing and pg_hba, HTTPS enforcement, a TFA flag
 * and the authenticator class. Most steps log a failure and carry on; only the preHandle checks
 * and a configureDB failure stop the process.
 */
package com.me.devicemanagement.onpremise.compliance.fips;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.QueryConstructor;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.onpremise.server.util.PgsqlHbaConfUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.devicemanagement.onpremise.tools.backuprestore.util.BackupRestoreUtil;
import com.me.ems.onpremise.server.core.EnforceSecurePortUtil;
import com.zoho.mickey.fips.DefaultFIPSHandler;
import com.zoho.mickey.tools.postgres.ModifyPostgresAlgorithm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EMSFIPSHandler extends DefaultFIPSHandler {

	private static final Logger LOGGER = Logger.getLogger(EMSFIPSHandler.class.getName());

	public EMSFIPSHandler() throws Exception {
		super();
	}

	@Override
	public void preHandle() {
		super.preHandle();
		LOGGER.log(Level.INFO, "In Pre-handling method");
		String dbName = PersistenceInitializer.getConfigurationValue("DBName");
		Properties dbProps = null;
		try {
			dbProps = PersistenceInitializer.getDBProps(PersistenceInitializer.getDBParamsFilePath());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while getting getDBProps :", e);
			// If the connection properties cannot be read, none of the checks below run and
			// preHandle simply returns.
			return;
		}
		if ("mssql".equals(dbName)) {
			// Runs before the URL is read so that the checks below see the cleaned URL. For
			// example, "...;authenticationScheme=NTLM;encrypt=true;trustServerCertificate=false"
			// with no "domain" loses its NTLM key and passes both checks.
			updateNtlmAuthenticationScheme(dbProps);
			String dbUrl = dbProps.getProperty("url");
			ConsoleOut.println(dbUrl);
			// The match is a lowercase substring test, so "domain" anywhere in the URL triggers
			// it. Because showErrorMessage exits, the SSL check below is never reached in that
			// case.
			if (dbUrl.toLowerCase().contains("domain") || dbUrl.toLowerCase().contains("authenticationscheme=ntlm")) {
				String error = "FIPS configuration script failed to execute. FIPS not supported for Windows authentication in SQL server";
				String solution = "Change the authentication mode from windows to SQL server authentication and perform FIPS configuration";
				showErrorMessage(error, solution);
			}
			// Both exact substrings must be present. A URL with "encrypt=true" alone, or with
			// "trustServerCertificate=true", fails here.
			if (!dbUrl.toLowerCase().contains("encrypt=true") || !dbUrl.toLowerCase().contains("trustservercertificate=false")) {
				String error = "FIPS configuration script failed to execute. FIPS not supported for SQL server without SSL";
				String solution = "Enable SSL in SQL SERVER and perform the FIPS configuration";
				showErrorMessage(error, solution);
			}
		}

		if (dbName.equals("postgres")) {
			try {
				// The stored r_password is resolved through the password provider before its
				// length is measured. Any exception is only logged, so a failed lookup does not
				// stop the configuration.
				String readOnlyPass = PersistenceUtil.getDBPasswordProvider().getPassword(dbProps.getProperty("r_password"));
				if (readOnlyPass.length() < 16) {
					String error = "FIPS configuration script failed to execute. DB password length must have minimum of 16 characters.";
					String solution = "Change the remote DB password to at least 16 characters and perform FIPS configuration.";
					showErrorMessage(error, solution);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Error while validating read only user password length :", e);
			}
		}
	}

	/**
	 * Only acts when there is no domain and the NTLM scheme is present. The URL is stored without
	 * the scheme, both in dbProps and in database_params.conf. A failed file write is logged and
	 * the in-memory change is kept.
	 */
	private void updateNtlmAuthenticationScheme(Properties dbProps) {
		String dbUrl = dbProps.getProperty("url");
		if (!dbUrl.toLowerCase().contains("domain") && dbUrl.toLowerCase().contains("authenticationscheme=ntlm")) {
			// Only the key=value text is removed, not its separator, so
			// "a;authenticationScheme=NTLM;b" becomes "a;;b".
			dbUrl = dbUrl.replaceAll("(?i)authenticationscheme=ntlm", "");
			dbProps.put("url", dbUrl);
			Properties dbParamsProps = new Properties();
			dbParamsProps.put("url", dbUrl);
			try {
				BackupRestoreUtil.writeInDataBaseParamsConf(dbParamsProps);
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, "Couldn't update database_params.conf file", e);
			}
		}
	}

	/**
	 * Displays a common error message, and exits with non zero
	 * status.
	 * 
	 * @param error            the error message.
	 * @param solution         the solution to the error.
	 */
	public void showErrorMessage(String error, String solution) {
		ConsoleOut.println("\n\n");
		ConsoleOut.println("FIPS Configuration Err : ******** ************************* ********");
		ConsoleOut.println("FIPS Configuration Err : Error : " + error);
		ConsoleOut.println("FIPS Configuration Err : Solution : " + solution);
		ConsoleOut.println("FIPS Configuration Err : ******** ************************* ********");
		// Ends the JVM. Nothing after a call to this method in preHandle or configureDB runs.
		System.exit(1);
	}

	@Override
	public void configureJRE() {
		// The base JRE setup runs first, then the plain BouncyCastle provider entry is stripped
		// and the wrapper files are edited.
		super.configureJRE();
		removeDefaultBouncyCastle();
		updateWrapperConfig();
	}

	public void configureTomcat() {
		// Only the TLS version flag and the cipher option in the web server settings change here.
		updateWebserverTLSCipherSuite();
	}

	public void configureSecureConnection() {
		// Each step catches its own exceptions, so a failure in one does not skip the others.
		enforceHttps();
		reconfigureTFA();
		changeAuthenticatorToLDAP();
	}

	@Override
	public void configureDB() {
		super.configureDB();
		String dbName = PersistenceInitializer.getConfigurationValue("DBName");
		if ("postgres".equals(dbName)) {
			try {
				Properties dbProps = PersistenceInitializer.getDBProps(PersistenceInitializer.getDBParamsFilePath());
				String readOnlyPass = PersistenceUtil.getDBPasswordProvider().getPassword(dbProps.getProperty("r_password"));
				// Reads the PASSWORD of the first DBCredentialsAudit row whose USERNAME is
				// "postgres". It is used as the superuser credential in the next call.
				String superUserPassword = (String) DataAccess.get(QueryConstructor.get("DBCredentialsAudit", new Criteria(Column.getColumn("DBCredentialsAudit", "USERNAME"), "postgres", QueryConstants.EQUAL), new String[] { "USERNAME", "PASSWORD" })).getFirstValue("DBCredentialsAudit", "PASSWORD");
				// The read-only user's password is rehashed as scram-sha-256 before pg_hba is
				// switched. Postgres can only accept scram-sha-256 logins for passwords stored in
				// that form.
				ModifyPostgresAlgorithm.modifyAlgorithmForUser("postgres", superUserPassword, dbProps.getProperty("r_username"), readOnlyPass, "scram-sha-256");
				new PgsqlHbaConfUtil().changeAuthMode(serverHome, "scram-sha-256");
			} catch (Throwable e) {
				LOGGER.log(Level.SEVERE, "IOException changing the password for readOnly user :", e);
				showErrorMessage("FIPS configuration script failed to execute. Unable to change the PostgreSQL authentication to scram-sha-256.", "Check the server logs and perform FIPS configuration again.");
			}
		}
	}

	public void removeDefaultBouncyCastle() {
		String java_Version = System.getProperty("java.version");
		// The JDK 9+ layout is the default. Only versions starting with "1.8" use lib/security, so
		// a version such as "17" keeps the conf path.
		String securityProps = serverHome + "/jre/conf/security/java.security";
		if (java_Version.startsWith("11")) {
			securityProps = serverHome + "/jre/conf/security/java.security";
		} else if (java_Version.startsWith("1.8")) {
			securityProps = serverHome + "/jre/lib/security/java.security";
		}

		Path path = Paths.get(securityProps);
		Charset charset = StandardCharsets.UTF_8;
		try {
			String content = new String(Files.readAllBytes(path), charset);
			// Only the entry text is removed and its line break stays, leaving a blank line. If no
			// entry matches, the file is still rewritten with the same content.
			content = content.replaceAll("security.provider.11=org.bouncycastle.jce.provider.BouncyCastleProvider", "");
			Files.write(path, content.getBytes(charset));
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while removing default BC from java.security :", ex);
		}
	}

	private void updateWebserverTLSCipherSuite() {
		try {
			Properties webServerProps = WebServerUtil.getWebServerSettings();
			// Read-modify-store: the current settings are loaded, two keys are overwritten and the
			// whole set is saved back.
			webServerProps.setProperty("IsTLSV2Enabled", "true");
			webServerProps.setProperty("webserver.cipheroption", "webserver.fipscipher");
			WebServerUtil.storeProperWebServerSettings(webServerProps);
			LOGGER.log(Level.INFO, "FIPS Compliant Ciphers and TLS version updated");
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "FIPS Compliant Ciphers and TLS version failed to updated ", ex);
		}
	}

	public void updateWrapperConfig() {
		String wrapperConfPath = serverHome + File.separator + "conf" + File.separator + "wrapper.conf";
		String jre8wrapperconfBackup = serverHome + File.separator + "conf" + File.separator + "JREUpgradeFiles" + File.separator + "wrapper.conf";
		String jre11wrapperConfBackupPath = serverHome + File.separator + "conf" + File.separator + "JREUpgradeFiles" + File.separator + "wrapper11.conf";

		// The live wrapper.conf and the two JRE upgrade copies each get the same edit, so the
		// setting survives a JRE switch. Missing files are logged and skipped.
		updateWrapperConfigForJREBackupFiles(wrapperConfPath);
		updateWrapperConfigForJREBackupFiles(jre8wrapperconfBackup);
		updateWrapperConfigForJREBackupFiles(jre11wrapperConfBackupPath);

		// point the wrapper classpath at the FIPS BouncyCastle jars
		updateWrapperClasspath();

	}

	private void updateWrapperConfigForJREBackupFiles(String wrapperConfPath) {
		// The leading newline keeps the entry from joining a last line that has no line break.
		// Each call appends again, so running this twice adds the line twice.
		String wrapperConfFIPSProps = "\nwrapper.java.additional.1003=-Dorg.bouncycastle.jsse.client.assumeOriginalHostName=true\n";
		if (new File(wrapperConfPath).exists()) {
			Path p = Paths.get(wrapperConfPath);
			try (BufferedWriter writer = Files.newBufferedWriter(p, StandardOpenOption.APPEND)) {
				writer.write(wrapperConfFIPSProps);
			} catch (Exception ex) {
				LOGGER.log(Level.SEVERE, "IOException while appending content to a file:", ex);
			}
		} else {
			LOGGER.log(Level.INFO, "The required wrapper.conf files is not present in the location", wrapperConfPath);
		}
	}

	public void updateWrapperClasspath() {

		String wrapperConfPath = serverHome + File.separator + "conf" + File.separator + "wrapper.conf";
		String jre8wrapperconfBackup = serverHome + File.separator + "conf" + File.separator + "JREUpgradeFiles" + File.separator + "wrapper.conf";
		String jre11wrapperConfBackupPath = serverHome + File.separator + "conf" + File.separator + "JREUpgradeFiles" + File.separator + "wrapper11.conf";

		updateWrapperClassPathForJREBackupFiles(wrapperConfPath);
		updateWrapperClassPathForJREBackupFiles(jre8wrapperconfBackup);
		updateWrapperClassPathForJREBackupFiles(jre11wrapperConfBackupPath);

	}

	private void updateWrapperClassPathForJREBackupFiles(String wrapperConfPath) {
		try {
			File file = new File(wrapperConfPath);
			if (file.exists()) {
				// The edited content is written to a sibling ".tmp" file and then swapped in for
				// the original.
				File tempFile = new File(wrapperConfPath + ".tmp");
				BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line;
				while ((line = reader.readLine()) != null) {
					// Only classpath lines change, and at most one jar per line because of the
					// else-if chain. For example,
					// "wrapper.java.classpath.5=lib/bcprov-jdk15on.jar" becomes
					// "wrapper.java.classpath.5=lib/fips/bc-fips-1.0.2.3.jar", keeping the
					// directory prefix.
					if (line.startsWith("wrapper.java.classpath")) {
						if (line.contains("bcprov-jdk15on.jar")) {
							line = line.replace("bcprov-jdk15on.jar", "fips/bc-fips-1.0.2.3.jar");
						} else if (line.contains("bcpkix-jdk15on.jar")) {
							line = line.replace("bcpkix-jdk15on.jar", "fips/bcpkix-fips-1.0.7.jar");
						} else if (line.contains("bcutil-jdk15on-1.70.jar")) {
							line = line.replace("bcutil-jdk15on-1.70.jar", "fips/bctls-fips-1.0.14.jar");
						}
						writer.write(line);
						writer.newLine();
					} else {
						writer.write(line);
						writer.newLine();
					}

				}
				reader.close();
				writer.close();

				if (tempFile.exists()) {
					// The original is deleted before the rename. If the delete fails, the original
					// stays unchanged and the .tmp file is left behind.
					if (file.delete()) {
						tempFile.renameTo(file);
					}
				}

			} else {
				LOGGER.log(Level.INFO, "The required wrapper.conf files is not present in the location", wrapperConfPath);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "IOException while changing the  to a file:", e);
		}

	}

	private void enforceHttps() {
		try {
			// A missing property parses as false, so it is then written as true.
			boolean enforceHTTPSCommunication = Boolean.parseBoolean(WebServerUtil.getWebServerSettings().getProperty("enforce.https.communication"));
			if (!enforceHTTPSCommunication) {
				WebServerUtil.addOrUpdateWebServerProps("enforce.https.communication", "true");
			}

			boolean enableHTTPS = Boolean.parseBoolean(WebServerUtil.getServerInfoProps().getProperty("ENABLE_HTTPS"));
			if (!enableHTTPS) {
				Properties serverInfoProps = new Properties();
				serverInfoProps.setProperty("ENABLE_HTTPS", "true");
				WebServerUtil.updateServerInfoProps(serverInfoProps, true);
			}
			// Called whether or not either setting above was changed.
			EnforceSecurePortUtil.autoEnforcement();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while enforcing the Insecure communication!!!", e);
		}
		LOGGER.log(Level.INFO, "HTTPS has been enforced since FIPS has been enabled");
	}

	private void reconfigureTFA() {
		try {
			Properties productSettingsProps = new Properties();
			productSettingsProps.setProperty("reconfigureTfa", "true");
			// The path comes from the server.home system property rather than the inherited
			// serverHome field.
			String productSettingsFile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "productSettings.conf";
			FileAccessUtil.storeProperties(productSettingsProps, productSettingsFile, true);
			LOGGER.info("Added reconfigureTfa property in productSettings.conf");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while reconfiguring TFA", e);
		}
	}

	private void changeAuthenticatorToLDAP() {
		try {
			// Overwrites the existing ad.auth.class value or adds it. A failure is only logged at
			// INFO level.
			WebServerUtil.addOrUpdateWebServerProps("ad.auth.class", "LDAPAuthenticator");
			LOGGER.log(Level.INFO, "Authenticator class update in cong file successfully ");
		} catch (Exception exc) {
			LOGGER.log(Level.INFO, "exception while changing Authenticator in websetting.conf");
		}
	}

}
