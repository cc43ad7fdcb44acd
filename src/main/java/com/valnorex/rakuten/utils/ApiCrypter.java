/*
 * Encrypts text with AES in CBC mode with PKCS5 padding, under a key and IV built once in the
 * constructor from two 16-character constants. It can also turn the resulting bytes into lowercase
 * hex, so encrypt followed by bytesToHex gives a printable form.
 */
package com.valnorex.rakuten.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * API に送るパスワードの暗号化(AES/CBC/PKCS5Padding)。
 */
public class ApiCrypter {

    // ローカル用の仮の値(16バイト)
    private static final String LOCAL_KEY = "local-test-key-0";
    private static final String LOCAL_IV = "local-test-iv-00";

    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public ApiCrypter() {
        // Each constant is 16 ASCII characters, so its UTF-8 bytes give a 16-byte key (AES-128)
        // and the 16-byte IV that CBC requires.
        keySpec = new SecretKeySpec(LOCAL_KEY.getBytes(StandardCharsets.UTF_8), "AES");
        ivSpec = new IvParameterSpec(LOCAL_IV.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] encrypt(String text) throws Exception {
        if (text == null) text = "";
        // A new Cipher is made on every call, so calls share no cipher state; the output is padded
        // up to the next multiple of 16 bytes, so 5 bytes of text give 16 and 16 bytes give 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * バイト列を小文字の16進文字列に(例: {0x0a, 0xff} → "0aff")
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) return null;
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask turns a signed byte into the range 0 to 255, so -1 prints as "ff", and %02x
            // pads small values, so 10 prints as "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
