/*
 * Builds by hand a DER SEQUENCE of two INTEGERs, the modulus of a fresh 2048-bit RSA key and
 * 65537, and serves it as the encoding of a custom RSAPublicKey. The parts that
 * PublicKeyService.getSubjectPublicKey reads from it are checked against both overloads of
 * SubjectPublicKeyService.createSubjectPublicKey. A key with the JDK's own encoding gives null.
 */
package com.inet.certificate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.inet.certificate.ISubjectPublicKey;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;

/**
 * Job 14: public-key parts.
 */
public class PublicKeyServiceTest {

    @Test
    public void readsASequenceOfTwoIntegers() throws Exception {
        final RSAPublicKey generated = (RSAPublicKey)KeyPairService.generate(2048).getPublic();
        byte[] modulus = generated.getModulus().toByteArray();
        final ByteArrayOutputStream der = new ByteArrayOutputStream();
        // The lengths add up: toByteArray of a 2048-bit modulus gives 257 bytes, a sign byte
        // first, so the INTEGER length is 0x0101. The SEQUENCE holds 4 + 257 + 5 = 266 = 0x010A
        // bytes.
        der.write(new byte[] { 0x30, (byte)0x82, 0x01, 0x0A, 0x02, (byte)0x82, 0x01, 0x01 });
        der.write(modulus);
        // An INTEGER of the three bytes 01 00 01, that is 65537.
        der.write(new byte[] { 0x02, 0x03, 0x01, 0x00, 0x01 });
        RSAPublicKey sequence = new RSAPublicKey() {
            private static final long serialVersionUID = 1L;
            public BigInteger getModulus() { return generated.getModulus(); }
            public BigInteger getPublicExponent() { return generated.getPublicExponent(); }
            public String getAlgorithm() { return "RSA"; }
            public String getFormat() { return "PKCS#1"; }
            public byte[] getEncoded() { return der.toByteArray(); }
        };

        ISubjectPublicKey parts = PublicKeyService.getSubjectPublicKey(sequence);
        assertEquals(generated.getModulus(), parts.getExponent());
        assertEquals(BigInteger.valueOf(65537), parts.getModule());
        assertEquals(2048, parts.getKeySize());
        assertEquals("RSA", parts.getAlgorithm());
        assertEquals(SubjectPublicKeyService.createSubjectPublicKey("RSA", 2048, generated.getModulus(), BigInteger.valueOf(65537)),
                     parts);
        // The byte arrays are read as unsigned big-endian numbers: {1, 0, 1} is 65537, and the
        // leading zero byte of the modulus does not change its value.
        assertEquals(parts, SubjectPublicKeyService.createSubjectPublicKey("RSA", 2048, modulus, new byte[] { 1, 0, 1 }));

        assertNull(PublicKeyService.getSubjectPublicKey(generated));
    }
}
