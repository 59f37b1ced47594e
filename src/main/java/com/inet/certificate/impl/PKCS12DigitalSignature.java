/*
 * Reads an X.509 certificate or a password-protected PKCS#12 key store from a path, a File, an
 * InputStream or a byte array. The result goes into the certificate, keyStore and password fields
 * inherited from AbstractDigitalSignature for later signing. Each loadCertificate overload builds
 * a CertificateFactory for X509_CERTIFICATE_TYPE and casts the parsed certificate to
 * X509Certificate. Each loadKeyStore overload creates a PKCS12 KeyStore and loads it with the
 * password. Every checked failure is rethrown as SignDocumentException with the original message
 * and cause, and streams the class opens itself are closed in finally, while a stream passed in by
 * the caller is left open.
 */
package com.inet.certificate.impl;

import com.inet.certificate.AbstractDigitalSignature;
import com.inet.certificate.SignDocumentException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * {@link PKCS12DigitalSignature} represents PKCS#12 signing solution.
 * Loads X.509 certificates and PKCS#12 {@link KeyStore}s.
 *
 */
public class PKCS12DigitalSignature extends AbstractDigitalSignature {

    // PKCS#12 keystore type.
    private static final String PKCS12_KEYSTORE_TYPE = "PKCS12";

    /**
     * Opens the file at the given path, parses one certificate from it and stores it in the
     * inherited certificate field. A missing file or unparseable data becomes
     * SignDocumentException.
     */
    @Override
    public void loadCertificate( String certificatePath ) throws SignDocumentException {
        // Starts as null so the finally block can tell whether the stream was ever opened; if the
        // FileInputStream constructor throws, there is nothing to close.
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream( certificatePath );
            final CertificateFactory certificateFactory = CertificateFactory.getInstance( X509_CERTIFICATE_TYPE );
            // generateCertificate reads a single certificate from the stream, so if the file holds
            // several, only the first is kept. The field is assigned only after parsing succeeds,
            // so on failure it keeps its previous value.
            certificate = (X509Certificate)certificateFactory.generateCertificate( inputStream );
        } catch( final FileNotFoundException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final CertificateException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } finally {
            // A failure to close is swallowed so it cannot replace an exception already thrown
            // from the try block or fail a load that otherwise succeeded.
            try {
                if( inputStream != null ) {
                    inputStream.close();
                }
            } catch( final IOException e ) {
                // Ignore
            }
        }
    }

    /**
     * The caller's stream is read but not closed here; the caller keeps ownership and must close
     * it.
     */
    @Override
    public void loadCertificate( InputStream certificateInputStream ) throws SignDocumentException {
        try {
            final CertificateFactory certificateFactory = CertificateFactory.getInstance( X509_CERTIFICATE_TYPE );
            certificate = (X509Certificate)certificateFactory.generateCertificate( certificateInputStream );
        } catch( final CertificateException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        }
    }

    /**
     * Same steps as the path overload, with the given File opened directly.
     */
    @Override
    public void loadCertificate( File certificateFile ) throws SignDocumentException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream( certificateFile );
            final CertificateFactory certificateFactory = CertificateFactory.getInstance( X509_CERTIFICATE_TYPE );
            certificate = (X509Certificate)certificateFactory.generateCertificate( inputStream );
        } catch( final FileNotFoundException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final CertificateException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } finally {
            try {
                if( inputStream != null ) {
                    inputStream.close();
                }
            } catch( final IOException e ) {
                // Ignore
            }
        }
    }

    /**
     * Parses the certificate from the given bytes. A null array leads to a NullPointerException,
     * which none of the catch blocks wraps.
     */
    @Override
    public void loadCertificate( byte[] certificateArray ) throws SignDocumentException {
        InputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream( certificateArray );
            final CertificateFactory certificateFactory = CertificateFactory.getInstance( X509_CERTIFICATE_TYPE );
            certificate = (X509Certificate)certificateFactory.generateCertificate( byteArrayInputStream );
        } catch( final CertificateException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } finally {
            // Closing a ByteArrayInputStream has no effect, so this block cannot change the
            // outcome.
            try {
                if( byteArrayInputStream != null ) {
                    byteArrayInputStream.close();
                }
            } catch( final IOException e ) {
                // Ignore
            }
        }
    }

    /**
     * Opens the PKCS#12 file at the path and loads it with the password. The password field is
     * assigned first, so it holds the new value even when the file is missing or the password is
     * wrong.
     */
    @Override
    public void loadKeyStore( String keyStorePath, String password ) throws SignDocumentException {
        InputStream inputStream = null;
        try {
            this.password = password;
            inputStream = new FileInputStream( keyStorePath );
            // keyStore is replaced before load runs, so if load throws, the field holds a new,
            // unloaded KeyStore rather than the previous one.
            keyStore = KeyStore.getInstance( PKCS12_KEYSTORE_TYPE );
            // A null password throws NullPointerException here, which is not one of the caught
            // exception types and so is not wrapped.
            final char[] passwordArray = password.toCharArray();
            // load throws IOException when the data is not a valid PKCS#12 store or the password
            // does not match; that case is mapped to SignDocumentException below.
            keyStore.load( inputStream, passwordArray );
        } catch( final KeyStoreException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final FileNotFoundException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final NoSuchAlgorithmException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final CertificateException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final IOException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } finally {
            try {
                if( inputStream != null ) {
                    inputStream.close();
                }
            } catch( final IOException e ) {
                // Ignore
            }
        }
    }

    /**
     * Loads from a stream supplied by the caller, which stays open afterward. There is no
     * FileNotFoundException branch because nothing here opens a file.
     */
    @Override
    public void loadKeyStore( InputStream keyStoreInlputStream, String password ) throws SignDocumentException {
        try {
            this.password = password;
            keyStore = KeyStore.getInstance( PKCS12_KEYSTORE_TYPE );
            final char[] passwordArray = password.toCharArray();
            keyStore.load( keyStoreInlputStream, passwordArray );
        } catch( final KeyStoreException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final NoSuchAlgorithmException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final CertificateException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final IOException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        }
    }

    /**
     * Same steps as the path overload, reading from the given File.
     */
    @Override
    public void loadKeyStore( File keyStoreFile, String password ) throws SignDocumentException {
        InputStream inputStream = null;
        try {
            this.password = password;
            inputStream = new FileInputStream( keyStoreFile );
            keyStore = KeyStore.getInstance( PKCS12_KEYSTORE_TYPE );
            final char[] passwordArray = password.toCharArray();
            keyStore.load( inputStream, passwordArray );
        } catch( final KeyStoreException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final FileNotFoundException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final NoSuchAlgorithmException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final CertificateException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final IOException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } finally {
            try {
                if( inputStream != null ) {
                    inputStream.close();
                }
            } catch( final IOException e ) {
                // Ignore
            }
        }
    }

    /**
     * Loads the store from an in-memory PKCS#12 image. As in the other overloads, password and
     * keyStore are set before parsing, so a failed load still changes both fields.
     */
    @Override
    public void loadKeyStore( byte[] keyStoreArray, String password ) throws SignDocumentException {
        InputStream byteArrayInputStream = null;
        try {
            this.password = password;
            byteArrayInputStream = new ByteArrayInputStream( keyStoreArray );
            keyStore = KeyStore.getInstance( PKCS12_KEYSTORE_TYPE );
            final char[] passwordArray = password.toCharArray();
            keyStore.load( byteArrayInputStream, passwordArray );
        } catch( final KeyStoreException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final FileNotFoundException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final NoSuchAlgorithmException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final CertificateException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final IOException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } finally {
            try {
                if( byteArrayInputStream != null ) {
                    byteArrayInputStream.close();
                }
            } catch( final IOException e ) {
                // Ignore
            }
        }
    }
}
