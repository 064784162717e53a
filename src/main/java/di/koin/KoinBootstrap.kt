package di.koin

import core.KoinApplication
import exceptions.KoinAppAlreadyStartedException

object KoinBootstrap {
    /**
     * Only one application may be started; a second call throws before any eager instances are
     * created.
     */
    fun startKoin(
        koinContext: KoinContext,
        koinApplication: KoinApplication
    ): KoinApplication {
        // Locking on the shared holder makes the check and set atomic across threads.
        synchronized(ExceptionMessageFormatter) {
            if (ExceptionMessageFormatter.koin != null) {
                throw KoinAppAlreadyStartedException("A Koin Application has already been started")
            }
            ExceptionMessageFormatter.koin = koinApplication.koin
            koinApplication.createEagerInstances()
        }
        return koinApplication
    }
}
