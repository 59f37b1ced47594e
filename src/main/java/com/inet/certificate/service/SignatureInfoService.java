package com.inet.certificate.service;

import com.inet.base.service.IOService;
import com.inet.certificate.ISignatureInfo;

import java.security.cert.Certificate;
import java.util.Calendar;

/**
 * This is a utility class for an ISignatureInfo object.
 */
public abstract class SignatureInfoService {

	/**
	 * Create a SignatureInfo object implementing ISignatureInfo interface
	 * and store the data with which is initialized.
	 * 
	 * @param certificate Certificate the certificate used for verifying file's signature.
	 * @param signatureName String the name of the signature.
	 * @param reason String the reason why the signature was made.
	 * @param location String the location where the signature was made.
	 * @param signedDate Calendar the date when the signature was made.
	 * @param picture byte[] picture that describes the signature.
	 * @param signatureCoversWholeDocument boolean if the signature covers the whole document.
	 * @param verified boolean if the signature matches the document and the signer.
	 * @param certificateValidation boolean if the certificate was valid.
	 * @return ISignatureInfo the created object.
	 */
	public static final ISignatureInfo createSignatureInfo(
			Certificate certificate,
			String signatureName,
			String reason,
			String location,
			Calendar signedDate,
			byte[] picture,
			boolean signatureCoversWholeDocument,
			boolean verified,
			boolean certificateValidation) {
		// Arguments are stored as given, with no null checks and no copies.
		return new SignatureInfo(
				certificate,
				signatureName,
				reason,
				location,
				signedDate,
				picture,
				signatureCoversWholeDocument,
				verified,
				certificateValidation);
	}
	
	/**
	 * Store the information about a signature.
	 */
	private static class SignatureInfo implements ISignatureInfo {
		
		/**
		 * Signer's certificate
		 */
		Certificate certificate;
		
		/**
		 * The date when the signature was made.
		 */
		Calendar signedDate;
		
		/**
		 * The name of the signature.
		 */
		String signatureName;
		
		/**
		 * Is signature covering the whole document
		 */
		boolean signatureCoversWholeDocument;
		
		/**
		 * If signature verifies or not. This represents that the signature is valid and the
		 * signer is correct.
		 */
		boolean verified;
		
		/**
		 * If the certificate was valid.
		 */
		boolean certificateValidation;
		
		/**
		 * The location where the signature was made.
		 */
		String location;
		
		/**
		 * The reason why the signature was made.
		 */
		String reason;
		
		/**
		 * The picture byte array which described the signature.
		 */
		byte[] picture;
		
		/**
		 * Create a SignatureInfo object and store the information
		 * about the signature.
		 * 
		 * @param certificate Certificate the certificate used for verifying file's signature.
		 * @param signatureName String the name of the signature.
		 * @param reason String the reason why the signature was made.
		 * @param location String the location where the signature was made.
		 * @param signedDate Calendar the date when the signature was made.
		 * @param picture byte[] picture that describes the signature.
		 * @param signatureCoversWholeDocument boolean if the signature covers the whole document.
		 * @param verified boolean if the signature matches the document and the signer.
		 * @param certificateValidation boolean if the certificate was valid.
		 */
		SignatureInfo(
				Certificate certificate,
				String signatureName,
				String reason,
				String location,
				Calendar signedDate,
				byte[] picture,
				boolean signatureCoversWholeDocument,
				boolean verified,
				boolean certificateValidation) {
			// The picture array is kept by reference, so later changes by the caller show through
			// getPicture.
			this.certificate = certificate;
			this.signatureName = signatureName;
			this.reason = reason;
			this.location = location;
			this.signedDate = signedDate;
			this.picture = picture;
			this.signatureCoversWholeDocument = signatureCoversWholeDocument;
			this.verified = verified;
			this.certificateValidation = certificateValidation;
		}

		/**
		 * {@inheritDoc}
		 */
		public Certificate getCertificate() {
			return certificate;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public String getLocation() {
			return location;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public byte[] getPicture() {
			return picture;
		}

		/**
		 * {@inheritDoc}
		 */
		public String getReason() {
			return reason;
		}

		/**
		 * {@inheritDoc}
		 */
		public Calendar getSignedDate() {
			return signedDate;
		}

		/**
		 * {@inheritDoc}
		 */
		public String getSignatureName() {
			return signatureName;
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean isSignatureCoversWholeDocument() {
			return signatureCoversWholeDocument;
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean isVerified() {
			return verified;
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean isCertificateValidation() {
			return certificateValidation;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public int hashCode() {
			// Built from toString so that it agrees with equals, which compares the same text.
			return toString().hashCode();
		}
		
		/**
		 * {@inheritDoc}
		 */
		public boolean equals(Object obj) {
			if(obj == null) {
				return false;
			} else if(!(obj instanceof ISignatureInfo)) {
				return false;
			} else {
				ISignatureInfo o = (ISignatureInfo)obj;
				// Any ISignatureInfo counts as equal when its toString gives the same text, so
				// equality with another implementation depends on that implementation's format.
				// The picture is not part of the text, so two infos that differ only in picture
				// are equal.
				if(!toString().equals(o.toString())) {
					return false;
				}
			}
			return true;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer();
			// This text decides equals and hashCode, so changing a label or adding a field changes
			// equality. signedDate must not be null, because getTime is called on it here and
			// therefore also in equals and hashCode. The certificate is rendered by its own
			// toString.
			buf.append("Signature name: ").append(this.signatureName)
			.append(IOService.LINE_SEPARATOR)
			.append("Signed date: ").append(this.signedDate.getTime())
			.append(IOService.LINE_SEPARATOR)
			.append("Reason: ").append(this.reason)
			.append(IOService.LINE_SEPARATOR)
			.append("Localtion: ").append(this.location)
			.append(IOService.LINE_SEPARATOR)
			.append("Signature covers whole document: ").append(this.signatureCoversWholeDocument)
			.append(IOService.LINE_SEPARATOR)
			.append("Verifies: ").append(this.verified)
			.append(IOService.LINE_SEPARATOR)
			.append("Certificate validation: ").append(this.certificateValidation)
			.append(IOService.LINE_SEPARATOR)
			.append("Certificate: ").append(IOService.LINE_SEPARATOR).append(this.certificate)
			.append(IOService.LINE_SEPARATOR);
			return buf.toString();
		}
	}

}
