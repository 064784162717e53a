package com.raltatia.sdk.framework; class TUConnectionDetailsReporter {}
