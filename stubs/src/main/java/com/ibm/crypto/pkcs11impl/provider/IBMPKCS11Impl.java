/*
 * Stand-in for the IBM JDK's PKCS#11 provider (com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl),
 * which no package registry serves: a small replacement written from this project's callers. Like
 * the OpenSC stand-in it hands on to the JDK's own SunPKCS11 provider.
 */
package com.ibm.crypto.pkcs11impl.provider;

import com.inet.base.service.IOService;

import java.io.InputStream;

import org.opensc.pkcs11.PKCS11Provider;

/**
 * A provider for the token of the PKCS#11 library named in its configuration.
 */
public class IBMPKCS11Impl extends PKCS11Provider {

    private static final long serialVersionUID = 1L;

    /**
     * @param configuration the configuration text, with the lines "name = ..." and "library = ..."
     */
    public IBMPKCS11Impl(InputStream configuration) {
        super("IBMPKCS11Impl", new String(IOService.readToBytes(configuration)));
    }
}
