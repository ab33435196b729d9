/*
 * Pairs this install's device id with the app's package name.
 */
package com.privitro.multivariate_core.models

data class DeviceInfo(val deviceId: String, val packageName: String?)
