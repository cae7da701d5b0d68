/*
 * Wraps a JCE AES/CBC/PKCS5Padding cipher built from a 16-byte key and a 16-byte IV, and also
 * formats bytes as hex. The object comes from a lazily created static instance. getInstance builds
 * it only while none exists, so later calls return the same object whatever key and IV they pass,
 * and it returns null if construction threw. encrypt calls doFinal on the one encrypt cipher,
 * which resets it to its initial IV, so each call encrypts independently with the same IV.
 */
package com.calvodor.multiVoice.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES块加密
 */
final class AesCipher {

    private String transformation = null;
    private byte[] keyBytes = new byte[16];
    private byte[] ivBytes = new byte[16];

    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    private AesCipher(byte[] keyBytes, byte[] ivBytes) throws Exception {

        // Both checks throw RuntimeException before any cipher is built; getInstance catches it,
        // prints it and returns null.
        if (keyBytes == null || keyBytes.length != 16) {
            throw new RuntimeException("Secret key must be 16 bytes");
        }
        if (ivBytes == null || ivBytes.length != 16) {
            throw new RuntimeException("IV must be 16 bytes");
        }

        // The bytes are copied into the fixed 16-byte fields, so later changes to the caller's
        // arrays don't affect the key specs.
        System.arraycopy(keyBytes, 0, this.keyBytes, 0, 16);
        System.arraycopy(ivBytes, 0, this.ivBytes, 0, 16);

        this.transformation = "AES/CBC/PKCS5Padding";

        SecretKeySpec secretKey = new SecretKeySpec(this.keyBytes, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(this.ivBytes);

        // 分别使用JCE提供商实例化加解密对象
        encryptCipher = Cipher.getInstance(transformation);
        decryptCipher = Cipher.getInstance(transformation);

        // 分别初始化加解密对象：模式、key、算法参数
        encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
    }

    /**
     * encrypt
     */
    public final byte[] encrypt(byte[] plaintext) throws Exception {
        // doFinal pads the whole input to whole blocks; e.g. 5 bytes give 16 bytes of ciphertext,
        // and 16 bytes give 32.
        return this.encryptCipher.doFinal(plaintext);
    }

    /**
     * hex dump
     */
    public static String toHex(byte buf[]) {

        // Each byte becomes exactly two lowercase hex digits: masking with 0xff turns byte -1 into
        // 255, giving "ff", and values below 0x10 get a leading zero, so 0x0a gives "0a".
        StringBuffer stringBuffer = new StringBuffer(buf.length * 2);

        for (int j = 0; j < buf.length; j++) {
            if (((int) buf[j] & 0xff) < 0x10) {
                stringBuffer.append("0");
            }
            stringBuffer.append(Integer.toString((int) buf[j] & 0xff, 16));
        }

        return stringBuffer.toString();
    }

    // 单例模式

    private static AesCipher instance = null;

    /**
     * 获取AesCipher实例
     */
    public static AesCipher getInstance(byte[] keyBytes, byte[] ivBytes) {

        if (instance == null) {
            try {
                instance =  new AesCipher(keyBytes, ivBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return instance;
    }
}
