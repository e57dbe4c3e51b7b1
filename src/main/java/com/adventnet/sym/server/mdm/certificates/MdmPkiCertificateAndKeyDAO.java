/*
 * Stores and loads one PKI certificate and its private key per certificate type and customer in
 * the MdmPkiCertificateAndKey table. Every method first calls getMDMCertificateDO, which selects
 * the rows matching both the type and the customer ID. Insert adds a row only when none exists,
 * while update and the two readers require an existing row and throw otherwise. The certificate
 * and key are stored as Base64 text of their encoded bytes, and the readers decode that text and
 * parse it back through CertificateUtil.
 */
package com.adventnet.sym.server.mdm.certificates;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.server.onelinelogger.MDMOneLineLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MdmPkiCertificateAndKeyDAO {

	public Logger logger = Logger.getLogger("MDMIosEnrollmentClientCertificateLogger");

	private static MdmPkiCertificateAndKeyDAO mdmPkiCertificateAndKeyDAO;

	/**
	 * Creates the shared instance on the first call and returns that same instance on later calls.
	 */
	public static MdmPkiCertificateAndKeyDAO getInstance() {
		if (mdmPkiCertificateAndKeyDAO == null) {
			mdmPkiCertificateAndKeyDAO = new MdmPkiCertificateAndKeyDAO();
		}
		return mdmPkiCertificateAndKeyDAO;
	}

	/**
	 * When a row already exists for this type and customer, the method only logs, so a stored pair
	 * is never overwritten here; to replace the certificate, use updateCertificateInDB.
	 */
	public void insertCertificateAndPrivateKey(Long customerID, PkiCertificateType certType, X509Certificate certificate, PrivateKey privateKey) throws Exception {
		DataObject mdmCerificatesDo = getMDMCertificateDO(certType, customerID);
		// Both encodings are computed before the existence check, so they run even when nothing
		// ends up being inserted.
		String certificateString = Base64.getEncoder().encodeToString(certificate.getEncoded());
		String privateKeyString = Base64.getEncoder().encodeToString(privateKey.getEncoded());

		if (mdmCerificatesDo.isEmpty()) {
			logger.log(Level.INFO, "Going to insert certificate {0} and private Key",
					new Object[] { certificate.getSerialNumber() });
			Row row = new Row("MdmPkiCertificateAndKey");
			row.set("CERTIFICATE_TYPE", certType.getValue());
			row.set("CERTIFICATE", certificateString);
			row.set("PRIVATE_KEY", privateKeyString);
			row.set("CUSTOMER_ID", customerID);
			mdmCerificatesDo.addRow(row);
			// The DataObject came from a query that matched nothing, so adding it persists only
			// the new row.
			SyMUtil.getPersistence().add(mdmCerificatesDo);
			logger.log(Level.INFO, "Certificate and private key is added successfully in database {0}",
					new Object[] { mdmCerificatesDo });
		} else {
			logger.log(Level.INFO, "Certificate type - {0} with  customer id {1} is already there",
					new Object[] { certType.getValue(), customerID });
		}
	}

	/**
	 * Only the CERTIFICATE column of the first matching row is replaced; the stored PRIVATE_KEY is
	 * left unchanged.
	 */
	public void updateCertificateInDB(PkiCertificateType certType, X509Certificate certificate ,Long customerID) throws Exception {
		DataObject mdmCerificatesDo = getMDMCertificateDO(certType, customerID);
		if (!mdmCerificatesDo.isEmpty()) {
			// If several rows matched, only the first is changed; the insert path in this class
			// never adds a second row for the same type and customer.
			Row certRow = mdmCerificatesDo.getFirstRow("MdmPkiCertificateAndKey");
			certRow.set("CERTIFICATE", Base64.getEncoder().encodeToString(certificate.getEncoded()));
			mdmCerificatesDo.updateRow(certRow);
			SyMUtil.getPersistence().update(mdmCerificatesDo);
			logger.log(Level.INFO, "Certificate {0} is updated successfully",
					new Object[] { certificate.getSerialNumber() });
		} else {
			logger.log(Level.INFO, "Certificate type - {0} is not present in db",
					new Object[] { certType.getValue() });
			throw new Exception("Certificate is not present in db");
		}
	}

	/**
	 * Returns the certificate alone, without reading PRIVATE_KEY, and throws when no row exists
	 * for the type and customer.
	 */
	public X509Certificate getCertificateFromDB(PkiCertificateType certType, Long customerId) throws Exception {
		DataObject mdmCerificatesDo = getMDMCertificateDO(certType, customerId);
		if (!mdmCerificatesDo.isEmpty()) {
			Row mdmCertificateAndKeyRow = mdmCerificatesDo.getFirstRow("MdmPkiCertificateAndKey");
			String certificateString = (String) mdmCertificateAndKeyRow.get("CERTIFICATE");
			InputStream inputStream = new ByteArrayInputStream(
					Base64.getDecoder().decode(certificateString.getBytes(StandardCharsets.UTF_8)));
			// The parser returns a chain, and only its first element is kept as the stored
			// certificate.
			X509Certificate certificate = (X509Certificate) (CertificateUtil
					.convertInputStreamToX509CertificateChain(inputStream))[0];
			logger.log(Level.INFO, "Certificate is loaded {0} successfully from DB",
					new Object[] { certificate.getSerialNumber() });
			return certificate;
		} else {
			logger.log(Level.INFO, "No certificate is present with certificate type {0}",
					new Object[] { certType.getValue() });
			throw new Exception("Certificate and key is not found in db");
		}
	}

	/**
	 * Rebuilds both the certificate and the private key from the first matching row and pairs
	 * them; each successful call also writes a one-line audit entry.
	 */
	public PkiCertAndKey getPkiCertAndKey(PkiCertificateType certType, Long customerId) throws Exception {
		DataObject dataObject = getMDMCertificateDO(certType, customerId);
		if (!dataObject.isEmpty()) {
			logger.log(Level.INFO,"Going to get the certificate  and private key for certificateType -{0} ,customer -{1}",new Object[]{certType.getValue(),customerId});
			Row mdmCertificateAndKeyRow = dataObject.getFirstRow("MdmPkiCertificateAndKey");
			String certificateString = (String) mdmCertificateAndKeyRow.get("CERTIFICATE");
			InputStream certificateInputStream = new ByteArrayInputStream(
					Base64.getDecoder().decode(certificateString.getBytes(StandardCharsets.UTF_8)));
			X509Certificate certificate = (X509Certificate) (CertificateUtil
					.convertInputStreamToX509CertificateChain(certificateInputStream))[0];
			String privateKeyString = (String) mdmCertificateAndKeyRow.get("PRIVATE_KEY");
			InputStream privateKeyInputStream = new ByteArrayInputStream(
					Base64.getDecoder().decode(privateKeyString.getBytes(StandardCharsets.UTF_8)));
			// The decoded key bytes go to CertificateUtil's RSA private-key conversion.
			PrivateKey privateKey = CertificateUtil.convertInputStreamToRsaPrivateKey(privateKeyInputStream);
			PkiCertAndKey pkiCertAndKey = new PkiCertAndKey(certificate, privateKey);
			MDMOneLineLogger.log(Level.INFO, "MDM_CERT_KEY_ACCESSED",
					"MDM Signing certificate and key is accessed from DB");
			logger.log(Level.INFO,"Certificate  and private key for certificateType -{0} ,customer -{1} is loaded",new Object[]{certType.getValue(),customerId});
			return pkiCertAndKey;
		} else {
			logger.log(Level.INFO, "PkiCertAndKey is not found for certificate type {0} and Customer {1} in db",
					new Object[] { certType.getValue(), customerId });
			throw new Exception("Certificate and key is not found in db");
		}
	}

	/**
	 * Returns an empty DataObject when nothing matches, and every caller in this class branches on
	 * isEmpty() of this result.
	 */
	public DataObject getMDMCertificateDO(PkiCertificateType certType, Long customerId) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("MdmPkiCertificateAndKey"));
		// 0 is the equality comparator
		Criteria cT = new Criteria(Column.getColumn("MdmPkiCertificateAndKey", "CERTIFICATE_TYPE"),
				certType.getValue(), QueryConstants.EQUAL);
		Criteria cId = new Criteria(Column.getColumn("MdmPkiCertificateAndKey", "CUSTOMER_ID"),
				customerId, QueryConstants.EQUAL);
		// Both conditions are combined with AND, so a row must match the certificate type and the
		// customer ID.
		query.setCriteria(cT.and(cId));
		// Selecting every column ensures that the rows returned carry CERTIFICATE, PRIVATE_KEY and
		// the key columns that the update path writes back.
		query.addSelectColumn(new Column("MdmPkiCertificateAndKey", "*"));
		return SyMUtil.getPersistence().get(query);
	}


}
