package com.inet.certificate.service;

import com.inet.base.service.Assert;
import com.inet.base.service.DigestService;
import com.inet.base.service.ErrorService;
import com.inet.base.service.HexService;
import com.inet.certificate.AbstractDigitalSignature;
import com.inet.certificate.CertificateException;
import com.inet.certificate.ICertificateInfo;
import com.inet.certificate.IIssue;
import com.inet.certificate.SignDocumentException;
import com.inet.certificate.impl.Issue;

import java.io.InputStream;
import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * <b>InetBase</b> - Certificate<br>
 * Service to extract information form a certificate.
 */
public abstract class CertificateInfoService {
	/**
	 * The default separator char.
	 */
	private static final char DEFAULT_SEPARATOR_CHAR = ':';
	
	/**
	 * The alogorithm to calculate the SHA1 fingerprint of a certificate.
	 */	
	private static final String SHA1_ALGORITHM = "SHA1";
	
	/**
	 * Returns the certificate info object with full access to all information of the certificate
	 * @param path to the certificate.
	 * @return the wrapper object.
	 * @throws CertificateException is thrown if the certificate can't opened.
	 */
	public static ICertificateInfo getCertificateInfo(String path) throws CertificateException {
		try {
			// Every input form loads through the PKCS12 engine, and only the certificate it yields
			// is kept in the wrapper.
			AbstractDigitalSignature signature = AbstractDigitalSignature
					.loadEngine(AbstractDigitalSignature.DigitalSignatureEngine.PKCS12);
			signature.loadCertificate(path);
			return new CertificateInfo(signature.getCertificate());
		} catch (SignDocumentException e) {
			// The message and cause are kept, so callers see only CertificateException.
			throw new CertificateException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the certificate info object with full access to all information of the certificate
	 * @param in is input sream of the certificate.
	 * @return the wrapper object.
	 * @throws CertificateException is thrown if the certificate can't opened.
	 */
	public static ICertificateInfo getCertificateInfo(InputStream in) throws CertificateException {
		try {
			AbstractDigitalSignature signature = AbstractDigitalSignature
					.loadEngine(AbstractDigitalSignature.DigitalSignatureEngine.PKCS12);
			signature.loadCertificate(in);
			return new CertificateInfo(signature.getCertificate());
		} catch (SignDocumentException e) {
			throw new CertificateException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the certificate info object with full access to all information of the certificate
	 * @param cert is the certificate in an arry of bytes.
	 * @return the wrapper object.
	 * @throws CertificateException is thrown if the certificate can't opened.
	 */
	public static ICertificateInfo getCertificateInfo(byte[] cert) throws CertificateException {
		try {
			AbstractDigitalSignature signature = AbstractDigitalSignature
					.loadEngine(AbstractDigitalSignature.DigitalSignatureEngine.PKCS12);
			signature.loadCertificate(cert);
			return new CertificateInfo(signature.getCertificate());
		} catch (SignDocumentException e) {
			throw new CertificateException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the certificate info object with full access to all information of the certificate
	 * @param certificate is an X509 certificate.
	 * @return the wrapper object.
	 * @throws CertificateException is thrown if the certificate is null.
	 */
	public static ICertificateInfo getCertificateInfo(X509Certificate certificate) throws CertificateException {
		// ensure no null value is provided.
		if (certificate == null)
			throw new CertificateException("The certificate must not be null!");
		// create wraper
		return new CertificateInfo(certificate);
	}

	/**
	 * The wraper for the certifacte.
	 */
	private static class CertificateInfo implements ICertificateInfo {
		// the certificate.
		private X509Certificate certificate;

		/**
		 * @constuctor
		 * 
		 * @param cert is the embeded certificate.
		 */
		CertificateInfo(X509Certificate cert) {
			// Only the reference is stored. Every getter dereferences it on each call and caches
			// nothing.
			this.certificate = cert;
		}

		/**
		 * Return the algorithm wraped by this certifacte.
		 * 
		 * @return the agorithm.
		 * @see com.inet.certificate.ICertificateInfo#getAlgorithm()
		 */
		public String getAlgorithm() {
			StringBuffer res=new StringBuffer();
			// Output looks like "SHA256withRSA, OID=1.2.840.113549.1.1.11".
			res.append(certificate.getSigAlgName()).append(", OID=").append(certificate.getSigAlgOID());
			return res.toString();
		}

		/**
		 * Return the issuer of the certificat.
		 * 
		 * @return the issure object.
		 * @see com.inet.certificate.ICertificateInfo#getIssuer()
		 */
		public IIssue getIssuer() {
			// getIssuerDN().getName() is a provider-dependent string, and Issue is built from that
			// text rather than from the X500Principal.
			return new Issue(certificate.getIssuerDN().getName());
		}

		/**
		 * The serialnumber of the certifacte.
		 * 
		 * @return the serial number of the certificate.
		 * @see com.inet.certificate.ICertificateInfo#getSerialNumber()
		 */
		public String getSerialNumber() {
			// BigInteger.toByteArray gives minimal two's-complement bytes, so a serial with its
			// high bit set gains a leading zero byte. For example, serial 128 becomes 00 80.
			return HexService.toHexString(certificate.getSerialNumber().toByteArray(), DEFAULT_SEPARATOR_CHAR);
		}

		/**
		 * Return the subject of the certifacte.
		 * 
		 * @return the subject.
		 * @see com.inet.certificate.ICertificateInfo#getSubject()
		 */
		public IIssue getSubject() {
			return new Issue(certificate.getSubjectDN().getName());
		}

		/**
		 * Returns the type of the certificate.
		 * 
		 * @return the type of the certificate.
		 * @see com.inet.certificate.ICertificateInfo#getType()
		 */
		public String getType() {
			return certificate.getType();
		}

		/**
		 * Returns the validity of this certificate.
		 * 
		 * @return the date range as string.
		 * @see com.inet.certificate.ICertificateInfo#getValidity()
		 */
		public String getValidity() {
			StringBuffer res=new StringBuffer();
			// Both dates use Date.toString, so the text follows the JVM default time zone.
			res.append("[From: ").append(certificate.getNotBefore()).append(", To:").append(certificate.getNotAfter()).append("]");
			return res.toString();
		}

		/**
		 * Returns the date the certificate expires.
		 * 
		 * @return the expiration date.
		 * @see com.inet.certificate.ICertificateInfo#getExpiresOn()
		 */
		public Date getExpiresOn() {
			return certificate.getNotAfter();
		}

		/**
		 * Returns the start date of the certificate validation.
		 * 
		 * @return the certificate valid start date.
		 * @see com.inet.certificate.ICertificateInfo#getIssuedOn()
		 */
		public Date getIssuedOn() {
			return certificate.getNotBefore();
		}

		/**
		 * Returns the version of the certificate.
		 * 
		 * @return the version characters wiht leading 'V'.
		 * @see com.inet.certificate.ICertificateInfo#getVersion()
		 */
		public String getVersion() {
			// X509Certificate.getVersion returns 1, 2 or 3, so a v3 certificate gives "V3".
			return "V"+certificate.getVersion();
		}

		/**
		 * Returns the MD5 fingerprints of the certificate.
		 * 
		 * @return the MD5 fingerprints.
		 */
		public String getMD5Fingerprints() {
			return getCertFingerprints("MD5", certificate);
		}

		/**
		 * Returns the SHA1 fingerprints of the certificate.
		 * 
		 * @return the SHA1 fingerprints.
		 */
		public String getSHA1Fingerprints() {
			return getCertFingerprints(SHA1_ALGORITHM, certificate); 
		}

		/**
		 * Returns the SHA1 fingerprints of the issuer
		 * 
		 * @return the SHA1 fingerprints
		 */
		public String getSHA1Issuer() {
			return getIssueFingerprints(SHA1_ALGORITHM, certificate.getIssuerX500Principal());
		}

		/**
		 * Returns the SHA1 fingerprints of the subject
		 * 
		 * @return the SHA1 fingerprints
		 */
		public String getSHA1Subject() {
			return getIssueFingerprints(SHA1_ALGORITHM, certificate.getSubjectX500Principal());
		}

		/**
		 * Util method to calucalte the fingerprint of a certifacte.
		 * 
		 * @param algorithm to be used as digest.
		 * @param cert is the certificate of which the fingerprint is calculated.
		 * @return the fingerprint.
		 */
		private static String getCertFingerprints(String algorithm, X509Certificate cert) {
			try {
				// The digest covers the DER encoding of the whole certificate, so it matches
				// fingerprints computed over the same DER bytes.
				byte[] der = cert.getEncoded();
				byte[] digest = DigestService.digest(algorithm, der, null);
				// A null digest is passed on as null, not as an error.
				if (digest == null)
					return null;
				return HexService.toHexString(digest, DEFAULT_SEPARATOR_CHAR);
			} catch (CertificateEncodingException e) {
				// Encoding failures are logged and produce null, so callers of the fingerprint
				// getters must handle null.
				ErrorService.logError("CertificateEncodingException throw: "+e.getMessage(), CertificateInfo.class, e);
			}
			return null;
		}

		/**
		 * Util method to calucalte the fingerprint of a source, is used to calculate the fingerprint of an <i>IIssue</i>.
		 * 
		 * @param algorithm to be used as digest.
		 * @param issue is the X500 principal of which the fingerprint is calculated.
		 * @return the fingerprint.
		 */
		private static String getIssueFingerprints(String algorithm, Principal issue) {
			// This check is outside the try, so anything it throws propagates instead of being
			// logged and turned into null below. The cast below relies on it.
			Assert.isInstanceOf(X500Principal.class, issue, "The principal must be instanceof X500Principal.");
			try {
				// This is the DER encoding of the distinguished name only, so the fingerprint
				// identifies the name and not the certificate or its key.
				byte[] der = ((X500Principal)issue).getEncoded();
				byte[] digest = DigestService.digest(algorithm, der, null);
				if (digest == null)
					return null;
				return HexService.toHexString(digest, DEFAULT_SEPARATOR_CHAR);
			} catch (RuntimeException e) {
				ErrorService.logError("RuntimeException throw: "+e.getMessage(), CertificateInfo.class, e);
			}
			return null;
		}
	}
}
