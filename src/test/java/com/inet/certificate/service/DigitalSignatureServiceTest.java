/*
 * Exercises the static DigitalSignatureService against signer.p12, whose chain holds the signer
 * certificate followed by its CA, and against the separate certificate files. Signing from a path,
 * stream, byte array or a loaded key and chain is expected to give one identical Base64 signature,
 * which is then verified with keys, certificates, raw and encoded forms. Other tests cover PEM
 * conversion, loading several certificates at once, chain encoding and validation, trust-store
 * import, rejection of bad chains, and how lists of signature infos are judged.
 */
package com.inet.certificate.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.certificate.CertificateValidationException;
import com.inet.certificate.IPrivateKeyAndCertChain;
import com.inet.certificate.ISignatureInfo;
import com.inet.certificate.SignDocumentException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 5 to 8: signing and verifying documents, loading certificates and certificate chains.
 */
public class DigitalSignatureServiceTest {

    private static final String STORE = "src/test/resources/signer.p12";
    private static final String PASSWORD = "secret";
    private static final String CA_CER = "src/test/resources/ca.cer";
    private static final String SIGNER_CER = "src/test/resources/signer.cer";
    /**
     * A certificate that is no longer valid, used for the expiry and wrong-issuer cases.
     */
    private static final String EXPIRED_CER = "src/test/resources/expired.cer";
    private static final byte[] CONTENT = "The document to sign.".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File document;
    private X509Certificate ca;
    private X509Certificate signer;

    @Before
    public void setUp() throws Exception {
        document = folder.newFile("document.txt");
        Files.write(document.toPath(), CONTENT);
        // Loaded fresh for each test; X509Certificate equality compares encodings, so certificates
        // read from other sources compare equal to these.
        ca = DigitalSignatureService.loadX509Certificate(CA_CER);
        signer = DigitalSignatureService.loadX509Certificate(SIGNER_CER);
    }

    @Test
    public void signsDocumentsFromEveryKeyStoreForm() throws Exception {
        byte[] store = Files.readAllBytes(new File(STORE).toPath());
        // The String overload reads both the document and the store from file paths; its signature
        // is the reference for the other forms.
        String signature = DigitalSignatureService.signDocument(document.getPath(), STORE, PASSWORD).getSignature();
        try (InputStream in = new FileInputStream(STORE)) {
            assertEquals(signature, DigitalSignatureService.signDocument(document, in, PASSWORD).getSignature());
        }
        assertEquals(signature, DigitalSignatureService.signDocument(CONTENT, store, PASSWORD).getSignature());

        KeyStore keyStore = DigitalSignatureService.loadKeyStore(store, PASSWORD);
        IPrivateKeyAndCertChain keyAndChain = DigitalSignatureService.getPrivateKeyAndCertChain(keyStore, PASSWORD);
        assertEquals(signer, keyAndChain.getCertChain()[0]);
        assertEquals(ca, keyAndChain.getCertChain()[1]);
        assertEquals(DigitalSignatureService.encodeCertChain(keyAndChain.getCertChain()),
                     DigitalSignatureService.signDocument(CONTENT, keyAndChain).getCertChain());
        assertEquals(signature, DigitalSignatureService.signDocument(CONTENT, keyAndChain).getSignature());
        assertTrue(DigitalSignatureService.verifyDocumentSignature(CONTENT, signer, signature));
    }

    @Test
    public void aWrongPasswordEndsInSignDocumentException() {
        try {
            DigitalSignatureService.signDocument(document.getPath(), STORE, "wrong");
            fail("signed with a wrong password");
        } catch (SignDocumentException e) {
            assertTrue(e.getMessage().startsWith("Can not extract certification chain"));
        }
    }

    @Test
    public void verifiesDocumentSignaturesInEveryForm() throws Exception {
        IPrivateKeyAndCertChain keyAndChain = DigitalSignatureService.getPrivateKeyAndCertChain(STORE, PASSWORD);
        String encoded = DigitalSignatureService.signDocument(CONTENT, keyAndChain).getSignature();
        // The encoded signature is standard Base64; decoding it gives the raw bytes that the
        // byte-array overloads take.
        byte[] raw = java.util.Base64.getDecoder().decode(encoded);

        assertTrue(DigitalSignatureService.verifyDocumentSignature(CONTENT, signer.getPublicKey(), raw));
        assertTrue(DigitalSignatureService.verifyDocumentSignature(document, signer.getPublicKey(), encoded));
        assertTrue(DigitalSignatureService.verifyDocumentSignature(document.getPath(), signer, encoded));
        assertTrue(DigitalSignatureService.verifyDocumentSignature(document, signer, raw));
        // Other content, or the CA certificate whose key did not sign, gives false rather than an
        // exception.
        assertFalse(DigitalSignatureService.verifyDocumentSignature("changed".getBytes(StandardCharsets.UTF_8), signer, raw));
        assertFalse(DigitalSignatureService.verifyDocumentSignature(CONTENT, ca, encoded));
    }

    @Test
    public void loadsCertificatesFromStreamsPathsAndBytes() throws Exception {
        byte[] caBytes = Files.readAllBytes(new File(CA_CER).toPath());
        try (InputStream in = new FileInputStream(CA_CER)) {
            assertEquals(ca, DigitalSignatureService.loadX509Certificate(in));
        }
        assertEquals(ca, DigitalSignatureService.loadX509Certificate(caBytes));

        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.write(Files.readAllBytes(new File(SIGNER_CER).toPath()));
        // The signer goes in as its file's raw bytes and the CA as PEM text from
        // convertRawCert2Cert, so one input mixes both forms and loadX509Certificates must return
        // them in input order.
        both.write(DigitalSignatureService.convertRawCert2Cert(caBytes));
        assertArrayEquals(new X509Certificate[] { signer, ca }, DigitalSignatureService.loadX509Certificates(both.toByteArray()));
        assertArrayEquals(new X509Certificate[] { ca }, DigitalSignatureService.loadX509Certificates(CA_CER));
    }

    @Test
    public void convertsDerToPemInLinesOf64() throws Exception {
        String pem = new String(DigitalSignatureService.convertRawCert2Cert(signer.getEncoded()), StandardCharsets.US_ASCII);
        // Splitting on the platform line separator means the PEM text is expected to use it
        // between lines.
        String[] lines = pem.split(System.lineSeparator());
        assertEquals("-----BEGIN CERTIFICATE-----", lines[0]);
        assertEquals("-----END CERTIFICATE-----", lines[lines.length - 1]);
        // Indices 1 to length-3 are the full Base64 lines; the last Base64 line at length-2 may be
        // shorter, so it is left out.
        for (int i = 1; i < lines.length - 2; i++) {
            assertEquals(64, lines[i].length());
        }
        assertEquals(signer, DigitalSignatureService.loadX509Certificate(pem.getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void encodesLoadsAndValidatesCertificateChains() throws Exception {
        Certificate[] chain = DigitalSignatureService.getPrivateKeyAndCertChain(STORE, PASSWORD).getCertChain();
        // encodeCertChain gives a string that loadCertPath parses back into the same ordered
        // certificates.
        CertPath certPath = DigitalSignatureService.loadCertPath(DigitalSignatureService.encodeCertChain(chain));
        assertEquals(Arrays.asList(chain), certPath.getCertificates());
        // Building the path from an array or a list gives a CertPath equal to the decoded one.
        assertEquals(certPath, DigitalSignatureService.loadCertPath(chain));
        assertEquals(certPath, DigitalSignatureService.loadCertPath(Arrays.asList(chain)));

        // The second argument holds the candidates for the issuer; here it contains both the
        // signer and the CA.
        DigitalSignatureService.verifyCertificate(signer, new X509Certificate[] { signer, ca });
        DigitalSignatureService.verifyCertificateChain(certPath, new X509Certificate[] { ca });

        // removeLastCertPath drops the CA at the end, leaving just the signer.
        assertEquals(Arrays.asList(signer), DigitalSignatureService.removeLastCertPath(certPath).getCertificates());
        assertArrayEquals(new Certificate[] { ca }, DigitalSignatureService.removeFirstCertificate(chain));
        assertArrayEquals(new Certificate[] { ca }, DigitalSignatureService.removeFirstCertificate(certPath));
        Certificate[] single = new Certificate[] { signer };
        // A one-element array is returned as the same instance, not emptied.
        assertSame(single, DigitalSignatureService.removeFirstCertificate(single));

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        // Only the CA from the two-certificate path lands in the key store, under its serial
        // number written in base 36 as the alias.
        DigitalSignatureService.addTrustCAIntoKeyStore(trusted, certPath);
        assertEquals(Arrays.asList(ca.getSerialNumber().toString(36)), java.util.Collections.list(trusted.aliases()));
        assertEquals(ca, trusted.getCertificate(ca.getSerialNumber().toString(36)));
    }

    @Test
    public void rejectsUntrustedExpiredAndShortChains() throws Exception {
        X509Certificate expired = DigitalSignatureService.loadX509Certificate(EXPIRED_CER);
        try {
            // Neither candidate is the signer's issuer, so no trusted parent is found.
            DigitalSignatureService.verifyCertificate(signer, new X509Certificate[] { expired, signer });
            fail("verified against certificates that did not issue it");
        } catch (CertificateValidationException e) {
            assertEquals("Can not find trusted parent certificate.", e.getMessage());
        }
        try {
            // Even with itself as the only candidate, an expired certificate fails with the expiry
            // exception.
            DigitalSignatureService.verifyCertificate(expired, new X509Certificate[] { expired });
            fail("verified an expired certificate");
        } catch (CertificateExpiredException e) {
            // expected
        }
        try {
            // A path of only one certificate is rejected as too short.
            DigitalSignatureService.verifyCertificateChain(DigitalSignatureService.loadCertPath(new Certificate[] { signer }),
                                                           new X509Certificate[] { ca });
            fail("validated a chain of one certificate");
        } catch (CertPathValidatorException e) {
            assertTrue(e.getMessage().startsWith("The certification chain is too short."));
        }
        try {
            DigitalSignatureService.verifyCertificateChain(DigitalSignatureService.loadCertPath(new Certificate[] { signer, ca }),
                                                           new X509Certificate[] { expired });
            fail("validated a chain against a certificate that did not issue it");
        } catch (CertPathValidatorException e) {
            // expected
        }
    }

    @Test
    public void judgesSignatureInfoLists() {
        Calendar now = Calendar.getInstance();
        // The arguments after the calendar and null are three boolean flags; these four infos
        // differ only in which of the three, if any, is false.
        ISignatureInfo partial = SignatureInfoService.createSignatureInfo(signer, "partial", "r", "l", now, null, false, true, true);
        ISignatureInfo whole = SignatureInfoService.createSignatureInfo(signer, "whole", "r", "l", now, null, true, true, true);
        ISignatureInfo unverified = SignatureInfoService.createSignatureInfo(signer, "u", "r", "l", now, null, true, false, true);
        ISignatureInfo invalid = SignatureInfoService.createSignatureInfo(signer, "i", "r", "l", now, null, true, true, false);

        // True for a list whose elements all have the second and third flags set, even though one
        // has the first flag false; each following list has one element with the second or third
        // flag false and is expected to fail.
        assertTrue(DigitalSignatureService.isValidate(Arrays.asList(partial, whole)));
        assertFalse(DigitalSignatureService.isValidate(Arrays.asList(partial, unverified)));
        assertFalse(DigitalSignatureService.isValidate(Arrays.asList(invalid, partial)));
        // The expected primary is the element with all three flags set; a list whose only element
        // has the first flag false gives null.
        assertSame(whole, DigitalSignatureService.getPrimarySignature(Arrays.asList(partial, whole, unverified)));
        assertNull(DigitalSignatureService.getPrimarySignature(Arrays.asList(partial)));
    }
}
