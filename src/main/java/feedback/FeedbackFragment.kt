/*
 * The feedback form: a comment and an e-mail address, with the title and hints its properties
 * give (else the layout's own). Sending stores the feedback in FeedbackStore and hands it to
 * FeedbackWorker; the header (shown when the properties ask for it) names the app and closes.
 */
package feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.sylevel.feedback.R
import com.sylevel.feedback.network.FeedbackWorker
import com.sylevel.feedback.ui.feedback.data.FeedbackProperties
import org.json.JSONObject
import storage.FeedbackStore

class FeedbackFragment : Fragment() {

    interface FeedbackFragmentListener {
        fun onCancel()
        fun onClose() {}
        // The rating screen tells these outcomes apart; a screen that only hosts the form ends
        // on them as on its own cancel and close.
        fun onFeedbackSent() = onClose()
        fun onFeedbackClosed() = onClose()
        fun onFeedbackDismissed() = onCancel()
    }

    companion object {
        private const val PROPERTIES_KEY = "com.sylevel.feedback.properties"

        fun newInstance(properties: FeedbackProperties) = FeedbackFragment().apply {
            arguments = Bundle().apply { putParcelable(PROPERTIES_KEY, properties) }
        }
    }

    private var listener: FeedbackFragmentListener? = null

    private val properties: FeedbackProperties
        get() = requireArguments().getParcelable(PROPERTIES_KEY)!!

    fun setListener(listener: FeedbackFragmentListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_feedback, container, false).apply {
            val p = properties
            setPadding(p.contentPaddingLeft, p.contentPaddingTop, p.contentPaddingRight, p.contentPaddingBottom)
            findViewById<View>(R.id.feedback_header).visibility = if (p.headerVisible) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.feedback_app).text = getString(R.string.feedback_app_version, p.appName, p.appVersionName)
            p.titleText?.let { findViewById<TextView>(R.id.feedback_title).text = it }
            p.commentHint?.let { findViewById<EditText>(R.id.feedback_comment).hint = it }
            p.emailHint?.let { findViewById<EditText>(R.id.feedback_email).hint = it }
            findViewById<View>(R.id.feedback_close).setOnClickListener { listener?.onFeedbackClosed() }
            findViewById<View>(R.id.feedback_cancel).setOnClickListener { listener?.onFeedbackDismissed() }
            findViewById<View>(R.id.feedback_send).setOnClickListener { send() }
        }

    private fun send() {
        val p = properties
        FeedbackStore.add(requireContext(), JSONObject()
            .put("comment", requireView().findViewById<EditText>(R.id.feedback_comment).text.toString())
            .put("email", requireView().findViewById<EditText>(R.id.feedback_email).text.toString())
            .put("appVersion", p.appVersionName))
        WorkManager.getInstance(requireContext()).enqueue(
            OneTimeWorkRequest.Builder(FeedbackWorker::class.java)
                .setInputData(Data.Builder()
                    .putString("appToken", p.appToken)
                    .putString("packageName", p.appPackageName)
                    .build())
                .build())
        listener?.onFeedbackSent()
    }

    /** Shows the form afresh, without the text typed so far. */
    fun reload() {
        view?.findViewById<EditText>(R.id.feedback_comment)?.text?.clear()
        view?.findViewById<EditText>(R.id.feedback_email)?.text?.clear()
    }
}
