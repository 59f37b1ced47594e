/*
 * Signs content with the private key of a loaded KeyStore, and checks signatures against an X.509
 * certificate, using SHA1withRSA in both directions. Subclasses supply the loadKeyStore and
 * loadCertificate variants, and loadEngine creates a subclass by reflection from a
 * DigitalSignatureEngine constant. Each public sign overload takes the key and chain of the
 * store's first alias, encodes the chain through DigitalSignatureService and the signature as
 * Base64, and returns both as one pair. Each public verify overload Base64-decodes the signature
 * and checks it against the certificate field. The key store must be set before signing and a
 * certificate before verifying, and every checked failure is rethrown as SignDocumentException.
 */
package com.inet.certificate;

import com.inet.base.service.Base64Service;
import com.inet.base.service.IOService;
import com.inet.certificate.impl.EncodedCertChainAndSignature;
import com.inet.certificate.impl.PrivateKeyAndCertChain;
import com.inet.certificate.service.DigitalSignatureService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Base class of the digital signature engines.
 */
public abstract class AbstractDigitalSignature {

    /**
     * The available engines and their implementing classes.
     */
    public enum DigitalSignatureEngine {

        /**
         * Each constant maps to a fully qualified class name that loadEngine resolves with
         * Class.forName, so that class must extend AbstractDigitalSignature and offer a public
         * no-argument constructor.
         */
        PKCS12("com.inet.certificate.impl.PKCS12DigitalSignature"),
        SUN("com.inet.certificate.impl.SunDigitalSignature"),
        IBM("com.inet.certificate.impl.IBMDigitalSignature"),
        OPENSC("com.inet.certificate.impl.OpenSCDigitalSignature");

        private String engineClazz;

        private DigitalSignatureEngine(String engineClazz) {
            this.engineClazz = engineClazz;
        }

        /**
         * Package-private, so only code in this package can read the class name.
         */
        String getEngineClazz() {
            return engineClazz;
        }
    }


    protected static final String X509_CERTIFICATE_TYPE = "X.509";

    /**
     * Shared by the protected sign and verify methods, so a signature only checks out when both
     * sides use this same algorithm.
     */
    protected static final String DIGITAL_SIGNATURE_ALGORITHM_NAME = "SHA1withRSA";

    /**
     * Read by getPrivateKeyAndCertChain; while it is null, every public sign overload fails with
     * SignDocumentException.
     */
    protected KeyStore keyStore;

    /**
     * Supplies the public key for verify, and getCertChain overwrites it when an alias has no
     * chain.
     */
    protected X509Certificate certificate;

    /**
     * Turned into a char array to recover the private key; a null password passes null to
     * KeyStore.getKey.
     */
    protected String password;


    /**
     * @return certificate
     */
    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * @param certificate certificate
     */
    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    /**
     * @return keyStore
     */
    public KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * @param keyStore keyStore
     */
    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }


    /**
     * @param file file
     * @param password password
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public abstract void loadKeyStore(File file, String password) throws SignDocumentException;

    /**
     * @param input input
     * @param password password
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public abstract void loadKeyStore(InputStream input, String password) throws SignDocumentException;

    /**
     * @param path path
     * @param password password
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public abstract void loadKeyStore(String path, String password) throws SignDocumentException;

    /**
     * @param content content
     * @param password password
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public abstract void loadKeyStore(byte[] content, String password) throws SignDocumentException;


    /**
     * @param file file
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public abstract void loadCertificate(File file) throws SignDocumentException;

    /**
     * @param input input
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public abstract void loadCertificate(InputStream input) throws SignDocumentException;

    /**
     * @param path path
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public abstract void loadCertificate(String path) throws SignDocumentException;

    /**
     * @param content content
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public abstract void loadCertificate(byte[] content) throws SignDocumentException;


    /**
     * @param path path
     * @return IEncodedCertChainAndSignature
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public IEncodedCertChainAndSignature sign(String path) throws SignDocumentException {

        FileInputStream fis = null;

        try {

            // The key and chain are fetched and checked before the file is opened, so key store
            // errors leave no stream behind.
            IPrivateKeyAndCertChain pkcc = getPrivateKeyAndCertChain();

            if (pkcc.getPrivateKey() == null) {
                throw new SignDocumentException("Could not get private from keystore !");
            }

            Certificate[] certChain = pkcc.getCertChain();

            if (certChain == null) {
                throw new SignDocumentException("Could not get certificate chain from keystore !");
            }

            String encodedCertChain = DigitalSignatureService.encodeCertChain(certChain);

            // A missing or unreadable path surfaces here as FileNotFoundException, which is
            // wrapped below.
            fis = new FileInputStream(path);

            // The protected sign reads the whole file into memory before signing it.
            byte[] signatureBytes = sign(fis, pkcc.getPrivateKey());

            String signatureEncode = Base64Service.encode(signatureBytes);


            return new EncodedCertChainAndSignature(encodedCertChain, signatureEncode);

        } catch (java.security.cert.CertificateException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (FileNotFoundException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } finally {
            // Closing happens after the result is built, so a failed close is ignored and does not
            // undo a finished signature.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }

    }


    /**
     * @param file file
     * @return IEncodedCertChainAndSignature
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public IEncodedCertChainAndSignature sign(File file) throws SignDocumentException {

        FileInputStream fis = null;

        try {

            // Same steps as the path overload, with the file given as a File.
            IPrivateKeyAndCertChain pkcc = getPrivateKeyAndCertChain();

            if (pkcc.getPrivateKey() == null) {
                throw new SignDocumentException("Could not get private from keystore !");
            }

            Certificate[] certChain = pkcc.getCertChain();

            if (certChain == null) {
                throw new SignDocumentException("Could not get certificate chain from keystore !");
            }

            String encodedCertChain = DigitalSignatureService.encodeCertChain(certChain);

            fis = new FileInputStream(file);

            byte[] signatureBytes = sign(fis, pkcc.getPrivateKey());

            String signatureEncode = Base64Service.encode(signatureBytes);


            return new EncodedCertChainAndSignature(encodedCertChain, signatureEncode);

        } catch (java.security.cert.CertificateException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (FileNotFoundException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }

    }

    /**
     * @param input input
     * @return the new instance of IEncodedCertChainAndSignature
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public IEncodedCertChainAndSignature sign(InputStream input) throws SignDocumentException {

        try {

            // The caller owns the stream; it is read to its end here and left open.
            IPrivateKeyAndCertChain pkcc = getPrivateKeyAndCertChain();

            if (pkcc.getPrivateKey() == null) {
                throw new SignDocumentException("Could not get private from keystore !");
            }

            Certificate[] certChain = pkcc.getCertChain();

            if (certChain == null) {
                throw new SignDocumentException("Could not get certificate chain from keystore !");
            }

            String encodedCertChain = DigitalSignatureService.encodeCertChain(certChain);

            byte[] signatureBytes = sign(input, pkcc.getPrivateKey());

            String signatureEncode = Base64Service.encode(signatureBytes);


            return new EncodedCertChainAndSignature(encodedCertChain, signatureEncode);

        } catch (java.security.cert.CertificateException e) {
            throw new SignDocumentException(e.getMessage(), e);
        }

    }


    /**
     * @param content content
     * @return the new instance of IEncodedCertChainAndSignature
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public IEncodedCertChainAndSignature sign(byte[] content) throws SignDocumentException {

        try {

            IPrivateKeyAndCertChain pkcc = getPrivateKeyAndCertChain();

            if (pkcc.getPrivateKey() == null) {
                throw new SignDocumentException("Could not get private from keystore !");
            }

            Certificate[] certChain = pkcc.getCertChain();

            if (certChain == null) {
                throw new SignDocumentException("Could not get certificate chain from keystore !");
            }

            String encodedCertChain = DigitalSignatureService.encodeCertChain(certChain);

            // A null array is rejected by the protected sign with "Invalid data !".
            byte[] signatureBytes = sign(content, pkcc.getPrivateKey());

            String signatureEncode = Base64Service.encode(signatureBytes);


            return new EncodedCertChainAndSignature(encodedCertChain, signatureEncode);

        } catch (java.security.cert.CertificateException e) {
            // Thrown by DigitalSignatureService.encodeCertChain when the chain cannot be encoded.
            throw new SignDocumentException(e.getMessage(), e);

        }

    }

    /**
     * @param path path
     * @param encodedSignature encodedSignature
     * @return true/false
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public boolean verify(String path, String encodedSignature) throws SignDocumentException {

        // The signature is decoded before the file is opened, so a decoding failure never leaves a
        // stream open.
        byte[] bytesSignature = Base64Service.decode(encodedSignature);

        FileInputStream fis = null;

        try {

            fis = new FileInputStream(path);

            // The return value is fixed before the finally block closes the stream, and a failed
            // close is ignored.
            return verify(fis, bytesSignature);

        } catch (FileNotFoundException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }

    }

    /**
     * @param file file
     * @param encodedSignature encodedSignature
     * @return true/false
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public boolean verify(File file, String encodedSignature) throws SignDocumentException {

        byte[] bytesSignature = Base64Service.decode(encodedSignature);

        FileInputStream fis = null;

        try {

            fis = new FileInputStream(file);

            return verify(fis, bytesSignature);

        } catch (FileNotFoundException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * @param input input
     * @param encodedSignature encodedSignature
     * @return true/false
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public boolean verify(InputStream input, String encodedSignature) throws SignDocumentException {

        byte[] bytesSignature = Base64Service.decode(encodedSignature);

        // The stream is not closed here; the caller closes it.
        return verify(input, bytesSignature);
    }

    /**
     * @param content content
     * @param encodedSignature encodedSignature
     * @return true/false
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public boolean verify(byte[] content, String encodedSignature) throws SignDocumentException {

        byte[] bytesSignature = Base64Service.decode(encodedSignature);

        return verify(content, bytesSignature);
    }

    /**
     * @return the private key and certificate chain of the first alias in the key store
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public IPrivateKeyAndCertChain getPrivateKeyAndCertChain() throws SignDocumentException {

        // A key store set to null, or never loaded, stops the call before the aliases are
        // enumerated.
        if (keyStore == null) {
            throw new SignDocumentException("You must load/set keystore before running this function!");
        }

        try {

            // Only the first alias is used; with several entries, which one comes first depends on
            // the KeyStore implementation.
            Enumeration<String> aliases = keyStore.aliases();

            if (!aliases.hasMoreElements()) {
                throw new SignDocumentException("The key store is empty!");

            } else {

                String alias = aliases.nextElement();

                // Side effect: when the alias has no chain, this call also replaces the
                // certificate field used by verify.
                Certificate[] chain = this.getCertChain(alias);

                // KeyStore.getKey returns null for an alias without a key entry, and the sign
                // overloads then fail with "Could not get private from keystore !".
                PrivateKey privateKey =
                    (PrivateKey)keyStore.getKey(alias, (password != null) ? password.toCharArray() : null);

                return new PrivateKeyAndCertChain(privateKey, chain);
            }

        } catch (KeyStoreException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (NoSuchAlgorithmException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (UnrecoverableKeyException e) {
            throw new SignDocumentException(e.getMessage(), e);
        }
    }


    /**
     * Does nothing here; finalize calls it, so a subclass can override it to release what it
     * holds.
     */
    public void cleanup() {
        // EMPTY

    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // The base finalizer runs first, then the cleanup hook.
        super.finalize();
        cleanup();
    }

    /**
     * @param engine engine
     * @return the new instance of AbstractDigitalSignature
     * @throws SignDocumentException Exception for sign/save document error.
     */
    public static AbstractDigitalSignature loadEngine(DigitalSignatureEngine engine) throws SignDocumentException {
        try {
            // A new engine instance is created on each call through its public no-argument
            // constructor; the reflection failures caught below are all wrapped the same way.
            return (AbstractDigitalSignature)Class.forName(engine.getEngineClazz()).getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (SecurityException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (NoSuchMethodException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (IllegalArgumentException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (InstantiationException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (IllegalAccessException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (InvocationTargetException e) {
            throw new SignDocumentException(e.getMessage(), e);
        }
    }


    /**
     * @param content content
     * @param key key
     * @return signature
     * @throws SignDocumentException Exception for sign/save document error.
     */
    protected byte[] sign(InputStream content, PrivateKey key) throws SignDocumentException {
        try {
            // Reads the stream to its end into one array, and a null result is rejected before any
            // signing starts.
            byte[] data = IOService.readToBytes(content);

            if (data == null) {
                throw new SignDocumentException("Invalid data !");
            }

            // A fresh Signature object for each call, so no signing state is shared between calls.
            final Signature signature = Signature.getInstance(DIGITAL_SIGNATURE_ALGORITHM_NAME);

            // initSign must come before update, because Signature refuses data while it is not
            // initialized.
            signature.initSign(key);

            signature.update(data);

            // Produces the raw signature bytes and resets the Signature object.
            return signature.sign();

        } catch (NoSuchAlgorithmException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (InvalidKeyException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (SignatureException e) {
            throw new SignDocumentException(e.getMessage(), e);
        }
    }


    /**
     * @param data data
     * @param key key
     * @return signature
     * @throws SignDocumentException Exception for sign/save document error.
     */
    protected byte[] sign(byte[] data, PrivateKey key) throws SignDocumentException {
        try {
            // The SignDocumentException thrown inside the try is not one of the caught types, so
            // it reaches the caller unchanged.
            if (data == null) {
                throw new SignDocumentException("Invalid data !");
            }

            final Signature signature = Signature.getInstance(DIGITAL_SIGNATURE_ALGORITHM_NAME);

            signature.initSign(key);

            signature.update(data);

            return signature.sign();

        } catch (NoSuchAlgorithmException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (InvalidKeyException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (SignatureException e) {
            throw new SignDocumentException(e.getMessage(), e);
        }
    }

    /**
     * @param input input
     * @param signature signature
     * @return true/false
     * @throws SignDocumentException Exception for sign/save document error.
     */
    protected boolean verify(InputStream input, byte[] signature) throws SignDocumentException {

        // The certificate is checked before the input is read, so a missing certificate leaves the
        // stream untouched.
        if (certificate == null) {
            throw new SignDocumentException("You must load/set certificate before running this function !");
        }

        try {

            byte[] data = IOService.readToBytes(input);

            if (data == null) {
                throw new SignDocumentException("Invalid data !");
            }

            final Signature sig = Signature.getInstance(DIGITAL_SIGNATURE_ALGORITHM_NAME);

            // Uses the certificate's public key; Signature throws InvalidKeyException if the
            // certificate's key usage rules out digital signatures, and that is wrapped below.
            sig.initVerify(certificate);

            sig.update(data);

            // A mismatch returns false, while malformed signature bytes can raise
            // SignatureException, which is wrapped.
            return sig.verify(signature);

        } catch (NoSuchAlgorithmException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (InvalidKeyException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (SignatureException e) {
            throw new SignDocumentException(e.getMessage(), e);
        }

    }

    /**
     * @param content content
     * @param signature signature
     * @return true/false
     * @throws SignDocumentException Exception for sign/save document error.
     */
    protected boolean verify(byte[] content, byte[] signature) throws SignDocumentException {

        if (certificate == null) {
            throw new SignDocumentException("You must load/set certificate before running this function !");
        }

        try {

            // The null check sits inside the try, but SignDocumentException is not among the
            // caught types, so it passes through unchanged.
            if (content == null) {
                throw new SignDocumentException("Invalid data !");
            }

            final Signature sig = Signature.getInstance(DIGITAL_SIGNATURE_ALGORITHM_NAME);

            sig.initVerify(certificate);

            sig.update(content);

            return sig.verify(signature);

        } catch (NoSuchAlgorithmException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (InvalidKeyException e) {
            throw new SignDocumentException(e.getMessage(), e);

        } catch (SignatureException e) {
            throw new SignDocumentException(e.getMessage(), e);
        }

    }

    /**
     * @param alias alias
     * @return the Certificate chain.
     */
    protected Certificate[] getCertChain(String alias) {
        // Stays null only if both lookups below fail.
        Certificate[] chain = null;

        try {
            // KeyStore returns null when the alias names no key entry with a chain; any exception
            // is swallowed and the fallback runs.
            chain = keyStore.getCertificateChain(alias);

            if (chain != null) {
                return chain;
            }
        } catch (Exception e) {
            // ignore
        }

        // no chain available, fall back to the single certificate of the alias
        try {
            // For example, a certificate-only entry has no chain, so its certificate is stored in
            // the field and returned as a one-element chain; if the alias has no certificate, that
            // element is null.
            certificate = (X509Certificate)keyStore.getCertificate(alias);

            chain = new Certificate[] {certificate};
        } catch (Exception e) {
            // ignore
        }

        // Null only when both lookups threw.
        return chain;
    }

}
