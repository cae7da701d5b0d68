package com.calvodor.multiVoice.crypto;

import com.calvodor.sdkbase.RKCloudLog;

/**
 * 发往服务器的有效载荷加密处理，采用AES加密算法：
 * 
 * <p>
 * (1) Cipher Block Chaining(CBC)模式 <br>
 * (2) 使用PKCS#5 padding填充 <br>
 * (3) 128 位（16 字节）密钥
 * <p>
 * 加密结果以十六进制字符串返回
 */
public class PayloadEncryptor {

    private static final String logTag = "";

    static String key = "";
    static String iv = "";

    /**
     * return hex string
     */
    public static String encrypt(String plaintext) {

        AesCipher aesCipher = AesCipher.getInstance(key.getBytes(), iv.getBytes());

        byte[] srcBytes = null;
        try {
            srcBytes = aesCipher.encrypt(plaintext.getBytes());
            return AesCipher.toHex(srcBytes);
        } catch (Exception e) {
            e.printStackTrace();
            RKCloudLog.w(logTag, "" + e.getMessage());
        }

        return null;
    }

}
