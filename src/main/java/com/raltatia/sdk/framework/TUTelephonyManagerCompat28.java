package com.raltatia.sdk.framework;

/**
 * The telephony set-up of Android 9 to 11: the listeners of API 17 on.
 */
class TUTelephonyManagerCompat28 extends TUTelephonyManagerCompat17 {
}
