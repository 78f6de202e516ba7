/*
 * Estimates network throughput with plain HttpURLConnection requests run on the IO dispatcher, and
 * maps speeds or latencies to quality labels. measureDownloadSpeed streams a GET response for
 * about ten seconds at most and reports kilobits per second. measureUploadSpeed posts one megabyte
 * and reports megabits per second, so the two results use different units. Both catch any
 * exception and return 0.0, which getNetworkQuality turns into "No_Connection".
 */
package com.zoho.riq.util

import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SpeedChecker {
   /**
    * The test URL comes from the riq.speedcheck.url system property when it is set, and otherwise
    * from the built-in default.
    */
   suspend fun measureDownloadSpeed(testUrl: String = System.getProperty("riq.speedcheck.url") ?: "https://www.vendor.example/"): Double {
        return withContext(Dispatchers.IO) {
            try {
                // The clock starts before the connection opens, so connect and response latency
                // count toward the measured time and lower the reported speed.
                val startTime = System.currentTimeMillis()
                val url = URL(testUrl)
                val connection = url.openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "GET"
                    connection.connectTimeout = 10000
                    connection.readTimeout = 10000
                    connection.connect()
                    val inputStream = connection.inputStream
                    val buffer = ByteArray(8192)
                    var bytesRead: Long = 0
                    var bytesReadInTime: Int
                    try {
                        // Stop reading after 10 seconds even if the download is not finished
                        while (inputStream.read(buffer).also { bytesReadInTime = it } != -1) {
                            bytesRead += bytesReadInTime
                            val currentTime = System.currentTimeMillis()
                            // The ten-second cap is measured from startTime, not from the first
                            // byte, and is checked only after a read returns, so a read blocked
                            // near the limit can run past it by up to the read timeout.
                            if (currentTime - startTime > 10000) {
                                break
                            }
                        }
                    } finally {
                        inputStream.close()
                    }
                    val endTime = System.currentTimeMillis()
                    val timeTaken = (endTime - startTime) / 1000.0
                    // Bytes become kilobits per second: 1,250,000 bytes in 2.0 s gives 10,000 kb /
                    // 2.0 = 5,000 kbps, which is rounded to two decimals on the next line and
                    // graded Good by getNetworkQuality.
                    val speedKbps = (bytesRead * 8 / 1000.0) / timeTaken
                    ((speedKbps * 100).roundToInt() / 100.0)
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure, such as an unreachable host or a timeout, reports 0.0 instead of
                // throwing to the caller.
                0.0
            }
        }
    }

   suspend fun measureUploadSpeed(testUrl: String = "https://httpbin.org/post"): Double {
        return withContext(Dispatchers.IO) {
            try {
                // The speed formula below assumes exactly this many bytes were sent.
                val testFileSize = 1_000_000
                val dummyData = ByteArray(testFileSize) { 'a'.code.toByte() }
                val startTime = System.currentTimeMillis()
                val url = URL(testUrl)
                val connection = url.openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.connectTimeout = 10000
                    connection.readTimeout = 10000
                    connection.connect()
                    val outputStream: OutputStream = connection.outputStream
                    try {
                        outputStream.write(dummyData)
                        outputStream.flush()
                    } finally {
                        outputStream.close()
                    }
                    // The response is drained before the clock stops, so the server's processing
                    // and reply time count as upload time.
                    val inputStream = connection.inputStream
                    val buffer = ByteArray(8192)
                    try {
                        while (inputStream.read(buffer) != -1) {
                        }
                    } finally {
                        inputStream.close()
                    }
                    val endTime = System.currentTimeMillis()
                    val timeTaken = (endTime - startTime) / 1000.0
                    // 8,000,000 bits over the elapsed seconds: 4.0 s gives 8.0 / 4.0 = 2.0 Mbps,
                    // which is rounded to two decimals next.
                    val speedMbps = (testFileSize * 8.0 / 1_000_000) / timeTaken
                    (speedMbps * 100).roundToInt() / 100.0
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0.0
            }
        }
    }
    fun getNetworkQuality(downloadSpeedKbps: Double): String {
        // Zero or negative input, including the 0.0 the measuring methods return on failure,
        // counts as no connection.
        if (downloadSpeedKbps <= 0) {
            RouteIQLogger.log(0,"RIQ_APP_FLOW","   --->SpeedChecker<---   download speed is $downloadSpeedKbps kbps which is less than 0 kbps--->")
            return "No_Connection"
        }
        // Bands are in kbps with exclusive upper bounds, so 1,500 is Slow and exactly 2,000 is
        // Fair; only NaN, which fails every comparison, reaches Unknown.
        return when {
            downloadSpeedKbps < 100 -> {
                RouteIQLogger.log(0,"RIQ_APP_FLOW","   --->SpeedChecker<---   download speed is $downloadSpeedKbps kbps which is less than 100 kbps--->")
                "Poor"
            }
            downloadSpeedKbps < 2_000 -> "Slow"
            downloadSpeedKbps < 5_000 -> "Fair"
            downloadSpeedKbps < 10_000 -> "Good"
            downloadSpeedKbps >= 10_000  -> "Very Good"
            else -> "Unknown"
        }
    }
    fun getNetworkQualityByLatency(latencyMs: Long): String {
        // Bands are in milliseconds: 250 is Moderate, 1000 and above is Poor, and only a negative
        // value means no connection.
        if (latencyMs < 0) return "No_Connection"
        return when {
            latencyMs < 100 -> "Fast"
            latencyMs < 300 -> "Moderate"
            latencyMs < 1000 -> "Slow"
            else -> "Poor"
        }
    }
}
