/*
 * Turns key text into RSA key objects by decoding it and building the matching KeySpec. Malformed
 * Base64 throws IllegalArgumentException, and bytes in the wrong encoding throw
 * InvalidKeySpecException; both surface through the declared Exception.
 */
package com.base.adsdk.api.rsa;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * RSA keys from Base64 text: X.509 for the public key, PKCS#8 for the private key. PEM header
 * lines and white space are ignored.
 */
public class PemKeyUtil {

    public static PublicKey convertPEMToPublicKey(String pem) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(pem)));
    }

    public static PrivateKey getPrivateKeyFromStr(String pem) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decode(pem)));
    }

    private static byte[] decode(String pem) {
        // The header pattern matches only upper-case letters and spaces between the dashes, such
        // as "-----BEGIN PUBLIC KEY-----"; the second replace then removes the line breaks.
        return Base64.getDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""));
    }
}
