package app.network

enum class NetworkType {
    MOBILE,
    WIFI,
    NONE
}
