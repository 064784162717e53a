package com.raltatia.sdk.framework; class TUConversions {}
