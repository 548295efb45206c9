/*
 * Runs the app inside a Robolectric test so that a person can drive it by typing: main runs the
 * single test through JUnit, and run installs the services, starts WorkManager's startup provider
 * and player 1, and then reads one command per line. Each command goes to command. runClock then
 * advances the main looper by 1.5 s in 500 ms steps, reporting sound and vibration and closing
 * finished screens, and report prints new toasts, work state changes and the top screen. Each
 * player keeps a stack of screens driven by ActivityController; open and closeFinished keep the
 * screen below paused or stopped and hand results back by request code. Every helper reads the
 * current player field, so switchPlayer runs before any screen helper.
 */
package quanovex.biz.tictactoe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.android.vending.billing.InAppBillingStandIn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;


/**
 * The start command: runs the app with Robolectric as its Android host and reads typed commands from
 * standard input (see {@link #HELP}). It does the host's part ({@link AppHost}): it creates the app's own services and hands
 * their binders to the binds the app makes, answers the Play Store billing bind with the billing stand-in,
 * opens the screens the app asks for when told to follow, and lets the main looper's clock run on after
 * each command. Each player is a MainActivity with its own OnlineGameService, as on two devices.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppShell {

	/**
	 * The usage line, printed at start and for help or any unknown command.
	 */
	static final String HELP = "commands: click <id> | touch <id> <x> <y> | type <id> <text> | item <n> | menu <id> | back | follow"
			+ " | open <activity class> [key=value..] | permission allow|deny | rotate | wait <seconds> | tree | screenshot <name>"
			+ " | player <n> | help | quit";

	/** One screen on a player's stack, with the request code it was started for (-1: none). */
	private static class Screen {
		/**
		 * Drives the activity through its lifecycle; get() returns the live activity.
		 */
		ActivityController<? extends Activity> controller;
		/**
		 * Passed to callOnActivityResult on the screen below when this one closes; a negative
		 * code, such as -1, hands no result back.
		 */
		int requestCode;
		/**
		 * Set only by open, and closeFinished restarts such a screen before resuming it.
		 */
		boolean stopped; // a screen under a floating window (a dialog's) is only paused
	}

	/** A player: a MainActivity with its screens and its own online service. */
	private static class Player {
		/**
		 * The head of the deque is the top screen, since push and peek both work on the front.
		 */
		final Deque<Screen> screens = new ArrayDeque<>();
		/**
		 * This player's OnlineGameService binder, pointed at again each time the player is chosen.
		 */
		IBinder onlineBinder;
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by the number typed after player; the TreeMap makes runClock visit the players in
	 * number order.
	 */
	private final Map<Integer, Player> players = new TreeMap<>();
	private Player player;
	/**
	 * How many of the app's shown toasts are already printed; report prints only the ones after
	 * it.
	 */
	private int toastsSeen = 0;
	/**
	 * Flipped by each rotate; the qualifier it sets also holds for screens opened later.
	 */
	private boolean landscape = false;
	/**
	 * The latest MediaPlayer the app created, caught by the create listener set in run.
	 */
	private MediaPlayer sound;
	/**
	 * The states last seen; senses prints only a change from off to on.
	 */
	private boolean soundPlaying = false;
	private boolean vibrating = false;
	/**
	 * The state last printed for each work id, so a work is printed again only when its state text
	 * changes.
	 */
	private final Map<UUID, String> workSeen = new HashMap<>();

	public static void main(String[] args) {
		// Runs this class's one test as a test runner would; the typed session is that test, and
		// the trace of any failure is printed.
		for (Failure failure : new JUnitCore().run(AppShell.class).getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(0); // the app's background threads don't end by themselves
	}

	@Test
	public void run() throws Exception {
		// Catches each MediaPlayer the app creates, so senses can ask whether it is playing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = player);
		// Installed before any screen opens, so the app's first binds already find their services.
		AppHost.install(new InAppBillingStandIn());
		// the device starts the app's startup provider, which sets WorkManager up
		Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
		// Player 1 and its MainActivity exist before the first prompt.
		switchPlayer(1);
		System.out.println(HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		System.out.print("> ");
		System.out.flush();
		while ((line = in.readLine()) != null) {
			// Splits on runs of whitespace; an empty line gives a single empty word, which is
			// skipped below.
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("quit")) {
				break;
			}
			try {
				if (!words[0].isEmpty()) {
					command(words);
					// Runs only after a command that did not throw: 1.5 s of clock lets posted
					// work, timers and animations run before the report.
					runClock(Duration.ofMillis(1500));
					report();
				}
			} catch (Throwable e) {
				System.out.println("error: " + e);
				e.printStackTrace(System.out);
			}
			// Screens are closed only inside runClock; once every player's stack is empty, nothing
			// of the app is left and the session ends.
			if (players.values().stream().allMatch(p -> p.screens.isEmpty())) {
				System.out.println("(the app has closed)");
				break;
			}
			System.out.print("> ");
			System.out.flush();
		}
	}

	private void command(String[] w) throws Exception {
		switch (w[0]) {
		case "click":
			// findView searches the dialog first and then the screen; a click on a view that is
			// not shown is refused, since a user could not reach it.
			View view = findView(w[1]);
			if (!view.isShown()) {
				System.out.println("(" + w[1] + " is not on the screen)");
			} else if (!view.performClick()) {
				System.out.println("(nothing handled the click)");
			}
			break;
		case "touch":
			// x and y are measured from the view's top-left corner.
			touch(findView(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]));
			break;
		case "type":
			((TextView) findView(w[1])).setText(String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
			break;
		case "item":
			// The first shown AdapterView in the input window, in depth-first layout order.
			AdapterView<?> list = findList(root());
			int position = Integer.parseInt(w[1]);
			if (list == null) {
				System.out.println("(no list on the screen)");
			} else if (list instanceof Spinner) {
				list.setSelection(position);
			} else {
				list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
						list.getItemIdAtPosition(position));
			}
			break;
		case "menu":
			menu(w[1]);
			break;
		case "back":
			back();
			break;
		case "follow":
			follow();
			break;
		case "open":
			// w[1] is a fully qualified class name, and the extras follow as key=value words.
			Intent intent = new Intent(app, Class.forName(w[1]));
			for (int i = 2; i < w.length; i++) {
				String[] kv = w[i].split("=", 2);
				// The extra's type comes from its text: a whole number becomes int, a number with
				// a point becomes float, true or false becomes boolean, and anything else becomes
				// a string. For example, threshold=3.0 is a float, 3 is an int and .5 is a string.
				// A word with no = fails the command.
				if (kv[1].matches("-?\\d+")) {
					intent.putExtra(kv[0], Integer.parseInt(kv[1]));
				} else if (kv[1].matches("-?\\d+\\.\\d*")) {
					intent.putExtra(kv[0], Float.parseFloat(kv[1]));
				} else if (kv[1].equals("true") || kv[1].equals("false")) {
					intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
				} else {
					intent.putExtra(kv[0], kv[1]);
				}
			}
			// -1 marks a screen opened as from the launcher, so it hands no result back.
			open(intent, -1);
			break;
		case "permission":
			answerPermission(w[1].equals("allow"));
			break;
		case "rotate":
			// A qualifier change followed by recreate acts as a rotation for the top screen only;
			// it saves and restores its state in the new orientation.
			landscape = !landscape;
			RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
			top().controller.recreate();
			break;
		case "wait":
			// wait runs the clock for the given seconds, and the usual 1.5 s follows after it.
			runClock(Duration.ofSeconds(Long.parseLong(w[1])));
			break;
		case "tree":
			printTree(root(), "");
			break;
		case "screenshot":
			screenshot(w[1]);
			break;
		case "player":
			switchPlayer(Integer.parseInt(w[1]));
			break;
		default:
			System.out.println(HELP);
		}
	}

	/** Creates the player's online service and main screen the first time; points the binds at its service. */
	private void switchPlayer(int number) {
		// An existing player keeps its screens and its service across switches.
		player = players.get(number);
		boolean created = player == null;
		if (created) {
			player = new Player();
			players.put(number, player);
			player.onlineBinder = AppHost.newOnlineService();
		}
		// Runs for an existing player too, so the binds made from now on reach this player's
		// service and not that of the last player created.
		AppHost.useOnlineService(player.onlineBinder);
		if (created) {
			// The main screen opens after the binds point here, so its bind reaches this player's
			// service.
			open(new Intent(app, MainActivity.class), -1);
		}
		System.out.println("player " + number);
	}

	private Screen top() {
		if (player.screens.isEmpty()) {
			throw new IllegalStateException("this player has no screen open");
		}
		return player.screens.peek();
	}

	private Activity activity() {
		return top().controller.get();
	}

	/** The window that gets the input: a dialog of the top screen while one shows, else the screen. */
	private View root() {
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
	}

	/** The newest dialog that shows over the top screen, or null. */
	private Dialog dialog() {
		// The shown list holds the newest dialog last, so walking it backwards finds the topmost
		// dialog first.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Context context = dialogs.get(i).getContext();
			// Unwraps the dialog's context until it reaches the top activity or a context that is
			// not a wrapper, so dialogs of the screens underneath are passed over.
			while (context instanceof ContextWrapper && context != activity()) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			// A listed dialog may have closed since, so isShowing is checked as well.
			if (dialogs.get(i).isShowing() && context == activity()) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	private int idOf(String name) {
		// A name such as android:button1 names a framework view; 8 is the length of the android:
		// prefix, and only the app's own names throw when they are not found.
		if (name.startsWith("android:")) {
			return app.getResources().getIdentifier(name.substring(8), "id", "android");
		}
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no id " + name);
		}
		return id;
	}

	private View findView(String name) {
		// The dialog, if one shows, is searched first and the screen under it second, so views
		// behind a floating dialog can still be reached.
		View view = root().findViewById(idOf(name));
		if (view == null) {
			view = activity().getWindow().getDecorView().findViewById(idOf(name));
		}
		if (view == null) {
			throw new IllegalArgumentException("no view " + name + " on this screen");
		}
		return view;
	}

	private AdapterView<?> findList(View view) {
		// Depth-first search; the first shown AdapterView in layout order wins.
		if (view instanceof AdapterView && view.isShown()) {
			return (AdapterView<?>) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A finger down and up at x, y of the view, sent through the window as the device does. */
	private void touch(View view, float x, float y) {
		int[] at = new int[2];
		// Window coordinates, because the event enters through the root view as a real touch does,
		// and the window passes it down to whatever view lies under that point.
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
			view.getRootView().dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private void menu(String name) {
		Activity activity = activity();
		if (name.equals("home")) {
			// Up has no item in the options menu, so a bare menu item with the home id goes
			// straight to the activity.
			activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
			return;
		}
		// Rebuilds the menu and idles so that the visible and enabled flags match the current
		// screen before the lookup.
		activity.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(activity).getOptionsMenu();
		MenuItem item = menu == null ? null : menu.findItem(idOf(name));
		// Hidden or disabled items are refused, since a user could not choose them.
		if (item == null || !item.isVisible() || !item.isEnabled()) {
			System.out.println("(no menu item " + name + " to choose now)");
			return;
		}
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	private void back() {
		// Taken once before the key down, so the key up goes to the same dialog.
		Dialog dialog = dialog();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (dialog != null) {
				if (dialog.isShowing()) { // a dialog that closed on the key down gets no key up
					dialog.dispatchKeyEvent(key);
				}
			} else {
				activity().dispatchKeyEvent(key);
			}
		}
	}

	/** Opens the screen the top screen just asked for, or tells what the app asked of the device. */
	private void follow() {
		// Takes the next request from the shadow's queue of started activities, so each follow
		// handles one request.
		ShadowActivity.IntentForResult started = shadowOf(activity()).getNextStartedActivityForResult();
		if (started == null) {
			System.out.println("(the app opened no new screen)");
			return;
		}
		Intent intent = started.intent;
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		// An intent that has no component and resolves to no activity is meant for something
		// outside the app, so it is only printed.
		if (intent.getComponent() == null && info == null) {
			System.out.println("the app asked the device for: " + intent + " " + describe(intent.getExtras()));
			// A chooser carries its real target in EXTRA_INTENT, which is printed as well.
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			if (inner != null) {
				System.out.println("  with: " + inner + " " + describe(inner.getExtras()));
			}
			return;
		}
		if (intent.getComponent() == null) {
			// A resolved implicit intent is made explicit, because open builds the activity from
			// the component's class name.
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		// Passing the request code lets closeFinished hand this screen's result back to the screen
		// that asked for it.
		open(intent, started.requestCode);
	}

	/**
	 * The device's part when the top screen asks for a permission: answers the system's prompt, or comes back
	 * from the app's settings screen with the app's permissions given there or not.
	 */
	private void answerPermission(boolean allow) throws Exception {
		Activity activity = activity();
		// The app asks both ways through a started intent, so the action of the next started
		// intent tells which prompt is open.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		String action = asked == null ? null : asked.intent.getAction();
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action)) {
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			if (allow) {
				// Granted at app level first, so permission checks agree with the results the
				// activity receives.
				shadowOf(app).grantPermissions(request.requestedPermissions);
			}
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		} else if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(action)) {
			if (allow) {
				// From the settings screen, allow grants every permission the manifest requests.
				shadowOf(app).grantPermissions(app.getPackageManager()
						.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
			}
			// The return is RESULT_CANCELED with no data whatever was given, so the app learns the
			// outcome only from the permissions it now holds.
			shadowOf(activity).callOnActivityResult(asked.requestCode, Activity.RESULT_CANCELED, null);
		} else {
			System.out.println("(the app asked for no permission)");
		}
	}

	private static String describe(Bundle extras) {
		if (extras == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (String key : extras.keySet()) {
			text.append(key).append('=').append(extras.get(key)).append(' ');
		}
		return text.toString();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		Screen below = player.screens.peek();
		if (below != null) {
			// The screen below is paused before the new one is created, in the order Android
			// follows.
			below.controller.pause();
		}
		Screen screen = new Screen();
		try {
			screen.controller = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		screen.requestCode = requestCode;
		// Pushed before setup, so that a screen that finishes during setup is still on the stack
		// for closeFinished.
		player.screens.push(screen);
		screen.controller.setup();
		// Only a full-window screen saves the state of the one below and stops it; under a
		// floating window the lower screen stays paused.
		if (below != null && !screen.controller.get().getWindow().isFloating()) {
			below.controller.saveInstanceState(new Bundle()).stop();
			below.stopped = true;
		}
	}

	/** Closes the screens that have finished, handing a result back to the screen that asked for it. */
	private void closeFinished() {
		// Loops because the screen below can finish while its result is handed back, and it is
		// then closed in the same pass.
		while (!player.screens.isEmpty() && activity().isFinishing()) {
			Screen done = player.screens.pop();
			ShadowActivity finished = shadowOf(done.controller.get());
			System.out.println("closed: " + done.controller.get().getClass().getSimpleName() + ", result "
					+ (finished.getResultCode() == Activity.RESULT_OK ? "OK" : finished.getResultCode() == Activity.RESULT_CANCELED ? "CANCELED" : String.valueOf(finished.getResultCode())));
			// The finished screen is paused, the screen below gets its result and is resumed, and
			// then the finished screen is stopped and destroyed.
			done.controller.pause();
			Screen below = player.screens.peek();
			if (below != null) {
				if (done.requestCode >= 0) {
					// Delivered before resume, as Android hands results over before onResume.
					shadowOf(below.controller.get()).callOnActivityResult(done.requestCode,
							finished.getResultCode(), finished.getResultIntent());
				}
				if (below.stopped) {
					below.controller.restart();
					below.stopped = false;
				}
				below.controller.resume();
			}
			done.controller.stop().destroy();
		}
	}

	private void runClock(Duration time) throws InterruptedException {
		// 500 ms steps, so the usual 1500 ms makes three steps, and wait 2 makes four.
		for (long step = 0; step < time.toMillis(); step += 500) {
			// Three short sleeps, each followed by an idle, let background threads post their
			// results and the main looper run them before the clock moves on.
			for (int i = 0; i < 3; i++) {
				Thread.sleep(20); // background tasks post their results to the main looper
				shadowOf(Looper.getMainLooper()).idle();
			}
			senses();
			// The last step is shortened when the time is not a multiple of 500 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, time.toMillis() - step)));
			for (Player p : players.values()) {
				// closeFinished works on the current player, so each player is made current in
				// turn and the chosen player is then restored.
				Player current = player;
				player = p;
				closeFinished();
				player = current;
			}
		}
	}

	/** Tells what a player would hear and feel: the sound starting, the device vibrating. */
	private void senses() {
		// Only the start of the sound is printed: the change from silent to playing.
		boolean playing = sound != null && sound.isPlaying();
		if (playing && !soundPlaying) {
			System.out.println("(sound: cheering)");
		}
		soundPlaying = playing;
		boolean buzzing = shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
		if (buzzing && !vibrating) {
			System.out.println("(the device vibrates)");
		}
		vibrating = buzzing;
	}

	/** Tells what changed: new toasts, work whose state changed, a dialog that shows, the screen now on top. */
	private void report() throws Exception {
		List<Toast> toasts = shadowOf(app).getShownToasts();
		// Shown toasts are counted from the start, so the number already printed marks where the
		// new ones begin.
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
		}
		// All states are queried, so finished work is seen too; put returns the state printed
		// before, and only a change is printed.
		for (WorkInfo work : WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.values())).get()) {
			// For example, an unfinished work that has run twice prints "ENQUEUED (tried 2 times,
			// waits for a retry)".
			String state = work.getState() + (work.getRunAttemptCount() > 0 && !work.getState().isFinished()
					? " (tried " + work.getRunAttemptCount() + " times, waits for a retry)" : "");
			if (!state.equals(workSeen.put(work.getId(), state))) {
				System.out.println("work " + work.getTags() + ": " + state);
			}
		}
		if (player.screens.isEmpty()) {
			return;
		}
		Activity activity = activity();
		StringBuilder status = new StringBuilder("screen: " + activity.getClass().getSimpleName());
		if (activity.getActionBar() != null) {
			status.append(" [").append(activity.getActionBar().getTitle());
			if (activity.getActionBar().getSubtitle() != null) {
				status.append(" / ").append(activity.getActionBar().getSubtitle());
			}
			status.append(']');
		}
		System.out.println(status);
		// root differs from the screen's window only while a dialog shows, and then the dialog's
		// views are printed too.
		if (root() != activity.getWindow().getDecorView()) {
			System.out.println("dialog:");
			printTree(root(), "  ");
		}
	}

	private void printTree(View view, String indent) {
		// GONE views and everything under them are left out; INVISIBLE views are printed and
		// marked.
		if (view.getVisibility() == View.GONE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// Only positive ids are looked up; an id with no resource entry is printed as its number.
		if (view.getId() != View.NO_ID && view.getId() > 0) {
			try {
				line.append(" #").append(app.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view.getVisibility() == View.INVISIBLE) {
			line.append(" (invisible)");
		}
		if (!view.isEnabled()) {
			line.append(" (disabled)");
		}
		if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
			line.append(" (checked)");
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
		}
		line.append(" ").append(view.getWidth()).append('x').append(view.getHeight());
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTree(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	/** Saves the top screen (and a dialog over it) as target/screenshots/NAME.png. */
	private void screenshot(String name) throws Exception {
		View screen = activity().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		View dialog = root();
		if (dialog != screen) {
			// The dialog is drawn centred over the screen, where a floating dialog window sits by
			// default; its actual offset is not read.
			canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
		}
		// The path is relative to the working directory, and any missing folders are created.
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getAbsolutePath());
	}
}
