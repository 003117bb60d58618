/*
 * Turns text into AES ciphertext in Base64 form and back, and hashes text to a lowercase MD5 hex
 * string. Both directions first turn the key string into a 32-byte AES key with getMysoftKey, then
 * run the byte-level cipher helpers. Encryption encodes the result with MysoftAesBase64, and
 * decryption decodes it first. Every public encrypt/decrypt overload catches its own failures and
 * returns an empty string, so callers see "" rather than an exception. Text encrypted with one key
 * string can only be decrypted with the same string.
 */
package com.zalrevio.mobilecheckroom.common.aes;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MysoftAesCrypt {

	private static final String DEFAULT_CHARSET = "UTF-8";
	/**
	 * Key string used by the one-argument encrypt/decrypt overloads; changing it leaves earlier
	 * ciphertext from those overloads unreadable through them.
	 */
	private static final String DEFAULT_KEY = "PLACEHOLDER_AES_KEY";

	/**
	 * Returned by getMD5Str in place of a digest when no MD5 instance could be created, so callers
	 * can compare against it.
	 */
	public static final String EXCEPTION_WHEN_STR_TO_MD5 = "exception when get String to md5 hex";

	/**
	 * 使用默认密钥加密，结果为 Base64 字符串，失败时返回空串
	 */
	public static String encrypt(String plaintText) {
		String s;
		try {
			s = encrypt(DEFAULT_KEY, plaintText);
		} catch (Exception e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	/**
	 * A null key or plaintText throws inside the try and ends up as "".
	 */
	public static String encrypt(String key, String plaintText) {
		String s;
		try {
			byte[] newKey = getMysoftKey(key.getBytes(DEFAULT_CHARSET));
			// The flag value 2 passed here must match the one decrypt passes to
			// MysoftAesBase64.decode, or the round trip breaks.
			s = MysoftAesBase64.encodeToString(encrypt(newKey, plaintText.getBytes(DEFAULT_CHARSET)), 2);
		} catch (Exception e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	/**
	 * 使用默认密钥解密 Base64 密文，失败时返回空串
	 */
	public static String decrypt(String cipherText) {
		String s;
		try {
			s = decrypt(DEFAULT_KEY, cipherText);
		} catch (Exception e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	public static String decrypt(String key, String cipherText) {
		String s;
		try {
			byte[] newKey = getMysoftKey(key.getBytes(DEFAULT_CHARSET));
			byte[] base64Data = MysoftAesBase64.decode(cipherText, 2);
			// The byte-level decrypt returns null on failure, and new String(null, charset) then
			// throws, so any cipher failure also ends as "".
			byte[] result = decrypt(newKey, base64Data);
			s = new String(result, DEFAULT_CHARSET);
		} catch (Exception e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}

	/**
	 * 由密钥的 MD5 摘要生成 32 字节的 AES 密钥（摘要写入两次，第二次从下标 15 开始）
	 */
	private static byte[] getMysoftKey(byte[] key) {
		// 32 bytes gives an AES-256 key.
		byte[] newKey = new byte[32];
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(key);
			byte[] hash = md.digest();
			System.arraycopy(hash, 0, newKey, 0, 16);
			// The second copy overwrites byte 15 with hash[0], so the key is hash[0..14], then
			// hash[0..15], then a final byte left at 0; changing the offset changes every derived
			// key.
			System.arraycopy(hash, 0, newKey, 15, 16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return newKey;
	}

	private static byte[] encrypt(byte[] key, byte[] plaintData) {
		byte[] bs;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
			// The bare "AES" name leaves mode and padding to the provider default, so encrypt and
			// decrypt must run with the same defaults.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			// Returns null instead of throwing on any failure; the string-level callers rely on
			// their own catch for that.
			bs = cipher.doFinal(plaintData);
		} catch (Exception e) {
			e.printStackTrace();
			bs = null;
		}
		return bs;
	}

	private static byte[] decrypt(byte[] key, byte[] cipherData) {
		byte[] bs;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			bs = cipher.doFinal(cipherData);
		} catch (Exception e) {
			e.printStackTrace();
			bs = null;
		}
		return bs;
	}

	/**
	 * 使用字符串进行MD5加密
	 * @param str
	 * @return
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		StringBuffer md5StrBuff = new StringBuffer();
		
		// Null or empty input returns "" rather than the digest of empty text.
		if(TextUtils.isEmpty(str)){
			return md5StrBuff.toString();
		}

		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));

		} catch (NoSuchAlgorithmException e) {
			Log.i("md5", "NoSuchAlgorithmException caught!");
		} catch (UnsupportedEncodingException e) {
			Log.i("md5", "UnsupportedEncodingException caught!");
		}

		if (messageDigest != null) {
			byte[] byteArray = messageDigest.digest();

			for (int i = 0; i < byteArray.length; i++) {
				// Bytes below 0x10 would give one hex digit, so a leading 0 keeps every byte at
				// two digits: 0x0A gives "0a" and -1 masked to 255 gives "ff", for 32 characters
				// in all.
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
					md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
				} else {
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
				}
			}
		} else
			md5StrBuff.append(EXCEPTION_WHEN_STR_TO_MD5);

		return md5StrBuff.toString();
	}
}
