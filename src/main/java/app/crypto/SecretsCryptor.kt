package app.crypto

import android.util.Base64
import androidx.fragment.app.l0_2
import app.log.LogCallback
import java.nio.charset.Charset

/**
 * The parts that the API secrets are read and written with: a Base64 codec, the cryptor and the
 * charset of the plain values, and where encryption failures are reported.
 */
class SecretsCryptor(val cryptor: l0_2, val crashReporter: LogCallback) {
    val base64Codec = Base64Codec()
    val charset: Charset = Charsets.UTF_8

    class Base64Codec {
        /** Throws IllegalArgumentException on malformed input. */
        fun decode(value: String): ByteArray = Base64.decode(value, Base64.NO_WRAP)

        fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}
