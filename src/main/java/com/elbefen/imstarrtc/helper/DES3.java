package com.elbefen.imstarrtc.helper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The message protocol's encoding: Triple-DES (DESede/CBC/PKCS5Padding) over UTF-8, as Base64 text.
 * The stub back end uses this class too, so both sides share the key and iv.
 */
public class DES3 {
    private static final String KEY = "elbefenImstarrtcDes3Key!";   // 24 bytes
    private static final String IV = "imIv2019";                   // 8 bytes
    private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";

    public String encode(String plainText) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(data);
    }

    public String decode(String encryptText) throws Exception {
        byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encryptText));
        return new String(data, StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance("desede").generateSecret(spec),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
