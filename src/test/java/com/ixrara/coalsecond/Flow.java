package com.ixrara.coalsecond;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.ixrara.coalsecond.splash.SplashActivity;

import dalvik.system.CloseGuard;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.ExamServer;

/**
 * Drives the app as its user does, against the stand-in server with its seed data, which is
 * loaded afresh before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Flow {
	static final String SIGNAL = "信号把钩工";
	static final String HOIST = "煤矿提升机操作作业";
	private PausedExecutorService background;
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	@Before
	public void freshServer() throws Exception {
		// the app leaves cursors open; the leak reports would bury the test output
		CloseGuard.setEnabled(false);
		ExamServer.start();
		ExamServer.reset();
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** Runs the background tasks and the main looper until neither has work left. */
	void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	/** Lets the given seconds of the app's clock pass. */
	void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		settle();
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	static SharedPreferences settings() {
		return app().getSharedPreferences("settinginfo", Context.MODE_PRIVATE);
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T launch(Intent intent) throws Exception {
		ActivityController<?> controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		controllers.put(controller.get(), controller);
		settle();
		return (T) controller.get();
	}

	<T extends Activity> T launch(Class<T> screen) throws Exception {
		return launch(new Intent(app(), screen));
	}

	/** Opens the screen that the app asked for last. */
	<T extends Activity> T next() throws Exception {
		return launch(started());
	}

	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** First launch: splash, guide, home; the home screen has opened the category chooser. */
	MainActivity firstLaunch() throws Exception {
		launch(SplashActivity.class);
		idleFor(3);
		Activity guide = next();
		guide.findViewById(R.id.btn_enter).performClick();
		return next();
	}

	/** Picks a row of the category chooser, then the operation (特种作业 only) and the work. */
	void choose(String type, String... names) throws Exception {
		Activity screen = next();
		click((ListView) screen.findViewById(R.id.centerlist), type);
		for (String name : names) {
			screen = next();
			click((ListView) screen.findViewById(R.id.centerlist), name);
		}
	}

	/** The home screen after a first launch and a work chosen under 特种作业. */
	MainActivity chosen(String operation, String work) throws Exception {
		MainActivity main = firstLaunch();
		choose("特种作业", operation, work);
		resume(main);
		return main;
	}

	/** The same, with the work's questions and rules downloaded. */
	MainActivity downloaded(String operation, String work) throws Exception {
		MainActivity main = chosen(operation, work);
		download(main);
		return main;
	}

	/** The user comes back to a screen that another one covered. */
	void resume(Activity screen) {
		controllers.get(screen).pause().resume();
		settle();
	}

	/** The user leaves a screen for good. */
	void close(Activity screen) {
		controllers.get(screen).pause().stop().destroy();
		settle();
	}

	void download(Activity main) {
		network(ConnectivityManager.TYPE_WIFI);
		main.findViewById(R.id.downcontent).performClick();
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Taps the sync screen's update and confirms it. */
	void update(Activity sync) {
		sync.findViewById(R.id.btnupdate).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	void click(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			if (row.values().contains(text)) {
				list.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	/** The value under key of each row of a list, each followed by a space. */
	static String column(ListView list, String key) {
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			values.append(((Map<?, ?>) list.getAdapter().getItem(i)).get(key)).append(' ');
		}
		return values.toString();
	}

	static int count(String sql, String... args) {
		SQLiteDatabase db = app().openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	static String answer(String questionId) {
		SQLiteDatabase db = app().openOrCreateDatabase("app_cep.db", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("select answer from question where questionId=?", new String[] {questionId});
		c.moveToFirst();
		String answer = c.getString(0);
		c.close();
		db.close();
		return answer;
	}

	/** Reads the first value a query of the stand-in server's data gives, or changes its data. */
	static String server(String sql) throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:h2:mem:exam"); Statement st = db.createStatement()) {
			if (!st.execute(sql)) {
				return null;
			}
			ResultSet rs = st.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
