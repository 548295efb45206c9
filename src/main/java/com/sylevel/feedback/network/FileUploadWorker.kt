/*
 * Uploads one file as a multipart request together with the device id and device name, run as a
 * WorkManager job. Missing input data or a missing device id gives a permanent failure, while a
 * rejected reply or any exception gives retry.
 */
package com.sylevel.feedback.network

import android.content.Context
import android.os.Build
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.File
import java.net.HttpURLConnection
import http.MultipartRequest
import device.DeviceIdProvider
import config.ApiEndpoints

class FileUploadWorker(private val appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        val appToken = inputData.getString("appToken") ?: return Result.failure()
        val pkg = inputData.getString("packageName") ?: return Result.failure()
        val deviceId = DeviceIdProvider.getDeviceId(appContext) ?: return Result.failure()
        // Manufacturer and model are joined by a single space.
        val device = "${Build.MANUFACTURER} ${Build.MODEL}"
        val filePath = inputData.getString("filePath") ?: return Result.failure()

        return try {
            val headers = hashMapOf(
                "X-Application" to appToken,
                "X-Package" to pkg
            )
            val multipart = MultipartRequest(
                appContext.getString(ApiEndpoints.FILE_UPLOAD_URL),
                HttpURLConnection.HTTP_OK,
                "utf-8",
                headers
            )
            // HashMap iteration order is unspecified, so the order of these form fields in the
            // body is not fixed.
            val formFields = HashMap<String, String>()
            formFields["uuid"] = deviceId
            formFields["device"] = device
            for (name in formFields.keys) {
                multipart.addFormField(name, formFields[name])
            }
            multipart.addFile("file", File(filePath))
            val response = multipart.finish()
            // finish returns the reply body, which NetworkApi.parse judges the same way as in the
            // other uploads.
            if (NetworkApi.parse(response).isSuccess) Result.success() else Result.retry()
        } catch (_: Exception) {
            Result.retry()
        }
    }

    companion object
}
