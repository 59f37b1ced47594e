/*
 * Builds a fresh SoftHSM2 token once per class, imports the signer key and chain from the test
 * PKCS#12 store into it, then drives the PKCS#11 engines and SmartCardService against that token.
 * Each signature is checked with DigitalSignatureService against the stored chain's first
 * certificate, so the token must hold that store's key. After every test the installed PKCS#11
 * providers are cleaned up and removed, so login state from one test does not carry into the next.
 */
package com.inet.certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.certificate.AbstractDigitalSignature.DigitalSignatureEngine;
import com.inet.certificate.service.DigitalSignatureService;
import com.inet.certificate.service.SmartCardService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensc.pkcs11.PKCS11Provider;

/**
 * Jobs 2, 3 and 9: the OpenSC and IBM engines and SmartCardService on a fresh SoftHSM2 token that
 * holds the key and chain of signer.p12. SOFTHSM2_CONF names the configuration under target/.
 */
public class SmartCardTest {

    /**
     * Path of the PKCS#11 module that both the setup provider and the engines load; each engine's
     * loadKeyStore receives it as its first argument.
     */
    private static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";
    private static final String PIN = "1234";
    private static final byte[] CONTENT = "The document to sign on the card.".getBytes(StandardCharsets.UTF_8);

    /**
     * Key and chain read from signer.p12 in createToken; these are the expected values that the
     * tests compare the token's output with.
     */
    private static IPrivateKeyAndCertChain stored;

    @BeforeClass
    public static void createToken() throws Exception {
        File conf = new File(System.getenv("SOFTHSM2_CONF"));
        File tokens = new File(conf.getParentFile(), "softhsm-tokens");
        if (tokens.exists()) {
            // Files.walk lists a directory before its contents, so reverse order deletes the
            // deepest entries first; File.delete cannot remove a directory that still has entries.
            try (Stream<java.nio.file.Path> paths = Files.walk(tokens.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        // mkdirs returns false if the directory already exists, so this also checks that the old
        // token files were all deleted.
        assertTrue(tokens.mkdirs());
        // Overwrites the configuration named by SOFTHSM2_CONF so that token files go into the
        // fresh directory next to it.
        Files.write(conf.toPath(), ("directories.tokendir = " + tokens.getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        Process init = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "test", "--pin", PIN, "--so-pin", "5678")
            .inheritIO().start();
        // A non-zero exit code from the token initialisation fails the whole class before any
        // provider is set up.
        assertEquals(0, init.waitFor());

        stored = DigitalSignatureService.getPrivateKeyAndCertChain("src/test/resources/signer.p12", "secret");
        // A configuration string starting with two dashes is read by SunPKCS11 as inline text
        // instead of as a file name.
        Provider setup = Security.getProvider("SunPKCS11").configure("--name = Setup\nlibrary = " + LIBRARY);
        KeyStore token = KeyStore.getInstance("PKCS11", setup);
        // Loading with the PIN logs in to the token, which is needed before a private key can be
        // written to it.
        token.load(null, PIN.toCharArray());
        // The entry password is null because access to the token is governed by the PIN given at
        // load.
        token.setKeyEntry("signer", stored.getPrivateKey(), null, stored.getCertChain());
        ((AuthProvider)setup).logout();
    }

    /**
     * Logs out of the token and removes the providers that an engine left installed, so that each
     * test starts logged out.
     */
    @After
    public void removeProviders() throws Exception {
        for (Provider provider : Security.getProviders()) {
            if (provider instanceof PKCS11Provider) {
                ((PKCS11Provider)provider).cleanup();
                Security.removeProvider(provider.getName());
            }
        }
    }

    private static boolean verifies(String signature) throws Exception {
        return DigitalSignatureService.verifyDocumentSignature(CONTENT, (X509Certificate)stored.getCertChain()[0], signature);
    }

    @Test
    public void openSCEngineSignsWithTheCardAndCleansUp() throws Exception {
        AbstractDigitalSignature engine = AbstractDigitalSignature.loadEngine(DigitalSignatureEngine.OPENSC);
        engine.loadKeyStore(LIBRARY, PIN);
        IEncodedCertChainAndSignature signed = engine.sign(CONTENT);
        assertTrue(verifies(signed.getSignature()));
        assertEquals(DigitalSignatureService.encodeCertChain(stored.getCertChain()), signed.getCertChain());

        // loadKeyStore installs the engine's provider under this name, and cleanup is expected to
        // uninstall it.
        assertNotNull(Security.getProvider("OpenSC-PKCS11"));
        engine.cleanup();
        assertNull(Security.getProvider("OpenSC-PKCS11"));
    }

    @Test
    public void openSCEngineRejectsAWrongPin() throws Exception {
        AbstractDigitalSignature engine = AbstractDigitalSignature.loadEngine(DigitalSignatureEngine.OPENSC);
        try {
            engine.loadKeyStore(new File(LIBRARY), "0000");
            fail("logged in with a wrong PIN");
        } catch (SignDocumentException e) {
            // expected
        } finally {
            engine.cleanup();
        }
    }

    @Test
    public void ibmEngineSignsAFileWithTheCard() throws Exception {
        File document = File.createTempFile("document", ".txt");
        document.deleteOnExit();
        Files.write(document.toPath(), CONTENT);
        // An OpenSC engine is logged in first and left installed for removeProviders; the engine
        // for DigitalSignatureEngine.IBM then loads the same module, given as a File.
        AbstractDigitalSignature.loadEngine(DigitalSignatureEngine.OPENSC).loadKeyStore(LIBRARY, PIN);
        AbstractDigitalSignature engine = AbstractDigitalSignature.loadEngine(DigitalSignatureEngine.IBM);
        engine.loadKeyStore(new File(LIBRARY), PIN);
        assertEquals("IBMPKCS11Impl", engine.getKeyStore().getProvider().getName());
        assertTrue(verifies(engine.sign(document).getSignature()));
    }

    @Test
    public void smartCardServiceReadsKeyAndChainFromAKeyStore() throws Exception {
        AbstractDigitalSignature engine = AbstractDigitalSignature.loadEngine(DigitalSignatureEngine.OPENSC);
        engine.loadKeyStore(LIBRARY, PIN);
        IPrivateKeyAndCertChain keyAndChain = SmartCardService.getPrivateKeyAndCertChain(engine.getKeyStore());
        assertArrayEquals(stored.getCertChain(), keyAndChain.getCertChain());
        assertTrue(verifies(DigitalSignatureService.signDocument(CONTENT, keyAndChain).getSignature()));
        engine.cleanup();

        KeyStore empty = KeyStore.getInstance("PKCS12");
        empty.load(null, null);
        try {
            SmartCardService.getPrivateKeyAndCertChain(empty);
            fail("read an empty key store");
        } catch (KeyStoreException e) {
            assertEquals("The keystore is empty!", e.getMessage());
        }
    }
}
