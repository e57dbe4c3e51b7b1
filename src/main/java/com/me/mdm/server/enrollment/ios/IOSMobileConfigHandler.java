/*
 * Builds the enrollment profile as an XML property list: it reads the server address and the first
 * APNs certificate row, builds the SCEP payload, then the MDM payload that points at the SCEP
 * payload by its UUID, and wraps both in a Configuration payload returned as UTF-8 bytes. Every
 * payload starts from payload(), which fills the keys all payloads share, and getManagedAppleId
 * walks from the enrollment request to its managed user to choose between a user enrollment and a
 * device enrollment.
 */
package com.me.mdm.server.enrollment.ios;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The MDM enrollment profile (mobileconfig) of an enrollment request: a SCEP payload for the
 * device's identity certificate (from the server's enrollment SCEP path) and the MDM payload with
 * the server's address and the push topic of the APNs certificate. A request of a user with a
 * Managed Apple ID enrolls as a user enrollment (EnrollmentMode BYOD).
 */
public class IOSMobileConfigHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMEnrollment");
    public static final String ENROLLMENT_SCEP_PATH = "/mdm/enrollment/identitycertificate/scep";

    public byte[] generateMobileConfig(Long enrollmentRequestId, int modelType, int osVersion) throws Exception {
        String serverUrl = MDMApiFactoryProvider.getMDMUtilAPI().getServerURLOnTomcatPortForClientAuthSetup();
        // A null criteria reads the table unfiltered and getRow takes its first row; that row's
        // TOPIC becomes the MDM payload's push topic.
        Row apns = MDMUtil.getPersistence().get("APNSCertificateDetails", (Criteria) null).getRow("APNSCertificateDetails");
        // Without a certificate row there is no topic, so the call fails before any payload is
        // built.
        if (apns == null) {
            throw new Exception("APNs certificate not configured");
        }
        // Kept in a variable because the same value is both the SCEP payload's PayloadUUID and the
        // MDM payload's IdentityCertificateUUID, which is how the MDM payload names the
        // certificate the SCEP payload requests.
        String scepUUID = UUID.randomUUID().toString().toUpperCase();

        NSDictionary scepContent = new NSDictionary();
        // The erid parameter ties the SCEP request to the enrollment request; for request 42 the
        // URL is the server address, the SCEP path and "?erid=42".
        scepContent.put("URL", serverUrl + ENROLLMENT_SCEP_PATH + "?erid=" + enrollmentRequestId);
        scepContent.put("Name", "MDM Identity");
        // The subject is an array of relative names, each an array of [type, value] pairs; here
        // one CN, e.g. "MDM-42" for request 42.
        scepContent.put("Subject", new NSArray(new NSArray(new NSArray(new com.dd.plist.NSString("CN"), new com.dd.plist.NSString("MDM-" + enrollmentRequestId)))));
        scepContent.put("Keysize", 2048);
        scepContent.put("Key Type", "RSA");
        scepContent.put("Key Usage", 5);
        NSDictionary scep = payload("com.apple.security.scep", "com.mdm.identity." + enrollmentRequestId, scepUUID);
        scep.put("PayloadContent", scepContent);

        // Identifiers carry the request id while the UUIDs are fresh on every call, so two
        // profiles generated for the same request share identifiers but not UUIDs.
        NSDictionary mdm = payload("com.apple.mdm", "com.mdm." + enrollmentRequestId, UUID.randomUUID().toString().toUpperCase());
        mdm.put("ServerURL", serverUrl + "/mdm/client/v1/server?erid=" + enrollmentRequestId);
        mdm.put("CheckInURL", serverUrl + "/mdm/client/v1/checkin?erid=" + enrollmentRequestId);
        mdm.put("Topic", String.valueOf(apns.get("TOPIC")));
        mdm.put("IdentityCertificateUUID", scepUUID);
        mdm.put("SignMessage", true);
        mdm.put("CheckOutWhenRemoved", true);
        mdm.put("ServerCapabilities", new NSArray(new com.dd.plist.NSString("com.apple.mdm.per-user-connections")));
        String managedAppleId = getManagedAppleId(enrollmentRequestId);
        // With a Managed Apple ID the profile names it and asks for BYOD mode; otherwise it sets
        // AccessRights instead, and the two are never both set.
        if (managedAppleId != null) {
            mdm.put("AssignedManagedAppleID", managedAppleId);
            mdm.put("EnrollmentMode", "BYOD");
        } else {
            mdm.put("AccessRights", 8191);
        }

        NSDictionary profile = payload("Configuration", "com.mdm.enrollment." + enrollmentRequestId, UUID.randomUUID().toString().toUpperCase());
        profile.put("PayloadDisplayName", "MDM Profile");
        profile.put("PayloadContent", new NSArray(scep, mdm));
        LOGGER.log(Level.INFO, "Enrollment profile of request {0} (model type {1}, OS {2})", new Object[]{enrollmentRequestId, modelType, osVersion});
        return profile.toXMLPropertyList().getBytes(StandardCharsets.UTF_8);
    }

    private static NSDictionary payload(String type, String identifier, String uuid) {
        NSDictionary payload = new NSDictionary();
        payload.put("PayloadType", type);
        payload.put("PayloadIdentifier", identifier);
        payload.put("PayloadUUID", uuid);
        payload.put("PayloadVersion", 1);
        return payload;
    }

    /** The Managed Apple ID (e-mail address) of the request's user; null when it has none. */
    private static String getManagedAppleId(Long enrollmentRequestId) throws Exception {
        // Looked up by the request's primary key; a missing request, a request without a managed
        // user, or a missing user row all give null.
        Row request = MDMUtil.getPersistence().get("DeviceEnrollmentRequest", enrollmentRequestId).getRow("DeviceEnrollmentRequest");
        if (request == null || request.get("MANAGED_USER_ID") == null) {
            return null;
        }
        Row user = MDMUtil.getPersistence().get("ManagedUser", request.get("MANAGED_USER_ID")).getRow("ManagedUser");
        return user == null ? null : (String) user.get("EMAIL_ADDRESS");
    }
}
