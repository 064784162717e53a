package com.raltatia.sdk.framework; class TUFutureCellInfoTask {}
