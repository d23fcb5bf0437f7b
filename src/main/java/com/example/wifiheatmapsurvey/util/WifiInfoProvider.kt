/*
 * Reads the current Wi-Fi connection from the system WifiManager and returns its SSID, BSSID,
 * signal, link speed, frequency and gateway as a ConnectedWifi, or null when no network can be
 * identified.
 */
package com.example.wifiheatmapsurvey.util

import android.content.Context
import android.net.wifi.WifiManager

class WifiInfoProvider(context: Context) {
    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    fun getConnectedWifi(): ConnectedWifi? {
        val info = wifiManager.connectionInfo ?: return null
        // Surrounding quotes are stripped, and the "<unknown ssid>" placeholder is treated as an
        // empty SSID, ignoring case.
        val ssid = info.ssid?.trim('"').orEmpty().let { if (it.equals("<unknown ssid>", true)) "" else it }
        val bssid = info.bssid.orEmpty()
        // Either identifier alone is enough to return a result.
        if (ssid.isEmpty() && bssid.isEmpty()) return null
        val gatewayIp = runCatching { wifiManager.dhcpInfo?.gateway?.takeIf { it != 0 }?.let { intToIp(it) } }.getOrNull()
        return ConnectedWifi(ssid, bssid, info.rssi, info.linkSpeed, info.frequency, gatewayIp)
    }

    // DhcpInfo stores IPv4 addresses with the first octet in the lowest byte
    private fun intToIp(ip: Int): String =
        listOf(
            (ip and 0xFF),
            (ip shr 8 and 0xFF),
            (ip shr 16 and 0xFF),
            (ip shr 24 and 0xFF)
        ).joinToString(".")
}
