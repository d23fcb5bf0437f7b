/*
 * Writes survey points as CSV through a content-resolver URI. export opens the stream, writes a
 * fixed header, then one record per point in list order. Free-text fields pass through esc, and
 * numbers are formatted with Locale.US so decimals always use a dot whatever the device language.
 * Missing ping values become empty cells, so every record keeps the header's twelve columns.
 */
package com.example.wifiheatmapsurvey.util

import android.content.ContentResolver
import android.net.Uri
import com.example.wifiheatmapsurvey.data.db.SurveyPoint
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.Locale

object CsvExporter {
    private fun esc(s: String): String {
        // Carriage returns and newlines become spaces so each record stays on one physical line.
        val noNl = s.replace("\r", " ").replace("\n", " ")
        // Wraps the value in quotes and doubles inner quotes, e.g. a"b becomes "a""b".
        return "\"" + noNl.replace("\"", "\"\"") + "\""
    }

    /** Writes the points as CSV with a header row; does nothing if the target cannot be opened. */
    @Throws(IOException::class)
    fun export(contentResolver: ContentResolver, targetUri: Uri, points: List<SurveyPoint>) {
        // use closes the stream even if a write throws, and the IOException then reaches the
        // caller.
        contentResolver.openOutputStream(targetUri)?.use { os ->
            OutputStreamWriter(os).use { w ->
                w.append(
                    "WKT,longitude,latitude,rssi(signal),BSSID,SSID,LinkSpeed,Frequency,ping gw,ping internet,date,timestamp",
                )
                w.append('\n')
                for (p in points) {
                    // The geometry puts longitude first, then latitude, with eight decimals, e.g.
                    // POINT (13.40495000 52.52000700).
                    val wkt = "POINT (${"%.8f".format(Locale.US, p.longitude)} ${"%.8f".format(Locale.US, p.latitude)})"
                    val line = buildString {
                        append(esc(wkt))
                        append(',')
                        append("%.8f".format(Locale.US, p.longitude))
                        append(',')
                        append("%.8f".format(Locale.US, p.latitude))
                        append(',')
                        append("%.1f".format(Locale.US, p.rssi))
                        append(',')
                        append(esc(p.bssid))
                        append(',')
                        append(esc(p.ssid))
                        append(',')
                        append("%.1f".format(Locale.US, p.linkSpeed))
                        append(',')
                        append("%.1f".format(Locale.US, p.frequency))
                        append(',')
                        // A null ping leaves the cell empty rather than writing zero, so an absent
                        // measurement is not read as 0 ms.
                        append(p.pingGwMs?.let { "%.3f".format(Locale.US, it) } ?: "")
                        append(',')
                        append(p.pingInternetMs?.let { "%.3f".format(Locale.US, it) } ?: "")
                        append(',')
                        append(esc(p.dateTime))
                        append(',')
                        append("%d".format(Locale.US, p.timestampMillis))
                    }
                    w.append(line)
                    w.append('\n')
                }
                w.flush()
            }
        }
    }
}
