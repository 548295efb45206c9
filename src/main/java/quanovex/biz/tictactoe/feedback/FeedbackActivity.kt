/*
 * Hosts the feedback screen around a FeedbackFragment. On first creation it builds
 * FeedbackProperties from library strings, dimensions and the app's ApplicationInfo, then adds the
 * fragment under a fixed tag. On recreation it finds the existing fragment by that tag instead. In
 * both cases the activity registers itself as the fragment's listener. The toolbar's home item and
 * both fragment callbacks finish the activity, and the reload menu item asks the fragment to
 * reload.
 */
package quanovex.biz.tictactoe.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import com.sylevel.feedback.ui.feedback.data.FeedbackProperties
import feedback.FeedbackFragment
import feedback.FeedbackFragment.FeedbackFragmentListener
import quanovex.biz.tictactoe.R

class FeedbackActivity: BaseActivity(), FeedbackFragmentListener {

    companion object {

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A null state means first creation; otherwise the FragmentManager has already restored
        // the fragment, and adding another would put a duplicate in the container.
        val feedbackFragment: FeedbackFragment? = if (savedInstanceState == null) {
            val titleText = getString(com.sylevel.feedback.R.string.feedback_activity_title)
            val padding = resources.getDimensionPixelSize(com.sylevel.feedback.R.dimen.xxlarge_padding)
            val mediumPadding = resources.getDimensionPixelSize(com.sylevel.feedback.R.dimen.medium_padding)
            val commentHintText = getString(com.sylevel.feedback.R.string.feedback_comment_hint)
            val emailHintText = getString(com.sylevel.feedback.R.string.feedback_email_hint)
            val properties = FeedbackProperties.fromApplicationInfo(this, getString(com.sylevel.feedback.R.string.api_app_token), applicationInfo, 0f, null, null, false, mediumPadding, padding, mediumPadding, padding).copy(titleText = titleText, commentHint = commentHintText, emailHint = emailHintText)
            val fragment = FeedbackFragment.newInstance(properties)
            val transaction = supportFragmentManager.beginTransaction()
            // The tag "FeedbackFragment" must match the lookups in the else branch and in the
            // reload handler, or they find nothing.
            transaction.add(R.id.fragmentContainerFr, fragment, "FeedbackFragment")
            transaction.commit()
            fragment
        } else {
            // as? gives null if no fragment has the tag or it has another type, and then the
            // listener call below is skipped.
            supportFragmentManager.findFragmentByTag("FeedbackFragment") as? FeedbackFragment
        }
        // Runs on every creation, including after restore, so the fragment's callbacks reach this
        // activity instance.
        feedbackFragment?.setListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_feedback, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            // Reload is delegated to the fragment found by tag; if none is found, nothing happens
            // but the item still counts as handled.
            R.id.reload -> {
                val feedbackFragment = supportFragmentManager.
                    findFragmentByTag("FeedbackFragment") as? FeedbackFragment
                feedbackFragment?.reload()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Cancelling and closing in the fragment both end the screen the same way.
     */
    override fun onCancel() {
        finish()
    }

    override fun onClose() {
        finish()
    }
}
