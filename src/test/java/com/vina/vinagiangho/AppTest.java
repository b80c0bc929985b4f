package com.vina.vinagiangho;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import com.sun.net.httpserver.HttpServer;
import dt.util.gameout.LoadExit;
import dt.util.gamepu.Constants;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.HashMap;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

// Tests without serve() use the stand-in in stubs/.
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Captured when the class loads, before any serve() call overwrites the static fields.
	 */
	private static final String[] STAND_IN = {Constants.URL_EXIT, Constants.URL_APP, Constants.URL_LINK};
	private final HashMap<String, String> files = new HashMap<>();
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * Counts requests the handler served, so tests can assert how many fetches happened.
	 */
	private int hits;
	/**
	 * volatile because the test thread writes it while the server thread reads it.
	 */
	private volatile boolean held; // answers wait until onReceive returns

	@Before
	public void reset() {
		LoadExit.IsCheck = false;
		vinagiangho.isstartapp = false;
	}

	@After
	public void stop() {
		if (server != null) server.stop(0);
		Constants.URL_EXIT = STAND_IN[0];
		Constants.URL_APP = STAND_IN[1];
		Constants.URL_LINK = STAND_IN[2];
	}

	private void serve(String exitList) throws Exception {
		files.put("/exit", exitList);
		// Port 0 lets the system pick a free port, which is read back two lines below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits++;
			// While held is set, the handler spins for up to 5,000,000,000 ns (5 s) before
			// answering.
			for (long end = System.nanoTime() + 5000000000L; held && System.nanoTime() < end;) Thread.onSpinWait();
			// If held is still set after the timeout, the lookup uses "" and so returns an empty
			// body; any path with no entry, such as /app before it is put, gives an empty body
			// too.
			byte[] body = files.getOrDefault(held ? "" : ex.getRequestURI().getPath(), "").getBytes();
			// An empty body is sent as 404, and any other body as 200 with its exact length.
			ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Constants.URL_EXIT = base + "/exit";
		Constants.URL_APP = base + "/app";
		Constants.URL_LINK = base + "/link";
	}

	private static String stub(String name) throws Exception {
		return Files.readString(Path.of("stubs", name));
	}

	private vinagiangho start() {
		return Robolectric.buildActivity(vinagiangho.class).setup().get();
	}

	private AlertDialog back(Activity activity) {
		activity.onBackPressed();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private NotificationManager boot() {
		boolean[] done = {false};
		// The result receiver of an ordered broadcast runs after every receiver of BOOT_COMPLETED
		// has run, so done marks that the app's receiver has finished.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				done[0] = true;
			}
		}, null, 0, null, null);
		// The first idle delivers the broadcast; only then is held cleared, so the server answers
		// after onReceive has returned.
		ShadowLooper.idleMainLooper();
		held = false;
		while (!done[0]) ShadowLooper.idleMainLooper();
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void startPassesPackageCheckAndFetchesExitMessage() throws Exception {
		vinagiangho activity = start();
		assertFalse(activity.isFinishing());
		assertTrue(Constants.game && LoadExit.ispa);
		assertTrue(stub("exit.txt").contains("#" + LoadExit.MessExit + "#" + LoadExit.LinkExit));
		LoadExit.ispa = false;
		// With ispa cleared, CancelClick finishes the activity, as the next assertion checks.
		LoadExit.CancelClick();
		assertTrue(activity.isFinishing());
	}

	public static class Repackaged extends vinagiangho {
		@Override
		public String getPackageName() {
			// A package name other than the app's own makes the package check fail.
			return "com.other.game";
		}
	}

	@Test
	public void repackagedAppIsClosed() {
		LoadExit.ispa = false;
		assertTrue(Robolectric.buildActivity(Repackaged.class).setup().get().isFinishing());
		assertFalse(LoadExit.ispa);
	}

	@Test
	public void backShowsExitPrompt() throws Exception {
		serve("0@6#m#l");
		vinagiangho activity = start();
		AlertDialog dialog = back(activity);
		assertEquals("Exit game", shadowOf(dialog).getTitle().toString());
		assertEquals("Do you want exit game?", shadowOf(dialog).getMessage().toString());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing() || activity.isFinishing());
		click(back(activity), AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void downloadPromptYesOpensLink() throws Exception {
		vinagiangho activity = start();
		AlertDialog dialog = back(activity);
		assertEquals("Download game", shadowOf(dialog).getTitle().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertTrue(stub("exit.txt").contains("#" + shadowOf(dialog).getMessage() + "#" + opened.getDataString()));
		assertTrue(activity.isFinishing() && vinagiangho.isstartapp);
	}

	@Test
	public void chosenMessageIsFetchedOnceUntilNoClearsIt() throws Exception {
		serve("0@3#Get it#http://h/3");
		vinagiangho activity = start();
		LoadExit.regExit(activity);
		// A second regExit causes no new request while the chosen message is kept.
		assertEquals(1, hits);
		click(back(activity), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertFalse(vinagiangho.isstartapp);
		LoadExit.regExit(activity);
		// After No clears the message, regExit fetches again.
		assertEquals(2, hits);
	}

	@Test
	public void exitListRules() throws Exception {
		serve("");
		for (String list : new String[] {"1@6#m#l", "1@3#m", "1@3# #l"}) {
			files.put("/exit", list);
			LoadExit.regExit(app);
			assertNull(list, LoadExit.MessExit);
		}
		// With no files, every request gets a 404, and LinkExit falls back to the market link.
		files.clear();
		LoadExit.regExit(app);
		assertEquals("market://details?id=com.vina.vinakhuvuon", LoadExit.LinkExit);
	}

	@Test
	public void noNetworkNoFetch() throws Exception {
		serve("1@3#m#l");
		// With no active network, isNetworkAvailable returns false and no request may reach the
		// server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoadExit.regExit(app);
		boot();
		assertEquals(0, hits);
	}

	@Test
	public void bootPostsOneNotificationPerEntry() throws Exception {
		NotificationManager nm = boot();
		assertEquals(2, shadowOf(nm).size());
		for (int id = 1; id <= 2; id++) {
			Notification shown = shadowOf(nm).getNotification(id);
			// Sending the content intent starts the ACTION_VIEW activity, which the application
			// shadow records.
			shown.contentIntent.send();
			String link = shadowOf(app).getNextStartedActivity().getDataString();
			assertTrue(stub("link.txt").contains("#" + shown.extras.getString(Notification.EXTRA_TEXT) + "#" + link));
		}
	}

	@Test
	public void bootPostsOnlyWithTheAppIdAndOffTheMainThread() throws Exception {
		serve("");
		// An app list without this app's id must post nothing.
		files.put("/app", "3,16");
		files.put("/link", "1#One#http://h/1");
		assertEquals(0, shadowOf(boot()).size());
		files.put("/app", "3,6");
		// The server holds every answer until boot() clears held, so one notification still being
		// posted shows the fetch ran off the main looper.
		held = true;
		assertEquals(1, shadowOf(boot()).size());
	}
}
