package il.co.calrivia.base

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES for BaseEncryption: AES/CBC/PKCS5Padding with the SHA-256 of the key text as the 256-bit
 * key; the output is Base64 (no wrap) of a random 16-byte IV followed by the cipher text.
 */
object SecureEncryption {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val IV_LENGTH = 16

    /**
     * Any key text hashes to 32 bytes, which makes an AES-256 key.
     */
    private fun keySpec(key: String): SecretKeySpec =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")

    @JvmStatic
    fun encryptString(input: String, key: String): String {
        // A fresh IV is made on each call, so the same input and key give a different output each
        // time.
        val iv = ByteArray(IV_LENGTH).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), IvParameterSpec(iv))
        val encrypted = cipher.doFinal(input.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)
    }

    @JvmStatic
    fun decryptString(input: String?, key: String): String {
        val bytes = Base64.decode(input ?: "", Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The decoded input must hold at least the 16 IV bytes; null decodes to nothing and fails
        // here.
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key), IvParameterSpec(bytes, 0, IV_LENGTH))
        return String(cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH), Charsets.UTF_8)
    }
}
