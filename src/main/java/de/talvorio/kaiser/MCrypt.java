/*
 * Encrypts text with AES under a key derived from a string, and turns bytes into lowercase hex.
 * The constructor hashes the key once. Each encrypt call draws a new 16-byte IV and returns it in
 * front of the cipher text, so a receiver splits off the first 16 bytes before decrypting.
 */
package de.talvorio.kaiser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the requests: AES/CBC/PKCS5Padding under the SHA-256 of the key string, with
 * a fresh random IV in front of the cipher text.
 */
public class MCrypt {

    private final SecretKeySpec keySpec;
    private final SecureRandom random = new SecureRandom();

    public MCrypt(String key) {
        try {
            // SHA-256 yields 32 bytes, so any key string becomes a 256-bit AES key.
            keySpec = new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // The output is the IV followed by the cipher text; 5 bytes of UTF-8 pad to one 16-byte
        // block, giving 32 bytes in all.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return out;
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // b & 0xff maps a negative byte into 0..255, so -1 becomes 255 and is written "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
