package app.diagnostics.config

/**
 * One test setting with a value per mobile network class.
 */
data class TestConfig(
    val unknownValue: Int,
    val twoGValue: Int,
    val twoGPlusValue: Int,
    val threeGValue: Int,
    val threeGPlusValue: Int,
    val fourGValue: Int
)
