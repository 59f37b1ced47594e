/*
 * Exercises the PKCS#12 engine through each of its overloads: key stores and certificates loaded
 * from a path, File, stream or bytes, and documents given as a path, File, stream or bytes.
 * Because signing the same content with the same key is expected to produce identical strings, one
 * signature serves as the reference for every form. It also checks the chain the engine encodes
 * and the messages thrown when state is missing.
 */
package com.inet.certificate.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.certificate.AbstractDigitalSignature;
import com.inet.certificate.AbstractDigitalSignature.DigitalSignatureEngine;
import com.inet.certificate.IEncodedCertChainAndSignature;
import com.inet.certificate.SignDocumentException;
import com.inet.certificate.service.DigitalSignatureService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 1: the PKCS#12 signing engine.
 */
public class PKCS12DigitalSignatureTest {

    /**
     * PKCS#12 store holding the signer key with its two-certificate chain; SIGNER_CER holds the
     * certificate that verifies its signatures.
     */
    static final String STORE = "src/test/resources/signer.p12";
    static final String PASSWORD = "secret";
    static final String SIGNER_CER = "src/test/resources/signer.cer";
    static final byte[] CONTENT = "The document to sign.".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File document;
    private AbstractDigitalSignature engine;

    @Before
    public void setUp() throws Exception {
        document = folder.newFile("document.txt");
        Files.write(document.toPath(), CONTENT);
        engine = AbstractDigitalSignature.loadEngine(DigitalSignatureEngine.PKCS12);
    }

    @Test
    public void signsWithTheStoreAndVerifiesWithTheCertificate() throws Exception {
        engine.loadKeyStore(STORE, PASSWORD);
        // A String argument is read as a file path, so this signs the file's bytes, which equal
        // CONTENT.
        IEncodedCertChainAndSignature signed = engine.sign(document.getPath());

        List<? extends Certificate> chain = DigitalSignatureService.loadCertPath(signed.getCertChain()).getCertificates();
        assertEquals(2, chain.size());
        // getName gives the RFC 2253 form and only the part before the first comma is compared, so
        // the signer comes first and the CA second in the encoded chain.
        assertEquals("CN=Test Signer", ((X509Certificate)chain.get(0)).getSubjectX500Principal().getName().split(",")[0]);
        assertEquals("CN=Test CA", ((X509Certificate)chain.get(1)).getSubjectX500Principal().getName().split(",")[0]);

        engine.loadCertificate(SIGNER_CER);
        assertTrue(engine.verify(document.getPath(), signed.getSignature()));
    }

    @Test
    public void everyLoaderAndSignerFormGivesTheSameSignature() throws Exception {
        engine.loadKeyStore(STORE, PASSWORD);
        String signature = engine.sign(document.getPath()).getSignature();

        // Loading again replaces the engine's key store; each reload must yield the same key, so
        // the signature string stays equal.
        engine.loadKeyStore(new File(STORE), PASSWORD);
        assertEquals(signature, engine.sign(document).getSignature());
        try (InputStream store = new FileInputStream(STORE); InputStream content = new FileInputStream(document)) {
            engine.loadKeyStore(store, PASSWORD);
            assertEquals(signature, engine.sign(content).getSignature());
        }
        engine.loadKeyStore(Files.readAllBytes(new File(STORE).toPath()), PASSWORD);
        assertEquals(signature, engine.sign(CONTENT).getSignature());

        byte[] der = Files.readAllBytes(new File(SIGNER_CER).toPath());
        engine.loadCertificate(new File(SIGNER_CER));
        assertTrue(engine.verify(document, signature));
        // The certificate stream is PEM text made from the DER file, so loadCertificate accepts
        // both encodings.
        try (InputStream certificate = new ByteArrayInputStream(DigitalSignatureService.convertRawCert2Cert(der));
             InputStream content = new FileInputStream(document)) {
            engine.loadCertificate(certificate);
            assertTrue(engine.verify(content, signature));
        }
        engine.loadCertificate(DigitalSignatureService.convertRawCert2Cert(der));
        // The loaded certificate re-encodes to the original DER bytes, so the PEM conversion loses
        // nothing.
        assertArrayEquals(der, engine.getCertificate().getEncoded());
        assertTrue(engine.verify(CONTENT, signature));
    }

    @Test
    public void aChangedDocumentDoesNotVerify() throws Exception {
        engine.loadKeyStore(STORE, PASSWORD);
        String signature = engine.sign(CONTENT).getSignature();
        engine.loadCertificate(SIGNER_CER);
        assertFalse(engine.verify("The changed document.".getBytes(StandardCharsets.UTF_8), signature));
    }

    @Test
    public void failsWithoutKeyStoreWithWrongPasswordAndWithoutCertificate() throws Exception {
        // The engine is fresh from setUp here, so sign runs with no key store loaded.
        try {
            engine.sign(CONTENT);
            fail("signed without a key store");
        } catch (SignDocumentException e) {
            assertEquals("You must load/set keystore before running this function!", e.getMessage());
        }
        try {
            engine.loadKeyStore(STORE, "wrong");
            fail("loaded with a wrong password");
        } catch (SignDocumentException e) {
            // expected
        }
        // No certificate was ever loaded, so verify throws the missing-certificate message
        // whatever the signature string is.
        try {
            engine.verify(CONTENT, "AAAA");
            fail("verified without a certificate");
        } catch (SignDocumentException e) {
            assertEquals("You must load/set certificate before running this function !", e.getMessage());
        }
    }
}
