/*
 * Provides hex-string hashing and AES helpers for byte arrays and streams. initCipher derives a
 * 16-byte key from the device id alone and returns a Cipher in the requested mode, or null when
 * either id is null. The encrypt and decrypt helpers turn a null cipher into a null result rather
 * than an exception. Key derivation or cipher setup failures come out of initCipher as
 * CryptoException.
 */
package com.calletro.hqme;

import android.util.Log;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    public static final String ENCRYPTED_FILE_PREFIX = "apencf.";

    public static final String TAG = CryptoUtil.class.getSimpleName();

    /**
     * Formats each digest byte as two uppercase hex digits. MD5 yields exactly 16 bytes, so the
     * counter never stops the loop early and the result is 32 characters. It returns null only
     * when MD5 is unavailable.
     */
    public static String md5(String input) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] inputBytes = input.getBytes();
            digest.update(inputBytes, 0, inputBytes.length);

            StringBuilder hexString = new StringBuilder(16);
            int counter = 0;
            for (byte hash : digest.digest()) {
                if (counter > 15) {
                    break;
                }
                hexString.append(String.format("%02X", hash));
                counter++;
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Produces the 20-byte SHA-1 digest as 40 uppercase hex characters; for example, byte 0x0a
     * becomes "0A". The input is encoded with the platform default charset.
     */
    public static String sha1(String input) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(input.getBytes());
            byte[] bytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
            //assign the finished string to result string
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        Log.d("SHA1", result);

        return result;
    }

    /**
     * SHA-256 gives 32 bytes and copyOf keeps the first 16. The same password therefore always
     * yields the same key.
     */
    public static byte[] generateKey(String password) throws Exception {
        byte[] keyStart = password.getBytes("UTF-8");
        // A SHA1PRNG seeded with the password no longer repeats its output (Android 7 and later),
        // so the 128-bit key is taken from a digest of the password.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return Arrays.copyOf(digest.digest(keyStart), 16);
    }

    public static Cipher initCipher(DeviceCredentials credentials, int crypMode) throws CryptoException {
        String deviceID = credentials.getDeviceId();
        String udid = credentials.getUdid();

        return initCipher(deviceID, udid, crypMode);

    }

    /**
     * Both ids must be non-null, yet only deviceId feeds the key. Plain "AES" leaves the mode and
     * padding to the provider's default.
     */
    public static Cipher initCipher(String deviceId, String udid, int crypMode) throws CryptoException {
        Cipher cipher;
        if (deviceId != null && udid != null) {
            try {
                byte[] raw = CryptoUtil.generateKey(deviceId);
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                cipher = Cipher.getInstance("AES");

                cipher.init(crypMode, skeySpec);
                return cipher;

            } catch (Exception e) {
                throw new CryptoException(e);
            }
        } else {
            cipher = null;
        }
        return cipher;
    }

    /**
     * Encrypts the whole array in a single doFinal call. It returns null, without throwing, when
     * either id is null.
     */
    public static byte[] encryptFile(String deviceId, String udid, byte[] content) throws Exception {
        Cipher aesc = initCipher(deviceId, udid, Cipher.ENCRYPT_MODE);

        byte[] encrypted = aesc != null ? aesc.doFinal(content) : null;

        return encrypted;
    }

    /**
     * After doFinal the cipher returns to its initialized state, so the same cipher can process
     * further arrays.
     */
    public static byte[] encryptFile(Cipher aesc, byte[] content) throws Exception {
        byte[] encrypted = null;
        if (aesc != null) {
            encrypted = aesc.doFinal(content);
            Log.d(TAG, "finished encrypting from file");
        }
        return encrypted;
    }


    public static byte[] decryptFile(String deviceId, String udid, byte[] content) throws Exception {
        Cipher aesc = initCipher(deviceId, udid, Cipher.DECRYPT_MODE);

        byte[] decrypted = aesc != null ? aesc.doFinal(content) : null;
        Log.d(TAG, "finished decrypting from file");
        return decrypted;
    }

    public static byte[] decryptFile(Cipher aesc, byte[] content) throws Exception {

        byte[] decrypted = null;
        if (aesc != null) {
            decrypted = aesc.doFinal(content);
            Log.d(TAG, "finished decrypting from file");
        }
        return decrypted;
    }

    /**
     * The returned stream pulls data from in through the cipher, and closing it also closes in.
     */
    public static CipherInputStream wrapInputStream(Cipher cipher, InputStream in) {
        CipherInputStream cipherIn = new CipherInputStream(in, cipher);
        return cipherIn;
    }


}
