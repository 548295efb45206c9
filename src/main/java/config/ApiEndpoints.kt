package config

import com.sylevel.feedback.R

/** The feedback server's addresses, as string resources. */
object ApiEndpoints {
    val FEEDBACK_URL = R.string.api_feedback_url
    val APP_LOG_URL = R.string.api_app_log_url
    val FILE_UPLOAD_URL = R.string.api_file_upload_url
}
