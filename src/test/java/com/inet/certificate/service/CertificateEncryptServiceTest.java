/*
 * Round-trips random data through CertificateEncryptService with one 2048-bit RSA key pair shared
 * by the class. Checks output sizes for full coverage, where every 245-byte piece becomes a
 * 256-byte block, and for partial coverage, where only the first piece is encrypted and the rest
 * is copied in plain; also files, streams and a failing write.
 */
package com.inet.certificate.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 11: RSA encryption in blocks of 245 bytes for a 2048-bit key.
 */
public class CertificateEncryptServiceTest {

    private static KeyPair keys;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void generateKeys() throws Exception {
        keys = KeyPairService.generate(2048);
    }

    /**
     * Seeding Random with the length makes each size give the same bytes on every run.
     */
    private static byte[] data(int length) {
        byte[] data = new byte[length];
        new Random(length).nextBytes(data);
        return data;
    }

    @Test
    public void fullCoverageRoundTripsShortAndLongData() {
        byte[] shortData = data(100);
        byte[] encrypted = CertificateEncryptService.encrypt(keys.getPublic(), shortData, true);
        assertEquals(256, encrypted.length);
        assertArrayEquals(shortData, CertificateEncryptService.decrypt(keys.getPrivate(), encrypted, true));

        byte[] longData = data(600);
        encrypted = CertificateEncryptService.encrypt(keys.getPublic(), longData, true);
        // 600 bytes split into 245, 245 and 110, and each piece becomes one 256-byte block: 3 *
        // 256 = 768.
        assertEquals(3 * 256, encrypted.length);
        assertArrayEquals(longData, CertificateEncryptService.decrypt(keys.getPrivate(), encrypted, true));
    }

    @Test
    public void partialCoverageEncryptsOnlyTheFirstBlock() {
        byte[] data = data(600);
        byte[] encrypted = CertificateEncryptService.encrypt(keys.getPublic(), data, false);
        // Only the first 245 bytes are encrypted into 256; the remaining 355 follow unchanged, so
        // 256 + 355 = 611 bytes.
        assertEquals(256 + 600 - 245, encrypted.length);
        // The plain tail is compared directly to confirm it is copied, not encrypted.
        assertArrayEquals(Arrays.copyOfRange(data, 245, 600), Arrays.copyOfRange(encrypted, 256, encrypted.length));
        assertArrayEquals(data, CertificateEncryptService.decrypt(keys.getPrivate(), encrypted, false));

        // Data shorter than one piece still round-trips in the partial mode.
        byte[] shortData = data(10);
        encrypted = CertificateEncryptService.encrypt(keys.getPublic(), shortData, false);
        assertArrayEquals(shortData, CertificateEncryptService.decrypt(keys.getPrivate(), encrypted, false));
    }

    @Test
    public void filesAndStreamsRoundTrip() throws Exception {
        byte[] data = data(1000);
        File source = folder.newFile();
        File encrypted = folder.newFile();
        File decrypted = folder.newFile();
        Files.write(source.toPath(), data);
        assertTrue(CertificateEncryptService.encrypt(keys.getPublic(), source, encrypted, true));
        assertTrue(CertificateEncryptService.decrypt(keys.getPrivate(), encrypted, decrypted, true));
        // 1000 bytes need five pieces (4 * 245 = 980, plus 20), giving 5 * 256 = 1280 bytes on
        // disk.
        assertEquals(5 * 256, encrypted.length());
        assertArrayEquals(data, Files.readAllBytes(decrypted.toPath()));

        ByteArrayOutputStream encryptedStream = new ByteArrayOutputStream();
        ByteArrayOutputStream decryptedStream = new ByteArrayOutputStream();
        CertificateEncryptService.encrypt(keys.getPublic(), new ByteArrayInputStream(data), encryptedStream, true);
        CertificateEncryptService.decrypt(keys.getPrivate(), new ByteArrayInputStream(encryptedStream.toByteArray()),
                                          decryptedStream, true);
        assertArrayEquals(data, decryptedStream.toByteArray());
    }

    @Test
    public void streamDecryptReadsWholeBlocksAndWriteErrorsAreReported() throws Exception {
        byte[] data = data(600);
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        assertTrue(CertificateEncryptService.encrypt(keys.getPublic(), new ByteArrayInputStream(data), encrypted, true));
        // Each read returns at most 100 bytes, less than one 256-byte block, so the stream decrypt
        // must keep reading until a whole block is filled.
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(encrypted.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 100));
            }
        };
        ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        assertTrue(CertificateEncryptService.decrypt(keys.getPrivate(), trickle, decrypted, true));
        assertArrayEquals(data, decrypted.toByteArray());

        // The output is the temporary folder itself, a directory that cannot be opened for
        // writing, so encrypt returns false rather than throwing.
        assertFalse(CertificateEncryptService.encrypt(keys.getPublic(), folder.newFile(), folder.getRoot(), true));
    }
}
