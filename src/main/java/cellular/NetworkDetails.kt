package cellular

class NetworkDetails {
    /**
     * Mobile network generations as the telephony network type groups them.
     */
    enum class Generation {
        UNKNOWN,
        TWO_G,
        THREE_G,
        THREE_POINT5_G,
        FOUR_G,
        FIVE_G
    }
}
