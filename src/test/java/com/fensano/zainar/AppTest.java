package com.fensano.zainar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;

import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.db.DatabaseHelper;
import com.fensano.zainar.util.StringUtil;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app against the backend replacement, as app.server points it there. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(0);
		System.setProperty("app.server", server.baseUrl());
	}

	/** the app's DAOs are cached in statics: drop them so the next test has its own database */
	@After
	public void closeDatabase() {
		new DatabaseHelper(app()).close();
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("app.server");
		server.stop();
	}

	/** idles the main looper until the condition holds (Volley answers on it) */
	protected static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** the screen the given one started last, created and resumed as the app would */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started", intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** a user registered by another device, straight into the backend */
	protected static BackendServer.User registered(String name, String phone, String password) {
		synchronized (server) {
			BackendServer.User u = new BackendServer.User(server.users.size() + 1);
			u.userName = name;
			u.nickName = name + "-nick";
			u.cellphone = phone;
			u.password = StringUtil.MD5(password);
			u.imToken = "im-" + name;
			server.users.put(u.id, u);
			return u;
		}
	}

	/** logs in on LoginActivity (its token fetched) and returns the MainActivity it opens */
	protected static MainActivity logIn(LoginActivity login, String name, String password) {
		until(() -> login.getConfig().getToken() != null);
		type(login, R.id.et_user_user, name);
		type(login, R.id.et_psw, password);
		login.findViewById(R.id.btn_login).performClick();
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MainActivity.class);
	}

	/** registers the user (password "secret") if needed and logs in from a fresh LoginActivity */
	protected static MainActivity loginAs(String name, String phone) {
		if (server.find(name) == null) {
			registered(name, phone, "secret");
		}
		// a fresh token for this login, as after a log out
		app().getSharedPreferences("ht_framework", 0).edit().remove("TOKEN").commit();
		return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), name, "secret");
	}
}
