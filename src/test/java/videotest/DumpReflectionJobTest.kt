package videotest

import android.content.Context
import app.task.JobResult
import app.task.ProgressListener
import app.tasks.TaskEngine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import results.ReflectionResult

@RunWith(RobolectricTestRunner::class)
class DumpReflectionJobTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val failures = mutableListOf<String>()
    private val listener = object : ProgressListener {
        override fun onStart(taskId: String) {}
        override fun onUpdate(taskId: String, result: JobResult?) {}
        override fun onResult(taskId: String, result: JobResult?) {}
        override fun onFailure(taskId: String, error: String) { failures += error }
        override fun onFinished(taskId: String) {}
    }

    private fun dumpTask(id: Long, reflection: String) = TaskEngine(context).apply {
        configUpdateTask.applyConfig("""{"configHash":"r1","settings":{"reflection":$reflection},
            "tasks":[{"id":$id,"name":"dump","jobs":["REFLECTION"],"manualExecution":true}]}""")
    }

    private fun scope(objects: String) = """"scope":{"collect_only_public_methods_and_fields":true,
        "collect_static_methods_and_fields":true,"collect_only_zero_argument_methods":true,"run_sensor_scan":false,
        "run_network_capabilities":false,"services":[],"objects":$objects}"""

    @Test
    fun reflectionJobStoresTheDumpOfTheConfiguredObjects() {
        val engine = dumpTask(41, """{${scope("""["android.os.Build","no.such.Thing"]""")},
            "privacy_safeguards":{"method_pattern_whitelist":[],"method_pattern_blacklist":[],
            "field_pattern_blacklist":["SERIAL"]}}""")

        assertTrue(engine.runManualTask("dump", listener))

        val result = engine.jobResultsRepository.getResultsByTaskIds(listOf(41L)).single() as ReflectionResult
        assertEquals("SUCCESS", result.resultCode)
        val dump = JSONObject(result.dump)
        val build = dump.getJSONObject("Build").getJSONObject("fields").getJSONObject("static")
        assertEquals(android.os.Build.MODEL, build.getString("MODEL"))
        assertFalse(build.has("SERIAL"))
        assertTrue(dump.getString("no.such.Thing").startsWith("UNAVAILABLE: java.lang.ClassNotFoundException"))
    }

    @Test
    fun dumpOverTheStringLimitIsReportedAsSuch() {
        val engine = dumpTask(43, """{${scope("""["android.os.Build"]""")},"size_safeguards":{"max_recursion_level":6,
            "max_number_of_elements":10000,"max_string_length":50}}""")

        assertTrue(engine.runManualTask("dump", listener))

        val result = engine.jobResultsRepository.getResultsByTaskIds(listOf(43L)).single() as ReflectionResult
        assertEquals("REACHED_LIMIT_STRING_LENGTH", result.resultCode)
    }

    @Test
    fun withoutADumpConfigurationTheJobReportsIt() {
        val engine = TaskEngine(context).apply {
            configUpdateTask.applyConfig("""{"configHash":"r2","tasks":[{"id":42,"name":"dump","jobs":["REFLECTION"],
                "manualExecution":true}]}""")
        }

        assertTrue(engine.runManualTask("dump", listener))

        val result = engine.jobResultsRepository.getResultsByTaskIds(listOf(42L)).single() as ReflectionResult
        assertEquals("CONFIGURATION_NOT_PROVIDED", result.resultCode)
        assertEquals("{}", result.dump)
    }
}
