/*
 * Builds a signature info record from a test certificate and fixed values. Checks that its text
 * gives each value under its label, the certificate's own text included. Checks that equality and
 * hash code ignore the byte-array argument, while a changed reason breaks equality.
 */
package com.inet.certificate.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.inet.certificate.ISignatureInfo;

import java.security.cert.X509Certificate;
import java.util.Calendar;

import org.junit.Test;

/**
 * Job 15: signature info records.
 */
public class SignatureInfoServiceTest {

    @Test
    public void textNamesTheValuesAndEqualityIgnoresThePicture() throws Exception {
        // The path is relative, so the test must run with the project root as its working
        // directory.
        X509Certificate signer = DigitalSignatureService.loadX509Certificate("src/test/resources/signer.cer");
        Calendar date = Calendar.getInstance();
        ISignatureInfo info = SignatureInfoService.createSignatureInfo(signer, "Jane", "approved", "Berlin", date,
                                                                       new byte[] { 1 }, true, true, false);
        String text = info.toString();
        assertTrue(text.contains("Signature name: Jane"));
        // The date shows as the text of the Date that the Calendar holds, not as the Calendar's
        // own text.
        assertTrue(text.contains("Signed date: " + date.getTime()));
        assertTrue(text.contains("Reason: approved"));
        assertTrue(text.contains("Localtion: Berlin"));
        // The three booleans map, in argument order, to covering the whole document, verifying and
        // certificate validation.
        assertTrue(text.contains("Signature covers whole document: true"));
        assertTrue(text.contains("Verifies: true"));
        assertTrue(text.contains("Certificate validation: false"));
        assertTrue(text.contains(signer.toString()));

        ISignatureInfo otherPicture = SignatureInfoService.createSignatureInfo(signer, "Jane", "approved", "Berlin", date,
                                                                               new byte[] { 2 }, true, true, false);
        assertEquals(info, otherPicture);
        assertEquals(info.hashCode(), otherPicture.hashCode());
        assertNotEquals(info, SignatureInfoService.createSignatureInfo(signer, "Jane", "rejected", "Berlin", date,
                                                                       new byte[] { 1 }, true, true, false));
    }
}
