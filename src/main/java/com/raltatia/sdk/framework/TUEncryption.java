package com.raltatia.sdk.framework; class TUEncryption {}
