/*
 * Uploads stored app log entries as one JSON POST from a WorkManager job, removing them from
 * AppLogStore only after NetworkApi.parse accepts the reply. Apart from missing input data, every
 * outcome returns success, so unsent entries are not retried by WorkManager but stay stored for a
 * later run.
 */
package com.sylevel.feedback.network

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import storage.AppLogStore
import config.ApiEndpoints

class AppLogWorker(private val appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        // Logs are only sent once a full batch of 30 entries is pending
        val pending = AppLogStore.loadPending(appContext, 30L)
        if (pending.size < 30) return Result.success()

        // A missing appToken or packageName gives failure, which WorkManager does not retry.
        val appToken = inputData.getString("appToken") ?: return Result.failure()
        val pkg = inputData.getString("packageName") ?: return Result.failure()

        val json = JSONObject()
        val arr = JSONArray()
        // Ids are collected alongside the array so that removal afterwards touches exactly the
        // entries in this request.
        val ids = ArrayList<Long>(pending.size)
        pending.forEach {
            arr.put(it.toJson())
            ids.add(it.id)
        }
        json.put("log", arr)

        var conn: HttpURLConnection? = null
        return try {
            val url = URL(appContext.getString(ApiEndpoints.APP_LOG_URL))
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json; utf-8")
            conn.setRequestProperty("X-Application", appToken)
            conn.setRequestProperty("X-Package", pkg)
            // doOutput must be set before outputStream is opened so the request can carry the JSON
            // body.
            conn.doOutput = true
            conn.readTimeout = 60000
            val out = conn.outputStream
            out.write(json.toString().toByteArray(Charsets.UTF_8))
            out.close()

            val response = StringBuilder()
            // Reading inputStream waits for the reply; an HTTP error status makes it throw, which
            // ends in the catch below.
            BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).forEachLine { responseLine ->
                response.append(responseLine)
            }
            val body = response.toString()
            if (NetworkApi.parse(body).isSuccess) {
                ids.forEach { AppLogStore.removeEntry(appContext, it) }
                AppLogStore.compact(appContext)
            }
            Result.success()
        } catch (_: Exception) {
            Result.success()
        } finally {
            conn?.disconnect()
        }
    }

    companion object
}
