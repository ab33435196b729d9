/*
 * Stateless helpers for permission checks, timestamps in the Asia/Kolkata zone, the Play install
 * referrer and HMAC-SHA256 signing. getReferrer turns the callback-based InstallReferrerClient
 * into a suspend function and caches a successful referrer in default shared preferences under
 * "referrer". The HMAC helpers differ in output: generateHmac256 gives lowercase hex through
 * bytesToHex, createSignature gives uppercase hex, and generateHash passes a time-dependent key to
 * Hmax.
 */
package com.privitro.multivariate_core.util

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager

import androidx.preference.PreferenceManager

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.privitro.multivariate_core.MultivariateAPI
import com.privitro.multivariate_core.models.DeviceInfo

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

object Utilities {
    fun checkLocationPermission(context: Context): Boolean {
        // Both fine and coarse location must be granted; if either is missing the result is false.
        return context.checkSelfPermission(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            context.checkSelfPermission(ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun getTimeStamp(): String {
        // The pattern gives year-month-day, then a colon, then 24-hour hour-minute-second joined
        // by hyphens, all in the fixed zone.
        return DateTime.now().withZone(DateTimeZone.forID("Asia/Kolkata")).toString("yyyy-MM-dd:HH-mm-ss")
    }

    fun getUnix(): Long {
        return DateTime.now().withZone(DateTimeZone.forID("Asia/Kolkata")).millis
    }

    suspend fun getReferrer(context: Context): String? {
        var referrer: String? = null
        val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        val editor = sp.edit()

        val referrerClient = InstallReferrerClient.newBuilder(context).build()
        // Suspends until the asynchronous connection callback has run, so the referrer is known
        // on return; the connection is then ended.
        return suspendCoroutine { continuation -> referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Any response code other than OK leaves referrer null and stores nothing.
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        val response: ReferrerDetails = referrerClient.installReferrer
                        referrer = response.installReferrer

                        // apply writes to preferences asynchronously, so the stored value may land
                        // after the function returns.
                        editor.putString("referrer", response.installReferrer)
                        editor.apply()
                    }
                }
                // The connection is ended before resuming, on every path through this callback.
                referrerClient.endConnection()
                continuation.resume(referrer)
            }

            override fun onInstallReferrerServiceDisconnected() {
            }
        }) }
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun generateHmac256(message: String, key: ByteArray?): String {
        // The message is encoded with Kotlin's default UTF-8 before hashing.
        val hmac = hmac("HmacSHA256", key, message.toByteArray())
        return bytesToHex(hmac)
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun hmac(algorithm: String?, key: ByteArray?, message: ByteArray?): ByteArray {
        val mac = Mac.getInstance(algorithm)
        // The same algorithm name selects both the Mac and the key spec, so key and Mac always
        // agree.
        mac.init(SecretKeySpec(key, algorithm))
        return mac.doFinal(message)
    }

    fun bytesToHex(bytes: ByteArray): String {
        val hexArray = "0123456789abcdef".toCharArray()
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices) {
            // Masking with 0xFF turns a signed byte into 0..255. For example, byte -81 becomes
            // 175; 175 ushr 4 = 10 gives 'a', and 175 and 15 = 15 gives 'f', so the output is
            // "af".
            val v: Int = bytes[j].toInt() and 0xFF
            hexChars[j * 2] = hexArray[v.ushr(4)]
            hexChars[j * 2 + 1] = hexArray[v and 0x0F]
        }
        return String(hexChars)
    }

    fun generateHash(json: String, deviceInfo: DeviceInfo): String {
        // The key appends the current milliseconds to the token, so it differs between calls made
        // in different milliseconds. The reversed string is what is passed to Hmax.
        var token = MultivariateAPI.TOKEN + System.currentTimeMillis()
        var reverseKey = token.reversed()
        // A null packageName adds nothing, while a null TOKEN throws here.
        return Hmax.hmacSha(reverseKey, json + deviceInfo.deviceId + (deviceInfo.packageName ?: "") + MultivariateAPI.TOKEN!!, "HmacSHA256")
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun createSignature(data: String, key: String): String {
        val sha256_HMAC = Mac.getInstance("HmacSHA256")
        val secret_key = SecretKeySpec(key.toByteArray(), "HmacSHA256")
        sha256_HMAC.init(secret_key)
        val hash = sha256_HMAC.doFinal(data.toByteArray())
        val builder = StringBuilder()
        for (b in hash) {
            // %02X prints each byte as two uppercase hex digits, padding values below 16 with a
            // leading zero.
            builder.append(String.format("%02X", b))
        }
        return builder.toString()
    }
}
