package com.raltatia.sdk.framework; class TUExtTelephonyManager {}
