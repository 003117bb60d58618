/*
 * Loads RSA keys from Base64 DER text and encrypts or decrypts one block with them. convert strips
 * PEM framing, so its result can go straight into the loaders.
 */
package com.zalrevio.plugin.security;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 padding; keys as Base64 DER (X.509 public, PKCS#8 private).
 */
public class RSAUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /** The Base64 body of a key given in PEM form: without its BEGIN/END lines and line breaks. */
    public static String convert(String key) {
        // Example: "-----BEGIN PUBLIC KEY-----\nAB\nCD\n-----END PUBLIC KEY-----" becomes "ABCD".
        return key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
    }

    public static PublicKey loadPublicKey(String base64Key) throws Exception {
        byte[] der = Base64Utils.decode(base64Key);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    public static PrivateKey loadPrivateKey(String base64Key) throws Exception {
        byte[] der = Base64Utils.decode(base64Key);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // doFinal handles a single block: with PKCS#1 v1.5 the data can be at most the key size in
        // bytes minus 11, for example 245 bytes for a 2048-bit key, or it throws.
        return cipher.doFinal(data);
    }

    public static byte[] decryptData(byte[] data, PrivateKey privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }
}
