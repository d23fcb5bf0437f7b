/*
 * Immutable snapshot of the connected network's identity, signal strength, link speed, band and
 * optional gateway address.
 */
package com.example.wifiheatmapsurvey.util

data class ConnectedWifi(
    val ssid: String,
    val bssid: String,
    val rssiDbm: Int,
    val linkSpeedMbps: Int,
    val frequencyMhz: Int,
    val gatewayIp: String?,
)
