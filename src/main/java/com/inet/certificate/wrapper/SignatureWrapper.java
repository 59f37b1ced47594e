/*
 * Creates and drives a fixed-algorithm digital signature, either to produce signatures or to check
 * them, and logs failures through ErrorService instead of throwing the underlying Signature's
 * checked exceptions. Callers get an instance only from an initSign or initVerify factory, which
 * fixes the mode, then pass data through the update overloads and finish with sign or verify.
 * Every failure, whether during setup or later, is logged and turned into a neutral result: null
 * or 0 from signing, false from verification, and nothing at all from update. The wrapped
 * Signature is the only state, and all of these calls share it.
 */
package com.inet.certificate.wrapper;

import com.inet.base.service.ErrorService;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;

public class SignatureWrapper {

    /**
     * Every instance uses this algorithm, so the key given to a factory must be an RSA key; any
     * other key fails initialization with InvalidKeyException, which is logged.
     */
    private static final String DIGITAL_SIGNATURE_ALGORITHM_NAME = "SHA1withRSA";

    /**
     * Stays null when the algorithm lookup fails. When the lookup succeeds but key initialization
     * fails, it holds an uninitialized Signature, so later calls throw SignatureException inside
     * the wrapper and are logged.
     */
    private Signature signature;

    public void update(byte[] data) {
        // A null signature means setup failed, so the data is dropped without logging anything
        // here.
        if (signature == null) {
            return;
        }
        try {
            signature.update(data);
        } catch (SignatureException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        }

    }

    public void update(byte b) {
        if (signature == null) {
            return;
        }
        try {
            signature.update(b);
        } catch (SignatureException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        }

    }

    public void update(ByteBuffer input) {
        if (signature == null) {
            return;
        }
        try {
            signature.update(input);
        } catch (SignatureException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        }

    }

    public void update(byte[] data, int off, int len) {
        if (signature == null) {
            return;
        }
        try {
            signature.update(data, off, len);
        } catch (SignatureException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        }

    }

    /**
     * Returns the signature over all data passed to update since creation or the last sign. A null
     * result means either that setup failed or that signing threw, and the caller cannot tell
     * which. After a successful call the Signature resets, so the same instance can sign new data.
     */
    public byte[] sign() {
        if (signature == null) {
            return null;
        }
        try {
            return signature.sign();
        } catch (SignatureException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        }
        return null;
    }

    /**
     * Writes the signature into outbuf starting at offset and returns the number of bytes written.
     * A result of 0 stands for any caught failure, including a len smaller than the signature.
     */
    public int sign(byte[] outbuf, int offset, int len) {
        if (signature == null) {
            return 0;
        }
        try {
            return signature.sign(outbuf, offset, len);
        } catch (SignatureException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        }
        return 0;
    }

    /**
     * The parameter shadows the field, hence this.signature for the wrapped object. A false result
     * covers a mismatch, a malformed signature encoding, a wrapper opened for signing, and failed
     * setup alike.
     */
    public boolean verify(byte[] signature, int offset, int length) {
        if (this.signature == null) {
            return false;
        }
        try {
            return this.signature.verify(signature, offset, length);
        } catch (SignatureException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        }
        return false;
    }

    public boolean verify(byte[] signature) {
        if (this.signature == null) {
            return false;
        }
        try {
            return this.signature.verify(signature);
        } catch (SignatureException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        }
        return false;
    }

    /**
     * The constructor never throws, so a returned instance may be unusable, and only the null, 0
     * or false results of later calls show this.
     */
    public static SignatureWrapper initSign(PrivateKey privateKey) {
        return new SignatureWrapper(privateKey);
    }

    public static SignatureWrapper initSign(PrivateKey privateKey, SecureRandom random) {
        return new SignatureWrapper(privateKey, random);
    }

    public static SignatureWrapper initVerify(Certificate certificate) {
        return new SignatureWrapper(certificate);
    }

    public static SignatureWrapper initVerify(PublicKey publicKey) {
        return new SignatureWrapper(publicKey);
    }

    /**
     * Looks up the algorithm first and then binds the key. If the lookup fails, the key is never
     * examined and the field stays null.
     */
    private SignatureWrapper(PrivateKey privateKey) {
        try {
            signature = Signature.getInstance(DIGITAL_SIGNATURE_ALGORITHM_NAME);
            signature.initSign(privateKey);
        } catch (NoSuchAlgorithmException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        } catch (InvalidKeyException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        }
    }

    private SignatureWrapper(PrivateKey privateKey, SecureRandom random) {
        try {
            signature = Signature.getInstance(DIGITAL_SIGNATURE_ALGORITHM_NAME);
            signature.initSign(privateKey, random);
        } catch (NoSuchAlgorithmException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        } catch (InvalidKeyException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        }
    }

    private SignatureWrapper(Certificate certificate) {
        try {
            signature = Signature.getInstance(DIGITAL_SIGNATURE_ALGORITHM_NAME);
            signature.initVerify(certificate);
        } catch (NoSuchAlgorithmException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        } catch (InvalidKeyException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        }
    }

    private SignatureWrapper(PublicKey publicKey) {
        try {
            signature = Signature.getInstance(DIGITAL_SIGNATURE_ALGORITHM_NAME);
            signature.initVerify(publicKey);
        } catch (NoSuchAlgorithmException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        } catch (InvalidKeyException e) {
            ErrorService.logError("*****ERROR: " + e.getMessage(), SignatureWrapper.class, e);
        }
    }
}
