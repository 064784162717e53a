package app.secrets

import androidx.fragment.app.l0_2
import app.crypto.SecretsCryptor
import app.log.LogCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The secrets initialiser's paths with this build's cryptor, which holds no secrets: both forms
 * yield no secrets, and a malformed Base64 part is not turned into a null result.
 */
@RunWith(RobolectricTestRunner::class)
class SecretsInitialiserTest {

    private val warnings = mutableListOf<String>()
    private val reporter = object : LogCallback {
        override fun onInfo(message: String) {}
        override fun onError(error: Throwable) {}
        override fun onWarning(message: String) { warnings.add(message) }
        override fun onException(message: String, exception: Exception) {}
    }

    private fun initialiser(cryptor: l0_2 = l0_2()) =
        SecretsInitialiser(cryptor, SecretsCryptor(cryptor, reporter)).also { it.crashReporter = reporter }

    @Test
    fun eightPartSecretsThatDoNotDecryptYieldNoSecretsAndKeepTheInput() {
        val input = List(8) { "AAECAwQFBgc=" }.joinToString("&")

        val result = initialiser().initialiseSecrets(input)

        assertNull(result.apiSecret)
        assertEquals(input, result.encryptedApiSecrets)
        assertTrue(warnings.isEmpty())
    }

    @Test
    fun anotherFormThatDoesNotDecryptIsReportedAndYieldsNoSecrets() {
        val result = initialiser().initialiseSecrets("")

        assertNull(result.apiSecret)
        assertEquals("", result.encryptedApiSecrets)
        assertEquals(1, warnings.size)
        assertTrue(warnings[0].startsWith("Secrets: Something went wrong with decoding ApiSecret"))
    }

    @Test
    fun theJsonFormWithoutAnSdkKeyGivesAnEmptyKey() {
        // a cryptor whose JSON step hands back a made-up document
        val json = """{"client":{"hmac":"h","id":"i","secret":"s","code":"c","sentryUrl":"u"},
            "endpoints":{"api":"a","data":"d"}}"""
        val cryptor = object : l0_2() {
            override fun k(encrypted: String, key: String) = json
        }

        val secret = initialiser(cryptor).initialiseSecrets("json-form").apiSecret!!

        assertEquals("", secret.tutelaApiKey)
        assertEquals("a", secret.apiEndpoint)
        assertEquals("d", secret.dataEndpoint)
    }

    @Test(expected = IllegalArgumentException::class)
    fun aMalformedBase64PartIsNotTurnedIntoANullResult() {
        initialiser().initialiseSecrets(List(7) { "AAECAwQFBgc=" }.joinToString("&") + "&not base64!")
    }
}
