package device

/**
 * The client credentials given to the app, none when they are not provided.
 */
class CredentialsRepository(private val credentials: Credentials? = null) {
    fun credentials(): Credentials? = credentials

    data class Credentials(val clientCode: String)
}
