package com.me.ems.onpremise.server.api.v1.service;

import com.adventnet.persistence.fos.FOS;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.fos.FosUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.onpremise.server.core.FosTrialLicense;
import com.me.ems.onpremise.server.util.FailoverServerUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * The failover server (FOS) pair of this server: the addresses of the primary (this server), of
 * the secondary and the public address that leads to whichever of them serves, kept in the server
 * home's conf/fos_user.conf (PrimaryServerIP, SecondaryServerIP, PublicIP) and, for the secondary,
 * in the server parameter SECONDARY_SERVER_IP; the mail address for its alerts (SyM parameter
 * FOS_MAIL_ID). The servers of the pair serve on the web port of the setting fos.port; the
 * secondary answers its status at /fos/status. The failover licence is an add-on module that no
 * licence of this install holds, and its trial is not granted here.
 */
public class FosServerSettingsService {

    private static final Logger LOGGER = Logger.getLogger("FosLogger");
    private static final String[] ADDRESSES = {"primaryServerIP", "secondaryServerIP", "publicIP"};
    private static final String[] CONF_KEYS = {"PrimaryServerIP", "SecondaryServerIP", "PublicIP"};
    private static FosServerSettingsService fosService = null;

    public static synchronized FosServerSettingsService getInstance() {
        if (fosService == null) {
            fosService = new FosServerSettingsService();
        }
        return fosService;
    }

    private File getConfFile() {
        return new File(SyMUtil.getInstallationDir(), "conf" + File.separator + "fos_user.conf");
    }

    private Properties getFosConf() {
        try {
            return getConfFile().exists() ? StartupUtil.getProperties(getConfFile().getPath()) : new Properties();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read " + getConfFile(), ex);
            return new Properties();
        }
    }

    private int getFosPort() {
        return Integer.parseInt(SyMUtil.getProductSettingsProperty("fos.port", SyMUtil.getProductSettingsProperty("http.port", "8020")));
    }

    private void checkConfigured() throws APIException {
        if (!FailoverServerUtil.isFosConfigured()) {
            throw new APIException("FOS002");
        }
    }

    public Map getFosEnabledDetails() throws APIException {
        Map details = new HashMap();
        Properties conf = getFosConf();
        details.put("isFosEnabled", FOS.isEnabled());
        details.put("isFosConfigured", FailoverServerUtil.isFosConfigured());
        for (int i = 0; i < ADDRESSES.length; i++) {
            details.put(ADDRESSES[i], conf.getProperty(CONF_KEYS[i]));
        }
        details.put("mailID", SyMUtil.getSyMParameter("FOS_MAIL_ID"));
        return details;
    }

    public Response saveFosServerSettings(String loginName, Map fosConfDetails) throws APIException {
        Properties conf = new Properties();
        for (int i = 0; i < ADDRESSES.length; i++) {
            Object address = fosConfDetails.get(ADDRESSES[i]);
            if (!(address instanceof String) || ((String) address).trim().isEmpty()) {
                throw new APIException("FOS001");
            }
            conf.setProperty(CONF_KEYS[i], ((String) address).trim());
        }
        try {
            StartupUtil.storeProperties(conf, getConfFile().getPath());
        } catch (Exception ex) {
            throw new APIException(ex);
        }
        SyMUtil.updateServerParameter("SECONDARY_SERVER_IP", conf.getProperty("SecondaryServerIP"));
        if (fosConfDetails.get("mailID") != null) {
            SyMUtil.updateSyMParameter("FOS_MAIL_ID", (String) fosConfDetails.get("mailID"));
        }
        LOGGER.log(Level.INFO, "Failover server settings saved by {0}: {1}", new Object[]{loginName, conf});
        return Response.status(Response.Status.CREATED).entity(getFosEnabledDetails()).build();
    }

    /** What a failover pair needs: the secondary server and the database in this server's network. */
    public Map checkPreRequisites() {
        Map requisites = new HashMap();
        requisites.put("isDBInSameNetwork", FailoverServerUtil.isDBInSameNetwork());
        requisites.put("isSecondaryInSameNetwork", FosUtil.isFOSInSameNetwork());
        requisites.put("isFosConfigured", FailoverServerUtil.isFosConfigured());
        return requisites;
    }

    public Response revertFosServerSettings() throws APIException {
        checkConfigured();
        getConfFile().delete();
        SyMUtil.deleteServerParameter("SECONDARY_SERVER_IP");
        LOGGER.log(Level.INFO, "Failover server settings removed");
        return Response.ok().build();
    }

    /** The secondary server's own answer about its state, and whether it answered at all. */
    public Map getSlaveHealthAndReachability() {
        Map status = new HashMap();
        String secondary = getFosConf().getProperty("SecondaryServerIP");
        status.put("isReachable", false);
        if (secondary == null) {
            return status;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http", secondary, getFosPort(), "/fos/status").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (InputStream in = conn.getInputStream()) {
                JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                status.putAll(answer.toMap());
                status.put("isReachable", true);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "The secondary server " + secondary + " does not answer: {0}", ex.getMessage());
        }
        return status;
    }

    /** Whether the secondary server and the public address take connections on the pair's web port. */
    public Map fosReachability() throws APIException {
        checkConfigured();
        Properties conf = getFosConf();
        Map reachability = new HashMap();
        reachability.put("secondaryServerIP", isReachable(conf.getProperty("SecondaryServerIP")));
        reachability.put("publicIP", isReachable(conf.getProperty("PublicIP")));
        return reachability;
    }

    private boolean isReachable(String host) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, getFosPort()), 5000);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "{0} cannot be reached: {1}", new Object[]{host, ex.getMessage()});
            return false;
        }
    }

    public Response editFosMailSettings(String mailID) throws APIException {
        if (mailID == null) {
            throw new APIException("FOS003");
        }
        SyMUtil.updateSyMParameter("FOS_MAIL_ID", mailID);
        Map result = new HashMap();
        result.put("mailID", mailID);
        return Response.ok(result).build();
    }

    /** The addresses of the pair, as a batch file to run on the secondary server when it is set up. */
    public Response downloadSeconderBatchFile() throws APIException {
        checkConfigured();
        Properties conf = getFosConf();
        StringBuilder batch = new StringBuilder("@echo off\r\n");
        for (String key : CONF_KEYS) {
            batch.append("set ").append(key).append('=').append(conf.getProperty(key)).append("\r\n");
        }
        return Response.ok(batch.toString().getBytes(StandardCharsets.UTF_8))
                .header("Content-Disposition", "attachment; filename=\"fos_secondary.bat\"").build();
    }

    public Map fosTrialLicenseInfo() {
        Map licenseInfo = new HashMap();
        licenseInfo.put("isFosLicensed", LicenseProvider.getInstance().getModuleProperties("FailoverServer") != null);
        licenseInfo.put("isFosTrialEnabled", FosTrialLicense.isFosTrialFlagEnabled());
        licenseInfo.put("fosTrialValidity", FosTrialLicense.getFosTrialValidity());
        return licenseInfo;
    }

    /** A trial comes with a licence, which this install does not hold: refused. */
    public Response enableFOSTrial(String userName) throws APIException {
        LOGGER.log(Level.INFO, "Failover server trial asked by {0}: no licence to grant it", userName);
        throw new APIException(Response.Status.FORBIDDEN, "FOS004", (String) null);
    }
}
