package raldano.freightcarrier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import raldano.freightcarrier.android.ALogin;
import raldano.freightcarrier.android.AMe;
import raldano.freightcarrier.android.AStart;
import raldano.freightcarrier.android.FAMain;
import raldano.freightcarrier.android.R;
import raldano.freightcarrier.dao.FileUtils;
import raldano.freightcarrier.net.SingletonRequestQueue;
import raldano.freightcarrier.widgets.MPopup;
import raldano.freightcarrier.widgets.MToast;
import raldano.freightcarrier.server.StubServer;

/** Drives the app as a user does: the backend stand-in on loopback, the main looper, dialogs and started screens. */
public final class Harness {
	public static StubServer server;

	/** Starts the backend stand-in once per JVM and points the app's backend setting at it. */
	public static synchronized StubServer backend() {
		// a new test is a new install: these singletons would keep the last test's context
		clear(FileUtils.class, "mFileUtils");
		clear(MPopup.class, "mMPopup");
		clear(MToast.class, "mMToast");
		clear(SingletonRequestQueue.class, "requestQueue"); // a reply the last test never took would hold back its URL
		if (server == null) {
			try {
				server = new StubServer(new File("stubs/server"));
				System.setProperty("ylgj.host", server.start(0));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		server.failing.clear();
		return server;
	}

	private static void clear(Class<?> cls, String field) {
		try {
			java.lang.reflect.Field instance = cls.getDeclaredField(field);
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds (replies come on it), for at most 10 s. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out; latest dialog: " + titleOf(ShadowDialog.getLatestDialog()), System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a screen settle for a second: replies still on their way come in. */
	public static void settle() {
		long end = System.currentTimeMillis() + 1000;
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	/** The title of the newest SweetAlert dialog, once one with text is showing. */
	public static String dialogTitle() {
		idleUntil(() -> titleOf(ShadowDialog.getLatestDialog()) != null);
		return titleOf(ShadowDialog.getLatestDialog());
	}

	private static String titleOf(Dialog dialog) {
		if (dialog == null || !dialog.isShowing())
			return null;
		TextView title = dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text);
		return title == null || title.getText().length() == 0 ? null : title.getText().toString();
	}

	/** Waits until the newest dialog has that title. */
	public static void awaitDialog(String title) {
		idleUntil(() -> title.equals(titleOf(ShadowDialog.getLatestDialog())));
	}

	/** Waits for a dialog with that title and presses its confirm button. */
	public static void confirm(String title) {
		awaitDialog(title);
		ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the activity has started, of that class, set up. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started", intent != null);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The main screen's lifecycle, to leave it and come back to it. */
	public static ActivityController<FAMain> mainScreen;

	/** Launches the app at its start, the device's location fix coming in, and follows it to the main screen. */
	public static FAMain launch(double latitude, double longitude) {
		backend();
		AStart start = Robolectric.buildActivity(AStart.class).setup().get();
		fix(latitude, longitude);
		Intent intent = shadowOf(start).getNextStartedActivity();
		shadowOf(start).getNextStartedActivityForResult(); // the same start, kept in both lists
		assertTrue(intent.getComponent().getClassName().equals(FAMain.class.getName()));
		mainScreen = Robolectric.buildActivity(FAMain.class, intent).setup();
		return mainScreen.get();
	}

	/** GET of a backend call, as JSON. */
	public static JSONObject get(String pathAndQuery) {
		try (java.io.InputStream in = new java.net.URL(System.getProperty("ylgj.host") + pathAndQuery).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The device's location fix. */
	public static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in from the main screen's "me" button, as the user does. */
	public static void login(FAMain main, String tel, String password) {
		click(main, R.id.btn_me);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).getNextStartedActivity();
		ALogin login = Robolectric.buildActivity(ALogin.class, intent).setup().get();
		submit(login, tel, password);
		idleUntil(login::isFinishing);
		shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), null);
	}

	/** Fills in the login form and presses the login button. */
	public static void submit(ALogin login, String tel, String password) {
		type(login, R.id._et_tel, tel);
		type(login, R.id._et_password, password);
		click(login, R.id._bt_login);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Opens the personal centre from the main screen's "me" button, logged in. */
	public static AMe openMe(FAMain main) {
		click(main, R.id.btn_me);
		return next(main, AMe.class);
	}

	/** Launches the app, logs in and opens the personal centre. */
	public static AMe me(String tel, String password) {
		FAMain main = launch(30.59, 114.30);
		login(main, tel, password);
		return openMe(main);
	}

	/** Types the text a key at a time, as the user does, into an emptied field. */
	public static void type(Activity activity, int id, String text) {
		TextView field = activity.findViewById(id);
		if (field.length() > 0)
			field.setText("");
		for (char c : text.toCharArray())
			field.append(String.valueOf(c));
	}

	/** Touches the screen at the middle of the tab's column, as a finger does: only a tab laid out there gets it. */
	public static void tapTab(Activity activity, int id) {
		View column = (View) activity.findViewById(id).getParent();
		int[] at = new int[2];
		column.getLocationInWindow(at);
		float x = at[0] + column.getWidth() / 2f, y = at[1] + column.getHeight() / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
