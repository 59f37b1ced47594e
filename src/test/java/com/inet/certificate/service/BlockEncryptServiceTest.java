package com.inet.certificate.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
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
        SecretKey key = KeyPairService.generateAES();
        byte[] encrypted = BlockEncryptService.encrypt(key, DATA);
        assertFalse(Arrays.equals(DATA, encrypted));
        assertArrayEquals(DATA, BlockEncryptService.decrypt(key, encrypted));

        File source = folder.newFile();
        File encryptedFile = folder.newFile();
        File decryptedFile = folder.newFile();
        Files.write(source.toPath(), DATA);
        BlockEncryptService.encrypt(key, source, encryptedFile);
        BlockEncryptService.decrypt(key, encryptedFile, decryptedFile);
        assertArrayEquals(encrypted, Files.readAllBytes(encryptedFile.toPath()));
        assertArrayEquals(DATA, Files.readAllBytes(decryptedFile.toPath()));

        ByteArrayOutputStream encryptedStream = new ByteArrayOutputStream();
        ByteArrayOutputStream decryptedStream = new ByteArrayOutputStream();
        BlockEncryptService.encrypt(key, new ByteArrayInputStream(DATA), encryptedStream);
        BlockEncryptService.decrypt(key, new ByteArrayInputStream(encryptedStream.toByteArray()), decryptedStream);
        assertArrayEquals(DATA, decryptedStream.toByteArray());
    }

    @Test
    public void nullDataGivesNull() throws Exception {
        SecretKey key = KeyPairService.generateAES();
        assertNull(BlockEncryptService.encrypt(key, (byte[])null));
        assertNull(BlockEncryptService.decrypt(key, (byte[])null));
    }
}
