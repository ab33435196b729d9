/*
 * Writes debug messages to Logcat under the tag Multivariate.
 */
package com.privitro.multivariate_core

import android.util.Log

object Logger {
    @JvmStatic
    fun d(message: String) {
        Log.d("Multivariate", message)
    }
}
