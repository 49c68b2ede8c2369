/*
 * Lazily loads an RSA key pair into static fields, then encrypts request text with the public key
 * and decrypts it with the private key through RSADecodeUtil. Both entry points call initKeys
 * first, so the keys load on first use, and any exception yields an empty string.
 */
package com.base.adsdk.api.rsa;

import java.security.PrivateKey;
import java.security.PublicKey;

public class RSAEncodeUtil {

    static PrivateKey privateKey;
    static PublicKey publicKey;


    public static void initKeys() {

        try {

            // Keys are parsed again on every call while either field is still null, so a failed
            // parse is retried next time.
            if (privateKey == null || publicKey == null) {

                String publicStr = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAx6PeJ57rFGGCXRe1n3RMglbxEQcXTGeffoH05oQ2QUv6MW+bLTLNkMjKpvr1RNnMizewym1X72cMd5+as8x+lUd8VCQgxvEuML+iPIqhSW+K0Fts/YjW9SnbyfT/v5AwJMiGfDMqdCprFshu+t8iItsialYivse1x8snPKq4wsousvyNEhxT2txblucqvnYs6MrWZb3NwMkjgvPoa9qnhqKk2chbH9TrAU7fgZRrKfAw1Jm5IIuNlHh003a4NgIibVNx5dPJz5wvxLLsATvgJVgY9ZfzhOxhmB/vMWwoaS8l16COhrhXrU3Brklk6x+uSDn9YHpQ488bS/mLBXR+HkvjDlpo5EFYeETjI6OMG/LrKZbLhanUj4UAMjAzG85qpKIp7+Vxnrnpis9T1aN+L0mCuPeg2tyo/p2SjWD7SSBYMbUuHKC6HvCsDL7PmMcGQPAz136K4Rw2WEGPpSIEzBYhIHf2eIomUA/ShmO/jE622cHJ1gnvLgl/tDesJL7E9tQdHti3Cy1UpculBKSIfUGzU970xtPi+qCjSn4/BFYgCukOGUVTakYykY5/Zmiov5SV9NwKR8iDIDiFX0QxRnFPS2QrPzwy3/TaPXt5MzsXifSjfO0Wya8pgtgvf/DxblLZJkJ++swrhXMMorQj9b4wfErLVUF6zpoBo6Gq0YkCAwEAAQ==";
                publicKey = PemKeyUtil.convertPEMToPublicKey(publicStr);

                privateKey = PemKeyUtil.getPrivateKeyFromStr("YOUR_RSA_PRIVATE_KEY");
            }
        } catch (Exception e) {
        }
    }

    public static String enReq(String primitiveText) {
        try {
            initKeys();
            return RSADecodeUtil.encrypt(primitiveText, publicKey);
        } catch (Exception ex) {
        }
        // Reached only when key loading or encryption throws, so callers get an empty string
        // instead of an exception.
        return "";
    }

    public static String decrpyReq(String encodeText) {
        try {
            initKeys();

            return RSADecodeUtil.decrypt(encodeText, privateKey);
        } catch (Exception e) {
        }
        return "";
    }
}
