package speedtest

import org.koin.dsl.module
import remoteconfig.FirebaseConfig
import tasks.RunningTaskChecker

/**
 * The speed test's parts in the app's Koin container.
 */
val speedTestModule = module {
    single { FirebaseConfig() }
    single { RunningTaskChecker() }
}
