/*
 * Turns a Base64 string into text with a symmetric key that is rebuilt on each call from a fixed
 * numeric sequence rather than stored. decrypt decodes the input with PageListeners.decodeBase64
 * and takes a key string from KeySequence.buildSessionKey. It wraps that string's bytes in a
 * SecretKeySpec through buildKey and runs a Cipher in decrypt mode. The cipher transformation, key
 * algorithm and charset names are themselves kept as Base64 and decoded with decodeText. Any
 * exception in this chain becomes an empty string.
 */
package ru.galrivo;

import android.app.Activity;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    public static String decrypt(String encryptedText) {
        KeySequence keySequence = new KeySequence();
        try {
            // A new KeySequence is used per call, so its shared value field never carries over
            // between decryptions.
            return decryptBytes(PageListeners.decodeBase64(encryptedText), buildKey(keySequence.buildSessionKey()));
        } catch (Exception e) {
            return "";
        }
    }

    private static String decryptBytes(byte[] textBytes, SecretKey key)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(decodeText("QUVTL0VDQi9QS0NTNVBhZGRpbmc="));
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(textBytes), decodeText("VVRGLTg="));
    }

    public static SecretKey buildKey(String keyString) {
        // getBytes uses the platform charset; the key string holds only ASCII digits, so each
        // character is one byte and 32 characters give 32 bytes.
        return new SecretKeySpec(keyString.getBytes(), decodeText("QUVT"));
    }

    public static String decodeText(String base64Text) {
        try {
            return new String(PageListeners.decodeBase64(base64Text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    // Builds key material from a fixed linear congruential sequence
    static class KeySequence {
        public int value;

        KeySequence() {
        }

        public int nextValue() {
            // Starting from a non-negative value, every result lies in 0..66, so each appended
            // number is one or two digits long.
            this.value = ((this.value * 45) + 21) % 67;
            return this.value;
        }

        /**
         * Prefixes the ANDROID_ID secure setting to 32 characters taken from a 119-value run of
         * the sequence started at 34.
         */
        public String buildDeviceKey(Activity activity) {
            this.value = 34;
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < 120; i++) {
                sb.append(Integer.toString(nextValue()));
            }
            return Settings.Secure.getString(activity.getContentResolver(), "android_id") + sb.toString().substring(20, 52);
        }

        public String buildSessionKey() {
            this.value = 15;
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < 100; i++) {
                sb.append(Integer.toString(nextValue()));
            }
            // 99 values of at least one digit each give at least 99 characters, so the 10..42
            // range always fits and yields exactly 32 digits.
            return sb.toString().substring(10, 42);
        }
    }
}
