package com.raltatia.sdk.framework; class TUHashFactory {}
