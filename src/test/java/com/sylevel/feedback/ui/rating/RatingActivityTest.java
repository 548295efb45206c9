/*
 * Opens RatingActivity through Robolectric with the threshold, show-cancel and token extras built
 * by intent. It drives the screen with simulated star taps and button clicks, then checks which
 * views show, the result code set and whether the activity finishes. The helpers idle the main
 * looper after each input so that whatever the input posted has run before the assertions. With
 * threshold 3, taps of 1 to 3 stars lead to the feedback form and taps of 4 or 5 lead to the
 * positive screen. A rating set from code does not lead on.
 */
package com.sylevel.feedback.ui.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import com.sylevel.feedback.network.WorkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanovex.biz.tictactoe.R;
import storage.FeedbackStore;

/** The rating screen opened by intent with its extras. */
@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {

	/**
	 * A null token leaves the token extra out entirely, which withoutTokenItCloses relies on.
	 */
	static Intent intent(String token, float threshold, boolean showCancel) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class)
				.putExtra("com.sylevel.feedback.threshold.rating", threshold)
				.putExtra("com.sylevel.feedback.show.cancel", showCancel);
		if (token != null) intent.putExtra("com.sylevel.feedback.app.token", token);
		return intent;
	}

	static Activity open(String token, float threshold, boolean showCancel) {
		// setup takes the activity through create, start and resume, so the returned activity is
		// already on screen.
		return Robolectric.buildActivity(RatingActivity.class, intent(token, threshold, showCancel)).setup().get();
	}

	/** A user's tap on the given star. */
	static void rate(Activity activity, int stars) {
		RatingBar bar = activity.findViewById(R.id.rating_bar);
		// Aims three quarters of the way across the chosen star. For star 2 over an inner width w,
		// x = left padding + 1.75·w/5, which lies inside the second of the five stars and not on
		// an edge.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.25f) / 5;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time, sent straight to the bar, make a tap the
		// bar handles as a user's change, unlike setRating.
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		// Idling runs what the tap posted, such as the switch to the next part of the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean shows(Activity activity, int id) {
		View view = activity.findViewById(id);
		// isShown also needs every parent to be visible, so a view inside a hidden part of the
		// layout counts as not shown.
		return view != null && view.isShown();
	}

	@Test
	public void lowRatingLeadsToFeedbackSentWithItsResult() throws Exception {
		// WorkHost sets up a WorkManager that records work but runs no worker, so the sent
		// feedback is still in the store afterwards.
		WorkHost.start(RuntimeEnvironment.getApplication());
		Activity activity = open("app-token", 3, false);
		assertTrue(shows(activity, R.id.rating_bar));
		rate(activity, 2);
		assertTrue(shows(activity, R.id.feedback_comment));
		assertTrue(shows(activity, R.id.feedback_header));
		click(activity, R.id.feedback_send);
		// Send sets result 10006 and finishes the activity, and exactly one comment waits in
		// FeedbackStore.
		assertEquals(10006, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertEquals(1, FeedbackStore.INSTANCE.loadPending(activity, null).size());
	}

	@Test
	public void highRatingLeadsToThePositiveScreen() {
		Activity activity = open("app-token", 3, false);
		rate(activity, 4);
		// The positive screen's own bar carries the rating the user gave.
		assertEquals(4f, ((RatingBar) activity.findViewById(R.id.positive_rating_bar)).getRating(), 0f);
		click(activity, R.id.positive_rate);
		assertEquals(10008, shadowOf(activity).getResultCode());
		// The rate button opens the store page of this package through a market: URI.
		assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()),
				shadowOf(activity).getNextStartedActivity().getData());

		activity = open("app-token", 3, false);
		rate(activity, 5);
		click(activity, R.id.positive_later);
		assertEquals(10002, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRatingAfterARotationLeadsOn() {
		// recreate after setup rebuilds the activity as a rotation does, and a tap on the new
		// instance must still lead to the form.
		Activity activity = Robolectric.buildActivity(RatingActivity.class, intent("app-token", 3, false)).setup().recreate().get();
		rate(activity, 1);
		assertTrue(shows(activity, R.id.feedback_comment));
	}

	@Test
	public void ratingAtTheThresholdIsLowAndOnlyUserRatingsCount() {
		Activity activity = open("app-token", 3, false);
		((RatingBar) activity.findViewById(R.id.rating_bar)).setRating(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(activity, R.id.rating_bar));
		// A tap of exactly 3 against threshold 3 counts as low and opens the form.
		rate(activity, 3);
		assertTrue(shows(activity, R.id.feedback_comment));
	}

	@Test
	public void eachWayOutHasItsResultCode() {
		// rating screen: later and never ask, or only cancel; Back counts as cancel
		Activity activity = open("app-token", 3, false);
		// Without showCancel the screen offers later and never but no cancel; with showCancel it
		// is the reverse.
		assertTrue(!shows(activity, R.id.rating_cancel) && shows(activity, R.id.rating_later));
		click(activity, R.id.rating_never);
		assertEquals(10003, shadowOf(activity).getResultCode());
		activity = open("app-token", 3, true);
		assertTrue(shows(activity, R.id.rating_cancel) && !shows(activity, R.id.rating_later) && !shows(activity, R.id.rating_never));
		click(activity, R.id.rating_cancel);
		assertEquals(1004, shadowOf(activity).getResultCode());
		activity = open("app-token", 3, false);
		// Back gives the same code, 1004, as the cancel button.
		activity.onBackPressed();
		assertEquals(1004, shadowOf(activity).getResultCode());
		// feedback form: cancel and close
		activity = open("app-token", 3, false);
		rate(activity, 1);
		click(activity, R.id.feedback_cancel);
		assertEquals(10009, shadowOf(activity).getResultCode());
		activity = open("app-token", 3, false);
		rate(activity, 1);
		click(activity, R.id.feedback_close);
		assertEquals(10007, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutTokenItCloses() {
		// A missing token makes the activity finish during setup with RESULT_CANCELED.
		Activity activity = open(null, 3, false);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
