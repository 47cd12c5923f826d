/*
 * Wraps string encryption behind one shared instance. The AES calls hand off to SecureEncryption
 * using a key that native code returns, and encryptMD5 hashes locally to lowercase hex. The
 * companion's init loads the native library before encryptionKey or salt can be called.
 */
package il.co.calrivia.base

import il.co.calrivia.singleton_holders.SingletonHolder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class BaseEncryption private constructor() {

    @Throws(Exception::class)
    fun encryptAes(input: String?): String {
        return try {
            // A null input fails at input!!. That failure, or any SecureEncryption error, is
            // printed and an empty string is returned instead of propagating.
            SecureEncryption.encryptString(input!!, encryptionKey())
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @Throws(Exception::class)
    fun decryptAes(input: String?): String {
        return try {
            SecureEncryption.decryptString(input, encryptionKey())
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun encryptMD5(input: String): String? {
        try {
            val md = MessageDigest.getInstance("MD5")
            md.reset()
            md.update(input.toByteArray())
            val messageDigest = md.digest()
            val hexString = StringBuilder(messageDigest.size shl 1)
            for (aMessageDigest in messageDigest) {
                // Each byte becomes two hex digits, high nibble first and then low. Masking after
                // toInt drops the sign extension, so byte -1 gives "ff".
                hexString.append(Character.forDigit(aMessageDigest.toInt() and 0xf0 shr 4, 16))
                        .append(Character.forDigit(aMessageDigest.toInt() and 0x0f, 16))
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return null
        }

    }

    companion object : SingletonHolder<BaseEncryption>(::BaseEncryption) {

        init {
            System.loadLibrary("ndkMethods")
        }

        fun isInitialized(): Boolean {
            return encryptionKey().isNotEmpty()
        }

        external fun encryptionKey(): String

        external fun salt(): String
    }
}
