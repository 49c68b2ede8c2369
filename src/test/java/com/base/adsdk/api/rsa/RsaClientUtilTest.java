/*
 * Checks that RsaClientUtil turns a login JSON into Base64 RSA text that decodes back to the same
 * JSON with a fresh 2048-bit pair set on RSAEncodeUtil's static key fields, and that input which
 * is not such text decodes to an empty string rather than throwing.
 */
package com.base.adsdk.api.rsa;

import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.After;
import org.junit.Test;

public class RsaClientUtilTest {

    /**
     * The keys are static, so they are cleared after every test to keep one test's pair out of the
     * next.
     */
    @After
    public void forgetKeys() {
        RSAEncodeUtil.publicKey = null;
        RSAEncodeUtil.privateKey = null;
    }

    @Test
    public void encodedTextDecodesBackWithTheMatchingKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        RSAEncodeUtil.publicKey = pair.getPublic();
        RSAEncodeUtil.privateKey = pair.getPrivate();
        String login = "{\"authCode\":\"auth-code-1\",\"product\":\"dxcx\",\"phone\":\"13800000000\"}";
        String encoded = RsaClientUtil.encodeReq(login);
        // A 2048-bit key gives 256-byte blocks, so this short login fits in exactly one.
        assertEquals(256, java.util.Base64.getDecoder().decode(encoded).length);
        assertEquals(login, RsaClientUtil.decrpyReq(encoded));
    }

    @Test
    public void garbageDecodesToEmptyText() {
        assertEquals("", RsaClientUtil.decrpyReq("not rsa text"));
    }
}
