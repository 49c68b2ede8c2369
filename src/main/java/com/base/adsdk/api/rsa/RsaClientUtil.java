/*
 * Delegates request encryption and decryption to RSAEncodeUtil, so failures return an empty
 * string.
 */
package com.base.adsdk.api.rsa;

public class RsaClientUtil {


    /**
     * 解码 RSA
     */
    public static String decrpyReq(String encodeText) {
        return RSAEncodeUtil.decrpyReq(encodeText);
    }

    public static String encodeReq(String enToken) {
        return RSAEncodeUtil.enReq(enToken);
    }
}
