package com.raltatia.sdk.framework; class TULightSensor {}
