/*
 * Hashes a string to a lowercase hexadecimal MD5 digest.
 */
package com.teltalia.whitelabel.common.hash

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Util {
    fun md5Hex(message: String): String = try {
        // The text is encoded as UTF-8. padStart puts back leading zeros that BigInteger drops, so
        // the result is always 32 characters.
        MessageDigest.getInstance("MD5").digest(message.toByteArray()).let { BigInteger(1, it).toString(16).padStart(32, '0') }
    } catch (nsa: NoSuchAlgorithmException) {
        ""
    }
}
