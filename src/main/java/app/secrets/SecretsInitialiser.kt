/*
 * Turns an encrypted secrets string into an ApiSecret and, in one case, into a newly re-encrypted
 * string. initialiseSecrets chooses between two input formats by the number of '&'-separated
 * parts. With eight parts, each part is Base64-decoded, and the first part's bytes are passed with
 * each other part to secretsCryptor.cryptor.j. With any other count, the whole string goes to
 * cryptor.k and the result is parsed as JSON. When the eight-part form gives an ApiSecret whose
 * data endpoint lacks dataApiSentinelValue, the endpoint fields are rotated, a fresh AES key is
 * generated, and every field is rebuilt into the eight-part form through secretsCryptor.cryptor.l.
 */
package app.secrets

import androidx.fragment.app.l0_2
import app.crypto.SecretsCryptor
import app.diagnostics.config.ApiSecret
import app.log.LogCallback
import org.json.JSONObject
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException

class SecretsInitialiser @JvmOverloads constructor(private val cryptor: l0_2,
                         private val secretsCryptor: SecretsCryptor,
                         private val dataApiSentinelValue: String = "https://data-api") {
    /**
     * Only the JSON branch uses this, and only when cryptor.k throws IllegalArgumentException. It
     * must be assigned before such a call, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var crashReporter: LogCallback

    /**
     * The result pairs the string the caller should keep with the ApiSecret to use. Either part
     * may be null, as traced below.
     */
    fun initialiseSecrets(encryptedApiSecrets: String): InitialisedSecretsResult {
        // Kotlin's split keeps empty parts, so exactly seven '&' characters give eight parts. A
        // string with eight '&' characters has nine parts and goes to the JSON branch.
        val splitValues = encryptedApiSecrets.split("&").toTypedArray()
        var decryptedApiSecrets: ApiSecret? = null
        if (splitValues.size == 8) {
            // key&id&secret&hmac&code&apiEndpoint&dataEndpoint&sentryUrl, each part Base64-encoded
            val encodedSecretKey = splitValues[0]
            val encodedId = splitValues[1]
            val encodedMasterPassword = splitValues[2]
            val encodedHmac = splitValues[3]
            val encodedApiCode = splitValues[4]
            val encodedSentryUrl = splitValues[7]
            val encodedApiEndpoint = splitValues[5]
            val encodedDataEndpoint = splitValues[6]
            // These decodes run outside the try below, so anything base64Codec.decode throws
            // reaches the caller.
            val keyBytes = secretsCryptor.base64Codec.decode(encodedSecretKey)
            val encryptedIdBytes = secretsCryptor.base64Codec.decode(encodedId)
            val encryptedMasterPasswordBytes =
                secretsCryptor.base64Codec.decode(encodedMasterPassword)
            val encryptedHmacBytes = secretsCryptor.base64Codec.decode(encodedHmac)
            val encryptedApiCodeBytes = secretsCryptor.base64Codec.decode(encodedApiCode)
            val encryptedSentryUrlBytes = secretsCryptor.base64Codec.decode(encodedSentryUrl)
            val encryptedApiEndpointBytes = secretsCryptor.base64Codec.decode(encodedApiEndpoint)
            val encryptedDataEndpointBytes = secretsCryptor.base64Codec.decode(encodedDataEndpoint)
            // Every one of the seven remaining parts goes through j with the same first-part key
            // bytes. The seven results are read as UTF-8.
            try {
                val id = String(
                    secretsCryptor.cryptor.j(keyBytes, encryptedIdBytes),
                    Charsets.UTF_8
                )
                val secret = String(
                    secretsCryptor.cryptor.j(keyBytes, encryptedMasterPasswordBytes),
                    Charsets.UTF_8
                )
                val hmac = String(
                    secretsCryptor.cryptor.j(keyBytes, encryptedHmacBytes),
                    Charsets.UTF_8
                )
                val code = String(
                    secretsCryptor.cryptor.j(keyBytes, encryptedApiCodeBytes),
                    Charsets.UTF_8
                )
                val apiEndpoint = String(
                    secretsCryptor.cryptor.j(keyBytes, encryptedApiEndpointBytes),
                    Charsets.UTF_8
                )
                val dataEndpoint = String(
                    secretsCryptor.cryptor.j(keyBytes, encryptedDataEndpointBytes),
                    Charsets.UTF_8
                )
                val sentryUrl = String(
                    secretsCryptor.cryptor.j(keyBytes, encryptedSentryUrlBytes),
                    Charsets.UTF_8
                )
                // This format has no slot for tutelaApiKey, so it is always empty here.
                decryptedApiSecrets = ApiSecret(
                    hmac = hmac,
                    id = id,
                    secret = secret,
                    code = code,
                    sentryUrl = sentryUrl,
                    tutelaApiKey = "",
                    apiEndpoint = apiEndpoint,
                    dataEndpoint = dataEndpoint
                )
            } catch (e: Exception) {
                e.toString()
                // Only these crypto exceptions are absorbed, and they leave decryptedApiSecrets
                // null. Any other exception is rethrown.
                if (e is NoSuchPaddingException ||
                        e is NoSuchAlgorithmException ||
                        e is InvalidKeyException ||
                        e is BadPaddingException ||
                        e is InvalidAlgorithmParameterException ||
                        e is IllegalBlockSizeException) {
                    decryptedApiSecrets = null
                } else {
                    throw e
                }
            }
        } else {
            // Otherwise the secrets are a single encrypted JSON document
            var jsonString: String = ""
            // The fixed second argument is passed through unchanged.
            try {
                jsonString = cryptor.k(
                    encryptedApiSecrets,
                    "j70UUkwW+JEfWjpZJRWun8WQxLBoXVAR67p+D5zddDDJnK7qE0RlUbiJ079tWcKEqN39xeKw9Zmq+k8svN97Og=="
                )
            } catch (ex : IllegalArgumentException) {
                // After this warning, jsonString stays empty, so no ApiSecret is built.
                crashReporter.onWarning(
                    "Secrets: Something went wrong with decoding ApiSecret: ${ex.localizedMessage}")
            } catch (ex: IllegalBlockSizeException) {
                // This also leaves jsonString empty. Any other exception from k propagates.
                decryptedApiSecrets = null
            }
            // An empty result, whether from a caught exception or returned by k, skips parsing and
            // yields a null ApiSecret. Missing required keys make getString throw JSONException to
            // the caller.
            if (jsonString.isNotEmpty()) {
                val json = JSONObject(jsonString)
                val client = json.getJSONObject("client")
                val endpoints = json.getJSONObject("endpoints")
                val hmac = client.getString("hmac")
                val id = client.getString("id")
                val secret = client.getString("secret")
                val code = client.getString("code")
                val sentryUrl = client.getString("sentryUrl")
                // Unlike the other fields, this key is optional; optString gives an empty string
                // when it is absent.
                val tutelaApiKey = client.optString("tutelaApiKey")
                val apiEndpoint = endpoints.getString("api")
                val dataEndpoint = endpoints.getString("data")
                decryptedApiSecrets = ApiSecret(hmac = hmac,
                        id = id,
                        secret = secret,
                        code = code,
                        sentryUrl = sentryUrl,
                        tutelaApiKey = tutelaApiKey,
                        apiEndpoint = apiEndpoint,
                        dataEndpoint = dataEndpoint)
            }
        }
        decryptedApiSecrets.toString()

        // Eight-part secrets whose data endpoint lacks the sentinel get their endpoint fields
        // reordered and are encrypted again
        return if (splitValues.size == 8 &&
                decryptedApiSecrets != null &&
                !decryptedApiSecrets.dataEndpoint.contains(dataApiSentinelValue)) {
            // The endpoint fields rotate. With parts 5, 6 and 7 read as api A, data D and sentry
            // S, the new secret has api D, data S and sentry A. The output string therefore
            // carries D, S and A in parts 5, 6 and 7.
            val newDataEndpoint = ApiSecret(
                hmac = decryptedApiSecrets.hmac,
                id = decryptedApiSecrets.id,
                secret = decryptedApiSecrets.secret,
                code = decryptedApiSecrets.code,
                sentryUrl = decryptedApiSecrets.apiEndpoint,
                tutelaApiKey = decryptedApiSecrets.tutelaApiKey,
                apiEndpoint = decryptedApiSecrets.dataEndpoint,
                dataEndpoint = decryptedApiSecrets.sentryUrl
            )
            newDataEndpoint.toString()
            // A null here means re-encryption failed, but the rotated ApiSecret is still returned
            // alongside it.
            val encryptedSecrets: String? = try {
                val random = SecureRandom()
                val keyGenerator = KeyGenerator.getInstance("AES")
                // SecureRandom seeds a new 256-bit AES key on every call. That key's encoded bytes
                // are then written out as the first part.
                keyGenerator.init(256, random)
                val encodedKey = keyGenerator.generateKey().encoded
                // Each field is turned into bytes with secretsCryptor.charset and passed to l with
                // the new key. The field order matches the part order read above.
                val encryptedId = secretsCryptor.cryptor.l(
                    encodedKey, newDataEndpoint.id.toByteArray(secretsCryptor.charset))
                val encryptedSecret = secretsCryptor.cryptor.l(
                    encodedKey, newDataEndpoint.secret.toByteArray(secretsCryptor.charset))
                val encryptedHmac = secretsCryptor.cryptor.l(
                    encodedKey, newDataEndpoint.hmac.toByteArray(secretsCryptor.charset))
                val encryptedCode = secretsCryptor.cryptor.l(
                    encodedKey, newDataEndpoint.code.toByteArray(secretsCryptor.charset))
                val encryptedApiEndpoint = secretsCryptor.cryptor.l(
                    encodedKey, newDataEndpoint.apiEndpoint.toByteArray(secretsCryptor.charset))
                val encryptedDataEndpoint = secretsCryptor.cryptor.l(
                    encodedKey, newDataEndpoint.dataEndpoint.toByteArray(secretsCryptor.charset))
                val encryptedSentryUrl = secretsCryptor.cryptor.l(
                    encodedKey, newDataEndpoint.sentryUrl.toByteArray(secretsCryptor.charset))
                // Locale.US keeps the layout independent of the device locale. The eight Base64
                // parts are joined with '&' so the output is again an eight-part string that this
                // method accepts.
                String.format(
                    Locale.US,
                    "%s&%s&%s&%s&%s&%s&%s&%s",
                    secretsCryptor.base64Codec.encode(encodedKey),
                    secretsCryptor.base64Codec.encode(encryptedId),
                    secretsCryptor.base64Codec.encode(encryptedSecret),
                    secretsCryptor.base64Codec.encode(encryptedHmac),
                    secretsCryptor.base64Codec.encode(encryptedCode),
                    secretsCryptor.base64Codec.encode(encryptedApiEndpoint),
                    secretsCryptor.base64Codec.encode(encryptedDataEndpoint),
                    secretsCryptor.base64Codec.encode(encryptedSentryUrl)
                )
            } catch (e: Exception) {
                secretsCryptor.crashReporter.onWarning("Error encrypting secret : $e")
                // Same absorb-or-rethrow rule as the decoding catch, but
                // InvalidAlgorithmParameterException is not in this list and propagates here.
                if (e is NoSuchPaddingException ||
                        e is NoSuchAlgorithmException ||
                        e is InvalidKeyException ||
                        e is BadPaddingException ||
                        e is IllegalBlockSizeException) {
                    null
                } else {
                    throw e
                }
            }
            InitialisedSecretsResult(encryptedSecrets, newDataEndpoint)
        } else {
            // This covers the JSON branch, failed eight-part decoding, and eight-part secrets that
            // already contain the sentinel. In each of these the input string is returned
            // unchanged.
            InitialisedSecretsResult(encryptedApiSecrets, decryptedApiSecrets)
        }
    }

    /**
     * Holds the string to keep, null when re-encryption failed, and the ApiSecret to use, null
     * when decoding produced nothing.
     */
    data class InitialisedSecretsResult(
            val encryptedApiSecrets: String?,
            val apiSecret: ApiSecret?)
}
