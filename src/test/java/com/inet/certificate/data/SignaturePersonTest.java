/*
 * Checks that a SignaturePerson keeps its name, code, fingerprint and picture across getData and
 * convertFrom, and that its setters leave a field as it was when given null or an empty value.
 */
package com.inet.certificate.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Job 17: the signer record.
 */
public class SignaturePersonTest {

    @Test
    public void dataRoundTripKeepsTheFields() {
        byte[] picture = { (byte)0x89, 'P', 'N', 'G', (byte)0xFF, (byte)0xD8 };
        SignaturePerson copy = SignaturePerson.convertFrom(new SignaturePerson("Jane Doe", "J-1", "AB:CD", picture).getData());
        assertEquals("Jane Doe", copy.getName());
        assertEquals("J-1", copy.getCode());
        assertEquals("AB:CD", copy.getFingerPrint());
        assertArrayEquals(picture, copy.getPicture());
        // convertFrom gives null for null input instead of throwing.
        assertNull(SignaturePerson.convertFrom(null));
    }

    @Test
    public void settersKeepTheFieldOnNullOrEmptyInput() {
        SignaturePerson person = new SignaturePerson("Jane Doe", "J-1", "AB:CD", new byte[] { 'p' });
        person.setName("");
        person.setCode(null);
        person.setFingerPrint("");
        person.setPicture(null);
        assertEquals("Jane Doe", person.getName());
        assertEquals("J-1", person.getCode());
        assertEquals("AB:CD", person.getFingerPrint());
        assertArrayEquals(new byte[] { 'p' }, person.getPicture());
        // A person made with the no-argument constructor returns an empty picture array, not null.
        assertArrayEquals(new byte[0], new SignaturePerson().getPicture());
    }
}
