package quanovex.biz.tictactoe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.InAppBillingStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import quanovex.biz.tictactoe.online.OnlineGameService;

/**
 * The host's part for the start command and the tests: creates the app's own services and hands their binders
 * to the binds the app makes, and answers the Play Store billing bind with the given store.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Maps MediaPlayerService's bind and the billing bind; the app's sound plays for 1.2 s. */
	public static void install(InAppBillingStandIn store) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200, 0));
		Intent media = new Intent(app, MediaPlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(media,
				new ComponentName(app, MediaPlayerService.class),
				Robolectric.buildService(MediaPlayerService.class).create().get().onBind(media));
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		billing.setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
	}

	/** A new player's online service, as on another device; the binds made next go to it. */
	public static IBinder newOnlineService() {
		Application app = RuntimeEnvironment.getApplication();
		IBinder binder = Robolectric.buildService(OnlineGameService.class).create().get()
				.onBind(new Intent(app, OnlineGameService.class));
		useOnlineService(binder);
		return binder;
	}

	/** Points the app's binds to OnlineGameService at this player's service. */
	public static void useOnlineService(IBinder binder) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, OnlineGameService.class),
				new ComponentName(app, OnlineGameService.class), binder);
	}
}
