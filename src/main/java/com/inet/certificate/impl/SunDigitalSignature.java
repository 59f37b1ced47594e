/*
 * Opens a PKCS#11 smart card token as a key store. It builds a provider configuration that names
 * the vendor library, creates the Sun PKCS#11 provider from it by reflection, registers that
 * provider with java.security.Security and logs in to the token with the password. Only the
 * loadKeyStore overloads taking a String path or a File do this; the other two loadKeyStore
 * overloads and all four loadCertificate overloads throw NotImplementedException. The loaded store
 * goes into the inherited keyStore field, and the provider stays installed JVM-wide after the
 * call.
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
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;

/**
 * {@link SunDigitalSignature} represents Sun PKCS#11 smart card signing solution.
 * The key store is loaded from the PKCS#11 library path of the smart card vendor.
 *
 */
public class SunDigitalSignature extends AbstractDigitalSignature {

    /** Sun PKCS#11 provider class. */
    private static final String SUN_PKCS11_PROVIDER_CLASS = "sun.security.pkcs11.SunPKCS11";

    // Sun PKCS#11 keystore type.
    private static final String PKCS11_KEYSTORE_TYPE      = "PKCS11";

    /**
     * Each loadCertificate overload of this class always throws NotImplementedException, so no
     * certificate can be loaded through it.
     */
    @Override
    public void loadCertificate( String certificatePath ) throws SignDocumentException {
        throw new NotImplementedException();
    }

    @Override
    public void loadCertificate( InputStream certificateInputStream ) throws SignDocumentException {
        throw new NotImplementedException();
    }

    @Override
    public void loadCertificate( File certificateFile ) throws SignDocumentException {
        throw new NotImplementedException();
    }

    @Override
    public void loadCertificate( byte[] certificateArray ) throws SignDocumentException {
        throw new NotImplementedException();
    }

    /**
     * The String is the path of the vendor's PKCS#11 library, not of a key store file, and the
     * password serves as the token PIN for login.
     */
    @Override
    public void loadKeyStore( String pkcs11LibraryPath, String password ) throws SignDocumentException {
        // The config name is fixed, and the Sun PKCS#11 provider derives its own name from it.
        // Every call therefore yields the same provider name, which is what lets removeProvider
        // below find one left by an earlier call.
        final String cfgName = "SmartCard";
        // Builds the two-entry configuration. For example, the path /opt/card/vendor.so gives
        // "name = SmartCard", then IOService.LINE_SEPARATOR, then "library = /opt/card/vendor.so".
        final String cfgString = "name = " + cfgName + IOService.LINE_SEPARATOR + "library = " + pkcs11LibraryPath;
        // getBytes uses the platform default charset, so a library path with non-ASCII characters
        // is encoded with that charset.
        final byte[] cfgBytes = cfgString.getBytes();
        final InputStream cfgInputStream = new ByteArrayInputStream( cfgBytes );

        try {
            // The class is looked up by name at run time, so compiling does not depend on it. On a
            // runtime that lacks the class or its InputStream constructor, ClassNotFoundException
            // or NoSuchMethodException is rethrown as SignDocumentException.
            final Class<?> sunPkcs11ProviderClass = Class.forName( SUN_PKCS11_PROVIDER_CLASS );
            final Constructor<?> sunPkcs11ProviderClassConstructor = sunPkcs11ProviderClass.getConstructor( InputStream.class );
            // Any exception the provider constructor throws, such as for a library it cannot load,
            // reaches the catch blocks wrapped in InvocationTargetException.
            final Provider sunPkcs11Provider = (Provider)sunPkcs11ProviderClassConstructor.newInstance( cfgInputStream );
            // The provider is installed so that signing finds it for the token's key. A provider of
            // the same name left by an earlier call is removed first, or it would keep this one out.
            Security.removeProvider( sunPkcs11Provider.getName() );
            // addProvider appends the provider at the end of the preference list, and it returns
            // -1 without adding anything if a provider of the same name is still installed.
            Security.addProvider( sunPkcs11Provider );

            final char[] pwdArray = password.toCharArray();
            // The store is bound to this provider instance rather than looked up by type alone, so
            // it uses the token just configured even if another PKCS11 provider is registered.
            keyStore = KeyStore.getInstance( PKCS11_KEYSTORE_TYPE, sunPkcs11Provider );
            // A PKCS#11 store takes a null stream because its entries stay on the token, and load
            // only logs in with the PIN. A refused PIN surfaces as IOException.
            keyStore.load( null, pwdArray );
        } catch( final ClassNotFoundException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final SecurityException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final NoSuchMethodException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final IllegalArgumentException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final InstantiationException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final IllegalAccessException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final InvocationTargetException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final NoSuchAlgorithmException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final CertificateException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final KeyStoreException e ) {
            // Key store and I/O failures, including a refused login, keep their original message
            // without the provider prefix.
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final IOException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } finally {
            // The configuration stream lives in memory, so closing it frees nothing, and an
            // IOException from close is ignored.
            try {
                if( cfgInputStream != null ) {
                    cfgInputStream.close();
                }
            } catch( final IOException e ) {
                // Ignore
            }
        }
    }

    /**
     * Only the String and File overloads can locate the library; this one and the byte-array
     * overload always throw NotImplementedException.
     */
    @Override
    public void loadKeyStore( InputStream pkcs11LibraryName, String password ) throws SignDocumentException {
        throw new NotImplementedException();
    }

    /**
     * Same sequence as the String overload, but the library location comes from the File's
     * absolute path, so a relative File is resolved against the working directory at call time.
     */
    @Override
    public void loadKeyStore( File pkcs11LibraryFile, String password ) throws SignDocumentException {
        final String cfgName = "SmartCard";
        final String cfgString = "name = " + cfgName + IOService.LINE_SEPARATOR + "library = " + pkcs11LibraryFile.getAbsolutePath();
        final byte[] cfgBytes = cfgString.getBytes();
        final InputStream cfgInputStream = new ByteArrayInputStream( cfgBytes );

        try {
            final Class<?> sunPkcs11ProviderClass = Class.forName( SUN_PKCS11_PROVIDER_CLASS );
            final Constructor<?> sunPkcs11ProviderClassConstructor = sunPkcs11ProviderClass.getConstructor( InputStream.class );
            final Provider sunPkcs11Provider = (Provider)sunPkcs11ProviderClassConstructor.newInstance( cfgInputStream );
            Security.removeProvider( sunPkcs11Provider.getName() );
            Security.addProvider( sunPkcs11Provider );

            final char[] pwdArray = password.toCharArray();
            keyStore = KeyStore.getInstance( PKCS11_KEYSTORE_TYPE, sunPkcs11Provider );
            // Logs in to the token with the PIN. If this fails, the keyStore field already refers
            // to the new, unloaded store assigned just above.
            keyStore.load( null, pwdArray );
        } catch( final ClassNotFoundException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final SecurityException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final NoSuchMethodException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final IllegalArgumentException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final InstantiationException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final IllegalAccessException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final InvocationTargetException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final NoSuchAlgorithmException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final CertificateException e ) {
            throw new SignDocumentException( "Can not initialize Sun PKCS#11 security provider. Reason: [" + e.getMessage() + "]", e );
        } catch( final KeyStoreException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } catch( final IOException e ) {
            throw new SignDocumentException( e.getMessage(), e );
        } finally {
            try {
                if( cfgInputStream != null ) {
                    cfgInputStream.close();
                }
            } catch( final IOException e ) {
                // Ignore
            }
        }
    }

    @Override
    public void loadKeyStore( byte[] pkcs11Library, String password ) throws SignDocumentException {
        throw new NotImplementedException();
    }

}
