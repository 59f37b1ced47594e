/*
 * Stand-in for the OpenSC PKCS#11 provider (org.opensc.pkcs11.PKCS11Provider), which no package
 * registry serves: a small replacement written from this project's callers. It hands on to the
 * JDK's own SunPKCS11 provider, configured for the given PKCS#11 library.
 */
package org.opensc.pkcs11;

import com.inet.base.service.ErrorService;

import java.security.AuthProvider;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.security.auth.login.LoginException;

/**
 * A provider for the token of a PKCS#11 library. It offers the services of a configured
 * SunPKCS11 provider (KeyStore "PKCS11", Signature "SHA1withRSA" and the rest) under its own name.
 */
public class PKCS11Provider extends Provider {

    private static final long serialVersionUID = 1L;

    /**
     * The configured SunPKCS11 provider that does the work.
     */
    private final transient Provider delegate;

    /**
     * @param libraryPath path of the native PKCS#11 library
     */
    public PKCS11Provider(String libraryPath) {
        this("OpenSC-PKCS11", "name = OpenSC\nlibrary = " + libraryPath);
    }

    /**
     * @param name name of this provider
     * @param configuration SunPKCS11 configuration text, with the lines "name = ..." and
     *        "library = ..."
     */
    protected PKCS11Provider(String name, String configuration) {
        super(name, "1.0", name + " provider on SunPKCS11");
        delegate = Security.getProvider("SunPKCS11").configure("--" + configuration);
        for (Provider.Service service : delegate.getServices()) {
            putService(new ForwardService(this, service));
        }
    }

    /**
     * Logs out of the token.
     */
    public void cleanup() {
        try {
            ((AuthProvider)delegate).logout();
        } catch (LoginException e) {
            ErrorService.logError("LoginException throw: " + e.getMessage(), PKCS11Provider.class, e);
        }
    }

    /**
     * A service of this provider that hands on to the service of the configured SunPKCS11.
     */
    private static final class ForwardService extends Provider.Service {

        private final Provider.Service target;

        ForwardService(Provider provider, Provider.Service target) {
            super(provider, target.getType(), target.getAlgorithm(), target.getClassName(), null, null);
            this.target = target;
        }

        @Override
        public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
            return target.newInstance(parameter);
        }

        @Override
        public boolean supportsParameter(Object parameter) {
            return target.supportsParameter(parameter);
        }
    }
}
