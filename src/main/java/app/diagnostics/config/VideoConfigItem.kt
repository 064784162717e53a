/*
 * One video test entry, giving its probability, quality, resource and routine.
 */
package app.diagnostics.config

data class VideoConfigItem(
    val probability: Int,
    val quality: String,
    val resource: String,
    val routine: String,
)
