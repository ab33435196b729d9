package com.privitro.multivariate_core.util

object Hmax {
    /** HMAC of message keyed with key, as lowercase hex. */
    fun hmacSha(key: String, message: String, algorithm: String): String {
        return Utilities.bytesToHex(Utilities.hmac(algorithm, key.toByteArray(), message.toByteArray()))
    }
}
