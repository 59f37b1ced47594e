/*
 * Compares every field of the certificate info for signer.cer with values computed straight from
 * the X509Certificate, and checks that the path, stream, byte and certificate overloads give the
 * same fingerprint. It also checks subject parsing of a quoted value, the empty result for an
 * absent name, and the errors for a missing file or null.
 */
package com.inet.certificate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.inet.certificate.CertificateException;
import com.inet.certificate.ICertificateInfo;
import com.inet.certificate.IIssue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import org.junit.Test;

/**
 * Job 10: certificate info.
 */
public class CertificateInfoServiceTest {

    private static final String SIGNER_CER = "src/test/resources/signer.cer";
    private static final String CA_CER = "src/test/resources/ca.cer";

    @Test
    public void describesTheCertificate() throws Exception {
        X509Certificate signer = DigitalSignatureService.loadX509Certificate(SIGNER_CER);
        ICertificateInfo info = CertificateInfoService.getCertificateInfo(SIGNER_CER);

        assertEquals("V3", info.getVersion());
        assertEquals("X.509", info.getType());
        assertEquals("SHA256withRSA, OID=1.2.840.113549.1.1.11", info.getAlgorithm());
        // BigInteger.toByteArray adds a leading zero byte when the top bit is set, and the
        // expected serial string includes it.
        assertEquals(hex(signer.getSerialNumber().toByteArray()), info.getSerialNumber());
        assertEquals(signer.getNotBefore(), info.getIssuedOn());
        assertEquals(signer.getNotAfter(), info.getExpiresOn());
        assertEquals("[From: " + signer.getNotBefore() + ", To:" + signer.getNotAfter() + "]", info.getValidity());
        assertEquals("Test Signer", info.getSubject().get(IIssue.CN));
        assertEquals("Signing", info.getSubject().get(IIssue.OU));
        assertEquals("Berlin", info.getSubject().get(IIssue.L));
        assertEquals("DE", info.getSubject().get(IIssue.C));
        assertEquals("Test CA", info.getIssuer().get(IIssue.CN));
        // Fingerprints are digests of the whole DER encoding, formatted by hex below.
        assertEquals(hex(MessageDigest.getInstance("SHA-1").digest(signer.getEncoded())), info.getSHA1Fingerprints());
        assertEquals(hex(MessageDigest.getInstance("MD5").digest(signer.getEncoded())), info.getMD5Fingerprints());
        assertEquals(hex(MessageDigest.getInstance("SHA-1").digest(signer.getSubjectX500Principal().getEncoded())),
                     info.getSHA1Subject());
        // The signer's SHA-1 issuer value must equal the CA's SHA-1 subject value, which ties the
        // two certificates together.
        assertEquals(CertificateInfoService.getCertificateInfo(CA_CER).getSHA1Subject(), info.getSHA1Issuer());

        try (InputStream in = new FileInputStream(SIGNER_CER)) {
            assertEquals(info.getSHA1Fingerprints(), CertificateInfoService.getCertificateInfo(in).getSHA1Fingerprints());
        }
        assertEquals(info.getSHA1Fingerprints(),
                     CertificateInfoService.getCertificateInfo(Files.readAllBytes(Paths.get(SIGNER_CER))).getSHA1Fingerprints());
        assertEquals(info.getSHA1Fingerprints(), CertificateInfoService.getCertificateInfo(signer).getSHA1Fingerprints());
    }

    @Test
    public void issueKeepsQuotedValuesWholeAndGivesEmptyForMissingNames() throws Exception {
        IIssue subject = CertificateInfoService.getCertificateInfo(SIGNER_CER).getSubject();
        // The organization value contains a comma inside quotes and must come back as one value
        // rather than being split at the comma.
        assertEquals("Example, Inc.", subject.get(IIssue.O));
        // An absent name component gives an empty string, not null.
        assertEquals("", subject.get(IIssue.EMAILADDRESS));
    }

    @Test
    public void failsOnMissingOrNullCertificates() {
        try {
            CertificateInfoService.getCertificateInfo("src/test/resources/missing.cer");
            fail("read a missing file");
        } catch (CertificateException e) {
            // expected
        }
        try {
            // The cast selects the X509Certificate overload for a null argument.
            CertificateInfoService.getCertificateInfo((X509Certificate)null);
            fail("accepted null");
        } catch (CertificateException e) {
            assertEquals("The certificate must not be null!", e.getMessage());
        }
    }

    /**
     * Formats bytes as two uppercase hex digits joined by colons, so {0x0A, 0xFF} gives 0A:FF,
     * with no separator before the first pair.
     */
    private static String hex(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        for (byte b : bytes) {
            buf.append(buf.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }
        return buf.toString();
    }
}
