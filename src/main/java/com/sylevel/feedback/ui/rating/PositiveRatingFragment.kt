/*
 * Shown after a rating above the threshold: the rating given, and a request to rate the app on
 * the store now or later.
 */
package com.sylevel.feedback.ui.rating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sylevel.feedback.ui.rating.data.RatingProperties
import com.sylevel.feedback.R

/**
 * The clicks read the listener when they happen, so a listener set later still gets them. The bar
 * reads the rating only when the view is built, and shows 0 if no listener is set by then.
 */
class PositiveRatingFragment : Fragment() {

    interface PositiveRatingFragmentListener {
        fun getRating(): Float
        fun onRateOnStore()
        fun onLater()
    }

    companion object {
        private const val PROPERTIES_KEY = "com.sylevel.feedback.rating.properties"

        /**
         * The properties travel in the arguments bundle, which the system restores when it
         * recreates the fragment. onCreateView requires them and fails at the !! if they are
         * absent.
         */
        fun newInstance(properties: RatingProperties) = PositiveRatingFragment().apply {
            arguments = Bundle().apply { putParcelable(PROPERTIES_KEY, properties) }
        }
    }

    /**
     * Not kept in the saved state: after the fragment is recreated it is null until the host sets
     * it again, and button clicks do nothing until then.
     */
    private var listener: PositiveRatingFragmentListener? = null

    fun setListener(listener: PositiveRatingFragmentListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_positive_rating, container, false).apply {
            val p = requireArguments().getParcelable<RatingProperties>(PROPERTIES_KEY)!!
            findViewById<TextView>(R.id.positive_message).text = getString(R.string.rating_positive_message, p.appName)
            findViewById<RatingBar>(R.id.positive_rating_bar).rating = listener?.getRating() ?: 0f
            findViewById<View>(R.id.positive_rate).setOnClickListener { listener?.onRateOnStore() }
            findViewById<View>(R.id.positive_later).setOnClickListener { listener?.onLater() }
        }
}
