package com.inet.certificate.service;

import com.inet.base.service.IOService;
import com.inet.certificate.ISubjectPublicKey;

import java.math.BigInteger;

/**
 * This is a utility class for an ISubjectPublicKey object.
 */
public abstract class SubjectPublicKeyService {

	/**
	 * Create a SubjectPublicKey object implementing ISubjectPublicKey interface
	 * and store the data with which is initialized.
	 * 
	 * @param algorithm String algorithm of the key.
	 * @param keySize int size of the key.
	 * @param exponent BigInteger the exponent of the key.
	 * @param module BigInteger the module of the key.
	 * @return ISubjectPublicKey the created object.
	 */
	public static final ISubjectPublicKey createSubjectPublicKey(String algorithm, int keySize, BigInteger exponent, BigInteger module) {
		return new SubjectPublicKey(algorithm, keySize, exponent, module);
	}
	
	/**
	 * Create a SubjectPublicKey object implementing ISubjectPublicKey interface
	 * and store the data with which is initialized.
	 * 
	 * @param algorithm String algorithm of the key.
	 * @param keySize int size of the key.
	 * @param exponent byte[] the unsigned bytes of the exponent.
	 * @param module byte[] the unsigned bytes of the module.
	 * @return ISubjectPublicKey the created object.
	 */
	public static final ISubjectPublicKey createSubjectPublicKey(String algorithm, int keySize, byte[] exponent, byte[] module) {
		// The arrays are read as unsigned big-endian magnitudes. For example, {0x01, 0x00, 0x01}
		// gives 65537 and {0x00, 0x80} gives 128, so a leading zero byte changes nothing. An empty
		// array gives zero.
		return new SubjectPublicKey(algorithm, keySize, exponent, module);
	}
	
	/**
	 * Store information about a SubjectPublicKey.
	 * This contains the public key's algorithm, its size,
	 * the exponent and the module.
	 */
	private static class SubjectPublicKey implements ISubjectPublicKey {
		
		/**
		 * Algorithm of the key.
		 */
		String algorithm;
		
		/**
		 * Size of the key.
		 */
		int keySize;
		
		/**
		 * Exponent of the key.
		 */
		BigInteger exponent;

		/**
		 * Module of the key.
		 */
		BigInteger module;
		
		/**
		 * Create a SubjectPublicKey object and store the information
		 * about the public key.
		 * 
		 * @param algorithm String algorithm of the key.
		 * @param keySize int size of the key.
		 * @param exponent BigInteger the exponent of the key.
		 * @param module BigInteger the module of the key.
		 */
		SubjectPublicKey(String algorithm, int keySize, BigInteger exponent, BigInteger module) {
			// BigInteger is immutable, so keeping the given instances cannot change the key later.
			this.algorithm = algorithm;
			this.keySize = keySize;
			this.exponent = exponent;
			this.module = module;
		}
		
		/**
		 * Create a SubjectPublicKey object and store the information
		 * about the public key.
		 * 
		 * @param algorithm String algorithm of the key.
		 * @param keySize int size of the key.
		 * @param exponent byte[] the unsigned bytes of the exponent.
		 * @param module byte[] the unsigned bytes of the module.
		 */
		SubjectPublicKey(String algorithm, int keySize, byte[] exponent, byte[] module) {
			this.algorithm = algorithm;
			this.keySize = keySize;
			// A null array fails here with a NullPointerException.
			this.exponent = new BigInteger(1, exponent);
			this.module = new BigInteger(1, module);
		}

		/**
		 * {@inheritDoc}
		 */
		public String getAlgorithm() {
			return this.algorithm;
		}

		/**
		 * {@inheritDoc}
		 */
		public BigInteger getExponent() {
			return this.exponent;
		}

		/**
		 * {@inheritDoc}
		 */
		public int getKeySize() {
			return this.keySize;
		}

		/**
		 * {@inheritDoc}
		 */
		public BigInteger getModule() {
			return this.module;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public boolean equals(Object obj) {
			if(obj == null) {
				return false;
			} else if(!(obj instanceof ISubjectPublicKey)) {
				return false;
			} else {
				ISubjectPublicKey o = (ISubjectPublicKey)obj;
				// algorithm must not be null here. All four fields must match, keySize included.
				if(!this.algorithm.equals(o.getAlgorithm())) {
					return false;
				} else if(!(this.keySize == o.getKeySize())) {
					return false;
				} else if(!this.exponent.equals(o.getExponent())) {
					return false;
				} else if(!this.module.equals(o.getModule())) {
					return false;
				}
			}
			return true;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public int hashCode() {
			// keySize is left out, which still agrees with equals because equal keys have equal
			// fields. algorithm, exponent and module must not be null.
			return this.algorithm.hashCode() ^ this.exponent.hashCode() ^ this.module.hashCode();
		}
		
		/**
		 * {@inheritDoc}
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer();
			// Exponent and module are written in decimal.
			buf.append("Algorithm: ").append(this.algorithm)
			.append(IOService.LINE_SEPARATOR)
			.append("Key size: ").append(this.keySize)
			.append(IOService.LINE_SEPARATOR)
			.append("Exponent: ").append(this.exponent)
			.append(IOService.LINE_SEPARATOR)
			.append("Module: ").append(this.module);
			return buf.toString();
		}
	}

}
