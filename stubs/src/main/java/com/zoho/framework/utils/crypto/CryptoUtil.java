// Stand-in for the framework's crypto utility: encrypts a text under a caller-given key.
package com.zoho.framework.utils.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Form 2 (the one the callers ask for): AES-128/GCM under a key derived from the given key text
 * with PBKDF2 (HMAC-SHA256) and a random salt; stored as Base64 of salt, IV and cipher text.
 */
public class CryptoUtil {

    public static final int AES_GCM = 2;
    private static final int SALT_LEN = 16;
    private static final int IV_LEN = 12;
    private static final int ITERATIONS = 10000;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String plainText, int type, String key) throws GeneralSecurityException {
        checkType(type);
        if (plainText == null) {
            return null;
        }
        byte[] salt = new byte[SALT_LEN];
        byte[] iv = new byte[IV_LEN];
        RANDOM.nextBytes(salt);
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(key, salt), new GCMParameterSpec(128, iv));
        byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        ByteBuffer out = ByteBuffer.allocate(SALT_LEN + IV_LEN + cipherText.length);
        out.put(salt).put(iv).put(cipherText);
        return Base64.getEncoder().encodeToString(out.array());
    }

    /** Reverses encrypt; a wrong key or altered text fails the GCM tag check and throws. */
    public static String decrypt(String encrypted, int type, String key) throws GeneralSecurityException {
        checkType(type);
        if (encrypted == null) {
            return null;
        }
        byte[] all;
        try {
            all = Base64.getDecoder().decode(encrypted);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Not an encrypted value", e);
        }
        if (all.length < SALT_LEN + IV_LEN + 16) {
            throw new GeneralSecurityException("Not an encrypted value");
        }
        ByteBuffer in = ByteBuffer.wrap(all);
        byte[] salt = new byte[SALT_LEN];
        byte[] iv = new byte[IV_LEN];
        byte[] cipherText = new byte[all.length - SALT_LEN - IV_LEN];
        in.get(salt).get(iv).get(cipherText);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(key, salt), new GCMParameterSpec(128, iv));
        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec deriveKey(String key, byte[] salt) throws GeneralSecurityException {
        if (key == null || key.isEmpty()) {
            throw new GeneralSecurityException("No encryption key given");
        }
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        byte[] keyBytes = factory.generateSecret(new PBEKeySpec(key.toCharArray(), salt, ITERATIONS, 128)).getEncoded();
        return new SecretKeySpec(keyBytes, "AES");
    }

    private static void checkType(int type) {
        if (type != AES_GCM) {
            throw new IllegalArgumentException("Unknown encryption type " + type);
        }
    }
}
