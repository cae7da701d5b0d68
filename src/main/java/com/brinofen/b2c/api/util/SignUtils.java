/*
 * Computes a keyed digest in the HMAC layout and returns it as lowercase hex. The key is XORed
 * into 64-byte inner and outer pads. The message is hashed after the inner pad, and the first 16
 * bytes of that hash are hashed again after the outer pad. MD5SignData runs this twice: first with
 * key "" over the message, then with the given key over the hex text of the first pass.
 */
package com.brinofen.b2c.api.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class SignUtils
{
	/**
	 * 先以空密钥、再以给定密钥对消息做两次带密钥摘要，返回十六进制字符串
	 */
	public static String MD5SignData(String mes, String key)
	{
		String s = cryptMd5(mes, "");

		String ss = cryptMd5(s, key);

		return ss;
	}
	
	private static String cryptMd5(String message, String key)
	{
		byte ipad[] = new byte[64];
		byte opad[] = new byte[64];

		String digest = null;

		byte byteKeys[] = null;
		byte byteMess[] = null;

		try
		{
			byteKeys = key.getBytes("UTF-8");
			byteMess = message.getBytes("UTF-8");

		}
		catch (UnsupportedEncodingException e)
		{
			byteKeys = key.getBytes();
			byteMess = message.getBytes();
		}

		// Keys longer than 64 bytes make Arrays.fill throw IllegalArgumentException, because its
		// start index would pass its end.
		Arrays.fill(ipad, (byteKeys.length), 64, (byte) 0x36);
		Arrays.fill(opad, (byteKeys.length), 64, (byte) 0x5C);

		for (int i = 0; i < byteKeys.length; i++)
		{
			ipad[i] = (byte) (byteKeys[i] ^ 0x36);
			opad[i] = (byte) (byteKeys[i] ^ 0x5C);
		}

		MessageDigest digester2;
		try
		{
			digester2 = MessageDigest.getInstance("");
		}
		catch (NoSuchAlgorithmException e2)
		{
			// If the digest algorithm is unavailable, this returns null instead of a hex string.
			return null;
		}

		/* Concatenating the inner pad with the input text. */
		digester2.update(ipad);
		digester2.update(byteMess);
		byte[] innerDigest = digester2.digest();

		/* Concatenating the outer pad with the inner hash value. */
		digester2.reset();
		digester2.update(opad);
		digester2.update(innerDigest, 0, 16);

		digest = toHex(digester2.digest());

		return digest;
	}

	private static String toHex(byte input[])
	{
		if (input == null)
		{
			return null;
		}

		StringBuffer output = new StringBuffer(input.length * 2);
		int current;

		for (int i = 0; i < input.length; i++)
		{
			// Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff". Values
			// below 16 get a leading zero, so 10 becomes "0a".
			current = input[i] & 0xff;

			if (current < 16)
			{
				output.append("0");
			}

			output.append(Integer.toString(current, 16));
		}

		return output.toString();
	}
}
