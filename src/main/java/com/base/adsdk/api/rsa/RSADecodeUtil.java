/*
 * encrypt and decrypt are inverses for a matching key pair: UTF-8 text becomes cipher bytes and
 * then Base64, and decrypt reverses each step.
 */
package com.base.adsdk.api.rsa;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 padding; the cipher text travels as Base64 text.
 */
public class RSADecodeUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static String encrypt(String plainText, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 padding limits one call to the key size in bytes minus 11; for a 2048-bit key
        // that is 245 bytes of UTF-8, and longer input throws.
        return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String cipherText, PrivateKey privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // The padding is random, so encrypting the same text twice gives different output, yet
        // both decrypt to the same text.
        return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }
}
