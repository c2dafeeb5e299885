/*
 * Encrypts and decrypts strings with AES in CBC mode under a 32-byte key, and frames each result
 * as Base64 of the IV followed by the cipher text. Each instance creates one Cipher and one
 * SecureRandom, and every call shares them, so the two cipher methods are synchronized around init
 * and doFinal. keySpec is the single check on key length in both directions. generateRandomIV16
 * supplies the letter-and-digit strings that callers join into such keys.
 */
package com.jalvovik.indusindbank.utility;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC encryption of the REST payloads. The key is a 32-character string whose UTF-8
 * bytes are the AES key; each encryption draws a random 16-byte IV, and the output is
 * Base64(IV || cipher text) without line breaks. The callers frame it: the key's two
 * 16-character halves travel inside the payload, after its first and before its last character.
 */
public class CryptLib {

    /**
     * PKCS5 padding always adds 1 to 16 bytes, so a 5-byte text gives one 16-byte block and a
     * 16-byte text gives two.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String IV_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int IV_LENGTH = 16;
    private static final int KEY_LENGTH = 32;

    private final Cipher cipher;
    private final SecureRandom secureRandom = new SecureRandom();

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance(TRANSFORMATION);
    }

    /**
     * Returns 16 random characters from [A-Za-z0-9]; two of them make a 32-character key.
     */
    public String generateRandomIV16() {
        StringBuilder builder = new StringBuilder(IV_LENGTH);
        for (int i = 0; i < IV_LENGTH; i++) {
            // Each character is drawn uniformly from the 62 ASCII characters of IV_CHARACTERS, so
            // two results joined make a key of exactly 32 UTF-8 bytes that passes keySpec.
            builder.append(IV_CHARACTERS.charAt(secureRandom.nextInt(IV_CHARACTERS.length())));
        }
        return builder.toString();
    }

    /**
     * Encrypts the text with the 32-character key under a fresh random IV.
     *
     * @return Base64(IV || cipher text), one line
     */
    public synchronized String encryptPlainTextWithRandomIV(String plainText, String key) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV on each call means the same text under the same key gives a different output
        // each time; the IV travels in the clear in front of the cipher text.
        secureRandom.nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        // Example: a 5-byte text gives 16 IV bytes plus 16 cipher bytes, 32 bytes in all, which
        // Base64 writes as 44 characters with no line breaks.
        byte[] output = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, output, 0, iv.length);
        System.arraycopy(encrypted, 0, output, iv.length, encrypted.length);
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }

    /**
     * Reverses encryptPlainTextWithRandomIV: reads the IV from the first 16 bytes and decrypts
     * the rest with the 32-character key.
     */
    public synchronized String decryptCipherTextWithRandomIV(String cipherText, String key) throws GeneralSecurityException {
        byte[] input = Base64.decode(cipherText, Base64.NO_WRAP);
        // Exactly 16 bytes would be an IV with no cipher block, so input that short is refused
        // before the cipher sees it.
        if (input.length <= IV_LENGTH) {
            throw new IllegalBlockSizeException("cipher text holds no data after its IV");
        }
        byte[] iv = Arrays.copyOfRange(input, 0, IV_LENGTH);
        byte[] encrypted = Arrays.copyOfRange(input, IV_LENGTH, input.length);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }

    /**
     * The key string's UTF-8 bytes, which must be 32 (AES-256).
     */
    private static SecretKeySpec keySpec(String key) throws InvalidKeyException {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        // Length is counted in bytes, not characters, so a 32-character key containing any
        // non-ASCII character encodes to more than 32 bytes and is refused.
        if (keyBytes.length != KEY_LENGTH) {
            throw new InvalidKeyException("key must be " + KEY_LENGTH + " bytes, not " + keyBytes.length);
        }
        return new SecretKeySpec(keyBytes, "AES");
    }
}
