package com.raltatia.sdk.framework; class TUApplicationExitInfo {}
