package logging

import timber.log.Timber

fun String.fLog() {
    Timber.d(this)
}

fun String.flogERROR(e: Throwable) {
    Timber.e(e, this)
}
