package com.raltatia.sdk.framework; class TUDSCDownloader {}
