package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import com.squareup.moshi.JsonClass as JsonModel

/**
 * The structure of a network operator.
 */
@JsonModel(generateAdapter = true)
data class OperatorNetwork(
    val networkId: Int,
    val name: String,
    val hexColor: String? = "",
    val twitterHandle: String? = "",
    val logoUrlSmall: String? = "",
    val logoUrlLarge: String? = ""
)
