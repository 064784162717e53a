package com.raltatia.sdk.framework; class TUDeviceID {}
