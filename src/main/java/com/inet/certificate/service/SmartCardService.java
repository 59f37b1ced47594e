package com.inet.certificate.service;

import com.inet.base.service.Base64Service;
import com.inet.certificate.IEncodedCertChainAndSignature;
import com.inet.certificate.IPrivateKeyAndCertChain;
import com.inet.certificate.SignDocumentException;
import com.inet.certificate.impl.EncodedCertChainAndSignature;
import com.inet.certificate.impl.PrivateKeyAndCertChain;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;

/**
 * Simple service class that be able to establish connection to a
 * PKCS#11 provider.
 */
public abstract class SmartCardService {

	/**
	 * The provider is created by class name through reflection. A runtime without this class fails
	 * with ClassNotFoundException, wrapped below, instead of failing at compile time.
	 */
	private static final String SUN_PKCS11_PROVIDER_CLASS = "sun.security.pkcs11.SunPKCS11";
	
	private static final String PKCS11_KEYSTORE_TYPE = "PKCS11";

	
	/**
	 * Load the certificates keystore using the PKCS#11 library.
	 * 
	 * @param pkcs11LibraryFileName String the file path of the PKCS#11 library.
	 * @param keyStorePassword String the key store password.
	 * @return KeyStore the certificates keystore.
	 * @throws KeyStoreException If the keystore could not be loaded.
	 * @throws IOException If the configuration data could not be read.
	 */
	public static KeyStore loadKeyStore(String pkcs11LibraryFileName, String keyStorePassword) throws KeyStoreException, IOException {
		// Provider configuration text: a name line and a library line, joined by the platform line
		// separator.
		String config = "name = SmartCard" + System.getProperty("line.separator") + "library = " + pkcs11LibraryFileName;
		// The text is encoded with the platform default charset, so a library path with non-ASCII
		// characters depends on that charset.
		byte[] configBytes = config.getBytes();
		InputStream configStream = new ByteArrayInputStream(configBytes);
		try {
			// Uses the constructor that takes the configuration as an InputStream. Errors thrown
			// inside that constructor arrive as InvocationTargetException.
			Provider p = (Provider) Class.forName(SUN_PKCS11_PROVIDER_CLASS).getConstructor(InputStream.class).newInstance(configStream);
			// Each call builds a new provider. One with the same name left by an earlier call is
			// removed first, since addProvider would otherwise leave the list unchanged. The key
			// store below comes from this provider.
			Security.removeProvider(p.getName());
			Security.addProvider(p);

			// A null password fails here with a NullPointerException.
			char[] keyStorePasswordArray = keyStorePassword.toCharArray();
			KeyStore ks = KeyStore.getInstance(PKCS11_KEYSTORE_TYPE, p);
			// A token keystore has no stream to read, so the stream is null and the password is
			// passed as the PIN.
			ks.load(null, keyStorePasswordArray);
			return ks;
		} catch (ClassNotFoundException e) {
			// Every reflection and load failure becomes a KeyStoreException with the same message.
			// An IOException from load passes through as declared.
			throw new KeyStoreException("Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e);
		} catch (SecurityException e) {
			throw new KeyStoreException("Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e);
		} catch (NoSuchMethodException e) {
			throw new KeyStoreException("Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e);
		} catch (IllegalArgumentException e) {
			throw new KeyStoreException("Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e);
		} catch (InstantiationException e) {
			throw new KeyStoreException("Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e);
		} catch (IllegalAccessException e) {
			throw new KeyStoreException("Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e);
		} catch (InvocationTargetException e) {
			throw new KeyStoreException("Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e);
		} catch (NoSuchAlgorithmException e) {
			throw new KeyStoreException("Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e);
		} catch (CertificateException e) {
			throw new KeyStoreException("Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e);
		} finally {
			// Runs on every path, including the wrapped failures.
			configStream.close();
		}		
	}
	
	/**
	 * Get the PrivateKey and the certificate chain from the keystore.
	 * 
	 * @param keyStore KeyStore keystore containig the certificates.
	 * @return IPrivateKeyAndCertChain the PrivateKey and a Certificate
	 * array of the first alias in the keystore.
	 * @throws KeyStoreException If the keystore is empty or the certificates and
	 * private key could not be extracted.
	 */
	public static IPrivateKeyAndCertChain getPrivateKeyAndCertChain(KeyStore keyStore) throws KeyStoreException {
		// Only the first alias, in the order the keystore yields them, is used. Any other aliases
		// are ignored.
		Enumeration<String> keyStoreEnumeration = keyStore.aliases();
		try {
			if(keyStoreEnumeration.hasMoreElements()) {
				String alias = keyStoreEnumeration.nextElement();
				Certificate[] certChain = keyStore.getCertificateChain(alias);
				// The key is requested with a null password. An alias without a chain or key
				// yields null for that part, and callers check for both. A key entry that is not a
				// PrivateKey fails with ClassCastException.
				PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
				return new PrivateKeyAndCertChain(privateKey, certChain);
			} else {
				throw new KeyStoreException("The keystore is empty!");
			}
		} catch (NoSuchAlgorithmException e) {
			// Both key lookup failures are reported as KeyStoreException, so callers handle a
			// single exception type.
			throw new KeyStoreException(e.getMessage(), e);
		} catch (UnrecoverableKeyException e) {
			throw new KeyStoreException(e.getMessage(), e);
		}
	}
	
	/**
	 * Get the PrivateKey and the certificate chain from the keystore.
	 * 
	 * @param pkcs11LibraryFileName String the file path of the PKCS#11 library.
	 * @param keyStorePassword String the key store password.
	 * @return IPrivateKeyAndCertChain the PrivateKey and a Certificate
	 * array of the first alias in the keystore.
	 * @throws KeyStoreException If the keystore is empty or the certificates and
	 * private key could not be extracted.
	 */
	public static IPrivateKeyAndCertChain getPrivateKeyAndCertChain(String pkcs11LibraryFileName, String keyStorePassword) throws KeyStoreException {
		IPrivateKeyAndCertChain privateKeyAndCertChain = null;
		KeyStore keyStore = null;
		try {
			// Each call loads a fresh keystore and adds a provider.
			keyStore = SmartCardService.loadKeyStore(pkcs11LibraryFileName, keyStorePassword);
		} catch(IOException e) {
			// An IOException while loading is rethrown as KeyStoreException, so this method
			// declares a single exception.
			throw new KeyStoreException(e.getMessage(), e);
		}
		
		Enumeration<String> keyStoreEnumeration = keyStore.aliases();
		try {
			// Follows the same first-alias rule as the KeyStore overload. A change to alias
			// selection belongs in both methods.
			if(keyStoreEnumeration.hasMoreElements()) {
				String alias = keyStoreEnumeration.nextElement();
				Certificate[] certChain = keyStore.getCertificateChain(alias);
				PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
				privateKeyAndCertChain = new PrivateKeyAndCertChain(privateKey, certChain);
			} else {
				throw new KeyStoreException("The keystore is empty!");
			}
		} catch (NoSuchAlgorithmException e) {
			throw new KeyStoreException(e.getMessage(), e);
		} catch (UnrecoverableKeyException e) {
			throw new KeyStoreException(e.getMessage(), e);
		}
		return privateKeyAndCertChain;
	}
	
	/**
	 * Perform the document signing on the smart card. The encoded certificate chain
	 * and the Base64 encoded signature are returned together.
	 * 
	 * @param dataToSign byte[] data to be signed.
	 * @param pkcs11LibraryFileName String the file path of the PKCS#11 library.
	 * @param keyStorePassword String the key store password.
	 * @return IEncodedCertChainAndSignature the object that wraps the encoded certificate
	 * chain and the encoded signature.
	 * @throws SignDocumentException if the signing could not be performed or the smart card
	 * didn't have the corresponding private key.
	 */
	public static IEncodedCertChainAndSignature signDocument(byte[] dataToSign, String pkcs11LibraryFileName, String keyStorePassword) throws SignDocumentException {
		try {
			IPrivateKeyAndCertChain privateKeyAndCertChain = SmartCardService.getPrivateKeyAndCertChain(pkcs11LibraryFileName, keyStorePassword);
			// Each call loads the keystore anew. A missing key or chain is reported before any
			// signing starts.
			if(privateKeyAndCertChain.getPrivateKey() == null) {
				throw new SignDocumentException("Can not find the private key on the smart card.");
			} else if(privateKeyAndCertChain.getCertChain() == null) {
				throw new SignDocumentException("Could not find the certificate on the smart card.");
			} else {
				String encodedCertChain = DigitalSignatureService.encodeCertChain(privateKeyAndCertChain.getCertChain());
				String signature = Base64Service.encode(DigitalSignatureService.signDocument(dataToSign, privateKeyAndCertChain.getPrivateKey()));
				return new EncodedCertChainAndSignature(encodedCertChain, signature);
			}
		} catch (KeyStoreException e) {
			// The message lists likely causes for the user and keeps the original message and
			// cause.
			throw new SignDocumentException("Can not read the keystore from the smart card." +
					"\nPossible Reasons: " +
					"\n *) The smart card reader is not connected. " + 
					"\n *) The smart card is not inserted. " + 
					"\n *) The PKCS#11 implementation library is invalid. " +
					"\n *) The PIN for smart card is incorrect. " +
					"\nProblems details: " +
					e.getMessage(), e);
		} catch (CertificateException e) {
			// KeyStoreException and CertificateException are subclasses of
			// GeneralSecurityException, so they must be caught before it.
			throw new SignDocumentException("Invalid certificate on the smart card.", e);
		} catch (GeneralSecurityException e) {
			throw new SignDocumentException("File signing failed. " +
					"\nProblem details: " + e.getMessage());
		}
	}
	
	/**
	 * Perform the document signing on the smart card. The encoded certificate chain
	 * and the Base64 encoded signature are returned together.
	 * 
	 * @param path String the path of the document to be signed.
	 * @param pkcs11LibraryFileName String the file path of the PKCS#11 library.
	 * @param keyStorePassword String the key store password.
	 * @return IEncodedCertChainAndSignature the object that wraps the encoded certificate
	 * chain and the encoded signature.
	 * @throws SignDocumentException if the signing could not be performed or the smart card
	 * didn't have the corresponding private key.
	 */
	public static IEncodedCertChainAndSignature signDocument(String path, String pkcs11LibraryFileName, String keyStorePassword) throws SignDocumentException {
		try {
			IPrivateKeyAndCertChain privateKeyAndCertChain = SmartCardService.getPrivateKeyAndCertChain(pkcs11LibraryFileName, keyStorePassword);
			if(privateKeyAndCertChain.getPrivateKey() == null) {
				throw new SignDocumentException("Can not find the private key on the smart card.");
			} else if(privateKeyAndCertChain.getCertChain() == null) {
				throw new SignDocumentException("Could not find the certificate on the smart card.");
			} else {
				String encodedCertChain = DigitalSignatureService.encodeCertChain(privateKeyAndCertChain.getCertChain());
				// Same flow as the byte array overload, signing the file at the given path. I/O
				// errors while reading that file are reported as signing failures.
				String signature = Base64Service.encode(DigitalSignatureService.signDocument(path, privateKeyAndCertChain.getPrivateKey()));
				return new EncodedCertChainAndSignature(encodedCertChain, signature);
			}
		} catch (KeyStoreException e) {
			throw new SignDocumentException("Can not read the keystore from the smart card." +
					"\nPossible Reasons: " +
					"\n *) The smart card reader is not connected. " + 
					"\n *) The smart card is not inserted. " + 
					"\n *) The PKCS#11 implementation library is invalid. " +
					"\n *) The PIN for smart card is incorrect. " +
					"\nProblems details: " +
					e.getMessage(), e);
		} catch (CertificateException e) {
			throw new SignDocumentException("Invalid certificate on the smart card.", e);
		} catch (GeneralSecurityException e) {
			throw new SignDocumentException("File signing failed. " +
					"\nProblem details: " + e.getMessage());
		} catch (IOException e) {
			throw new SignDocumentException("File signing failed. " +
					"\nProblem details: " + e.getMessage());
		}
	}
	
	/**
	 * Perform the document signing on the smart card. The encoded certificate chain
	 * and the Base64 encoded signature are returned together.
	 * 
	 * @param file File the file to be signed.
	 * @param pkcs11LibraryFileName String the file path of the PKCS#11 library.
	 * @param keyStorePassword String the key store password.
	 * @return IEncodedCertChainAndSignature the object that wraps the encoded certificate
	 * chain and the encoded signature.
	 * @throws SignDocumentException if the signing could not be performed or the smart card
	 * didn't have the corresponding private key.
	 */
	public static IEncodedCertChainAndSignature signDocument(File file, String pkcs11LibraryFileName, String keyStorePassword) throws SignDocumentException {
		try {
			IPrivateKeyAndCertChain privateKeyAndCertChain = SmartCardService.getPrivateKeyAndCertChain(pkcs11LibraryFileName, keyStorePassword);
			if(privateKeyAndCertChain.getPrivateKey() == null) {
				throw new SignDocumentException("Can not find the private key on the smart card.");
			} else if(privateKeyAndCertChain.getCertChain() == null) {
				throw new SignDocumentException("Could not find the certificate on the smart card.");
			} else {
				String encodedCertChain = DigitalSignatureService.encodeCertChain(privateKeyAndCertChain.getCertChain());
				// Same flow as the byte array overload, signing the given file. I/O errors while
				// reading it are reported as signing failures.
				String signature = Base64Service.encode(DigitalSignatureService.signDocument(file, privateKeyAndCertChain.getPrivateKey()));
				return new EncodedCertChainAndSignature(encodedCertChain, signature);
			}
		} catch (KeyStoreException e) {
			throw new SignDocumentException("Can not read the keystore from the smart card." +
					"\nPossible Reasons: " +
					"\n *) The smart card reader is not connected. " + 
					"\n *) The smart card is not inserted. " + 
					"\n *) The PKCS#11 implementation library is invalid. " +
					"\n *) The PIN for smart card is incorrect. " +
					"\nProblems details: " +
					e.getMessage(), e);
		} catch (CertificateException e) {
			throw new SignDocumentException("Invalid certificate on the smart card.", e);
		} catch (GeneralSecurityException e) {
			throw new SignDocumentException("File signing failed. " +
					"\nProblem details: " + e.getMessage());
		} catch (IOException e) {
			throw new SignDocumentException("File signing failed. " +
					"\nProblem details: " + e.getMessage());
		}
	}
}
