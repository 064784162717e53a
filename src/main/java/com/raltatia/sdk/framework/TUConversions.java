package com.raltatia.sdk.framework;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encodings of the key and configuration protocol: Base64 headers and hex signatures.
 */
class TUConversions {

    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static String decodeToString(String base64) {
        return new String(decode(base64), StandardCharsets.UTF_8);
    }

    public static byte[] hexStringToByteArray(String hex) {
        int length = hex.length();
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < length - 1; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return bytes;
    }
}
