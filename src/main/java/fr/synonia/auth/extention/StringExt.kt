/*
 * String helpers for form checks and hashing. An email is valid with exactly one '@' and a
 * password with six or more characters, and sha256 gives the lowercase hex digest of the UTF-8
 * bytes.
 */
package fr.synonia.auth.extention

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

internal fun String.isValidEmail(): Boolean = count { it.toString() == "@" } == 1

internal fun String.isValidPassword(): Boolean = this.length >= 6

fun String.sha256(): String {
    return try {
        val bytes = MessageDigest.getInstance("SHA-256").digest(this.toByteArray(Charset.forName("UTF-8")))
        val builder = StringBuilder(bytes.size * 2)

        for (b in bytes) {
            // Masking with 255 maps the signed byte to 0..255, so -1 becomes 255 and prints as ff.
            val i = b.toInt() and 255
            // Pads values below 16 so each byte takes two digits, giving 64 characters in all.
            if (i < 16) {
                builder.append('0')
            }
            builder.append(Integer.toHexString(i))
        }

        builder.toString()
    } catch (e: NoSuchAlgorithmException) {
        throw RuntimeException("Huh, SHA-256 should be supported?", e)
    } catch (e: UnsupportedEncodingException) {
        throw RuntimeException("Huh, UTF-8 should be supported?", e)
    }
}
