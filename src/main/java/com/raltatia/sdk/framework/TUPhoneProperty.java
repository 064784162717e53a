package com.raltatia.sdk.framework; class TUPhoneProperty {}
