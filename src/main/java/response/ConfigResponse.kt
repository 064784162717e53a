package response

/**
 * The configuration server's answer: HTTP status and body.
 */
data class ConfigResponse(val code: Int, val body: String)
