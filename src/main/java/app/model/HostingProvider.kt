package app.model

/**
 * Where a test video is hosted; a config item's routine names one of these.
 */
enum class HostingProvider(val platformName: String) {
    YOUTUBE("youtube"),
    RALTATIA("raltatia"),
    FACEBOOK("facebook"),
    NETFLIX("netflix"),
    CLOUDFRONT("cloudfront"),
    CLOUDFLARE("cloudflare"),
    GOOGLECLOUD("googlecloud"),
    AKAMAI("akamai")
}
