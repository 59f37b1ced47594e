/*
 * Holds a signer's name, code, fingerprint and picture as string fields of an INetObject. The
 * string setters ignore values that StringService.hasLength rejects, so an empty argument never
 * overwrites an earlier value. The picture is stored as Base64 text and decoded again when read.
 * getData and convertFrom use the same encoding as SignatureObject: Base64 text of the IOService
 * stream, carried as UTF-8 bytes.
 */
package com.inet.certificate.data;

import com.inet.base.exception.ConvertException;
import com.inet.base.service.ConvertService;
import com.inet.base.service.DigestService;
import com.inet.base.service.IOService;
import com.inet.base.service.StringService;
import com.inet.base.type.INetObject;

/**
 * 签章用户信息对象
 */
public class SignaturePerson extends INetObject {

    private static final long serialVersionUID = -2337583875835587295L;

    /**
     * Returned by getPicture whenever no picture is stored. A zero-length array has no elements,
     * so all callers can share this one instance.
     */
    private static final byte[] EMPTY_PICTURE = new byte[0];

    private static final String OBJECT_NAME = "person";

    private static final String OBJECT_TYPE = "SIGNATURE-PERSON";

    private static final String PERSON_CODE = "PERSON_CODE";

    private static final String PERSON_PICTURE = "PERSON_PICTURE";

    private static final String PERSON_NAME = "PERSON_NAME";

    private static final String PERSON_FINGER_PRINT = "PERSON_FINGER_PRINT";

    public SignaturePerson() {
        super(OBJECT_NAME, OBJECT_TYPE);
    }

    /**
     * 
     * @param name 签章人姓名
     * @param code 签章人编码
     * @param fingerPrint 签章指纹
     * @param picture 签章图片
     */
    public SignaturePerson(String name, String code, String fingerPrint, byte[] picture) {
        // Each setter below skips empty or null input, so any argument left out keeps its field
        // unset.
        super(OBJECT_NAME, OBJECT_TYPE);
        setName(name);
        setCode(code);
        setFingerPrint(fingerPrint);
        setPicture(picture);
    }

    /**
     * 获取签章人编码
     * 
     * @return
     */
    public String getCode() {
        // A field that cannot be converted reads as an empty string. getName and getFingerPrint
        // follow the same rule.
        try {
            return ConvertService.toString(getField(PERSON_CODE));
        } catch (ConvertException e) {
            return "";
        }
    }

    /**
     * 设置签章人编码
     * 
     * @param code 编码
     */
    public void setCode(String code) {
        // An empty code is ignored, so the previous code stays in place.
        if (!StringService.hasLength(code)) {
            return;
        }
        setField(PERSON_CODE, code);
    }

    /**
     * 获取签章人图片
     * 
     * @return 返回签章人图片的字节流
     */
    public byte[] getPicture() {
        try {
            String storedPicture = ConvertService.toString(getField(PERSON_PICTURE));
            if (StringService.hasLength(storedPicture)) {
                // The picture is kept as text: setPicture encodes the bytes as Base64, and this
                // decodes them back.
                return DigestService.base64Decode(storedPicture);
            }
        } catch (ConvertException e) {
            // fall back to the empty picture
        }
        return EMPTY_PICTURE;
    }

    /**
     * 设置签章人图片
     * 
     * @param data 字节流
     */
    public void setPicture(byte[] data) {
        // A null picture is ignored and keeps any stored picture.
        if (data == null) {
            return;
        }
        setField(PERSON_PICTURE, DigestService.base64Encode(data));
    }

    /**
     * 获取签章人姓名
     * 
     * @return
     */
    public String getName() {
        try {
            return ConvertService.toString(getField(PERSON_NAME));
        } catch (ConvertException e) {
            return "";
        }
    }

    /**
     * 设置签章人姓名
     * 
     * @param name 姓名
     */
    public void setName(String name) {
        if (!StringService.hasLength(name)) {
            return;
        }
        setField(PERSON_NAME, name);
    }

    /**
     * 获取签章人指纹
     * 
     * @return
     */
    public String getFingerPrint() {
        try {
            return ConvertService.toString(getField(PERSON_FINGER_PRINT));
        } catch (ConvertException e) {
            return "";
        }
    }

    /**
     * 设置签章人指纹
     * 
     * @param fingerPrint 指纹
     */
    public void setFingerPrint(String fingerPrint) {
        if (!StringService.hasLength(fingerPrint)) {
            return;
        }
        setField(PERSON_FINGER_PRINT, fingerPrint);
    }

    /**
     * Encodes this object for transport, as SignatureObject.getData does; convertFrom reverses it.
     */
    public byte[] getData() {
        return DigestService.utf8encode(DigestService.base64Encode(IOService.getStream(this)));
    }

    /**
     * 获取签章人信息<br>
     * 
     * @param data
     * @return
     */
    public static SignaturePerson convertFrom(byte[] data) {
        // Null or zero-length input gives null.
        if (data == null || data.length == 0) {
            return null;
        }
        return (SignaturePerson) IOService.getObject(DigestService.base64Decode(DigestService.utf8decode(data)),
                SignaturePerson.class);
    }
}
