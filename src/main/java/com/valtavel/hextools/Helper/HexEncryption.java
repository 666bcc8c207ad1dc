/*
 * Provides Base64 helpers and AES encryption of strings, with a key derived by PBKDF2 from a
 * passphrase and salt held in static fields. setKeys replaces those fields for the whole process,
 * so it must run before encrypt or decrypt, and both sides need the same pair to get matching
 * keys. encrypt and decrypt each derive the key afresh through getRaw, use the same fixed IV, and
 * exchange ciphertext as Base64 text.
 */
package com.valtavel.hextools.Helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class HexEncryption {

    private static final String cypherInstance = "AES/CBC/PKCS5Padding";
    private static final String secretKeyInstance = "PBKDF2WithHmacSHA1";
    private static String plainText = "YOUR_PASSPHRASE", AESSalt = "YOUR_SALT";
    /**
     * Its bytes become the CBC IV, so the string must encode to exactly 16 bytes, the AES block
     * size.
     */
    private static final String initializationVector = "8119745113154120";
    private static final int pswdIterations = 10;
    /**
     * Key length in bits for PBEKeySpec, giving a 16-byte AES-128 key.
     */
    private static final int keySize = 128;

    public static void setKeys(String plainTextKey, String ssKey){
        plainText = plainTextKey;
        AESSalt = ssKey;
    }

    public static String encodeToBase64(String str){
        byte[] data = new byte[0];
        try {
            data = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT inserts line breaks into long output and ends it with a newline.
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        return base64;
    }

    public static boolean isBase64(String str){
        // The anchored pattern accepts only non-empty text whose length is a multiple of 4, with
        // at most two '=' at the end. Its character classes exclude line breaks, so multi-line
        // output of encodeToBase64 does not match.
        Pattern base64Pattern = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");
        Matcher base64Matcher = base64Pattern.matcher(str);
        return base64Matcher.find();
    }

    public static String decodeBase64(String str){
        byte[] data = new byte[0];
        try{
            // Malformed input makes decode throw IllegalArgumentException, which is caught and
            // yields "-1".
            data = Base64.decode(str, Base64.DEFAULT);
            String decodedStr = new String(data, "UTF-8");
            return decodedStr;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "-1";
    }

    public static String encrypt(String jsonString) throws Exception{

        SecretKeySpec key = new SecretKeySpec(getRaw(plainText, AESSalt), "AES");
        Cipher cipher = Cipher.getInstance(cypherInstance);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(initializationVector.getBytes()));
        // Plaintext bytes come from getBytes() in the platform default charset, while decrypt
        // rebuilds text as UTF-8; the two agree on Android, whose default charset is UTF-8.
        String stringBase64 = Base64.encodeToString(cipher.doFinal(jsonString.getBytes()), Base64.DEFAULT);

        return stringBase64;
    }

    public static String decrypt(String base64Text) throws Exception{
        // Base64.DEFAULT decoding accepts the line breaks that encrypt emits.
        byte[] encrypted_bytes = Base64.decode(base64Text, Base64.DEFAULT);

        SecretKeySpec key = new SecretKeySpec(getRaw(plainText, AESSalt), "AES");
        Cipher cipher = Cipher.getInstance(cypherInstance);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(initializationVector.getBytes()));
        byte[] decryptedBytes = cipher.doFinal(encrypted_bytes);
        String res = new String(decryptedBytes, "UTF-8");
        return res;
    }

    /**
     * Runs PBKDF2 over the passphrase and the salt bytes. If the algorithm or spec is rejected it
     * returns an empty array, which makes the SecretKeySpec constructor in encrypt or decrypt
     * throw.
     */
    private static byte[] getRaw(String plainText, String salt) {

        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(secretKeyInstance);
            KeySpec spec = new PBEKeySpec(plainText.toCharArray(), salt.getBytes(), pswdIterations, keySize);
            return factory.generateSecret(spec).getEncoded();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return new byte[0];

    }


}
