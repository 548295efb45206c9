/*
 * The rating prompt: the app's icon and name and a rating bar starting at the initial rating,
 * with later and never-ask buttons, or only a cancel button when the properties ask for that.
 * Each rating change goes to the listener, which is told whether the user made it.
 */
package com.sylevel.feedback.ui.rating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sylevel.feedback.ui.rating.data.RatingProperties
import com.sylevel.feedback.R

class RatingFragment : Fragment() {

    interface RatingFragmentListener {
        fun onRatingChanged(newRating: Float, userRate: Boolean)
        fun onLater()
        fun onCancel()
        fun onNeverAsk()
    }

    companion object {
        private const val PROPERTIES_KEY = "com.sylevel.feedback.rating.properties"

        fun newInstance(properties: RatingProperties) = RatingFragment().apply {
            arguments = Bundle().apply { putParcelable(PROPERTIES_KEY, properties) }
        }
    }

    private var listener: RatingFragmentListener? = null

    fun setListener(listener: RatingFragmentListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_rating, container, false).apply {
            val p = requireArguments().getParcelable<RatingProperties>(PROPERTIES_KEY)!!
            findViewById<ImageView>(R.id.rating_app_icon).setImageResource(p.appIcon)
            findViewById<TextView>(R.id.rating_title).text = getString(R.string.rating_title, p.appName)
            findViewById<RatingBar>(R.id.rating_bar).apply {
                rating = p.initialRating
                setOnRatingBarChangeListener { _, rating, fromUser -> listener?.onRatingChanged(rating, fromUser) }
            }
            val onlyCancel = if (p.showOnlyCancelButton) View.VISIBLE else View.GONE
            val laterAndNever = if (p.showOnlyCancelButton) View.GONE else View.VISIBLE
            findViewById<View>(R.id.rating_cancel).apply { visibility = onlyCancel }.setOnClickListener { listener?.onCancel() }
            findViewById<View>(R.id.rating_later).apply { visibility = laterAndNever }.setOnClickListener { listener?.onLater() }
            findViewById<View>(R.id.rating_never).apply { visibility = laterAndNever }.setOnClickListener { listener?.onNeverAsk() }
        }
}
