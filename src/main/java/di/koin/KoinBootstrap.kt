/*
 * Starts a Koin application at most once per context. Under the context's lock it rejects a second
 * start, then registers the application and creates its eager instances.
 */
package di.koin

import org.koin.core.KoinApplication
import org.koin.core.context.KoinContext
import org.koin.core.error.KoinAppAlreadyStartedException

object KoinBootstrap {
    fun startKoin(
        koinContext: KoinContext,
        koinApplication: KoinApplication
    ): KoinApplication {
        synchronized(koinContext) {
            if (koinContext.getOrNull() != null) {
                throw KoinAppAlreadyStartedException("A Koin Application has already been started")
            }
            koinContext.register(koinApplication)
            koinApplication.createEagerInstances()
        }
        return koinApplication
    }
}
