/*
 * Runs a rating flow. It reads an app token, an initial rating, a threshold and a cancel flag from
 * the launching Intent, shows a rating fragment, and after a rating made by the user swaps in
 * either a feedback fragment or a positive-rating fragment. The activity is the listener for all
 * three fragments, and each final callback sets a result code and finishes. Fragments are found by
 * fixed tags, so after recreation the restored instances are reused and their listeners are set
 * again.
 */
package com.sylevel.feedback.ui.rating

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.sylevel.feedback.ui.feedback.data.FeedbackProperties
import com.sylevel.feedback.ui.rating.data.RatingProperties
import feedback.FeedbackFragment
import com.sylevel.feedback.R

internal class RatingActivity : AppCompatActivity(),
    RatingFragment.RatingFragmentListener,
    FeedbackFragment.FeedbackFragmentListener,
    PositiveRatingFragment.PositiveRatingFragmentListener {

    companion object {
        /**
         * These tags must match between the replace calls and the findFragmentByTag lookups in
         * onCreate.
         */
        private const val FEEDBACK_FRAGMENT_KEY = "FeedbackFragment"
        private const val RATING_FRAGMENT_KEY = "RatingFragment"
        private const val POSITIVE_RATING_FRAGMENT_KEY = "PositiveRatingFragment"
    }

    private lateinit var ratingProperties: RatingProperties
    /**
     * Holds the last rating the user set. It starts at 0 and is not put in the saved instance
     * state.
     */
    private var currentRating: Float = 0F
    private var ratingFragment: RatingFragment? = null
    private var feedbackFragment: FeedbackFragment? = null
    private var positiveRatingFragment: PositiveRatingFragment? = null

    /**
     * Does nothing for a null or empty package name. It first tries the store app's market URI,
     * and if no activity can handle that, it opens the store web page.
     */
    private fun openStore(packageName: String?) {
        if (packageName.isNullOrEmpty().not()) {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                // No store app installed, open the store web page instead
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            }
        }
    }

    override fun getRating(): Float {
        return currentRating
    }

    /**
     * Changes with userRate false are ignored, so only ratings the user makes change the screen.
     * Ratings equal to the threshold go to feedback: with a threshold of 3.0, a 3.0 opens
     * FeedbackFragment and a 3.5 opens PositiveRatingFragment.
     */
    override fun onRatingChanged(newRating: Float, userRate: Boolean) {
        if (userRate.not()) {
            return
        }
        currentRating = newRating

        if (newRating <= ratingProperties.thresholdRating) {
            // Uses the stored instance with a fixed tag so that after recreation onCreate can find
            // it again by that tag.
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, 0)
                .replace(R.id.content, feedbackFragment!!, FEEDBACK_FRAGMENT_KEY)
                .commit()
        } else {
            // The non-null assertions hold because onCreate assigns all three fragments before it
            // registers this activity as their listener.
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, 0)
                .replace(R.id.content, positiveRatingFragment!!, POSITIVE_RATING_FRAGMENT_KEY)
                .commit()
        }
    }

    /**
     * Each final callback sets its own result code for the caller and then closes the activity.
     */
    override fun onLater() {
        setResult(10002)
        finish()
    }

    override fun onCancel() {
        setResult(1004)
        finish()
    }

    /**
     * The store is opened before the result is set and the activity finishes.
     */
    override fun onRateOnStore() {
        openStore(ratingProperties.appPackageName)
        setResult(10008)
        finish()
    }

    override fun onNeverAsk() {
        setResult(10003)
        finish()
    }

    override fun onFeedbackSent() {
        setResult(10006)
        finish()
    }

    override fun onFeedbackClosed() {
        setResult(10007)
        finish()
    }

    override fun onFeedbackDismissed() {
        setResult(10009)
        finish()
    }

    /**
     * Back gives the same result as the cancel action.
     */
    override fun onBackPressed() {
        onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_activity_rating)
        // Fills the width and wraps the height. Adjust-resize makes the window shrink for the soft
        // keyboard instead of being covered by it.
        window?.apply {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }

        val appToken = intent.getStringExtra("com.sylevel.feedback.app.token")
        // Without a token the activity finishes before any result is set, so the caller gets the
        // default RESULT_CANCELED.
        if (appToken == null) {
            finish()
            return
        }
        val initRating = intent.getFloatExtra("com.sylevel.feedback.init.rating", 0f)
        // A missing threshold defaults to 0, so any rating the user makes above 0 leads to the
        // positive-rating screen.
        val ratingThreshold = intent.getFloatExtra("com.sylevel.feedback.threshold.rating", 0f)
        val showCancel = intent.getBooleanExtra("com.sylevel.feedback.show.cancel", false)
        ratingProperties =
            RatingProperties.createFromApplication(
                this,
                appToken,
                applicationInfo,
                initRating,
                ratingThreshold,
                showCancel
            )

        // After recreation the fragment manager restores the fragments that were added, and
        // creating new ones would duplicate them; those never added are created here anew.
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.feedback_horizontal_padding)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.feedback_vertical_padding)
        ratingFragment =
            supportFragmentManager.findFragmentByTag(RATING_FRAGMENT_KEY) as? RatingFragment
                ?: RatingFragment.newInstance(ratingProperties)
        // The feedback screen shows its header and uses horizontal padding on the left and right
        // and vertical padding on the top and bottom.
        feedbackFragment =
            supportFragmentManager.findFragmentByTag(FEEDBACK_FRAGMENT_KEY) as? FeedbackFragment
                ?: FeedbackFragment.newInstance(
                    FeedbackProperties.fromRatingProperties(
                        ratingProperties,
                        true,
                        horizontalPadding,
                        verticalPadding,
                        horizontalPadding,
                        verticalPadding
                    )
                )
        positiveRatingFragment =
            supportFragmentManager.findFragmentByTag(
                POSITIVE_RATING_FRAGMENT_KEY
            ) as? PositiveRatingFragment
                ?: PositiveRatingFragment.newInstance(ratingProperties)

        // Only a fresh start places the rating fragment. After recreation the fragment manager
        // restores whichever fragment was showing.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.content, ratingFragment!!, RATING_FRAGMENT_KEY)
                .commit()
        }
        // The listeners are passed this activity on every onCreate, including after recreation, so
        // reused fragments call back into the current instance.
        ratingFragment?.setListener(this)
        feedbackFragment?.setListener(this)
        positiveRatingFragment?.setListener(this)
    }
}
