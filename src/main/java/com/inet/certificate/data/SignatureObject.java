/*
 * Models an electronic signature as an INetObject whose signer, document, result, location, date,
 * reason and status are kept as string fields under fixed keys. Each getter converts its field
 * back and falls back to a default (empty string, the current time or false) when conversion
 * fails. Signing and verifying are handed to an ISignatureObjectController, which must be set
 * first and supplies the keys, certificate and bytes. sign stores a Base64 signature in the result
 * field, and verify later decodes and checks it. getData and convertFrom turn the object into
 * bytes and back.
 */
package com.inet.certificate.data;

import com.inet.base.exception.BaseException;
import com.inet.base.exception.ConvertException;
import com.inet.base.service.ConvertService;
import com.inet.base.service.DigestService;
import com.inet.base.service.IOService;
import com.inet.base.service.StringService;
import com.inet.base.type.INetObject;
import com.inet.certificate.CertificateException;
import com.inet.certificate.controller.ISignatureObjectController;
import com.inet.certificate.wrapper.SignatureWrapper;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * 电子签章对象模型
 */
public class SignatureObject extends INetObject {

    private static final long serialVersionUID = -1397865738116529249L;

    private static final String OBJECT_NAME = "signature";

    private static final String OBJECT_TYPE = "SIGNATURE-OBJECT";

    private static final String SIGN_PERSON = "SIGN_PERSON";

    private static final String SIGN_DOCUMENT = "SIGN_DOCUMENT";

    private static final String SIGN_RESULT = "SIGN_RESULT";

    private static final String SIGN_LOCATION = "SIGN_LOCATION";

    private static final String SIGN_DATE = "SIGN_DATE";

    private static final String SIGN_REASON = "SIGN_REASON";

    private static final String SIGN_STATUS = "SIGN_STATUS";

    /**
     * Marked transient, so it is not part of the object's serialized state. Both sign and verify
     * throw unless it has been set with setController.
     */
    private transient ISignatureObjectController controller;

    /**
     * 初始化一个签章对象
     */
    public SignatureObject() {
        super(OBJECT_NAME, OBJECT_TYPE);
    }

    /**
     * 获取签章人
     * 
     * @return
     */
    public String getPerson() {
        String person = "";
        try {
            person = ConvertService.toString(getField(SIGN_PERSON));
        } catch (ConvertException e) {
            // fall back to the empty default
        }
        return person;
    }

    /**
     * 设置签章人
     * 
     * @param person 签章人
     */
    public void setPerson(String person) {
        setField(SIGN_PERSON, person);
    }

    /**
     * 获取签章的文档
     * 
     * @return
     */
    public String getDocument() {
        String document = "";
        try {
            document = ConvertService.toString(getField(SIGN_DOCUMENT));
        } catch (ConvertException e) {
            // fall back to the empty default
        }
        return document;
    }

    /**
     * 设置签名的文档
     * 
     * @param document 文档
     */
    public void setDocument(String document) {
        setField(SIGN_DOCUMENT, document);
    }

    /**
     * 获取签章内容
     * 
     * @return 如果未签章返回空字符串
     */
    public String getResult() {
        String sign = "";
        try {
            sign = ConvertService.toString(getField(SIGN_RESULT));
        } catch (ConvertException e) {
            // fall back to the empty default
        }
        return sign;
    }

    /**
     * 设置签名内容
     * 
     * @param result 签名内容
     */
    public void setResult(String result) {
        setField(SIGN_RESULT, result);
    }

    /**
     * 获取签名时候的地址(物理地址)<br>
     * 同IP地址类似，用于唯一定位签名的所在位置<br>
     * 
     * @return 如果未签章返回空字符串
     */
    public String getLocation() {
        String location = "";
        try {
            location = ConvertService.toString(getField(SIGN_LOCATION));
        } catch (ConvertException e) {
            // fall back to the empty default
        }
        return location;
    }

    /**
     * 设置签章位置
     * 
     * @param location 地址
     */
    public void setLocation(String location) {
        setField(SIGN_LOCATION, location);
    }

    /**
     * 获取签名日期<br>
     * 
     * @return 如果未签章返回当前日期
     */
    public long getDate() {
        // With no stored date this is the time of the call, so an unsigned object can report a
        // different date on each call.
        long date = System.currentTimeMillis();
        try {
            String storedDate = ConvertService.toString(getField(SIGN_DATE));
            if (StringService.hasLength(storedDate)) {
                // setDate stores the value as decimal text, so a stored "1500" parses back to
                // 1500.
                date = Long.parseLong(storedDate);
            }
        } catch (ConvertException e) {
            // fall back to the current time
        }
        return date;
    }

    /**
     * 设置签名日期
     * 
     * @param d 日期
     */
    public void setDate(long d) {
        // Kept as decimal text so that getDate can parse it back with Long.parseLong.
        setField(SIGN_DATE, String.valueOf(d));
    }

    /**
     * 获取签名原因<br>
     * 
     * @return 如果未签章返回空字符串
     */
    public String getReason() {
        String reason = "";
        try {
            reason = ConvertService.toString(getField(SIGN_REASON));
        } catch (ConvertException e) {
            // fall back to the empty default
        }
        return reason;
    }

    /**
     * 设置签名原因
     * 
     * @param reason 原因
     */
    public void setReason(String reason) {
        setField(SIGN_REASON, reason);
    }

    /**
     * 是否已经签章
     * 
     * @return 已签章则返回true, 否则返回false
     */
    public boolean isSigned() {
        // An object counts as signed once the result field has text, which sign writes or
        // setResult can set directly.
        return StringService.hasLength(getResult());
    }

    /**
     * 获取状态<br>
     * 如果是已审批那么状态为true, 否则为false
     * 
     * @return
     */
    public boolean getStatus() {
        boolean status = false;
        try {
            String storedStatus = ConvertService.toString(getField(SIGN_STATUS));
            if (StringService.hasLength(storedStatus)) {
                // Boolean.parseBoolean gives true only for "true" in any letter case, so a stored
                // "yes" reads as false.
                status = Boolean.parseBoolean(storedStatus);
            }
        } catch (ConvertException e) {
            // fall back to false
        }
        return status;
    }

    /**
     * 设置签章状态
     * 
     * @param status true/false
     */
    public void setStatus(boolean status) {
        setField(SIGN_STATUS, String.valueOf(status));
    }

    /**
     * 获取签章的处理器
     * 
     * @return
     */
    public ISignatureObjectController getController() {
        return controller;
    }

    /**
     * 设置签章处理器
     * 
     * @param controller
     */
    public void setController(ISignatureObjectController controller) {
        this.controller = controller;
    }

    /**
     * 签章
     * @throws CertificateException 签章操作失败则抛出此异常 
     */
    public void sign() throws CertificateException {
        // Checked before any controller call, because every step below asks the controller for
        // keys or content.
        if (controller == null) {
            throw new CertificateException("The user must initialization the controller before sign content.");
        }
        try {
            // The private key is fetched before the content. A null from either call stops signing
            // before anything is written.
            PrivateKey private_key = controller.getPrivateKey(this);
            if (private_key == null) {
                throw new CertificateException("Could not retrieved the private key to sign.");
            }
            byte[] content = controller.getContent(this);
            if (content == null) {
                throw new CertificateException("Could not retrieved data to be signed.");
            }
            SignatureWrapper wrapper = SignatureWrapper.initSign(private_key);
            wrapper.update(content);
            // The raw signature bytes are stored as Base64 text, so isSigned returns true from
            // here on.
            setResult(DigestService.base64Encode(wrapper.sign()));
        } catch (CertificateException e) {
            // A CertificateException raised above is passed on unchanged. Any other BaseException
            // from the controller or wrapper is wrapped, keeping its message and cause.
            throw e;
        } catch (BaseException e) {
            throw new CertificateException(e.getMessage(), e);
        }
    }

    /**
     * 验证签章
     * @return
     * @throws CertificateException
     */
    public boolean verify() throws CertificateException {
        if (controller == null) {
            throw new CertificateException("The user must initialization the controller before sign content.");
        }
        try {
            PublicKey public_key = controller.getPublicKey(this);
            Certificate certificate = controller.getCertificate(this);
            // Either a public key or a certificate is enough; verification fails only when both
            // are null.
            if (public_key == null && certificate == null) {
                throw new CertificateException("Could not retrieved the private key to sign.");
            }
            byte[] content = controller.getContent(this);
            if (content == null) {
                throw new CertificateException("Could not retrieved data to be signed.");
            }
            String sign = getResult();
            // An object that was never signed makes verify throw instead of returning false.
            if (!StringService.hasLength(sign)) {
                throw new CertificateException("The object has not signed before.");
            }
            byte[] sign_orig = DigestService.base64Decode(sign);
            // The public key is preferred; the certificate is used only when no public key was
            // returned.
            SignatureWrapper wrapper = public_key != null ? SignatureWrapper.initVerify(public_key) : SignatureWrapper
                    .initVerify(certificate);
            wrapper.update(content);
            // A signature that does not match the content returns false rather than throwing.
            return wrapper.verify(sign_orig);
        } catch (CertificateException e) {
            throw e;
        } catch (BaseException e) {
            throw new CertificateException(e.getMessage(), e);
        }
    }

    /**
     * Wraps the stream IOService.getStream produces for this object in Base64 text and then UTF-8
     * bytes; convertFrom undoes these steps in reverse order.
     */
    public byte[] getData() {
        return DigestService.utf8encode(DigestService.base64Encode(IOService.getStream(this)));
    }

    /**
     * 获取转换
     * @param data
     * @return
     */
    public static SignatureObject convertFrom(byte[] data) {
        // Null or zero-length input gives null instead of an object.
        if (data == null || data.length == 0) {
            return null;
        }
        return (SignatureObject) IOService.getObject(DigestService.base64Decode(DigestService.utf8decode(data)),
                SignatureObject.class);
    }
}
