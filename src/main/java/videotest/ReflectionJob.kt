package videotest

import android.content.Context
import app.task.TestJob
import braridor.ContextHolder
import braridor.DumpListener
import braridor.DumpRunner
import braridor.SensorCollector
import errors.DumpError
import jobid.JobIdFactory
import org.json.JSONObject
import results.ReflectionResult

/**
 * Dumps the device objects that the configuration's settings.reflection names (the braridor
 * dump) and reports the dump as the job's result.
 */
class ReflectionJob(private val context: Context, jobIdFactory: JobIdFactory) : TestJob(jobIdFactory) {

    override val name = VideoTestType.REFLECTION.name

    override fun runJob(projectId: Long, taskName: String, dataEndpoint: String, prioritize: Boolean) {
        super.runJob(projectId, taskName, dataEndpoint, prioritize)
        var resultCode: DumpListener.ResultCode? = null
        var error: DumpError? = null
        val dumpListener = object : DumpListener {
            override fun onStart() {}
            override fun onResult(code: DumpListener.ResultCode) { resultCode = code }
            override fun onError(dumpError: DumpError) { error = dumpError }
            override fun onStop() {}
        }
        val settings = jobConfig.settings.reflection
        val dump = DumpRunner(SensorCollector(context, ContextHolder(context), dumpListener))
            .run(if (settings.isEmpty()) null else JSONObject(settings))
        val code = resultCode
        if (code == null) {
            super.onFailure(projectId, taskName)
            listener?.onFailure(name, error?.message ?: "dump not run")
        } else {
            super.onSuccess(projectId, taskName)
            listener?.onResult(name, ReflectionResult(resultId(), taskId, taskName, name, endpoint,
                System.currentTimeMillis(), code.name, dump.toString()))
        }
    }
}
