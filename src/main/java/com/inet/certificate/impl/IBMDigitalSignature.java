/*
 * Opens a PKCS#11 smart-card key store through an IBM provider, built from an in-memory
 * configuration that names the native library. Only the String path and File overloads of
 * loadKeyStore work; the other loaders throw NotImplementedException. The provider class is
 * instantiated by reflection and registered in the JVM-wide Security list in place of any provider
 * with the same name. The key store is then taken from that provider, unlocked with the password
 * as PIN, and stored in the inherited keyStore field. Every checked failure is rethrown as
 * SignDocumentException, and the configuration stream is closed in a finally block.
 */
package com.inet.certificate.impl;

import com.inet.base.exception.NotImplementedException;
import com.inet.base.service.IOService;
import com.inet.certificate.AbstractDigitalSignature;
import com.inet.certificate.SignDocumentException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;

/**
 * IBM操作智能卡的实现, 通过IBM PKCS#11 提供者加载密钥库
 */
public class IBMDigitalSignature extends AbstractDigitalSignature {

    /**
     * Key store type requested from the provider registered in loadKeyStore.
     */
    private static final String PKCS11_KEYSTORE_TYPE = "PKCS11";

    /**
     * Fully qualified class name handed to Class.forName, so the class must be on the classpath at
     * run time.
     */
    private static final String IBM_PKCS11_PROVIDER_CLASS = "com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl";

    /**
     * Certificates are not loaded directly by this class; all four loadCertificate overloads throw
     * NotImplementedException.
     */
    @Override
    public void loadCertificate(String path) throws SignDocumentException {
        throw new NotImplementedException();
    }

    @Override
    public void loadCertificate(InputStream input) throws SignDocumentException {
        throw new NotImplementedException();
    }

    @Override
    public void loadCertificate(File file) throws SignDocumentException {
        throw new NotImplementedException();
    }

    @Override
    public void loadCertificate(byte[] data) throws SignDocumentException {
        throw new NotImplementedException();
    }

    /**
     * Builds a two-line configuration from the library path. For example, path "/opt/pkcs11.so"
     * gives "name = SmartCard" and "library = /opt/pkcs11.so", encoded with the platform default
     * charset.
     */
    @Override
    public void loadKeyStore(String path, String password) throws SignDocumentException {
        // create a temporary in-memory inputstream for configuration
        InputStream configuration = new ByteArrayInputStream(("name = SmartCard" + IOService.LINE_SEPARATOR + "library = " + path).getBytes());
        try {
            // The provider class is loaded by reflection, so the IBM classes are needed only at
            // run time. A JVM without them ends in ClassNotFoundException, reported as
            // SignDocumentException. A provider of the same name left by an earlier call is
            // removed first, since Security.addProvider would otherwise keep this one out.
            Provider provider = (Provider) Class.forName(IBM_PKCS11_PROVIDER_CLASS).getConstructor(InputStream.class).newInstance(configuration);
            Security.removeProvider(provider.getName());
            Security.addProvider(provider);
            // The password is used as the token PIN. A null password throws NullPointerException,
            // which none of the catch clauses below handles.
            char[] pin = password.toCharArray();
            // The key store comes from this provider, not from another one offering PKCS11.
            keyStore = KeyStore.getInstance(PKCS11_KEYSTORE_TYPE, provider);
            // The input stream is null because the token is reached through the provider; the PIN
            // unlocks it.
            keyStore.load(null, pin);
        } catch (ClassNotFoundException ex) {
            // Reflection and provider set-up failures all share this message. KeyStoreException
            // and IOException pass on their own message instead.
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (SecurityException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (NoSuchMethodException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (IllegalArgumentException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (InstantiationException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (IllegalAccessException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (InvocationTargetException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (CertificateException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (KeyStoreException e) {
            throw new SignDocumentException(e.getMessage(), e);
        } catch (IOException e) {
            throw new SignDocumentException(e.getMessage(), e);
        } finally {
            // Runs whether loading succeeds or fails, and a failure to close is ignored.
            try {
                if (configuration != null) {
                    configuration.close();
                }
            } catch (IOException ex) {
                // There's no need to deal with this exception.
            }
        }
    }

    /**
     * Only the path and File variants are supported; this one and the byte-array one throw.
     */
    @Override
    public void loadKeyStore(InputStream input, String password) throws SignDocumentException {
        throw new NotImplementedException();
    }

    /**
     * Same steps as the String overload, but uses the file's absolute path, so a relative File is
     * resolved against the working directory.
     */
    @Override
    public void loadKeyStore(File file, String password) throws SignDocumentException {
        // create a temporary in-memory inputstream for configuration
        InputStream configuration = new ByteArrayInputStream(("name = SmartCard" + IOService.LINE_SEPARATOR + "library = " + file.getAbsolutePath()).getBytes());
        try {
            Provider provider = (Provider) Class.forName(IBM_PKCS11_PROVIDER_CLASS).getConstructor(InputStream.class).newInstance(configuration);
            Security.removeProvider(provider.getName());
            Security.addProvider(provider);
            char[] pin = password.toCharArray();
            keyStore = KeyStore.getInstance(PKCS11_KEYSTORE_TYPE, provider);
            keyStore.load(null, pin);
        } catch (ClassNotFoundException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (SecurityException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (NoSuchMethodException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (IllegalArgumentException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (InstantiationException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (IllegalAccessException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (InvocationTargetException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (CertificateException ex) {
            throw new SignDocumentException("Can not initialize Sun PKCS#11 security provider. Reason: [" + ex.getMessage() + "]", ex);
        } catch (KeyStoreException e) {
            throw new SignDocumentException(e.getMessage(), e);
        } catch (IOException e) {
            throw new SignDocumentException(e.getMessage(), e);
        } finally {
            try {
                if (configuration != null) {
                    configuration.close();
                }
            } catch (IOException ex) {
                // There's no need to deal with this exception.
            }
        }
    }

    @Override
    public void loadKeyStore(byte[] data, String password) throws SignDocumentException {
        throw new NotImplementedException();
    }
}
