/*
 * Tests a SignatureObject whose document bytes, keys, certificate and signer record all come from
 * a test controller, so verification reads the controller's current fields each time. It covers
 * sign then verify, the error messages for a missing signature, key or controller, and the byte
 * round trip through getData and convertFrom.
 */
package com.inet.certificate.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.inet.certificate.CertificateException;
import com.inet.certificate.IPrivateKeyAndCertChain;
import com.inet.certificate.controller.ISignatureObjectController;
import com.inet.certificate.service.DigitalSignatureService;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

import org.junit.Before;
import org.junit.Test;

/**
 * Job 16: the e-seal object, signed and verified through a caller's controller.
 */
public class SignatureObjectTest {

    /**
     * A controller as the library's callers write one: it hands out the document and the keys.
     */
    private static class Controller implements ISignatureObjectController {
        /**
         * Fields are plain and package-visible so a test can swap the content or keys between sign
         * and verify.
         */
        byte[] content = "The sealed document.".getBytes(StandardCharsets.UTF_8);
        PrivateKey privateKey;
        PublicKey publicKey;
        Certificate certificate;

        /**
         * Builds the signer record from the object's own person string, leaving the other three
         * parts null.
         */
        public SignaturePerson getPerson(SignatureObject object) {
            return new SignaturePerson(object.getPerson(), null, null, null);
        }

        public byte[] getContent(SignatureObject object) {
            return content;
        }

        public PrivateKey getPrivateKey(SignatureObject object) {
            return privateKey;
        }

        public PublicKey getPublicKey(SignatureObject object) {
            return publicKey;
        }

        public Certificate getCertificate(SignatureObject object) {
            return certificate;
        }
    }

    private Controller controller;
    private SignatureObject seal;

    @Before
    public void setUp() throws Exception {
        IPrivateKeyAndCertChain keyAndChain =
            DigitalSignatureService.getPrivateKeyAndCertChain("src/test/resources/signer.p12", "secret");
        controller = new Controller();
        // Only the private key and certificate are set here; publicKey stays null until a test
        // assigns it.
        controller.privateKey = keyAndChain.getPrivateKey();
        controller.certificate = keyAndChain.getCertChain()[0];
        seal = new SignatureObject();
        seal.setController(controller);
    }

    @Test
    public void signedContentVerifiesUntilItChanges() throws Exception {
        assertFalse(seal.isSigned());
        seal.sign();
        assertTrue(seal.isSigned());
        // The first verify runs with publicKey still null, so it is expected to succeed from the
        // certificate alone; the second repeats it with the public key set.
        assertTrue(seal.verify());

        controller.publicKey = controller.certificate.getPublicKey();
        assertTrue(seal.verify());

        controller.content = "The changed document.".getBytes(StandardCharsets.UTF_8);
        // Changing the controller's content after signing makes verify false, which shows verify
        // rereads the document from the controller rather than keeping the signed bytes.
        assertFalse(seal.verify());
    }

    @Test
    public void failsWithoutControllerKeyOrSignature() {
        assertThrowsCertificateException(seal, "The object has not signed before.");
        controller.privateKey = null;
        try {
            seal.sign();
            fail("signed without a private key");
        } catch (CertificateException e) {
            assertEquals("Could not retrieved the private key to sign.", e.getMessage());
        }
        seal.setController(null);
        // The object has never been signed here either, yet the controller message is expected, so
        // the null-controller check comes before the signed-state check.
        assertThrowsCertificateException(seal, "The user must initialization the controller before sign content.");
    }

    private static void assertThrowsCertificateException(SignatureObject seal, String message) {
        try {
            seal.verify();
            fail("verified");
        } catch (CertificateException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void dataRoundTripKeepsTheFieldsButNotTheController() throws Exception {
        seal.setPerson("Jane Doe");
        seal.setDocument("contract.pdf");
        seal.setLocation("Berlin");
        seal.setDate(42L);
        seal.setReason("approved");
        seal.setStatus(true);
        seal.sign();

        // convertFrom rebuilds a new object from the bytes of getData; the controller is not part
        // of that data and comes back null.
        SignatureObject copy = SignatureObject.convertFrom(seal.getData());
        assertEquals("Jane Doe", copy.getPerson());
        assertEquals("contract.pdf", copy.getDocument());
        assertEquals(seal.getResult(), copy.getResult());
        assertEquals("Berlin", copy.getLocation());
        assertEquals(42L, copy.getDate());
        assertEquals("approved", copy.getReason());
        assertTrue(copy.getStatus());
        assertNull(copy.getController());

        SignatureObject empty = new SignatureObject();
        // A new object reports an empty person string and false status, and convertFrom gives null
        // for both null and zero-length input.
        assertEquals("", empty.getPerson());
        assertFalse(empty.getStatus());
        assertNull(SignatureObject.convertFrom(null));
        assertNull(SignatureObject.convertFrom(new byte[0]));
    }
}
