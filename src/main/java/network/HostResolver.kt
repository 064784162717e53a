/*
 * Maps a hostname to an IP and host pair, with null allowed as a result.
 */
package network

interface HostResolver {
  public abstract fun resolve(hostname: String): HostResolver.Result?

  data class Result(val ip: String, val host: String)
}
