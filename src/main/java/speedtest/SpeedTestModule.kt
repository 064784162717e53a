package speedtest

import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import remoteconfig.FirebaseConfig
import sdkmapper.SdkResultMapper
import speedmapper.SpeedTestResultMapper
import speedmapper.SpeedTestStateMapper
import tasks.RunningTaskChecker
import usecase.SdkTaskUseCase

/**
 * The speed test's parts in the app's Koin container.
 */
val speedTestModule = module {
    single { FirebaseConfig() }
    single { RunningTaskChecker() }
    single<SpeedTestApi> {
        SpeedTestManager(SdkTaskUseCase(androidContext()), SdkResultMapper(), SpeedTestStateMapper(), SpeedTestResultMapper(), get())
    }
}
