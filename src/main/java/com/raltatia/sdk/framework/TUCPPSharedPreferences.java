package com.raltatia.sdk.framework; class TUCPPSharedPreferences {}
