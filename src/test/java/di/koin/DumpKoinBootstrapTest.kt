package di.koin

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinApplication
import org.koin.core.context.GlobalContext
import org.koin.core.error.KoinAppAlreadyStartedException
import org.robolectric.RobolectricTestRunner
import preferences.AppPreferences

@RunWith(RobolectricTestRunner::class)
class DumpKoinBootstrapTest {

    @Test
    fun theApplicationsContainerIsTheOnlyOne() {
        val started = GlobalContext.get()
        assertNotNull(started.get<AppPreferences>())

        try {
            KoinBootstrap.startKoin(GlobalContext, KoinApplication.init())
            fail("a second container was started")
        } catch (e: KoinAppAlreadyStartedException) {
            // expected
        }
        assertSame(started, GlobalContext.get())
    }
}
