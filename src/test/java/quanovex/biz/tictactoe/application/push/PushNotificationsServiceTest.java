/*
 * Feeds PushNotificationsService, under Robolectric, the intents that the Firebase messaging
 * framework sends it. A new-token intent must leave its token in the "push" shared preferences. Of
 * three messaging events, two must end as notifications, and notification id 1 must carry the
 * first message's title and body.
 */
package quanovex.biz.tictactoe.application.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push events delivered to the service reach the app. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsServiceTest {

	private static void deliver(Intent intent) {
		// Builds a fresh service for every delivery; startCommand passes the intent to
		// onStartCommand, as the system does when an event arrives.
		Robolectric.buildService(PushNotificationsService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void tokenIsKeptAndMessagesAreShown() {
		deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-1"));
		Context app = RuntimeEnvironment.getApplication();
		// The null default makes a missing key fail the comparison instead of passing on some
		// stored value.
		assertEquals("token-1", app.getSharedPreferences("push", Context.MODE_PRIVATE).getString("token", null));

		deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("title", "Your move").putExtra("body", "Bob played"));
		deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("invitation_id", "7"));
		deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("title", "Rematch?"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Three messaging intents were delivered but only two notifications are expected, so one
		// of those events must not post a notification.
		assertEquals(2, shadowOf(manager).getAllNotifications().size());
		// This looks the notification up by its id, not by its position, so the first message has
		// to be posted under id 1.
		Notification first = shadowOf(manager).getNotification(1);
		assertEquals("Your move", first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Bob played", first.extras.getString(Notification.EXTRA_TEXT));
	}
}
