package com.raltatia.sdk.framework; class TUVisibleCellInfo {}
