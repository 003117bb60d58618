/*
 * AES text encryption and decryption plus an MD5 hex helper. The public methods take UTF-8 bytes,
 * derive a 32-byte key from the MD5 of the key text, run the cipher, and carry ciphertext as
 * Base64 through MysoftAesBase64. Each layer catches its own exceptions, so callers get an empty
 * string or null instead of an exception.
 */
package com.zalrevio.checkroom.mobilecheckroom.common.aes;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MysoftAesCrypt {

	private static final String DEFAULT_KEY = "YOUR_AES_KEY";
	private static final String DEFAULT_CHARSET = "UTF-8";
	public static final String EXCEPTION_WHEN_STR_TO_MD5 = "exception when get String to md5 hex";
	/**
	 * 加密aes
	 */
	public static String encrypt(String plaintText) {
		String ciphertext = "";
		try {
			ciphertext = encrypt(DEFAULT_KEY, plaintText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ciphertext;
	}

	/**
	 * 加密
	 */
	public static String encrypt(String key, String plaintText) {
		String ciphertext = "";
		try {
			// Any failure here, including a null key or null text, is caught and leaves the empty
			// result.
			byte[] newKey = getMysoftKey(key.getBytes(DEFAULT_CHARSET));
			byte[] rawCiphertext = encrypt(newKey,
					plaintText.getBytes(DEFAULT_CHARSET));
			ciphertext = MysoftAesBase64.encodeToString(rawCiphertext, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ciphertext;
	}

	/**
	 * 解密aes
	 */
	public static String decrypt(String ciphertext) {
		String plaintText = "";
		try {
			plaintText = decrypt(DEFAULT_KEY, ciphertext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plaintText;
	}

	/**
	 * 解密
	 */
	public static String decrypt(String key, String ciphertext) {
		String plaintText = "";
		try {
			byte[] newKey = getMysoftKey(key.getBytes(DEFAULT_CHARSET));
			byte[] rawCiphertext = MysoftAesBase64.decode(ciphertext, 2);
			byte[] decryptContent = decrypt(newKey, rawCiphertext);
			// If the cipher step failed it returned null, new String then throws, and this method
			// returns the empty string.
			plaintText = new String(decryptContent, DEFAULT_CHARSET);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plaintText;
	}

	/**
	 * 由MD5摘要生成32字节的密钥
	 */
	private static byte[] getMysoftKey(byte[] keys) {
		// The 16-byte MD5 is copied twice, into bytes 0 to 15 and then 15 to 30, so byte 15 ends
		// as md[0], bytes 16 to 30 hold md[1] to md[15], and byte 31 stays 0.
		byte[] newKey = new byte[32];
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(keys);
			byte[] md = digest.digest();
			System.arraycopy(md, 0, newKey, 0, 16);
			System.arraycopy(md, 0, newKey, 15, 16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return newKey;
	}

	private static byte[] encrypt(byte[] raw, byte[] clear) {
		byte[] encrypted = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			// Plain "AES" leaves mode and padding to the provider default.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			encrypted = cipher.doFinal(clear);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}

	private static byte[] decrypt(byte[] raw, byte[] encrypted) {
		byte[] decrypted = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			decrypted = cipher.doFinal(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}

	/**
	 * 获取文字的md5
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		StringBuffer md5StrBuff = new StringBuffer();
		// Null or empty input returns an empty string without hashing.
		if (!TextUtils.isEmpty(str)) {
			try {
				messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.reset();
				messageDigest.update(str.getBytes("UTF-8"));
			} catch (NoSuchAlgorithmException e) {
				Log.i("md5", "NoSuchAlgorithmException caught!");
			} catch (UnsupportedEncodingException e) {
				Log.i("md5", "UnsupportedEncodingException caught!");
			}
			// If only getBytes failed, the digest exists but was never fed, so the result is the
			// hash of no input.
			if (messageDigest == null) {
				md5StrBuff.append(EXCEPTION_WHEN_STR_TO_MD5);
			} else {
				byte[] byteArray = messageDigest.digest();
				for (int i = 0; i < byteArray.length; i++) {
					// Bytes below 16 get a leading zero so each byte is two hex digits, e.g. 0x0a
					// becomes "0a", giving 32 lowercase characters.
					if ((int) (byteArray[i] & 0xFF) < 16) {
						md5StrBuff.append("0").append(
								Integer.toHexString(byteArray[i] & 0xFF));
					} else {
						md5StrBuff.append(Integer
								.toHexString(byteArray[i] & 0xFF));
					}
				}
			}
		}

		return md5StrBuff.toString();
	}

}
