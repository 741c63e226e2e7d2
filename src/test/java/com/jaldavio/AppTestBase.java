package com.jaldavio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.example.utils.CookieUtil;
import com.jaldavio.stubserver.StubServer;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts a fresh stub server for each test and points the app at it; helpers drive the screens
 * as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static final String CUSTOMER = "13800001111", EXPERT = "13900002222", UNCERTIFIED = "13700003333";

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// A phone is used by touch: lists select no row of their own.
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		server = StubServer.start();
		System.setProperty("jaldavio.server", server.base());
		CookieUtil.setCookies(null);
		LoginActivity2.sLoginListener = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Points the app at a server that has stopped, so its requests fail, until online(). */
	static void offline() throws Exception {
		StubServer gone = StubServer.start();
		gone.stop();
		System.setProperty("jaldavio.server", gone.base());
	}

	void online() {
		System.setProperty("jaldavio.server", server.base());
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs(String name) {
		return context().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Runs the main looper, giving background requests time, until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Lets the lists' two-second pull delay pass. */
	static void afterPullDelay() {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static View latestDialogView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.getWindow().getDecorView();
	}

	/** The first view under root that shows the text. */
	static View withText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Logs in through LoginActivity2, as the app does. */
	static void login(String mobile) throws InterruptedException {
		LoginActivity2 activity = start(LoginActivity2.class, null);
		type(activity, R.id.login_mobile, mobile);
		type(activity, R.id.login_password, mobile.substring(10).repeat(6));
		activity.findViewById(R.id.login_submit).performClick();
		waitFor(activity::isFinishing);
	}

	/** Row i of a list whose header takes position 0. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> row(ListView list, int i) {
		return (Map<String, Object>) list.getItemAtPosition(i + 1);
	}

	/** Rows of a list whose header takes position 0 and whose footer takes the last one. */
	static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2;
	}

	/** Drags a finger down the list from y = 10 to y = toY and lets go. */
	static void pull(View list, float toY) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (float y = 10; y != toY; y += Math.signum(toY - 10) * 10) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, toY, 0));
	}
}
