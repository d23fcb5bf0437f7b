/*
 * Runs one ping to a host on the given dispatcher and returns its round-trip time in milliseconds,
 * or null if the ping fails, times out or prints no time.
 */
package com.example.wifiheatmapsurvey.util

import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PingUtil {
    /**
     * Captures the number before "ms", so "time=12.3 ms" yields "12.3".
     */
    private val pingTimePattern = Pattern.compile("time=([0-9.]+)\\s*ms")

    suspend fun ping(host: String, timeoutSec: Int = 2, dispatcher: CoroutineDispatcher = Dispatchers.IO): Double? =
        withContext(dispatcher) {
            var proc: Process? = null
            try {
                // Sends a single echo request and waits at most timeoutSec seconds for the reply.
                proc = ProcessBuilder("/system/bin/ping", "-c", "1", "-W", timeoutSec.toString(), host)
                    .redirectErrorStream(true)
                    .start()
                val reader = BufferedReader(InputStreamReader(proc.inputStream))
                // Reads all output before waitFor so a full output pipe cannot stall the process.
                val output = reader.readText()
                val exit = proc.waitFor()
                if (exit == 0) {
                    val m = pingTimePattern.matcher(output)
                    if (m.find()) m.group(1)?.toDoubleOrNull() else null
                } else null
            } catch (e: Exception) {
                // Any error while starting or reading the process also yields null.
                null
            } finally {
                // Ends the process if still running and closes its streams.
                proc?.destroy()
            }
        }
}
