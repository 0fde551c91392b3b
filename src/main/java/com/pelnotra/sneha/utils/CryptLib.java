/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode and PKCS5 padding. A single Cipher object
 * is re-initialised by each call with a key derived from the key text. Encryption puts its random
 * IV in front of the cipher text before Base64, and decryption splits the decoded bytes at the
 * same 16-byte mark.
 */
package com.pelnotra.sneha.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC for the feedback protocol. The key is the SHA-256 of the key text; the result is
 * Base64 of a fresh random 16-byte IV followed by the cipher text.
 */
public class CryptLib {
    private static final int IV_LENGTH = 16;
    /**
     * Both methods share this cipher and each call re-initialises it, so an instance can serve
     * only one call at a time.
     */
    private final Cipher cipher;

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    public String encryptPlainTextWithRandomIV(String plainText, String key) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        // Example: a 5-byte text pads to one 16-byte block, so the message is 16 + 16 = 32 bytes
        // and its Base64 text is 44 characters.
        byte[] message = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, message, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(message, Base64.NO_WRAP);
    }

    public String decryptCipherTextWithRandomIV(String cipherText, String key) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] message = Base64.decode(cipherText, Base64.NO_WRAP);
        // Decoded input shorter than 16 bytes fails here, before any decryption.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(message, 0, IV_LENGTH));
        return new String(cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH), "UTF-8");
    }

    private SecretKeySpec secretKey(String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
    }
}
