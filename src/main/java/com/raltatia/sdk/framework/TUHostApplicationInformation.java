package com.raltatia.sdk.framework; class TUHostApplicationInformation {}
