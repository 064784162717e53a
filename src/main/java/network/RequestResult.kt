/*
 * Models a request's outcome as one of four states: success with a body, an error, loading or
 * cancelled.
 */
package network

internal sealed class RequestResult {

  internal data class Success(val data: ByteArray = ByteArray(0)) : RequestResult() {
    /**
     * Compares the byte arrays by content, since the generated data class equals would compare
     * array references; hashCode matches this.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false
      other as Success
      if (!data.contentEquals(other.data)) return false
      return true
    }

    override fun hashCode(): Int = data.contentHashCode()
  }

  internal data class UnknownError(val throwable: Throwable? = null, val message: String = "") : RequestResult()

  internal object Loading : RequestResult()

  internal object Cancelled : RequestResult()
}
