/*
 * Checks how WifiInfoProvider reads the shadowed WifiManager. It turns the connection into SSID,
 * BSSID and a dotted gateway address, replaces the "<unknown ssid>" placeholder with an empty
 * SSID, and returns null when there is neither an SSID nor a BSSID.
 */
package com.example.wifiheatmapsurvey

import android.net.DhcpInfo
import android.net.wifi.WifiManager
import com.example.wifiheatmapsurvey.util.WifiInfoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class WifiInfoProviderTest {
    private val wifi = shadowOf(app.getSystemService(WifiManager::class.java))

    /**
     * Each call replaces the shadow's connection, so a new provider reads the latest values.
     */
    private fun connect(ssid: String, bssid: String?) = wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also {
        shadowOf(it).setSSID(ssid)
        shadowOf(it).setBSSID(bssid)
    })

    @Test
    fun ssidLosesQuotesAndTheUnknownPlaceholder() {
        wifi.setDhcpInfo(DhcpInfo().apply { gateway = LOOPBACK_GATEWAY })
        connect("Lab", "aa:bb:cc:dd:ee:ff")
        val lab = WifiInfoProvider(app).getConnectedWifi()!!
        assertEquals(listOf("Lab", "aa:bb:cc:dd:ee:ff", "127.0.0.1"), listOf(lab.ssid, lab.bssid, lab.gatewayIp))

        // A BSSID alone still counts as connected, with an empty SSID.
        connect("<unknown ssid>", "aa:bb:cc:dd:ee:ff")
        assertEquals("", WifiInfoProvider(app).getConnectedWifi()!!.ssid)
        connect("<unknown ssid>", null)
        assertNull(WifiInfoProvider(app).getConnectedWifi())
    }
}
