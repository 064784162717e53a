package com.raltatia.sdk.framework;

/**
 * Numbers the SDK compares against: byte units and the "unavailable" values of telephony fields.
 */
class TUNumbers {
    static final int ONE_KIB = 1024;
    static final long ONE_MIB = 1024L * 1024L;
    static final String INT_MAX_VALUE_STRING = String.valueOf(Integer.MAX_VALUE);
    static final String INT_28BIT_MAX_STRING = String.valueOf(0x0FFFFFFF);
}
