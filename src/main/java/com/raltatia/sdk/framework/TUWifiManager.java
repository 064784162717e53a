package com.raltatia.sdk.framework; class TUWifiManager {}
