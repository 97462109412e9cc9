/*
 * Holds one shared Md5Hasher. Its two MD5 methods return the digest as 32 lowercase hex
 * characters, and buildKey builds a new string by copying the bytes of a fixed string, one char
 * per byte.
 */
package app.media

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object HashUtils {
    @JvmField
    val hasher = Md5Hasher()

    class Md5Hasher {
        @Throws(NoSuchAlgorithmException::class)
        fun md5Hex(input: ByteArray): String {
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(input)
            // Signum 1 makes the digest a positive number, and toString(16) then drops leading
            // zero nibbles, so a digest whose first byte is 0x0f yields only 31 digits until the
            // loop pads it.
            val bigInt = BigInteger(1, digest)
            var hashText = bigInt.toString(16)
            // Now we need to zero pad it if you actually want the full 32 chars.
            while (hashText.length <= 31) {
                hashText = "0$hashText"
            }
            return hashText
        }

        fun buildKey(): String {
            val result = StringBuilder("")
            val data = "KEY_PLACEHOLDER".toByteArray()
            for (c in data) {
                result.append(c.toChar())
            }
            return result.toString()
        }

        fun md5Padded(input: String): String {
            // 1. Compute MD5 hash
            val messageDigest = MessageDigest.getInstance("MD5")
            val inputBytes = input.toByteArray(charset("UTF-8"))
            val digest = messageDigest.digest(inputBytes)
            // 2. Convert to hex string
            val number = BigInteger(1, digest)
            val hash = number.toString(16)
            // 3. Left-pad with '0' same as String.format("%032x", number)
            return if (hash.length >= 32) {
                hash.substring(0 until hash.length)
            } else {
                val sb = StringBuilder(32)
                repeat(32 - hash.length) { sb.append('0') }
                sb.append(hash)
                sb.toString()
            }
        }
    }
}
