/*
 * Builds the state of the home-page banner messages. setHomePageMsgs runs a fixed sequence of
 * checks: reachability, proxy, notification server, disk space, MSSQL transaction log and gateway
 * auth token. Each check shows or hides named messages through MessageProvider. handleHomePageMsgs
 * takes one message's properties and rewrites its title and content. SSL certificate expiry
 * messages get a day count and links worked out from the installed server certificate, and the
 * share-reachability message takes its text from stored parameters. Both methods are reached
 * through one lazily created instance.
 */
package com.me.dconpremise.server.home;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.certificate.CertificateUtils;
import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.webclient.common.OnlineUrlLoader;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.ems.onpremise.security.securegatewayserver.core.SecureGatewayServerPropertiesUtils;
import com.me.ems.onpremise.security.securegatewayserver.core.SecureGatewayServerUtils;

import java.io.File;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCHomePageUtil {
 /**
  * Created on the first getInstance call and reused after that; the instance holds no state
  * besides its logger.
  */
 private static DCHomePageUtil homePageUtil = null;
  private Logger logger = Logger.getLogger(DCHomePageUtil.class.getName());

  public static DCHomePageUtil getInstance() {
    if (homePageUtil == null) {
      homePageUtil = new DCHomePageUtil();
    }

    return homePageUtil;
  }


  public void setHomePageMsgs() {
    SYMClientUtil.isDestinationLocationReachable();
    SYMClientUtil.setProxyConfigMsg();
    setNotificationServerMsg();
    String activedb = DBUtil.getActiveDBName();
    com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil.checkFreeDiskSpaceAvailableStatus(activedb,Boolean.FALSE);// To display message if free disk space is not sufficient
    // The transaction log check runs only for an MSSQL database that isAzureDB does not report;
    // every other database skips it.
    if(activedb.equalsIgnoreCase("mssql")){
        if(!SyMUtil.isAzureDB()){
            logger.log(Level.INFO,"Going to Check MSSQL DB Transaction Log Size and recovery model.");
            com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil.checkTransactionLogSizeforMSSQL();
        }
    }
    setSGSAuthTokenMsg();
  }

  /**
   * Shows the expired-token message when the gateway server is up but its last status sync is
   * older than twice the sync frequency. Every other outcome hides it, so the message and the
   * authTokenFailed property always agree.
   */
  private void setSGSAuthTokenMsg() 
  {
      if(SecureGatewayServerUtils.isSecureGatewayServerConfigured()) {
          String syncFrequency = SecureGatewayServerPropertiesUtils.getSGSSyncProperty("statusSyncFrequency");
          String lastSync = SecureGatewayServerPropertiesUtils.getSGSSyncProperty("statusLastSync");
          boolean isServerUp = SecureGatewayServerUtils.isSecureGatewayServerRunning();
          if(isServerUp && syncFrequency != null && lastSync != null) {
              // The threshold is the last sync plus two sync periods in minutes, so a lastSync of
              // 10:00 with frequency 15 gives 10:30. Both properties must parse as longs, or a
              // NumberFormatException leaves this method and setHomePageMsgs.
              Instant thresholdTimeInstant = Instant.ofEpochMilli(Long.parseLong(lastSync)).plus(Long.parseLong(syncFrequency)*2, ChronoUnit.MINUTES);
              long thresholdTime = thresholdTimeInstant.atZone(ApiFactoryProvider.getAuthUtilAccessAPI().getUserTimeZone().toZoneId()).toInstant().toEpochMilli();
              if(DateTimeUtil.compareTimeWithCurrentTime(thresholdTime) == -1) {
                  MessageProvider.getInstance().unhideMessage("SGS_AUTH_TOKEN_EXPIRED_ENABLED");
                  // The early return skips the hide-and-reset steps at the end of the method.
                  SecureGatewayServerPropertiesUtils.setSGSSyncProperty("authTokenFailed", "true");
                  return;
              }
          }
      }
      // Reached when the gateway is not configured, is down, lacks either sync property, or the
      // threshold comparison does not return -1.
      MessageProvider.getInstance().hideMessage("SGS_AUTH_TOKEN_EXPIRED_ENABLED");
      SecureGatewayServerPropertiesUtils.setSGSSyncProperty("authTokenFailed", "false");
  }
  private void setNotificationServerMsg() {
    Boolean isNSMsg = Boolean.valueOf(false);
    boolean nsEnabled = DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled();
    boolean nsCompEnabled = DCApiFactoryProvider.getNotificationServiceAPI().isNSComponentEnabled();

    // The warning appears only when the notification component is on but the notification service
    // itself is off; every other combination hides it.
    if ((nsCompEnabled) && (!nsEnabled)) {
      isNSMsg = Boolean.valueOf(true);
    }
    if (isNSMsg.booleanValue()) {
      MessageProvider.getInstance().unhideMessage("DC_NS_NOT_ENABLED");
    }
    else {
      MessageProvider.getInstance().hideMessage("DC_NS_NOT_ENABLED");
    }
  }

  /**
   * MSG_NAME must be present; a missing name throws NullPointerException at the first comparison.
   * Title and content start as the stored values, are changed only by the branches below, and are
   * written back into the same Properties object that is returned.
   */
  public Properties handleHomePageMsgs(Properties msgProperties)
    throws Exception
  {
    String msgName = (String)msgProperties.get("MSG_NAME");
    String msgContent = (String)msgProperties.get("MSG_CONTENT");
    String msgTitle = (String)msgProperties.get("MSG_TITLE");
      
    if ((msgName.equalsIgnoreCase("SSL_CERTIFICATE_EXPIRY_READ_MSG")) || (msgName
      .equalsIgnoreCase("SSL_CERTIFICATE_EXPIRY_WRITE_MSG")) || (msgName.equalsIgnoreCase("SSL_CERTIFICATE_EXPIRY_WRITE_MSG_RAP"))) {
      X509Certificate x509Certificate = null;
      // A non-zero managed device count switches to the MdmUsagemsg texts, which carry no
      // learn-more link.
      int mobDeviceCount = ManagedDeviceHandler.getInstance().getManagedDeviceCount();
      String importCertUrl;
      if (msgName.equalsIgnoreCase("SSL_CERTIFICATE_EXPIRY_WRITE_MSG_RAP")) {
        importCertUrl = OnlineUrlLoader.getInstance().getValue("url.rap.upload_SSL_Certificate",true);
      }
      else {
        importCertUrl = OnlineUrlLoader.getInstance().getValue("url.upload_SSL_Certificate",true);
      }
      // Only the read variant gets the contact-your-admin text in place of the link to the
      // certificate page; the write and RAP variants both get the link.
      boolean isWriteMsg = true;
      if (msgName.equalsIgnoreCase("SSL_CERTIFICATE_EXPIRY_READ_MSG")) {
        isWriteMsg = false;
      }
      try {
        String productDisplayName = ProductUrlLoader.getInstance().getValue("displayname");
        // A null display name makes replace throw, which the outer catch handles like any other
        // failure.
        msgContent = msgContent.replace("{0}", productDisplayName);
        if (SSLCertificateUtil.getInstance().isThirdPartySSLInstalled()) {
          x509Certificate = CertificateUtils.loadX509CertificateFromFile(new File(SSLCertificateUtil.getInstance().getServerCertificateFilePath()));
          Date expiryDate = x509Certificate.getNotAfter();
    
          Date todaysDate = new Date();
          SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");  
          // Formatting to ddMMyyyy and parsing back drops the time of day, so both dates become
          // local midnights and their difference is whole days, give or take a daylight-saving
          // hour.
          expiryDate = sdf.parse(sdf.format(expiryDate)); 
    
          todaysDate = sdf.parse(sdf.format(todaysDate)); 
    
          // Sixty days in milliseconds. A certificate expiring later than this leaves the content
          // with only {0} replaced and the title unchanged.
          Long twoMonthsTime = todaysDate.getTime() + 60L * 24L * 60L * 60L * 1000L;
          Long noOfDays = 0L;
          String noOfDaysRemaining = "";
          if ((expiryDate != null) && (expiryDate.getTime() <= twoMonthsTime)) {
            noOfDays = Long.valueOf(expiryDate.getTime() - todaysDate.getTime());
            // Rounding absorbs a one-hour daylight-saving offset: an expiry 10 days out gives
            // 864000000 ms, which becomes 10 and then "in 10 days".
            noOfDays = Long.valueOf(Math.round(noOfDays.longValue() / 86400000.0));
    
            // A past expiry becomes "already", 0 becomes "today", 1 becomes "in 1 day", and larger
            // counts become "in N days".
            noOfDaysRemaining = noOfDays.longValue() <= 1L ? noOfDays.longValue() < 0L ? "already" : noOfDays.longValue() == 0L ? "today" : "in 1 day" : 
              new StringBuilder().append("in ").append(noOfDays).append(" days").toString();
    
            if (mobDeviceCount > 0)
            {
              msgContent = isWriteMsg ? I18N.getMsg("dc.ssl.server.certificate.expiry.MdmUsagemsg", 
                new Object[] { noOfDaysRemaining, 
                " <a href=\"/webclient#/uems/admin/manage-ssl-certificate\" target=\"_blank\" >" + 
                I18N.getMsg("dc.ssl.server.certificate", new Object[0]) + "</a>" }) : 
                I18N.getMsg("dc.ssl.server.certificate.expiry.MdmUsagemsg", 
                new Object[] { noOfDaysRemaining, 
                I18N.getMsg("dc.common.contact_your_admin", new Object[0]) });
            }
            else
            {
              msgContent = isWriteMsg ? I18N.getMsg("dc.ssl.server.certificate.expiry.msg", 
                new Object[] { noOfDaysRemaining, 
                " <a href=\"/webclient#/uems/admin/manage-ssl-certificate\" target=\"_blank\" >" + 
                I18N.getMsg("dc.ssl.server.certificate", new Object[0]) + "</a>" }) : 
                I18N.getMsg("dc.ssl.server.certificate.expiry.msg", 
                new Object[] { noOfDaysRemaining, 
                I18N.getMsg("dc.common.contact_your_admin", new Object[0]) });
              // Only the no-device path appends a learn-more link, pointing to the upload URL
              // chosen above from the message name.
              msgContent = msgContent + "[<a href=\"" + importCertUrl + "\" target=\"_blank\" >" + 
                I18N.getMsg("dc.common.LEARN_MORE", new Object[0]) + "</a>]";
            }
            msgTitle = I18N.getMsg("dc.ssl.server.certificate.expiry.alert", new Object[0]);
          }
        }
        else {
          try {
            // The default certificate is checked here; a missing or unreadable file goes to the
            // outer catch instead.
            x509Certificate = CertificateUtils.loadX509CertificateFromFile(new File(SSLCertificateUtil.getInstance().getServerCertificateFilePath()));
   
            // Check that the default certificate is still valid one month from now
            Calendar calendar = Calendar.getInstance();
            // Field 2 is Calendar.MONTH, so the check date is one calendar month after now.
            calendar.add(2, 1);
            x509Certificate.checkValidity(calendar.getTime());
          } catch (CertificateNotYetValidException | CertificateExpiredException exception) {
            this.logger.log(Level.WARNING, "Displaying server restart message for default server certificate renewal.", exception);
            msgTitle = I18N.getMsg("dc.ssl.server.certificate.renew.restart", new Object[0]);
            msgContent = I18N.getMsg("dc.ssl.server.certificate.renew.restart.msg", new Object[0]);
          }
        }
      }
      catch (Exception e) {
        // With managed devices the content is replaced by the expired text; without them it keeps
        // whatever was set before the failure, such as the original with {0} replaced.
        if (mobDeviceCount > 0) {
          String msgContent1 = "";
          if (isWriteMsg)
            msgContent1 = " <a href=\"/webclient#/uems/admin/manage-ssl-certificate\" target=\"_blank\" >Import Certificate</a>";
          else {
            msgContent1 = I18N.getMsg("dc.common.contact_your_admin", new Object[0]);
          }
          msgContent = I18N.getMsg("dc.ssl.server.certificate.expired.MdmUsagemsg", 
            new Object[] { msgContent1 });
        }
        this.logger.log(Level.WARNING, "Exception while building the SSL certificate expiry message.", e);
      }
    }
    // Independent of the SSL branch; both the message text and the heading come from stored
    // parameters.
    if (msgName.equalsIgnoreCase("APACHE_SHARE_ACCESS_UNREACHABLE")) {
      msgContent = com.adventnet.sym.server.util.SyMUtil.getSyMParameter("Apache_Reachability_Msg");
      msgTitle = com.adventnet.sym.server.util.SyMUtil.getSyMParameter("Apache_Reachability_Msg_Heading");
    }

    // Properties is a Hashtable, so a null title or content here throws NullPointerException.
    msgProperties.put("MSG_TITLE", msgTitle);
    msgProperties.put("MSG_CONTENT", msgContent);
    return msgProperties;
  }
}
