package com.inet.certificate.service;

import com.inet.base.service.ErrorService;
import com.inet.base.service.KeyService;
import com.inet.certificate.ISubjectPublicKey;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.PublicKey;

/**
 * This is a utility class for the public key of
 * a certificate.
 */
public abstract class PublicKeyService {

	/**
	 * Start block
	 */
	private static final byte START_BLOCK = 0x30;
	
	/**
	 * Next is one byte
	 */
	private static final int NEXT_ONE_BYTE = 0x81;
	
	/**
	 * Next are two byte
	 */
	private static final int NEXT_TWO_BYTE = 0x82;
	
	/**
	 * Start of a new sequence
	 */
	private static final int MODULE_SEQUENCE = 0x02;
	
	/**
	 * Get the ISubjectPublicKey of a PublicKey.
	 * The encoded bytes of the key are expected to be a sequence
	 * of two integers, the first one is taken as the exponent and
	 * the second one as the module.
	 * 
	 * @param publicKey PublicKey
	 * @return ISubjectPublicKey the public key, or null if the encoded
	 * bytes do not have the expected layout or could not be read.
	 */
	public static final ISubjectPublicKey getSubjectPublicKey(PublicKey publicKey) {
		// A key whose getEncoded returns null fails here with a NullPointerException, before the
		// try and its logging are reached.
		byte[] bytes = publicKey.getEncoded();
		int bytesLength = bytes.length;
		DataInputStream dataInputStream = null;
		ISubjectPublicKey subjectPublicKey = null;
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
	        dataInputStream = new DataInputStream(byteArrayInputStream);

	        /**
	         * First byte should be 0x30
	         */
	        byte byteStartBlock = dataInputStream.readByte();
	        if(byteStartBlock != START_BLOCK) {
	        	return null;
	        }
	        
	        /**
	         * The marker tells how many bytes hold the sequence length
	         */
	        int sequenceLengthMarker = dataInputStream.readUnsignedByte();
	        int sequenceLength;
	        if(sequenceLengthMarker == NEXT_ONE_BYTE) {
	        	sequenceLength = dataInputStream.readUnsignedByte();
	        } else if(sequenceLengthMarker == NEXT_TWO_BYTE) {
	        	sequenceLength = dataInputStream.readUnsignedShort();
	        } else {
	        	return null;
	        }
	        
	        // The tag byte, the marker byte, the length bytes and the content must fill the whole
	        // array, so trailing or missing bytes return null. Example: marker 0x82 with length
	        // 270 gives 2 + 270 + 2 = 274 bytes.
	        if((sequenceLengthMarker - 128) + sequenceLength + 2 != bytesLength) {
	        	return null;
	        }
	        
	        /**
	         * After that next byte should be a 2, meaning that the next
	         * is an integer
	         */
	        int shouldBe2IntegerSequence = dataInputStream.readUnsignedByte();
	        if(shouldBe2IntegerSequence != MODULE_SEQUENCE) {
	        	return null;
	        }
	        
	        /**
	         * After that we have the length for the exponent
	         */
	        int exponentLength = dataInputStream.readUnsignedByte();
	        // Only the long length forms 0x81 and 0x82 are accepted for the exponent. A short-form
	        // length byte returns null.
	        if(exponentLength == NEXT_ONE_BYTE) {
	        	exponentLength = dataInputStream.readUnsignedByte();
	        } else if(exponentLength == NEXT_TWO_BYTE) {
	        	exponentLength = dataInputStream.readUnsignedShort();
	        } else {
	        	return null;
	        }
	        
	        /**
	         * Now get the exponent value
	         */
	        byte[] exponentBytes = new byte[exponentLength];
	        int bytesRead = dataInputStream.read(exponentBytes, 0, exponentLength);
	        // A short read means the array ended inside the integer, so the layout is rejected.
	        if(bytesRead != exponentLength) {
	        	return null;
	        }
	        
	        /**
	         * Next integer
	         */
	        int shouldBe2IntegerSequenceAgain = dataInputStream.readUnsignedByte();
	        if(shouldBe2IntegerSequenceAgain != MODULE_SEQUENCE) {
	        	return null;
	        }

	        /**
	         * Read the length of the module.
	         */
	        int moduleLength = dataInputStream.readUnsignedByte();
	        
	        /**
	         * Module's value
	         */
	        byte[] moduleBytes = new byte[moduleLength];
	        // The module length is one byte taken as the count itself, so at most 255 bytes are
	        // read.
	        bytesRead = dataInputStream.read(moduleBytes, 0, moduleLength);
	        if(bytesRead != moduleLength) {
	        	return null;
	        }
	        
	        // SubjectPublicKeyService turns both byte arrays into non-negative numbers, so a
	        // leading zero byte does not change the value.
	        subjectPublicKey =
	        	SubjectPublicKeyService.createSubjectPublicKey(
	        		publicKey.getAlgorithm(),
	        		KeyService.getKeyLength(publicKey),
	        		exponentBytes,
	        		moduleBytes
	        	);
			
		} catch (IOException e) {
        	// Reading past the end throws EOFException, which is an IOException. A truncated
        	// encoding is therefore logged here and null is returned.
        	ErrorService.logError("IOException throw: " + e.getMessage(), PublicKeyService.class, e);
        } finally {
        	try {
				// The stream is assigned before anything in the try can throw. This close also
				// runs on every early return.
				dataInputStream.close();
			} catch (IOException e) {
				// Do Nothing
			}
        }
		
		return subjectPublicKey;
	}

}
