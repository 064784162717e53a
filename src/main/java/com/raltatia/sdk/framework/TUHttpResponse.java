package com.raltatia.sdk.framework; class TUHttpResponse {}
