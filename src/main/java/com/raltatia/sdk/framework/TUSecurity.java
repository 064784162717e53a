/*
 * Handles two security tasks: it checks signed payloads against the public key of a certificate
 * built into the class, and it stores, loads and trusts an optional custom upload certificate.
 * checkSignature joins the prefix bytes, the decoded payload and the suffix bytes, then verifies
 * the signature with SHA256withRSA using the built-in key. setCustomUploadCertificate accepts a
 * certificate only if it is currently valid, and stores it in preferences under one shared key.
 * getSSLFactory reads that stored certificate back and builds a TLS socket factory that trusts
 * only it, so a certificate must be set before the factory is requested.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

class TUSecurity {

    /**
     * Base64 text of an X.509 certificate held in the class. checkSignature parses it on every
     * call and uses only its public key.
     */
    private static final String defaultCertificate = "MIIFiDCCBHCgAwIBAgIQDdAIBk1BHPDNyMujLrtR2DANBgkqhkiG9w0BAQsFADBq\n" +
            "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\n" +
            "d3cuZGlnaWNlcnQuY29tMSkwJwYDVQQDEyBEaWdpQ2VydCBBc3N1cmVkIElEIENs\n" +
            "aWVudCBDQSBHMjAeFw0yMjA2MDkwMDAwMDBaFw0yNTA2MDkyMzU5NTlaMIGIMQsw\n" +
            "CQYDVQQGEwJDQTEZMBcGA1UECBMQQnJpdGlzaCBDb2x1bWJpYTERMA8GA1UEBxMI\n" +
            "VmljdG9yaWExIDAeBgNVBAoTF1R1dGVsYSBUZWNobm9sb2dpZXMgTHRkMQwwCgYD\n" +
            "VQQLEwNPcHMxGzAZBgNVBAMTElR1dGVsYSBTaWduaW5nMjAyMjCCASIwDQYJKoZI\n" +
            "hvcNAQEBBQADggEPADCCAQoCggEBALe9GnuB3BNMGAbc2Ue9BhDTErtCn8NRBfzy\n" +
            "jhy7Yai2oFPrrBaBTf4x1Edud4eZFWMSPn/aECW6i8oyfCtGNnvf7Tw4QhTCkFnJ\n" +
            "t5OOfTlViHJtK/KBqH/5DCY3ZUIKXP9tUXbZJp2eOl42bMRp25OGWaxm7JIKxnvX\n" +
            "DzXLEs0grbb6VkIp9+Fq4AxWJaFgSjJi7frU7pglqqovAWsefvlFCTV8TrcVD5MG\n" +
            "Xw091C8X7lSJYXtR9/dZmDKivqOvLe1sxW3sBRTxIlLHhNsi0NIv8/ndJxk3x502\n" +
            "+Uy+TVV75RMQvCuKRRIwq8DXFbFdGPZXi7GQ/gFcdERD24FY/aUCAwEAAaOCAgkw\n" +
            "ggIFMB8GA1UdIwQYMBaAFKViIFDcu1tXl60jjzXiVGypfvlOMB0GA1UdDgQWBBQN\n" +
            "qBVqVJnfO97atBihYKn1X6jTMDAMBgNVHRMBAf8EAjAAMDQGA1UdEQQtMCuBKXR1\n" +
            "dGVsYStzaWduaW5nMjAyMkB0dXRlbGF0ZWNobm9sb2dpZXMuY29tMA4GA1UdDwEB\n" +
            "/wQEAwIGwDAdBgNVHSUEFjAUBggrBgEFBQcDAgYIKwYBBQUHAwQwQwYDVR0gBDww\n" +
            "OjA4BgpghkgBhv1sBAECMCowKAYIKwYBBQUHAgEWHGh0dHBzOi8vd3d3LmRpZ2lj\n" +
            "ZXJ0LmNvbS9DUFMwgYsGA1UdHwSBgzCBgDA+oDygOoY4aHR0cDovL2NybDMuZGln\n" +
            "aWNlcnQuY29tL0RpZ2lDZXJ0QXNzdXJlZElEQ2xpZW50Q0FHMi5jcmwwPqA8oDqG\n" +
            "OGh0dHA6Ly9jcmw0LmRpZ2ljZXJ0LmNvbS9EaWdpQ2VydEFzc3VyZWRJRENsaWVu\n" +
            "dENBRzIuY3JsMH0GCCsGAQUFBwEBBHEwbzAkBggrBgEFBQcwAYYYaHR0cDovL29j\n" +
            "c3AuZGlnaWNlcnQuY29tMEcGCCsGAQUFBzAChjtodHRwOi8vY2FjZXJ0cy5kaWdp\n" +
            "Y2VydC5jb20vRGlnaUNlcnRBc3N1cmVkSURDbGllbnRDQUcyLmNydDANBgkqhkiG\n" +
            "9w0BAQsFAAOCAQEAJxX4xZg8wR5YBcPbAVY0PTbof0UskTOwIr4ccB5mPTRYVK7E\n" +
            "IB/dEvb2QqM0husAtG+r9wP33S7bkm7C9VHSlZATLeBHltwVbkn7Rua6HBTOZnyS\n" +
            "BRnBGvPgAC9+btDpfbebIbYmB+3H/yUcj0yLpCLT6ysUA5oAXmISaA2DBh6j6/b5\n" +
            "Civ3imByibTJBvTX7tzQvcPNsxO4ozd4VD0WNp1lvxZxwggnyBVJ7RAW8i2xgpA0\n" +
            "FrL5Jswk27N4hVahCNguOpRF9O+bJtO1ratuWV8rklsyw/exc1uGrWvSP6nyE83X\n" +
            "BEkRoR27jWIlfE9aoa9zYJQF2kIo3Pnd4SL5/Q==";

    private static final String TAG = TUSecurity.class.getSimpleName();
    /**
     * Preference key under which the custom certificate string is kept; the get, set and remove
     * methods all use this one key.
     */
    private static String sharedPreferenceGetNonTutelaUploadCertificate = "CustomUploadCertificate";

    /**
     * Note that the parameters come in suffix, prefix order. The result is true only when the
     * signature matches the exact concatenation prefix + payload + suffix.
     */
    public static boolean checkSignature(String suffix, String prefix, String base64Payload, String base64Signature) throws TUException {
        // Parsed again on each call; null here means the embedded certificate could not be read.
        PublicKey publicKey = getPublicKeyFromCertificate(
                TUSecurity.defaultCertificate
        );
        // Missing input or a missing key throws rather than returning false, so callers can tell a
        // failed setup apart from a signature that does not match.
        if (prefix == null || suffix == null || publicKey == null || base64Payload == null ||
                base64Signature == null) {
            throw new TUException("Device has failed security check.");
        }

        // Decoded outside the try block, so any exception thrown by this decode reaches the caller
        // instead of being logged.
        byte[] payload = TUConversions.decode(base64Payload);

        // Only an initial capacity: it counts characters, not UTF-8 bytes, and the stream grows if
        // prefix or suffix hold multi-byte characters.
        int size = payload.length + prefix.length() + suffix.length();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(size);

        // Order matters because the signature covers the joined bytes. For example, prefix "a",
        // payload {1,2} and suffix "z" give {0x61,1,2,0x7A}.
        try {
            bos.write(prefix.getBytes("UTF-8"));
            bos.write(payload);
            bos.write(suffix.getBytes("UTF-8"));
            byte[] outputData = bos.toByteArray();
            return verifySignature(outputData, base64Signature, publicKey);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Any decoding failure, including a null string, becomes a TUException with a Base64 message.
     */
    private static InputStream getCertificateInputStream(String strCert) throws TUException {
        try {
            byte[] decoded = Base64.decode(strCert, Base64.DEFAULT);
            return new ByteArrayInputStream(decoded);
        } catch (Exception e) {
            throw new TUException("The Certificate provided failed during Base64 decode.");
        }
    }

    /**
     * Returns null both when the key is absent and when it is stored as an empty string, so
     * callers need only check for null.
     */
    public static String getCustomUploadCertificate(Context context) {
        String result = TUConfiguration.getValueFromPreferenceKey(context,
                sharedPreferenceGetNonTutelaUploadCertificate);
        if (result == null || result.isEmpty()) {
            result = null; // Doesn't exist
        }
        return result;
    }

    /**
     * Swallows every failure and returns null; checkSignature turns that null into a TUException.
     */
    private static PublicKey getPublicKeyFromCertificate(String base64Certificate) {
        try {
            X509Certificate certificate = loadCertificate(base64Certificate);
            return certificate.getPublicKey();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * If no custom certificate is stored, loadCertificate receives null and a TUException is
     * thrown. Parse errors surface as CertificateException.
     */
    public static SSLSocketFactory getSSLFactory(Context appContext) throws TUException, IOException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        String strCert = getCustomUploadCertificate(appContext);
        X509Certificate certificate = loadCertificate(strCert);

        // The key store lives only in memory. load(null, null) sets it up empty, and this step is
        // required before setCertificateEntry can be called.
        String keyStoreType = "BKS";
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        keyStore.load(null, null);
        keyStore.setCertificateEntry("nat", certificate);

        // The trust managers are built from this one-entry store alone, so sockets from this
        // factory do not trust the system's default certificate authorities.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);

        SSLContext ctx = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null random source lets the
        // platform pick its default.
        ctx.init(null, tmf.getTrustManagers(), null);

        return ctx.getSocketFactory();
    }

    /**
     * Throws CertificateException when the decoded bytes are not a certificate; the cast relies on
     * the factory being X.509.
     */
    private static X509Certificate loadCertificate(String strCert) throws TUException, CertificateException {
        InputStream caInput = getCertificateInputStream(strCert);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf.generateCertificate(caInput);
    }

    /**
     * Takes prefix first and hands it on in the suffix-first order that checkSignature expects.
     */
    public static boolean passesSecurityCheck(String prefix, String suffix, String base64Payload,
                                              String base64Signature) throws TUException {
        return checkSignature(suffix, prefix, base64Payload, base64Signature);
    }

    /**
     * Removes the entry from the configuration preference file named by TUConfiguration.
     */
    private static void removeCustomUploadCertificate(Context appContext) {
        TUConfiguration.removeValueFromPreferenceKey(appContext,
                TUConfiguration.getConfigurationPreferenceFileName(appContext),
                sharedPreferenceGetNonTutelaUploadCertificate);
    }

    /**
     * A null argument clears the stored certificate. Otherwise the string is parsed, checked
     * against the current time, and stored unchanged only if both steps succeed.
     */
    public static void setCustomUploadCertificate(Context appContext, String strCert) throws TUException {
        if (strCert == null) {
            removeCustomUploadCertificate(appContext);
        } else {
            try {
                X509Certificate certificate = loadCertificate(strCert);
                certificate.checkValidity();
                TUConfiguration.setValueFromPreferenceKey(appContext, sharedPreferenceGetNonTutelaUploadCertificate, strCert);
            } catch (CertificateExpiredException e) {
                throw new TUException("The Certificate provided has already expired. Please check the validity of the provided certificate.");
            } catch (CertificateNotYetValidException e) {
                throw new TUException("The Certificate provided is not valid yet.");
            } catch (CertificateException e) {
                throw new TUException("The Certificate provided is not a valid Base64 encoded certificate.");
            } catch (Exception e) {
                // A TUException from the Base64 step is rethrown. Any other exception is only
                // printed; nothing is stored and the method returns normally.
                if (e instanceof TUException) {
                    throw (TUException) e;
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * The signature string is turned into bytes by hexStringToByteArray, not by Base64 decoding,
     * despite the parameter name.
     */
    private static boolean verifySignature(byte[] payload, String base64Signature, PublicKey pubKey) {
        return verifySignature(payload, pubKey, TUConversions.hexStringToByteArray(base64Signature));
    }

    /**
     * Any failure, such as an unusable key or a malformed signature, is logged as a high warning
     * and returns false instead of throwing.
     */
    private static boolean verifySignature(byte[] payload, PublicKey pubKey, byte[] signature) {
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(pubKey);
            sig.update(payload);
            return sig.verify(signature);
        } catch (Exception cause) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG,
                    "Error verify signature.2", cause);
        }
        return false;
    }
}
