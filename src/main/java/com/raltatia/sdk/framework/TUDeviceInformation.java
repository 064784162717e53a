package com.raltatia.sdk.framework; class TUDeviceInformation {}
