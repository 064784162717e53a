package app.diagnostics.config

/**
 * The app's API credentials and endpoints, as SecretsInitialiser decrypts them.
 */
data class ApiSecret(
    val hmac: String,
    val id: String,
    val secret: String,
    val code: String,
    val sentryUrl: String,
    val tutelaApiKey: String,
    val apiEndpoint: String,
    val dataEndpoint: String
)
