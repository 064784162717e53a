package com.raltatia.sdk.framework; class TUServiceStateData {}
