package com.syrerio.agentmgr.util.security;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts and decrypts passwords with DES under a key of its own. The encrypted text is
 * Base64, so that it can stand in a properties file.
 */
public class DESEncrypter {
    private static final byte[] KEY = {(byte) 0x5a, (byte) 0x3c, (byte) 0x91, (byte) 0x07,
                                       (byte) 0xe4, (byte) 0x68, (byte) 0xb2, (byte) 0x1f};
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private static Cipher cipher(int mode) throws Exception {
        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        return cipher;
    }

    public static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")));
    }

    /**
     * Throws when the text is not the output of encrypt.
     */
    public static String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), "UTF-8");
    }
}
