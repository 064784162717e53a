package com.raltatia.sdk.framework; class TUDSCConfiguration {}
