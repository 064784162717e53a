/*
 * Reads and writes OperatorNetwork as a JSON object through Moshi. fromJson matches keys against a
 * fixed name list, requires networkId and name, and records in a bitmask which of the four
 * optional strings appeared. When all four appeared it calls the constructor directly. Otherwise
 * it calls Kotlin's default-argument constructor, which it finds by reflection and caches, so
 * absent fields take their declared defaults. toJson writes all six keys in that same fixed order.
 */
package meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi as JsonConverter
import com.squareup.moshi.JsonReader as JsonInputReader
import com.squareup.moshi.JsonAdapter as JsonValueAdapter
import com.squareup.moshi.internal.Util as JsonUtil

public class OperatorNetworkJsonAdapter(
  moshi: JsonConverter
) : JsonValueAdapter<OperatorNetwork>() {
  /**
   * selectName returns the index of the matched name in this list, which the when branches below
   * depend on, or -1 for any other key.
   */
  private val options: JsonInputReader.Options = JsonInputReader.Options.of("networkId",
      "name", "hexColor", "twitterHandle", "logoUrlSmall", "logoUrlLarge")

  private val intAdapter: JsonValueAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "networkId")

  private val stringAdapter: JsonValueAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "name")

  /**
   * Unlike stringAdapter, this one's results are stored without a null check, so a JSON null for
   * an optional key gives a null field rather than the empty-string default.
   */
  private val nullableStringAdapter: JsonValueAdapter<String?> =
      moshi.adapter<String>(String::class.java,
      emptySet(), "hexColor")

  @Volatile
  private var constructorRef: Constructor<OperatorNetwork>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("OperatorNetwork").append(')') }

  override fun fromJson(reader: JsonInputReader): OperatorNetwork {
    var networkId: Int? = null
    var name: String? = null
    var hexColor: String? = null
    var twitterHandle: String? = null
    var logoUrlSmall: String? = null
    var logoUrlLarge: String? = null
    // Starts with every bit set, meaning every defaulted parameter takes its default. Reading key
    // index i clears bit i; for example, hexColor clears bit 2 (value 4).
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          networkId = intAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("networkId",
              "networkId", reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw JsonUtil.unexpectedNull("name", "name",
              reader)
        }
        2 -> {
          hexColor = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          twitterHandle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          logoUrlSmall = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          logoUrlLarge = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc3 has every bit set except bits 2 through 5, which means all four optional keys
    // were read. Example: JSON with only networkId and name leaves mask0 at -1 and takes the
    // reflective path.
    if (mask0 == 0xffffffc3.toInt()) {
      // Every field with a default value was read, so the constructor can be called directly.
      return OperatorNetwork(
          networkId = networkId ?: throw JsonUtil.missingProperty("networkId", "networkId", reader),
          name = name ?: throw JsonUtil.missingProperty("name", "name", reader),
          hexColor = hexColor,
          twitterHandle = twitterHandle,
          logoUrlSmall = logoUrlSmall,
          logoUrlLarge = logoUrlLarge
      )
    }
    // The volatile field is read once so the null check and the use see the same value; concurrent
    // first calls may each look up the constructor and store it.
    val localConstructorRef = constructorRef
    // Either branch yields the constructor, and newInstance then calls it with the six values,
    // mask0 and a null marker. networkId and name are checked for absence here as on the direct
    // path, and a missing one throws missingProperty.
    return if (localConstructorRef == null) {
      // Six property types, then the Int mask, then the DefaultConstructorMarker that Kotlin
      // appends to its default-argument constructor.
      val constructorParameterTypes : Array<Class<*>> = arrayOfNulls<Class<*>>(8) as
          Array<Class<*>>
      constructorParameterTypes[0] = Int::class.javaPrimitiveType!!
      constructorParameterTypes[1] = String::class.java
      constructorParameterTypes[2] = String::class.java
      constructorParameterTypes[3] = String::class.java
      constructorParameterTypes[4] = String::class.java
      constructorParameterTypes[5] = String::class.java
      constructorParameterTypes[6] = Int::class.javaPrimitiveType!!
      constructorParameterTypes[7] = JsonUtil.DEFAULT_CONSTRUCTOR_MARKER!!

      OperatorNetwork::class.java.getDeclaredConstructor(*constructorParameterTypes).also {
        constructorRef = it
      }
    } else {
      localConstructorRef
    }.newInstance(
        networkId ?: throw JsonUtil.missingProperty("networkId", "networkId", reader),
        name ?: throw JsonUtil.missingProperty("name", "name", reader),
        hexColor,
        twitterHandle,
        logoUrlSmall,
        logoUrlLarge,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: OperatorNetwork?) {
    // Null values are rejected here; writing a nullable value requires wrapping this adapter with
    // nullSafe.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("networkId")
    intAdapter.toJson(writer, value.networkId)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("hexColor")
    nullableStringAdapter.toJson(writer, value.hexColor)
    writer.name("twitterHandle")
    nullableStringAdapter.toJson(writer, value.twitterHandle)
    writer.name("logoUrlSmall")
    nullableStringAdapter.toJson(writer, value.logoUrlSmall)
    writer.name("logoUrlLarge")
    nullableStringAdapter.toJson(writer, value.logoUrlLarge)
    writer.endObject()
  }
}
