/*
 * Round-trips data through BlockEncryptService with one generated AES key in three forms, byte
 * arrays, files and streams, and checks how failures are reported: the file and stream calls
 * return false, and null byte input returns null.
 */
package com.inet.certificate.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.SecretKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 12: secret-key encryption with an AES key from KeyPairService.
 */
public class BlockEncryptServiceTest {

    private static final byte[] DATA = "Some data to encrypt with a secret key.".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bytesFilesAndStreamsRoundTrip() throws Exception {
        // Each test generates its own key, so no result depends on another test's key.
        SecretKey key = KeyPairService.generateAES();
        byte[] encrypted = BlockEncryptService.encrypt(key, DATA);
        assertFalse(Arrays.equals(DATA, encrypted));
        assertArrayEquals(DATA, BlockEncryptService.decrypt(key, encrypted));

        File source = folder.newFile();
        File encryptedFile = folder.newFile();
        File decryptedFile = folder.newFile();
        Files.write(source.toPath(), DATA);
        assertTrue(BlockEncryptService.encrypt(key, source, encryptedFile));
        assertTrue(BlockEncryptService.decrypt(key, encryptedFile, decryptedFile));
        // The file ciphertext must equal the byte-array ciphertext, so encryption with the same
        // key and data is expected to give the same bytes each time.
        assertArrayEquals(encrypted, Files.readAllBytes(encryptedFile.toPath()));
        assertArrayEquals(DATA, Files.readAllBytes(decryptedFile.toPath()));

        ByteArrayOutputStream encryptedStream = new ByteArrayOutputStream();
        ByteArrayOutputStream decryptedStream = new ByteArrayOutputStream();
        BlockEncryptService.encrypt(key, new ByteArrayInputStream(DATA), encryptedStream);
        BlockEncryptService.decrypt(key, new ByteArrayInputStream(encryptedStream.toByteArray()), decryptedStream);
        assertArrayEquals(DATA, decryptedStream.toByteArray());
    }

    @Test
    public void corruptDataAndWriteErrorsAreReported() throws Exception {
        SecretKey key = KeyPairService.generateAES();
        // Arrays.copyOf cuts or zero-pads the ciphertext to 47 bytes, which is not a whole number
        // of 16-byte AES blocks, so both decrypt calls are expected to fail and report false.
        byte[] corrupt = Arrays.copyOf(BlockEncryptService.encrypt(key, DATA), 47);
        File source = folder.newFile();
        Files.write(source.toPath(), corrupt);
        assertFalse(BlockEncryptService.decrypt(key, source, folder.newFile()));
        assertFalse(BlockEncryptService.decrypt(key, new ByteArrayInputStream(corrupt), new ByteArrayOutputStream()));

        // An output stream that throws on every byte written; the stream encrypt is expected to
        // catch the IOException and return false instead of throwing.
        OutputStream failing = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        };
        assertFalse(BlockEncryptService.encrypt(key, new ByteArrayInputStream(DATA), failing));
    }

    @Test
    public void nullDataGivesNull() throws Exception {
        SecretKey key = KeyPairService.generateAES();
        // The casts pick the byte-array overloads; null is passed back as null instead of raising.
        assertNull(BlockEncryptService.encrypt(key, (byte[])null));
        assertNull(BlockEncryptService.decrypt(key, (byte[])null));
    }
}
