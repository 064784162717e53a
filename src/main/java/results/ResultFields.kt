package results

import app.task.JobResult
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType

/**
 * Turns a result's own fields into JSON and back, so stored results come back as their types
 * and the report can list their values.
 */
object ResultFields {

    private val types: Map<String, Class<out JobResult>> = mapOf(
        "DAILY" to DailyResult::class.java,
        "LATENCY" to LatencySpeedResult::class.java,
        "NEW_VIDEO" to VideoTestResultRecord.VideoTestResultRecordBuilder::class.java,
        "DOWNLOAD_SPEED" to DownloadSpeedResult::class.java,
        "UPLOAD_SPEED" to UploadSpeedResult::class.java,
        "PUBLIC_IP" to PublicIpResult::class.java,
        "REFLECTION" to ReflectionResult::class.java
    )

    private fun fields(type: Class<*>): List<Field> =
        type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }

    fun toJson(value: Any): JSONObject = JSONObject().apply {
        fields(value.javaClass).forEach { field ->
            field.isAccessible = true
            put(field.name, jsonValue(field.get(value)))
        }
    }

    fun toMap(value: Any): Map<String, Any> {
        val json = toJson(value)
        return json.keys().asSequence().filter { !json.isNull(it) }.associateWith { json.get(it) }
    }

    private fun jsonValue(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is Number, is Boolean, is String -> value
        is Enum<*> -> value.name
        is Collection<*> -> JSONArray(value.map { jsonValue(it) })
        else -> toJson(value)
    }

    /**
     * Types with no known class come back as a StoredResult holding the fields.
     */
    fun fromJson(type: String, time: Long, json: JSONObject): JobResult =
        types[type]?.let { fromJson(it, json) as JobResult } ?: StoredResult(type, time, json)

    private fun fromJson(resultClass: Class<*>, json: JSONObject): Any {
        val fields = fields(resultClass)
        val constructor = resultClass.declaredConstructors.first { it.parameterCount == fields.size && !it.isSynthetic }
        constructor.isAccessible = true
        val args = fields.map { field ->
            val name = field.name
            when {
                json.isNull(name) -> if (List::class.java.isAssignableFrom(field.type)) emptyList<Any>() else null
                field.type == Long::class.javaPrimitiveType || field.type == Long::class.javaObjectType -> json.getLong(name)
                field.type == Int::class.javaPrimitiveType || field.type == Int::class.javaObjectType -> json.getInt(name)
                field.type == Double::class.javaPrimitiveType || field.type == Double::class.javaObjectType -> json.getDouble(name)
                field.type == Float::class.javaPrimitiveType || field.type == Float::class.javaObjectType -> json.getDouble(name).toFloat()
                field.type == Boolean::class.javaPrimitiveType || field.type == Boolean::class.javaObjectType -> json.getBoolean(name)
                field.type == String::class.java -> json.getString(name)
                List::class.java.isAssignableFrom(field.type) -> json.getJSONArray(name).let { items ->
                    val itemClass = (field.genericType as ParameterizedType).actualTypeArguments[0] as Class<*>
                    (0 until items.length()).map { fromJson(itemClass, items.getJSONObject(it)) }
                }
                else -> null
            }
        }
        return constructor.newInstance(*args.toTypedArray())
    }
}

/**
 * A stored result of a type that has no class of its own.
 */
class StoredResult(private val type: String, private val time: Long, private val data: JSONObject) : JobResult() {
    override fun name() = type

    override fun timestamp() = time

    override fun payload(): String = data.toString()
}

/**
 * A result's fields, for the report.
 */
class ResultFieldsMapper<T : Any> : app.mapping.Mapper<T, Map<String, Any>> {
    override fun map(input: T): Map<String, Any> = ResultFields.toMap(input)
}

class JsonFieldsMapper<T : Any> : app.mapping.Mapper<T, JSONObject> {
    override fun map(input: T): JSONObject = ResultFields.toJson(input)
}
