package com.raltatia.sdk.framework;

/**
 * Outcome codes of the active tests as stored in the QoS and video tables.
 */
enum TTQoSTestStatusEnum {
    COMPLETED(0), ERROR(1), TIMEOUT(2), CONNECTION_CHANGED(3), DNS_ERROR(4), NOT_PERFORMED(5), UNKNOWN_STATUS(6),
    CONNECTIVITY_ISSUE(7), ERROR_RETRIEVING_BYTECOUNT(8), READ_PACKET_ERROR(9), READ_PACKET_TIMEOUT(10),
    SEND_PACKET_ERROR(11), SOCKET_OPEN_FAILURE(12), TRACEROUTE_TTL_EXCEEDED(13), UNABLE_TO_START(14),
    UNABLE_TO_EXTRACT_METADATA(15), MEDIA_INVALID_STATE(16), VIDEO_CONNECTIVITY_CHANGE(17);

    private final int value;

    TTQoSTestStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
