/*
 * Carries a response code and a multi-valued header map, each null by default.
 */
package network

internal data class ConnectionDetail(val responseCode: Int? = null,
  val headers: Map<String, List<String>>? = null)
