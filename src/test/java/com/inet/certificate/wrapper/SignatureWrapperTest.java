/*
 * Signs a short text with the private key from a test PKCS#12 store. The signature is then
 * verified by one wrapper made from the public key and by one made from the certificate, and a
 * changed text must fail. The test also covers signing into a buffer that the caller provides.
 */
package com.inet.certificate.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.inet.certificate.IPrivateKeyAndCertChain;
import com.inet.certificate.service.DigitalSignatureService;

import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.Arrays;

import org.junit.Test;

/**
 * Job 18: the signature wrapper.
 */
public class SignatureWrapperTest {

    @Test
    public void signsAndVerifiesWithKeyAndCertificate() throws Exception {
        IPrivateKeyAndCertChain keyAndChain =
            DigitalSignatureService.getPrivateKeyAndCertChain("src/test/resources/signer.p12", "secret");
        Certificate certificate = keyAndChain.getCertChain()[0];
        byte[] data = "data to sign".getBytes(StandardCharsets.UTF_8);

        SignatureWrapper signer = SignatureWrapper.initSign(keyAndChain.getPrivateKey());
        // The data goes in as three pieces: bytes 0 to 3, byte 4, then the last 7 of the 12 bytes.
        // The signature must still verify against one whole update.
        signer.update(data, 0, 4);
        signer.update(data[4]);
        signer.update(java.nio.ByteBuffer.wrap(data, 5, data.length - 5));
        byte[] signature = signer.sign();

        byte[] buffer = new byte[300];
        // After sign, the wrapper takes new data. Signing the same data again gives the same
        // bytes, written from offset 10.
        signer.update(data);
        assertEquals(signature.length, signer.sign(buffer, 10, 290));
        assertArrayEquals(signature, Arrays.copyOfRange(buffer, 10, 10 + signature.length));
        signer.update(data);
        // An output area of 10 bytes is too small, and the result is 0 rather than an exception.
        assertEquals(0, signer.sign(new byte[10], 0, 10));

        SignatureWrapper byKey = SignatureWrapper.initVerify(certificate.getPublicKey());
        byKey.update(data);
        assertTrue(byKey.verify(signature));

        SignatureWrapper byCertificate = SignatureWrapper.initVerify(certificate);
        byCertificate.update(data);
        assertTrue(byCertificate.verify(signature, 0, signature.length));

        SignatureWrapper changed = SignatureWrapper.initVerify(certificate);
        // Swapping two letters is enough to make verify return false.
        changed.update("data to sing".getBytes(StandardCharsets.UTF_8));
        assertFalse(changed.verify(signature));
    }
}
