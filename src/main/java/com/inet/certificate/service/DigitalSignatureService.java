package com.inet.certificate.service;

import com.inet.base.service.Base64Service;
import com.inet.base.service.IOService;
import com.inet.certificate.CertificateValidationException;
import com.inet.certificate.IEncodedCertChainAndSignature;
import com.inet.certificate.IPrivateKeyAndCertChain;
import com.inet.certificate.ISignatureInfo;
import com.inet.certificate.SignDocumentException;
import com.inet.certificate.impl.EncodedCertChainAndSignature;
import com.inet.certificate.impl.PrivateKeyAndCertChain;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static service methods to work with digital signatures and certificates.<br>
 * The following algorithms are used:
 * <dl>
 * <dt>Digest Algorithms</dt>
 * <dd>SHA-1</dd>
 * <dt>Encryption Algorithms</dt>
 * <dd>RSA</dd>
 * </dl>
 * 
 */
public final class DigitalSignatureService {

    private static final String X509_CERTIFICATE_TYPE = "X.509"; //$NON-NLS-1$

    private static final String CERT_CHAIN_ENCODING = "PkiPath"; //$NON-NLS-1$

    /**
     * Digital signature algorithm name: SHA-1
     */
    private static final String DIGITAL_SIGNATURE_ALGORITHM_NAME = "SHA1withRSA"; //$NON-NLS-1$

    /**
     * Certification path Validation algorithm name
     */
    private static final String CERT_CHAIN_VALIDATION_ALGORITHM = "PKIX"; //$NON-NLS-1$

    /**
     * Encoded by PKCS#12 algorithm keystore type PKCS12.
     */
    private static final String PKCS12_KEYSTORE_TYPE = "PKCS12"; //$NON-NLS-1$

    private static final String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----"; //$NON-NLS-1$
    private static final String END_CERTIFICATE = "-----END CERTIFICATE-----"; //$NON-NLS-1$

    // 
    // PUBLIC API
    //

    /**
     * Generates an instance of DER certificate factory and loads DER certificate data
     * from the specified input stream.
     * @param in input stream with certificate data
     * @return generated certificate instance
     * @throws GeneralSecurityException if any error occurs
     */
    public static X509Certificate loadX509Certificate( final InputStream in ) throws GeneralSecurityException {
        return (X509Certificate) CertificateFactory.getInstance( X509_CERTIFICATE_TYPE ).generateCertificate( in );
    }

    /**
     * Loads DER certificate data from the file with specified name.
     * @param fileName name of certificate file
     * @return generated certificate instance
     * @throws GeneralSecurityException if any error occurs
     * @throws FileNotFoundException if specified file doesn't exist
     * @throws IOException if any IO problem occurs
     */
    public static X509Certificate loadX509Certificate( final String fileName ) throws GeneralSecurityException,
                                                                              IOException {
        InputStream input = new FileInputStream( fileName );
        try {
            return loadX509Certificate( input );
        } finally {
            input.close();
        }
    }

    /**
     * Loads DER certificate data from the specified byte array.
     * @param byteArray byte array with certificate data
     * @return generated certificate instance
     * @throws GeneralSecurityException if any error occurs
     * @throws IOException if any IO problem occurs
     */
    public static X509Certificate loadX509Certificate( final byte[] byteArray ) throws GeneralSecurityException,
                                                                                IOException {
        InputStream in = new ByteArrayInputStream( byteArray );
        try {
            return loadX509Certificate( in );
        } finally {
            in.close();
        }
    }

    /**
     * Generates an instance of DER certificate factory and loads certificates data
     * from the specified input stream.
     * @param in input stream with certificates data
     * @return an array of generated certificate instances
     * @throws GeneralSecurityException if any error occurs
     */
    public static X509Certificate[] loadX509Certificates( final InputStream in ) throws GeneralSecurityException {
        Collection<? extends Certificate> certificates = CertificateFactory.getInstance( X509_CERTIFICATE_TYPE )
                                                                           .generateCertificates( in );
        return certificates.toArray( new X509Certificate[certificates.size()] );
    }

    /**
     * Loads DER certificates data from the file with specified name.
     * @param fileName name of certificates file
     * @return an array of generated certificate instances
     * @throws GeneralSecurityException if any error occurs
     * @throws FileNotFoundException if specified file doesn't exist
     * @throws IOException if any IO problem occurs
     */
    public static X509Certificate[] loadX509Certificates( final String fileName ) throws GeneralSecurityException,
                                                                                 IOException {
        InputStream input = new FileInputStream( fileName );
        try {
            return loadX509Certificates( input );
        } finally {
            input.close();
        }
    }

    /**
     * Loads DER certificates data from the specified byte array.
     * @param byteArray byte array with certificates data
     * @return an array of generated certificate instances
     * @throws GeneralSecurityException if any error occurs
     * @throws IOException if any IO problem occurs
     */
    public static X509Certificate[] loadX509Certificates( final byte[] byteArray ) throws GeneralSecurityException,
                                                                                  IOException {
        InputStream in = new ByteArrayInputStream( byteArray );
        try {
            return loadX509Certificates( in );
        } finally {
            in.close();
        }
    }

    /**
     * Generates an instance of PKCS12 key store and loads keystore data from the specified
     * input stream.
     * @param in input stream with key store data
     * @param keyStorePassword keystore password
     * @return generated key store instance
     * @throws GeneralSecurityException if any error occurs
     * @throws IOException if any IO problem occurs
     */
    public static KeyStore loadKeyStore( final InputStream in,
                                         final String keyStorePassword ) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance( PKCS12_KEYSTORE_TYPE );
        keyStore.load( in, keyStorePassword.toCharArray() );

        return keyStore;
    }

    /**
     * Loads key store data from the file with specified name.
     * @param fileName name of key store file
     * @param keyStorePassword keystore password
     * @return generated key store instance
     * @throws GeneralSecurityException if any error occurs
     * @throws FileNotFoundException if specified file doesn't exist
     * @throws IOException if any IO problem occurs
     */
    public static KeyStore loadKeyStore( final String fileName,
                                         final String keyStorePassword ) throws GeneralSecurityException, IOException {
        InputStream input = new FileInputStream( fileName );
        try {
            return loadKeyStore( input, keyStorePassword );
        } finally {
            input.close();
        }
    }

    /**
     * Loads key store data from the specified byte array.
     * @param byteArray byte array with key store data
     * @param keyStorePassword keystore password
     * @return generated key store instance
     * @throws GeneralSecurityException if any error occurs
     * @throws IOException if any IO problem occurs
     */
    public static KeyStore loadKeyStore( final byte[] byteArray,
                                         final String keyStorePassword ) throws GeneralSecurityException, IOException {
        InputStream in = new ByteArrayInputStream( byteArray );
        try {
            return loadKeyStore( in, keyStorePassword );
        } finally {
            in.close();
        }
    }

    /**
     * Retrieves private key and corresponding certification chain from the
     * specified key store.
     * @param keyStore key store object
     * @param privateKeyPassword private key password
     * @return an instance of {@link IPrivateKeyAndCertChain} implementation
     *         which holds private key and certification chain
     * @throws KeyStoreException if any error occurs
     */
    public static IPrivateKeyAndCertChain getPrivateKeyAndCertChain( final KeyStore keyStore,
                                                                     final String privateKeyPassword ) throws KeyStoreException {
        char[] privateKeyPasswordArray = privateKeyPassword.toCharArray();
        Enumeration<String> entries = keyStore.aliases();
        try {
            if ( !entries.hasMoreElements() ) {
                throw new KeyStoreException( "The keystore is empty!" ); //$NON-NLS-1$
            }
            String entryAlias = entries.nextElement();
            // Assuming that we have just the first pair which is used for signing
            // If file consists of multiple pairs we ignore all except the first one.
            Certificate[] certChain = keyStore.getCertificateChain( entryAlias );
            PrivateKey privateKey = (PrivateKey) keyStore.getKey( entryAlias, privateKeyPasswordArray );

            return new PrivateKeyAndCertChain( privateKey, certChain);
        } catch ( NoSuchAlgorithmException e ) {
            throw new KeyStoreException( e.getMessage(), e );
        } catch ( UnrecoverableKeyException e ) {
            throw new KeyStoreException( e.getMessage(), e );
        }
    }

    /**
     * Retrieves private key and corresponding certification chain from the
     * specified key store file.
     * @param keyStoreFileName name of the file with keystore data
     * @param privateKeyPassword private key password
     * @return an instance of {@link IPrivateKeyAndCertChain} implementation
     *         which holds private key and certification chain
     * @throws KeyStoreException if any error occurs
     */
    public static IPrivateKeyAndCertChain getPrivateKeyAndCertChain( final String keyStoreFileName,
                                                                     final String privateKeyPassword ) throws KeyStoreException {
        KeyStore keyStore = null;
        // Step 1. Load PKCS12 keystore file.
        try {
            keyStore = loadKeyStore( keyStoreFileName, privateKeyPassword );
        } catch ( GeneralSecurityException e ) {
            throw new KeyStoreException( e.getMessage(), e );
        } catch ( IOException e ) {
            throw new KeyStoreException( e.getMessage(), e );
        }
        assert keyStore != null;
        return getPrivateKeyAndCertChain( keyStore, privateKeyPassword );
    }

    /**
     * Retrieves private key and corresponding certification chain from the
     * specified input stream which contains key store data.
     * @param keyStoreStream input stream with key store data
     * @param privateKeyPassword private key password
     * @return an instance of {@link IPrivateKeyAndCertChain} implementation
     *         which holds private key and certification chain
     * @throws KeyStoreException if any error occurs
     */
    public static IPrivateKeyAndCertChain getPrivateKeyAndCertChain( final InputStream keyStoreStream,
                                                                     final String privateKeyPassword ) throws KeyStoreException {
        KeyStore keyStore = null;
        // Step 1. Load PKCS12 keystore from input stream.
        try {
            keyStore = loadKeyStore( keyStoreStream, privateKeyPassword );
        } catch ( GeneralSecurityException e ) {
            throw new KeyStoreException( e.getMessage(), e );
        } catch ( IOException e ) {
            throw new KeyStoreException( e.getMessage(), e );
        }
        assert keyStore != null;
        return getPrivateKeyAndCertChain( keyStore, privateKeyPassword );
    }

    /**
     * Retrieves private key and corresponding certification chain from the
     * specified byte array which contains key store data.
     * @param keyStoreByteArray byte array with key store data
     * @param privateKeyPassword private key password
     * @return an instance of {@link IPrivateKeyAndCertChain} implementation
     *         which holds private key and certification chain
     * @throws KeyStoreException if any error occurs
     */
    public static IPrivateKeyAndCertChain getPrivateKeyAndCertChain( final byte[] keyStoreByteArray,
                                                                     final String privateKeyPassword ) throws KeyStoreException {
        KeyStore keyStore = null;
        // Step 1. Load PKCS12 keystore from byte array.
        try {
            keyStore = loadKeyStore( keyStoreByteArray, privateKeyPassword );
        } catch ( GeneralSecurityException e ) {
            throw new KeyStoreException( e.getMessage(), e );
        } catch ( IOException e ) {
            throw new KeyStoreException( e.getMessage(), e );
        }
        assert keyStore != null;
        return getPrivateKeyAndCertChain( keyStore, privateKeyPassword );
    }

    /**
     * Performs encoding the specified DER certification chain using PkiPath
     * algorithm and encodes the result of encoding using Base64 algorithm.
     * @param certChain an array containing certificates in certification chain
     * @return result of the following sequence (certChain&rarr;DER
     *         encoding&rarr;PkiPath encoding&rarr;Base64 encoding
     * @throws CertificateException if the specified certificates contain invalid
     *         data or DER, PkiPath encoding algorithms are not supported
     */
    public static String encodeCertChain( final Certificate[] certChain ) throws CertificateException {
        List<Certificate> certificates = Arrays.asList( certChain );
        CertPath certPath = CertificateFactory.getInstance( X509_CERTIFICATE_TYPE ).generateCertPath( certificates );
        byte[] encodedByteArray = certPath.getEncoded( CERT_CHAIN_ENCODING );

        return Base64Service.encode( encodedByteArray );
    }

    /**
     * Decodes the specified Base64 encoded certification chain and converts it
     * into java certification chain
     * @param encodedCertPath Base64 encoded certification chain
     * @return an instance of java certification chain
     * @throws CertificateException if the specified certificates contain invalid
     *         data or PkiPath encoding algorithms are not supported
     * @throws IOException if any IO problem occurs
     */
    public static CertPath loadCertPath( final String encodedCertPath ) throws CertificateException, IOException {
        // Step 1. Decode Base64 representation.
        byte[] certPathByteArray = Base64Service.decode( encodedCertPath );

        // Step 2. Generate java certification chain corresponding to parsed data.
        CertificateFactory certificateFactory = CertificateFactory.getInstance( X509_CERTIFICATE_TYPE );
        InputStream certPathInputStream = new ByteArrayInputStream( certPathByteArray );
        try {
            return certificateFactory.generateCertPath( certPathInputStream, CERT_CHAIN_ENCODING );
        } finally {
            certPathInputStream.close();
        }
    }

    /**
     * Creates an instance of java certification chain using the specified
     * certificate array.
     * @param certs an array of certificates
     * @return an instance of java certification chain
     * @throws CertificateException if the specified certificates contain invalid
     *         data
     */
    public static CertPath loadCertPath( final Certificate[] certs ) throws CertificateException {
        List<Certificate> certificates = Arrays.asList( certs );
        return CertificateFactory.getInstance( X509_CERTIFICATE_TYPE ).generateCertPath( certificates );
    }

    /**
     * Creates an instance of java certification chain using the specified list
     * of certificates
     * @param certificates list of certificates
     * @return an instance of java certification chain
     * @throws CertificateException if the specified certificates contain invalid
     *         data
     */
    public static CertPath loadCertPath( final List<Certificate> certificates ) throws CertificateException {
        return CertificateFactory.getInstance( X509_CERTIFICATE_TYPE ).generateCertPath( certificates );
    }

    /**
     * Performs digest encryption and signs the specified document with the
     * private key retrieved from the specified key store.
     * @param signedDocumentFileName file to be signed
     * @param keyStoreFileName file with key store data
     * @param privateKeyPassword private key password
     * @return an instance of {@link IEncodedCertChainAndSignature}
     * @throws SignDocumentException if any error occurs
     */
    public static IEncodedCertChainAndSignature signDocument( final String signedDocumentFileName,
                                                              final String keyStoreFileName,
                                                              final String privateKeyPassword ) throws SignDocumentException {
        assert signedDocumentFileName != null;
        assert keyStoreFileName != null;
        assert privateKeyPassword != null;

        try {
            // Step 1. Retrieve private key and certification chain from the key store file.
            IPrivateKeyAndCertChain privateKeyAndCertChain = getPrivateKeyAndCertChain( keyStoreFileName, privateKeyPassword );
            // Step 1.1 If private key file doesn't contain private key entry throw exception.
            PrivateKey privateKey = privateKeyAndCertChain.getPrivateKey();
            if ( privateKey == null ) {
                throw new SignDocumentException( "Can not find the private key in the specified keystore file [" //$NON-NLS-1$
                                                 + keyStoreFileName
                                                 + "]." ); //$NON-NLS-1$
            }
            // Step 1.2 If private key file doesn't contain certificate data throw exception
            Certificate[] certs = privateKeyAndCertChain.getCertChain();
            if ( certs == null ) {
                throw new SignDocumentException( "Can not find neither certificate nor certification chain in the specified keystore file [" //$NON-NLS-1$
                                                 + keyStoreFileName
                                                 + "]." ); //$NON-NLS-1$
            }
            // Step 2. Generate (Base64 encoded certification chain)+signature pair.
            String encodedCertChain = encodeCertChain( certs );
            String signature = Base64Service.encode( signDocument( signedDocumentFileName, privateKey ) );
            return new EncodedCertChainAndSignature( encodedCertChain, signature );
        } catch ( KeyStoreException e ) {
            throw new SignDocumentException( "Can not extract certification chain and corresponding private key from the specified keystore file with given password." //$NON-NLS-1$
                                             + " Probably the password is incorrect or keystore file doesn't exist.", e ); //$NON-NLS-1$
        } catch ( CertificateException e ) {
            throw new SignDocumentException( "Invalid certification chain found in the file [" + keyStoreFileName + "]", //$NON-NLS-1$ //$NON-NLS-2$
                                             e );
        } catch ( GeneralSecurityException e ) {
            throw new SignDocumentException( "Error signning file [" + signedDocumentFileName + "]", e ); //$NON-NLS-1$ //$NON-NLS-2$
        } catch ( IOException e ) {
            throw new SignDocumentException( "Can not read the file for signing [" + signedDocumentFileName + "]", e ); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Performs digest encryption and signs the specified document with the
     * private key retrieved from the specified key store stream
     * @param signedDocument file to be signed
     * @param keyStoreStream key store data
     * @param privateKeyPassword private key password
     * @return an instance of {@link IEncodedCertChainAndSignature}
     * @throws SignDocumentException if any error occurs
     */
    public static IEncodedCertChainAndSignature signDocument( final File signedDocument,
                                                              final InputStream keyStoreStream,
                                                              final String privateKeyPassword ) throws SignDocumentException {
        assert signedDocument != null;
        assert keyStoreStream != null;
        assert privateKeyPassword != null;

        try {
            // Step 1. Retrieve private key and certification chain from the key store stream.
            IPrivateKeyAndCertChain privateKeyWithCertChain = getPrivateKeyAndCertChain( keyStoreStream, privateKeyPassword );
            PrivateKey privateKey = privateKeyWithCertChain.getPrivateKey();
            if ( privateKey == null ) {
                throw new SignDocumentException( "Can not find the private key in the specified keystore stream [" + keyStoreStream + "]." ); //$NON-NLS-1$ //$NON-NLS-2$
            }
            Certificate[] certs = privateKeyWithCertChain.getCertChain();
            if ( certs == null ) {
                throw new SignDocumentException( "Can not find neither certificate nor certification chain in the specified keystore stream [" //$NON-NLS-1$
                                                 + keyStoreStream
                                                 + "]." ); //$NON-NLS-1$
            }
            // Step 2. Generate (Base64 encoded certification chain)+signature pair.
            String encodedCertChain = encodeCertChain( certs );
            String signature = Base64Service.encode( signDocument( signedDocument, privateKey ) );
            return new EncodedCertChainAndSignature( encodedCertChain, signature );
        } catch ( KeyStoreException e ) {
            throw new SignDocumentException( "Can not extract certification chain and corresponding private key from the specified keystore stream with given password." //$NON-NLS-1$
                                             + " Probably the password is incorrect or keystore stream is invalidate.", e ); //$NON-NLS-1$
        } catch ( CertificateException e ) {
            throw new SignDocumentException( "Invalid certification chain found in the stream [" + keyStoreStream + "]", e ); //$NON-NLS-1$ //$NON-NLS-2$
        } catch ( GeneralSecurityException e ) {
            throw new SignDocumentException( "Error signing file [" + signedDocument.getAbsolutePath() + "]", e ); //$NON-NLS-1$ //$NON-NLS-2$
        } catch ( IOException e ) {
            throw new SignDocumentException( "Can not read the file for signing [" + signedDocument.getAbsolutePath() + "]", e ); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Performs digest encryption and signs the specified document with the
     * private key retrieved from the specified key store byte array.
     * @param signedDocument document to be signed
     * @param keyStoreByteArray key store data
     * @param privateKeyPassword private key password
     * @return an instance of {@link IEncodedCertChainAndSignature}
     * @throws SignDocumentException if any error occurs
     */
    public static IEncodedCertChainAndSignature signDocument( final byte[] signedDocument,
                                                              final byte[] keyStoreByteArray,
                                                              final String privateKeyPassword ) throws SignDocumentException {
        assert signedDocument != null;
        assert keyStoreByteArray != null;
        assert privateKeyPassword != null;

        try {
            // Step 1. Retrieve private key and certification chain from the key store byte array.
            IPrivateKeyAndCertChain privateKeyWithCertChain = getPrivateKeyAndCertChain( keyStoreByteArray, privateKeyPassword );
            PrivateKey privateKey = privateKeyWithCertChain.getPrivateKey();
            if ( privateKey == null ) {
                throw new SignDocumentException( "Can not find the private key in the specified keystore byte stream [" //$NON-NLS-1$
                                                 + keyStoreByteArray
                                                 + "]." ); //$NON-NLS-1$
            }
            Certificate[] certs = privateKeyWithCertChain.getCertChain();
            if ( certs == null ) {
                throw new SignDocumentException( "Can not find neither certificate nor certification chain in the specified keystore byte stream [" //$NON-NLS-1$
                                                 + keyStoreByteArray
                                                 + "]." ); //$NON-NLS-1$
            }
            // Step 2. Generate (Base64 encoded certification chain)+signature pair.
            String encodedCertChain = encodeCertChain( certs );
            String signature = Base64Service.encode( signDocument( signedDocument, privateKey ) );
            return new EncodedCertChainAndSignature( encodedCertChain, signature );
        } catch ( KeyStoreException e ) {
            throw new SignDocumentException( "Can not extract certification chain and corresponding private key from the specified keystore data with given password." //$NON-NLS-1$
                                             + " Probably the password is incorrect or keystore data is invalidate.", e ); //$NON-NLS-1$
        } catch ( CertificateException e ) {
            throw new SignDocumentException( "Invalid certification chain found in the byte stream [" + keyStoreByteArray + "]", e ); //$NON-NLS-1$ //$NON-NLS-2$
        } catch ( GeneralSecurityException e ) {
            throw new SignDocumentException( "Error signing data [" + signedDocument + "]", e ); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Performs digest encryption for the specified byte array and signs it with
     * the private key included in the specified private key with certification
     * chain holder.
     * @param signedDocument document to be signed
     * @param privateKeyWithCertChain an instance of {@link IPrivateKeyAndCertChain} implementation holding
     *        private key and corresponding certification chain
     * @return an instance of {@link IEncodedCertChainAndSignature}
     * @throws SignDocumentException if any error occurs
     */
    public static IEncodedCertChainAndSignature signDocument( final byte[] signedDocument,
                                                              final IPrivateKeyAndCertChain privateKeyWithCertChain ) throws SignDocumentException {
        assert signedDocument != null;
        assert privateKeyWithCertChain != null;

        try {
            // Step 1. Retrieve private key and certification chain.
            PrivateKey privateKey = privateKeyWithCertChain.getPrivateKey();
            if ( privateKey == null ) {
                throw new SignDocumentException( "Can not find the private key in the specified private key and certification chain structure." ); //$NON-NLS-1$
            }
            Certificate[] certs = privateKeyWithCertChain.getCertChain();
            if ( certs == null ) {
                throw new SignDocumentException( "Can not find neither certificate nor certification chain in the specified private key and certification chain structure." ); //$NON-NLS-1$
            }
            // Step 2. Generate (Base64 encoded certification chain)+signature pair.
            String encodedCertChain = encodeCertChain( certs );
            String signature = Base64Service.encode( signDocument( signedDocument, privateKey ) );
            return new EncodedCertChainAndSignature( encodedCertChain, signature );
        } catch ( KeyStoreException e ) {
            throw new SignDocumentException( "Can not extract certification chain and corresponding private key from the specified keystore data with given password." //$NON-NLS-1$
                                             + " Probably the password is incorrect or keystore data is invalidate.", e ); //$NON-NLS-1$
        } catch ( CertificateException e ) {
            throw new SignDocumentException( "Invalid certification chain found in the private key and certification chain structure", e ); //$NON-NLS-1$
        } catch ( GeneralSecurityException e ) {
            throw new SignDocumentException( "Error signing data [" + signedDocument + "]", e ); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Verifies signature with given document and public key. If the signature
     * and document are consistent the method returns <b>true</b>.
     * @param document document byte array
     * @param publicKey public key
     * @param signature signature for the specified document
     * @return <b>true</b> if document signature is consistent otherwise the
     *         method returns <b>false</b>
     * @throws GeneralSecurityException if any error occurs
     */
    public static boolean verifyDocumentSignature( final byte[] document,
                                                   final PublicKey publicKey,
                                                   final byte[] signature ) throws GeneralSecurityException {
        Signature algorithm = Signature.getInstance( DIGITAL_SIGNATURE_ALGORITHM_NAME );
        algorithm.initVerify( publicKey );
        algorithm.update( document );

        return algorithm.verify( signature );
    }

    /**
     * Verifies signature with given document and public key. If the signature
     * and document are consistent the method returns <b>true</b>.
     * @param document document byte array
     * @param publicKey public key
     * @param encodedSignature Base64 encoded signature for the specified document
     * @return <b>true</b> if document signature is consistent otherwise the
     *         method returns <b>false</b>
     * @throws GeneralSecurityException if any error occurs
     */
    public static boolean verifyDocumentSignature( final byte[] document,
                                                   final PublicKey publicKey,
                                                   final String encodedSignature ) throws GeneralSecurityException {
        Signature algorithm = Signature.getInstance( DIGITAL_SIGNATURE_ALGORITHM_NAME );
        algorithm.initVerify( publicKey );
        algorithm.update( document );

        return algorithm.verify( Base64Service.decode( encodedSignature ) );
    }

    /**
     * Verifies signature with given signed document and public key. If the signature
     * and document are consistent the method returns <b>true</b>.
     * @param signedDocument signed document
     * @param publicKey public key
     * @param signature signature for the specified document
     * @return <b>true</b> if document signature is consistent otherwise the
     *         method returns <b>false</b>
     * @throws GeneralSecurityException if any error occurs
     * @throws IOException if any IO problem occurs
     */
    public static boolean verifyDocumentSignature( final File signedDocument,
                                                   final PublicKey publicKey,
                                                   final byte[] signature ) throws GeneralSecurityException,
                                                                           IOException {
        return verifyDocumentSignature( IOService.readToBytes( signedDocument ), publicKey, signature );
    }

    /**
     * Verifies signature with given signed document and public key. If the signature
     * and document are consistent the method returns <b>true</b>.
     * @param signedDocument signed document
     * @param publicKey public key
     * @param encodedSignature Base64 encoded signature for the specified document
     * @return <b>true</b> if document signature is consistent otherwise the
     *         method returns <b>false</b>
     * @throws GeneralSecurityException if any error occurs
     * @throws IOException if any IO problem occurs
     */
    public static boolean verifyDocumentSignature( final File signedDocument,
                                                   final PublicKey publicKey,
                                                   final String encodedSignature ) throws GeneralSecurityException,
                                                                                  IOException {
        return verifyDocumentSignature( IOService.readToBytes( signedDocument ),
                                        publicKey,
                                        Base64Service.decode( encodedSignature ) );
    }

    /**
     * Verifies signature with given signed document file and public key. If the signature
     * and document are consistent the method returns <b>true</b>.
     * @param signedDocumentFileName signed document file name
     * @param publicKey public key
     * @param signature signature for the specified document
     * @return <b>true</b> if document signature is consistent otherwise the
     *         method returns <b>false</b>
     * @throws GeneralSecurityException if any error occurs
     * @throws IOException if any IO problem occurs
     */
    public static boolean verifyDocumentSignature( final String signedDocumentFileName,
                                                   final PublicKey publicKey,
                                                   final byte[] signature ) throws GeneralSecurityException,
                                                                           IOException {
        return verifyDocumentSignature( new File( signedDocumentFileName ), publicKey, signature );
    }

    /**
     * Verifies signature with given signed document file and public key. If the signature
     * and document are consistent the method returns <b>true</b>.
     * @param signedDocumentFileName signed document file name
     * @param publicKey public key
     * @param encodedSignature Base64 encoded signature for the specified document
     * @return <b>true</b> if document signature is consistent otherwise the
     *         method returns <b>false</b>
     * @throws GeneralSecurityException if any error occurs
     * @throws IOException if any IO problem occurs
     */
    public static boolean verifyDocumentSignature( final String signedDocumentFileName,
                                                   final PublicKey publicKey,
                                                   final String encodedSignature ) throws GeneralSecurityException,
                                                                                  IOException {
        return verifyDocumentSignature( new File( signedDocumentFileName ),
                                        publicKey,
                                        Base64Service.decode( encodedSignature ) );
    }

    /**
     * Verifies signature with given signed document and X509 certificate. If the signature
     * and document are consistent the method returns <b>true</b>.
     * @param signedDocument signed document
     * @param certificate X509 certificate contained document signature verification public key
     * @param signature signature for the specified document
     * @return <b>true</b> if document signature is consistent otherwise the
     *         method returns <b>false</b>
     * @throws GeneralSecurityException if any error occurs
     */
    public static boolean verifyDocumentSignature( final byte[] signedDocument,
                                                   final X509Certificate certificate,
                                                   final byte[] signature ) throws GeneralSecurityException {
        PublicKey publicKey = certificate.getPublicKey();
        return verifyDocumentSignature( signedDocument, publicKey, signature );
    }

    /**
     * Verifies signature with given signed document and X509 certificate. If the signature
     * and document are consistent the method returns <b>true</b>.
     * @param signedDocument signed document
     * @param certificate X509 certificate contained document signature verification public key
     * @param encodedSignature Base64 encoded signature for the specified document
     * @return <b>true</b> if document signature is consistent otherwise the
     *         method returns <b>false</b>
     * @throws GeneralSecurityException if any error occurs
     */
    public static boolean verifyDocumentSignature( final byte[] signedDocument,
                                                   final X509Certificate certificate,
                                                   final String encodedSignature ) throws GeneralSecurityException {
        PublicKey publicKey = certificate.getPublicKey();
        return verifyDocumentSignature( signedDocument, publicKey, encodedSignature );
    }

    /**
     * Verifies signature with given signed document and X509 certificate. If the signature
     * and document are consistent the method returns <b>true</b>.
     * @param signedDocument signed document
     * @param certificate X509 certificate contained document signature verification public key
     * @param signature signature for the specified document
     * @return <b>true</b> if document signature is consistent otherwise the
     *         method returns <b>false</b>
     * @throws GeneralSecurityException if any error occurs
     * @throws IOException if any IO problem occurs
     */
    public static boolean verifyDocumentSignature( final File signedDocument,
                                                   final X509Certificate certificate,
                                                   final byte[] signature ) throws GeneralSecurityException,
                                                                           IOException {
        PublicKey publicKey = certificate.getPublicKey();
        return verifyDocumentSignature( signedDocument, publicKey, signature );
    }

    /**
     * Verifies signature with given signed document and X509 certificate. If the signature
     * and document are consistent the method returns <b>true</b>.
     * @param signedDocument signed document
     * @param certificate X509 certificate contained document signature verification public key
     * @param encodedSignature Base64 encoded signature for the specified document
     * @return <b>true</b> if document signature is consistent otherwise the
     *         method returns <b>false</b>
     * @throws GeneralSecurityException if any error occurs
     * @throws IOException if any IO problem occurs
     */
    public static boolean verifyDocumentSignature( final File signedDocument,
                                                   final X509Certificate certificate,
                                                   final String encodedSignature ) throws GeneralSecurityException,
                                                                                  IOException {
        PublicKey publicKey = certificate.getPublicKey();
        return verifyDocumentSignature( signedDocument, publicKey, Base64Service.decode( encodedSignature ) );
    }

    /**
     * Verifies signature with given signed document file name and X509 certificate.
     * If the signature and document are consistent the method returns <b>true</b>.
     * @param signedDocumentFileName signed document file name
     * @param certificate X509 certificate contained document signature verification public key
     * @param encodedSignature Base64 encoded signature for the specified document
     * @return <b>true</b> if document signature is consistent otherwise the
     *         method returns <b>false</b>
     * @throws GeneralSecurityException if any error occurs
     * @throws IOException if any IO problem occurs
     */
    public static boolean verifyDocumentSignature( final String signedDocumentFileName,
                                                   final X509Certificate certificate,
                                                   final String encodedSignature ) throws GeneralSecurityException,
                                                                                  IOException {
        PublicKey publicKey = certificate.getPublicKey();
        return verifyDocumentSignature( signedDocumentFileName, publicKey, Base64Service.decode( encodedSignature ) );
    }

    /**
     * Verifies signature with given signed document file name and X509 certificate.
     * If the signature and document are consistent the method returns <b>true</b>.
     * @param signedDocumentFileName signed document file name
     * @param certificate X509 certificate contained document signature verification public key
     * @param signature signature for the specified document
     * @return <b>true</b> if document signature is consistent otherwise the
     *         method returns <b>false</b>
     * @throws GeneralSecurityException if any error occurs
     * @throws IOException if any IO problem occurs
     */
    public static boolean verifyDocumentSignature( final String signedDocumentFileName,
                                                   final X509Certificate certificate,
                                                   final byte[] signature ) throws GeneralSecurityException,
                                                                           IOException {
        PublicKey publicKey = certificate.getPublicKey();
        return verifyDocumentSignature( signedDocumentFileName, publicKey, signature );
    }

    /**
     * Validate a leaf X509 certificate against every certificate from the
     * specified list. If the leaf certificate is not validated against any certificate
     * from the list the method throws a {@link CertificateValidationException}.
     * @param certificate certificate to be validated
     * @param trustedCertificates list of certificates against which the specified certificate should be validated
     * @throws CertificateExpiredException if given X509 certificate is expired
     * @throws CertificateNotYetValidException if given X509 certificate is not valid
     * @throws CertificateValidationException if given X509 certificate does
     *         not match any certificate from the list
     */
    public static void verifyCertificate( final X509Certificate certificate,
                                          final X509Certificate[] trustedCertificates ) throws CertificateExpiredException,
                                                                                       CertificateNotYetValidException,
                                                                                       CertificateValidationException {
        int i = 0;
        certificate.checkValidity();
        for ( i = 0; i < trustedCertificates.length; i++ ) {
            X509Certificate caCert = trustedCertificates[i];
            try {
                certificate.verify( caCert.getPublicKey() );
                break;
            } catch ( GeneralSecurityException e ) {
                continue;
            }
        }
        if ( i == trustedCertificates.length ) {
            throw new CertificateValidationException( "Can not find trusted parent certificate." ); //$NON-NLS-1$
        }
    }

    /**
     * Verify certification chain against the list of the parent certificates.
     * If verification of certification chain fails the method throws a
     * {@link CertPathValidatorException}.
     * @param certPath an instance of certification chain
     * @param trustedCertificates an array of trusted certificates
     * @throws CertPathValidatorException if verification of given certification
     *         chain failed
     */
    public static void verifyCertificateChain( final CertPath certPath,
                                               final X509Certificate[] trustedCertificates ) throws CertPathValidatorException {
        if ( certPath.getCertificates().size() < 2 ) {
            throw new CertPathValidatorException( "The certification chain is too short. It should consist of at least 2 certificates." ); //$NON-NLS-1$
        }

        Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
        for ( int i = 0; i < trustedCertificates.length; i++ ) {
            final X509Certificate trustedCertificate = trustedCertificates[i];
            TrustAnchor trustAnchor = new TrustAnchor( trustedCertificate, null );
            trustAnchors.add( trustAnchor );
        }
        try {
            PKIXParameters pkixParams = new PKIXParameters( trustAnchors );
            pkixParams.setRevocationEnabled( false );
    
            CertPath chainWithoutRootCert = removeLastCertPath( certPath );
    
            CertPathValidator certPathValidator = CertPathValidator.getInstance( CERT_CHAIN_VALIDATION_ALGORITHM );
            certPathValidator.validate( chainWithoutRootCert, pkixParams );
        } catch (GeneralSecurityException ex) {
            throw new CertPathValidatorException(ex.getMessage(), ex);
        }
    }

    /**
     * The utility method which allows converting X509 certificate from DER
     * format to PEM format.
     * @param derEncodedRawCert DER encoded certificate data
     * @return the certificate data converted to PEM format
     */
    public static byte[] convertRawCert2Cert( final byte[] derEncodedRawCert ) {
        String base64Block = Base64Service.encode( derEncodedRawCert );
        final String lineSeparator = IOService.LINE_SEPARATOR;
        // lines of 64 characters each
        int completeLinesCount = base64Block.length() >>> 6;
        int tailSize = base64Block.length() - ( completeLinesCount << 6 );

        int nBufferSize = BEGIN_CERTIFICATE.length()
                          + lineSeparator.length() * ( completeLinesCount + 2 )
                          + END_CERTIFICATE.length()
                          + base64Block.length();
        if ( tailSize > 0 ) {
            nBufferSize += tailSize + lineSeparator.length();
        }

        StringBuffer buffer = new StringBuffer( nBufferSize );
        buffer.append( BEGIN_CERTIFICATE ).append( lineSeparator );
        for ( int i = 0; i < completeLinesCount; i++ ) {
            buffer.append( base64Block.substring( i << 6, ( i + 1 ) << 6 ) ).append( lineSeparator );
        }
        if ( tailSize > 0 ) {
            buffer.append( base64Block.substring( completeLinesCount << 6 ) ).append( lineSeparator );
        }
        buffer.append( END_CERTIFICATE ).append( lineSeparator );

        return buffer.toString().getBytes();
    }

    /**
     * Removes the certificate on the first position in the certs list
     * and adds the rest of the certs into the key store as trusted CAs.
     * @param keyStore key store into which new trusted certificate entries should be added
     * @param certs array of certificates to be imported into the key store
     * @throws KeyStoreException if any error occurs
     */
    public static void addTrustCAIntoKeyStore( final KeyStore keyStore,
                                               final Certificate[] certs ) throws KeyStoreException {
        for ( Certificate certificate : removeFirstCertificate( certs ) ) {
            if ( certificate instanceof X509Certificate ) {
                X509Certificate x509Certificate = (X509Certificate) certificate;
                keyStore.setCertificateEntry( x509Certificate.getSerialNumber().toString( 36 ), certificate );
            }
        }
    }

    /**
     * Adds a certificate into the key store as trusted CA.
     * @param keyStore key store into which the certificate should be added
     * @param cert certificate to be imported into the key store
     * @throws KeyStoreException if any error occurs
     */
    public static void addTrustCAIntoKeyStore( final KeyStore keyStore,
                                               final Certificate cert ) throws KeyStoreException {
        if ( cert instanceof X509Certificate ) {
            X509Certificate x509Certificate = (X509Certificate) cert;
            keyStore.setCertificateEntry( x509Certificate.getSerialNumber().toString( 36 ), cert );
        }
    }

    /**
     * Removes the certificate on the first position in the certPath.
     * and adds the rest of the certs into the key store as trusted CAs.
     * @param keyStore key store into which new trusted certificate entries should be added
     * @param certPath certificate path object with certificates to be imported into the key store
     * @throws KeyStoreException if any error occurs
     */
    public static void addTrustCAIntoKeyStore( final KeyStore keyStore,
                                               final CertPath certPath ) throws KeyStoreException {
        for ( Certificate certificate : removeFirstCertificate( certPath ) ) {
            if ( certificate instanceof X509Certificate ) {
                X509Certificate x509Certificate = (X509Certificate) certificate;
                keyStore.setCertificateEntry( x509Certificate.getSerialNumber().toString( 36 ), certificate );
            }
        }
    }

    /**
     * Returns <b>true</b> if the specified signature verification result list
     * doesn't contain entries which are not verified nor validated.
     * @param resultsOfSignatureVerification list of signature verification result objects
     * @return <b>true</b> if the list contains no objects corresponding to invalid signatures.
     */
    public static boolean isValidate( final List<ISignatureInfo> resultsOfSignatureVerification ) {
        for ( ISignatureInfo resultOfSignatureVerification : resultsOfSignatureVerification ) {
            if ( !resultOfSignatureVerification.isVerified() || !resultOfSignatureVerification.isCertificateValidation() ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the first entry from the specified list with marked signature
     * as the signature covering the whole document.<br>
     * <br>
     * if there is no such object in the list the method returns <b>null</b>
     * @param resultsOfSignatureVerification list of signature verification
     * @return null or the {@link ISignatureInfo} object from the list
     */
    public static ISignatureInfo getPrimarySignature( final List<ISignatureInfo> resultsOfSignatureVerification ) {
        for ( ISignatureInfo resultOfSignatureVerification : resultsOfSignatureVerification ) {
            if ( resultOfSignatureVerification.isSignatureCoversWholeDocument() ) {
                return resultOfSignatureVerification;
            }
        }
        return null;
    }

    // 
    // IMPLEMENTATION
    //

    /**
     * Removes the last certificate from the given certification chain and
     * creates new certification chain containing all except last certificates
     * from the specified one.
     * @param certPath an instance of certification chain
     * @return new certification chain
     * @throws CertificateException if any error occurs
     */
    public static CertPath removeLastCertPath( final CertPath certPath ) throws CertificateException {
        List<? extends Certificate> certificates = certPath.getCertificates();
        List<? extends Certificate> subCertificates = certificates.subList( 0, certificates.size() - 1 );

        return CertificateFactory.getInstance( X509_CERTIFICATE_TYPE ).generateCertPath( subCertificates );
    }

    /**
     * Removes the first certificate from the specified certificates array and
     * returns the result in a new array.
     * @param certificates an array of certificates
     * @return a new array of certificates with all except first certificates
     */
    public static Certificate[] removeFirstCertificate( final Certificate[] certificates ) {
        if ( certificates.length > 1 ) {
            Certificate[] newCertificateList = new Certificate[certificates.length - 1];
            System.arraycopy( certificates, 1, newCertificateList, 0, certificates.length - 1 );
            return newCertificateList;
        }
        return certificates;
    }

    /**
     * Converts specified certification chain to an array of certificates and
     * removes the first certificate from the array.
     * @param certificatePath an instance of certification chain
     * @return new array of certificates without first certificate
     */
    public static Certificate[] removeFirstCertificate( final CertPath certificatePath ) {
        List<? extends Certificate> certificateList = certificatePath.getCertificates();
        int nSize = certificateList.size();
        if ( nSize > 1 ) {
            return certificateList.subList( 1, nSize ).toArray( new Certificate[nSize - 1] );
        }
        return certificateList.toArray( new Certificate[nSize] );
    }

    /**
     * Performs digest encryption and document signning with given RSA key.
     * @param signedDocument sign data
     * @param privateKey private key
     * @return DER encoded document signature
     * @throws GeneralSecurityException if any error occurs
     */
    static byte[] signDocument( final byte[] signedDocument,
                                final PrivateKey privateKey ) throws GeneralSecurityException {
        Signature algorithm = Signature.getInstance( DIGITAL_SIGNATURE_ALGORITHM_NAME );
        algorithm.initSign( privateKey );

        algorithm.update( signedDocument );
        return algorithm.sign();
    }

    /**
     * Performs digest encryption and document signning with given RSA key.
     * @param signedDocument file to be signed
     * @param privateKey private key
     * @return DER encoded document signature
     * @throws GeneralSecurityException if any error occurs
     * @throws IOException if any IO problem occurs
     */
    static byte[] signDocument( final File signedDocument,
                                final PrivateKey privateKey ) throws GeneralSecurityException, IOException {
        byte[] document = IOService.readToBytes( signedDocument );
        Signature algorithm = Signature.getInstance( DIGITAL_SIGNATURE_ALGORITHM_NAME );
        algorithm.initSign( privateKey );

        algorithm.update( document );
        return algorithm.sign();
    }

    /**
     * Performs digest encryption and document signning with given RSA key.
     * @param signedDocument the name of file which should be signed
     * @param privateKey private key
     * @return DER encoded document signature
     * @throws GeneralSecurityException if any error occurs
     * @throws IOException if any IO problem occurs
     */
    static byte[] signDocument( final String signedDocument,
                                final PrivateKey privateKey ) throws GeneralSecurityException, IOException {
        byte[] document = IOService.readToBytes( new File( signedDocument ) );
        Signature algorithm = Signature.getInstance( DIGITAL_SIGNATURE_ALGORITHM_NAME );
        algorithm.initSign( privateKey );

        algorithm.update( document );
        return algorithm.sign();
    }

}
