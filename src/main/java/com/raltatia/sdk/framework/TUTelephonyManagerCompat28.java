package com.raltatia.sdk.framework; class TUTelephonyManagerCompat28 extends TUTelephonyManagerCompat17 {}
