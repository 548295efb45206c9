/*
 * Sends every pending feedback entry from FeedbackStore as one JSON POST under "feedback", run as
 * a WorkManager job. Unlike the log upload, it sends any non-empty batch. It asks WorkManager to
 * retry when the reply is not a success or any exception occurs. Entries are removed and the store
 * compacted only after a successful reply.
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
import storage.FeedbackStore
import config.ApiEndpoints

class FeedbackWorker(private val appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        val pending = FeedbackStore.loadPending(appContext)
        // With nothing pending, the job ends as success without opening a connection.
        if (pending.isEmpty()) return Result.success()

        val appToken = inputData.getString("appToken") ?: return Result.failure()
        val pkg = inputData.getString("packageName") ?: return Result.failure()

        val json = JSONObject()
        val arr = JSONArray()
        val ids = ArrayList<Long>(pending.size)
        pending.forEach {
            arr.put(it.toJson())
            ids.add(it.id)
        }
        json.put("feedback", arr)

        var conn: HttpURLConnection? = null
        return try {
            val url = URL(appContext.getString(ApiEndpoints.FEEDBACK_URL))
            // A connection that is not HTTP returns retry before conn is assigned, so finally has
            // nothing to disconnect.
            conn = url.openConnection() as? HttpURLConnection ?: return Result.retry()
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json; utf-8")
            conn.setRequestProperty("X-Application", appToken)
            conn.setRequestProperty("X-Package", pkg)
            conn.doOutput = true
            conn.readTimeout = 60000
            val out = conn.outputStream
            out.write(json.toString().toByteArray(Charsets.UTF_8))
            out.close()

            val response = StringBuilder()
            BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).forEachLine { responseLine ->
                response.append(responseLine)
            }
            val body = response.toString()
            if (NetworkApi.parse(body).isSuccess) {
                ids.forEach { FeedbackStore.removeEntry(appContext, it) }
                // Compaction runs once after all removals rather than once per entry.
                FeedbackStore.compact(appContext)
                Result.success()
            } else {
                Result.retry()
            }
        } catch (_: Exception) {
            // Any exception, including an HTTP error status surfacing from inputStream, leaves the
            // entries stored and schedules a retry.
            Result.retry()
        } finally {
            conn?.disconnect()
        }
    }

    companion object
}
