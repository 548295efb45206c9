package com.sylevel.feedback.network

import org.json.JSONException
import org.json.JSONObject

/** Reads the feedback server's answer: {"success": true} when it took the request. */
class NetworkApi private constructor(val isSuccess: Boolean) {

    companion object {
        fun parse(body: String) = NetworkApi(
            try {
                JSONObject(body).optBoolean("success")
            } catch (_: JSONException) {
                false
            })
    }
}
