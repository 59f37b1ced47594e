/*
 * Opens a PKCS#11 smart-card key store through the OpenSC PKCS11Provider for the native library
 * named by a path or a file. The provider is registered in the JVM-wide Security list in place of
 * any same-named one, and the key store it offers is unlocked with the password as PIN. The
 * provider is kept in a field so cleanup can unregister and release it afterwards. cleanup
 * therefore needs a successful loadKeyStore first. All other loaders throw
 * NotImplementedException.
 */
package com.inet.certificate.impl;

import com.inet.base.exception.NotImplementedException;
import com.inet.certificate.AbstractDigitalSignature;
import com.inet.certificate.SignDocumentException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;

import org.opensc.pkcs11.PKCS11Provider;

/**
 * opensc 3rd part method.
 */
public class OpenSCDigitalSignature extends AbstractDigitalSignature {

    private static final String PKCS11_KEYSTORE_TYPE = "PKCS11";

    /**
     * 第三方的操作类
     */
    private PKCS11Provider provider = null;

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
     * The path names the native PKCS#11 module that the OpenSC provider loads.
     */
    @Override
    public void loadKeyStore(String path, String password) throws SignDocumentException {
        try {
            // Register SmartCard provider
            provider = new PKCS11Provider(path);
            // A provider of the same name left by an earlier call is removed, or it would keep
            // this one out.
            Security.removeProvider(provider.getName());
            Security.addProvider(provider);
            // Load pkcs11 KeyStore
            char[] pin = password.toCharArray();
            // password is the token PIN and must not be null. The key store comes from this
            // provider, not from another one offering PKCS11.
            keyStore = KeyStore.getInstance(PKCS11_KEYSTORE_TYPE, provider);
            keyStore.load(null, pin);
        } catch (SecurityException ex) {
            throw new SignDocumentException(ex.getMessage(), ex);
        } catch (IllegalArgumentException ex) {
            throw new SignDocumentException(ex.getMessage(), ex);
        } catch (KeyStoreException ex) {
            throw new SignDocumentException(ex.getMessage(), ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new SignDocumentException(ex.getMessage(), ex);
        } catch (CertificateException ex) {
            throw new SignDocumentException(ex.getMessage(), ex);
        } catch (IOException e) {
            throw new SignDocumentException(e.getMessage(), e);
        }
    }

    @Override
    public void loadKeyStore(InputStream input, String password) throws SignDocumentException {
        throw new NotImplementedException();
    }

    @Override
    public void loadKeyStore(File file, String password) throws SignDocumentException {
        try {
            // Register SmartCard provider
            provider = new PKCS11Provider(file.getAbsolutePath());
            // Same replacement of a same-named provider as in the String overload.
            Security.removeProvider(provider.getName());
            Security.addProvider(provider);
            // Load pkcs11 KeyStore
            char[] pin = password.toCharArray();
            keyStore = KeyStore.getInstance(PKCS11_KEYSTORE_TYPE, provider);
            // A null input stream is passed because the token is reached through the provider; the
            // PIN unlocks it.
            keyStore.load(null, pin);
        } catch (SecurityException ex) {
            throw new SignDocumentException(ex.getMessage(), ex);
        } catch (IllegalArgumentException ex) {
            throw new SignDocumentException(ex.getMessage(), ex);
        } catch (KeyStoreException ex) {
            throw new SignDocumentException(ex.getMessage(), ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new SignDocumentException(ex.getMessage(), ex);
        } catch (CertificateException ex) {
            throw new SignDocumentException(ex.getMessage(), ex);
        } catch (IOException e) {
            throw new SignDocumentException(e.getMessage(), e);
        }
    }

    @Override
    public void loadKeyStore(byte[] data, String password) throws SignDocumentException {
        throw new NotImplementedException();
    }

    @Override
    public void cleanup() {
        Security.removeProvider(provider.getName());
        provider.cleanup();
        provider = null;
    }
}
