package com.inet.certificate.controller;

import com.inet.base.exception.BaseException;
import com.inet.certificate.data.SignatureObject;
import com.inet.certificate.data.SignaturePerson;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * 签章执行接口<br>
 * 此接口是签章执行的核心控制类， 要求第三方实现此类， 完成对签章的具体执行操作
 */
public interface ISignatureObjectController {
	/**
	 * 获取签章人信息
	 * @param object 签章对象
	 * @return
	 * @throws BaseException 不能获取签章人信息则抛出此异常
	 */
	SignaturePerson getPerson(SignatureObject object) throws BaseException;
	/**
	 * 获取签章过的文档内容
	 * @param object 签章对象
	 * @return
	 * @throws BaseException 不能获取签章文档内容则抛出此异常
	 */
	byte[] getContent(SignatureObject object) throws BaseException;
	/**
	 * 获取签章私钥
	 * @param object 签章对象
	 * @return
	 * @throws BaseException 不能获取私钥则抛出此异常
	 */
	PrivateKey getPrivateKey(SignatureObject object) throws BaseException;
	/**
	 * 获取签章公钥
	 * @param object 签章对象
	 * @return
	 * @throws BaseException 不能获取公钥则抛出此异常
	 */
	PublicKey getPublicKey(SignatureObject object) throws BaseException;
	/**
	 * 获取签章证书
	 * @param object 签章对象
	 * @return
	 * @throws BaseException 不能获取证书则抛出此异常
	 */
	Certificate getCertificate(SignatureObject object) throws BaseException;
}
