package com.example.aibenchmark.ui.model.entity

import com.google.gson.annotations.SerializedName

/**
 * The server's answer for a device profile: code and status 0 mean found, alias is the device's
 * marketing name.
 */
data class DeviceInfoAlias(
    @SerializedName("code") var code: Int = 0,
    @SerializedName("status") var status: Int = 0,
    @SerializedName("alias") var alias: String? = null
)
