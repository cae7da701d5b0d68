/*
 * Signs a UTF-8 string with SHA1-with-RSA using a Base64-encoded PKCS#8 private key and returns
 * the signature as Base64.
 */
package com.elnoren.mobile.pay.d;

import com.elnoren.mobile.util.Base64Util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA签名
 */
public class RsaSigner {

	private static final String CHARSET = "UTF-8";
	private static final String ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

	/**
	 * RSA签名
	 * @param content 待签名数据
	 * @param privateKey 商户私钥
	 * @return 签名值
	 */
	public static String sign(String content, String privateKey) {
		// Every failure is printed and swallowed, including a malformed key spec and a null
		// content, which throws at getBytes. Callers must therefore test the result for null
		// rather than catch.
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64Util.decode(privateKey));
			KeyFactory keyf = KeyFactory.getInstance(ALGORITHM);
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature
					.getInstance(SIGNATURE_ALGORITHM);

			signature.initSign(priKey);
			signature.update(content.getBytes(CHARSET));

			byte[] signed = signature.sign();

			return Base64Util.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
