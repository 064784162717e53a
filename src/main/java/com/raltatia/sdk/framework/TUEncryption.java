package com.raltatia.sdk.framework;

import java.nio.charset.StandardCharsets;

/**
 * The check part of a deployment key (A-B-C): B is the SHA-256 of A, C and the package name.
 */
class TUEncryption {

    public static String hashAString(String idPart, String datePart, String packageName) {
        return TUHashFactory.sha256HashAString((idPart + datePart + packageName).getBytes(StandardCharsets.UTF_8));
    }
}
