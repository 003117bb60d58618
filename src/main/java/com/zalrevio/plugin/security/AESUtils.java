/*
 * Encrypts and decrypts files with AES in CBC mode. encrypt writes a fresh random IV and then the
 * cipher text; decrypt reads those first 16 bytes back as the IV and deciphers the rest. Both
 * derive the key through cipher and stream through a CipherInputStream, so padding is added or
 * stripped when the input ends. Destination paths go through FileUtils.mkdirFiles before they are
 * opened.
 */
package com.zalrevio.plugin.security;

import com.zalrevio.core.util.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * File encryption with AES/CBC/PKCS5Padding. The 128-bit key is the start of the key text's
 * SHA-256; the encrypted file begins with its random 16-byte IV.
 */
public class AESUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static void encrypt(String srcFile, String destFile, String key) throws Exception {
        byte[] iv = new byte[16];
        // A new IV for each file means the same file and key give different output each time.
        new SecureRandom().nextBytes(iv);
        InputStream in = new FileInputStream(FileUtils.getAbsolutePath(srcFile));
        try {
            OutputStream out = new FileOutputStream(FileUtils.mkdirFiles(FileUtils.getAbsolutePath(destFile)));
            try {
                // The IV is written unencrypted first; decrypt depends on it being exactly the
                // first 16 bytes.
                out.write(iv);
                // CipherInputStream adds the final padded block when the input ends. Example: a
                // 20-byte file pads to 32 bytes, so the output is 16 + 32 = 48 bytes, and a
                // 16-byte file also gives 48.
                copy(new CipherInputStream(in, cipher(Cipher.ENCRYPT_MODE, key, iv)), out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void decrypt(String srcFile, String destFile, String key) throws Exception {
        InputStream in = new FileInputStream(FileUtils.getAbsolutePath(srcFile));
        try {
            byte[] iv = new byte[16];
            // A file shorter than 16 bytes cannot hold an IV and is rejected before any output is
            // created.
            if (in.read(iv) != iv.length) {
                throw new IOException("not an encrypted file");
            }
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, iv);
            OutputStream out = new FileOutputStream(FileUtils.mkdirFiles(FileUtils.getAbsolutePath(destFile)));
            try {
                copy(new CipherInputStream(in, cipher), out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // Any key text hashes to 32 bytes, and the first 16 become the AES-128 key, so key texts
        // of any length work.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // encrypt and decrypt derive the key the same way, which is what lets decrypt undo
        // encrypt.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
