package com.raltatia.sdk.framework; class TUTelephonyManager {}
