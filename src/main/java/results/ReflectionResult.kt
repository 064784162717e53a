package results

/**
 * The REFLECTION job's dump: how the run ended (a DumpListener result code) and the dump as JSON.
 */
data class ReflectionResult(
    val resultId: Long,
    val taskId: Long,
    val taskName: String,
    val jobName: String,
    val endpoint: String,
    val time: Long,
    val resultCode: String,
    val dump: String
) : ReflectionResultUpload() {
    override fun name() = jobName

    override fun timestamp() = time
}
