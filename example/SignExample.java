/*
 * Signs a document file with the key in a PKCS#12 store and verifies the result with the first
 * certificate of that store's own chain, printing the signer's common name and SHA-1 fingerprint.
 * The engine holds state, so the store must be loaded before sign and a certificate set before
 * verify.
 */
import com.inet.certificate.AbstractDigitalSignature;
import com.inet.certificate.AbstractDigitalSignature.DigitalSignatureEngine;
import com.inet.certificate.ICertificateInfo;
import com.inet.certificate.IEncodedCertChainAndSignature;
import com.inet.certificate.IIssue;
import com.inet.certificate.SignDocumentException;
import com.inet.certificate.service.CertificateInfoService;

import java.security.cert.X509Certificate;

/**
 * Signs a document with a PKCS#12 store and verifies the signature with the store's own certificate.
 * Usage: java -cp target/classes example/SignExample.java store.p12 password document
 */
public class SignExample {

    public static void main(String[] args) throws Exception {
        AbstractDigitalSignature engine = AbstractDigitalSignature.loadEngine(DigitalSignatureEngine.PKCS12);
        try {
            engine.loadKeyStore(args[0], args[1]);
            IEncodedCertChainAndSignature signed = engine.sign(args[2]);
            // Index zero of the chain is the signer's own certificate; it is set on the engine
            // because verify fails without a certificate.
            X509Certificate certificate = (X509Certificate)engine.getPrivateKeyAndCertChain().getCertChain()[0];
            engine.setCertificate(certificate);
            ICertificateInfo info = CertificateInfoService.getCertificateInfo(certificate);
            System.out.println("Signer:    " + info.getSubject().get(IIssue.CN));
            System.out.println("SHA1:      " + info.getSHA1Fingerprints());
            System.out.println("Verified:  " + engine.verify(args[2], signed.getSignature()));
        } catch (SignDocumentException e) {
            // Only signing errors are caught here; any other exception, such as the one from fewer
            // than three arguments, leaves main.
            System.out.println("Signing failed: " + e.getMessage());
        }
    }
}
