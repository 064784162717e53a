package com.raltatia.sdk.framework;

/**
 * The minimum-interval rules of the network filter.
 */
enum TU_DELTA_ENUM {
    PASSIVE_DELTA, QOS_CONNECTION_DELTA, SR_DELTA, TP_DELTA, VIDEO_CONNECTION_DELTA, VIDEO_DELTA
}
