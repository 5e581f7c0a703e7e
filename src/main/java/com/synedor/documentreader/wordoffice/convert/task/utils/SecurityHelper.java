/*
 * Encrypts and decrypts short strings with AES in CBC mode with PKCS5 padding, carrying the random
 * 16-byte IV in front of the ciphertext inside one Base64 string. getEncodedDevice serializes a
 * device model to JSON with Gson and encrypts it with one fixed key, and getBase64DecryptConfig
 * decrypts a config string with another and returns the plaintext bytes Base64-encoded again. The
 * access token is kept in a private SharedPreferences file and read back with a fallback value.
 */
package com.synedor.documentreader.wordoffice.convert.task.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synedor.documentreader.wordoffice.convert.model.device.DeviceModel;
import com.google.gson.Gson;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityHelper {
    @NonNull
    private static String decrypt(@NonNull String base64Encrypted, @NonNull String secretKey) throws Exception {
        byte[] bytesEncrypted = Base64.decode(base64Encrypted, Base64.NO_WRAP);
        byte[] b_iv = new byte[16];
        byte[] b_text = new byte[bytesEncrypted.length - 16];

        System.arraycopy(bytesEncrypted, 0, b_iv, 0, 16);
        System.arraycopy(bytesEncrypted, 16, b_text, 0, bytesEncrypted.length - 16);

        // Setup for decryption
        Cipher cipher_de = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec_de = new IvParameterSpec(b_iv);

        // Key bytes come from the platform default charset and must total 16, 24 or 32 bytes for
        // AES, or init throws.
        SecretKeySpec skeySpec_de = new SecretKeySpec(secretKey.getBytes(), "AES");
        cipher_de.init(Cipher.DECRYPT_MODE, skeySpec_de, ivSpec_de);

        // Decrypt
        byte[] bytes_dec = cipher_de.doFinal(b_text);
        return new String(bytes_dec);
    }

    /**
     * Uses a fresh random IV on every call, so equal input gives different output; 20 plaintext
     * bytes pad to 32, plus 16 IV bytes make 48, which Base64 turns into 64 characters.
     */
    private static String encrypt(@NonNull String sha, @NonNull String secretKey) throws Exception {
        Cipher cipher_en = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] b_iv = new byte[16];
        new SecureRandom().nextBytes(b_iv);

        IvParameterSpec ivSpec_de = new IvParameterSpec(b_iv);
        SecretKeySpec skeySpec_de = new SecretKeySpec(secretKey.getBytes(), "AES");
        cipher_en.init(Cipher.ENCRYPT_MODE, skeySpec_de, ivSpec_de);

        // Encrypt
        byte[] bytes_en = cipher_en.doFinal(sha.getBytes());
        byte[] b_encrypted = new byte[16 + bytes_en.length];
        System.arraycopy(b_iv, 0, b_encrypted, 0, 16);
        System.arraycopy(bytes_en, 0, b_encrypted, 16, bytes_en.length);

        return Base64.encodeToString(b_encrypted, Base64.NO_WRAP);
    }

    /**
     * Returns "unavailable" when no token has been stored.
     */
    public static String getAccessToken(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AccessToken", Context.MODE_PRIVATE);
        return sharedPreferences.getString("token", "unavailable");
    }

    @Nullable
    public static String getBase64DecryptConfig(String encrypt) {
        String secretKey = "CONFIG_SECRET_KEY_PLACEHOLDER_32";
        try {
            String decrypted = decrypt(encrypt, secretKey);
            byte[] bytes = decrypted.getBytes();
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public static String getEncodedDevice(DeviceModel deviceModel) {
        String jsonDevice = new Gson().toJson(deviceModel);
        String secretKey = "DEVICE_SECRET_KEY_PLACEHOLDER_32";
        try {
            return encrypt(jsonDevice, secretKey);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * getAccessToken sees the new token right away.
     */
    public static void setAccessToken(@NonNull Context context, String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AccessToken", Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putString("token", token)
                .apply();
    }
}
