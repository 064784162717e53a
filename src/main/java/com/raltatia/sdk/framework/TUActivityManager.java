package com.raltatia.sdk.framework; class TUActivityManager {}
