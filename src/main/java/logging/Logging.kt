package logging

import timber.log.Timber

/** Logs this text as a debug line. */
fun String.fLog() {
    Timber.d(this)
}

/** Logs the error under this text as the tag. */
fun String.flogERROR(error: Throwable) {
    Timber.tag(this).e(error)
}
