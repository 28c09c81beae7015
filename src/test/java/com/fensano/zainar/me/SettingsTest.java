package com.fensano.zainar.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BaseActivity;
import com.fensano.zainar.activity.ChangePwdActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.user.SettingActivity;
import com.fensano.zainar.net.pojo.Configure;
import com.fensano.zainar.widget.CustomDialog;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** the settings screen and what it opens */
public class SettingsTest extends AppTest {

	static SettingActivity settings(String name, String phone) {
		MainActivity main = MeTest.meTab(name, phone);
		main.findViewById(R.id.rly_setting).performClick();
		return next(main, SettingActivity.class);
	}

	static String error(ChangePwdActivity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	@Test
	public void changePasswordChecksItsFieldsAndOnlyTheNewPasswordLogsIn() {
		SettingActivity settings = settings("changer", "13910000011");
		settings.findViewById(R.id.rlyt_change_pwd).performClick();
		ChangePwdActivity change = next(settings, ChangePwdActivity.class);
		change.findViewById(R.id.btn_submit).performClick();
		assertEquals(change.getString(R.string.error_pwd_empty), error(change, R.id.et_old_password));
		type(change, R.id.et_old_password, "wrong1");
		type(change, R.id.et_password, "newpass");
		type(change, R.id.et_confirm_password, "newpas");
		change.findViewById(R.id.btn_submit).performClick();
		assertEquals(change.getString(R.string.toast_confirm_password_error), error(change, R.id.et_confirm_password));
		type(change, R.id.et_confirm_password, "newpass");
		change.findViewById(R.id.btn_submit).performClick();
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_old_password, "secret");
		change.findViewById(R.id.btn_submit).performClick();
		until(change::isFinishing);

		// a fresh token for the next login, as after a log out
		app().getSharedPreferences("ht_framework", 0).edit().remove("TOKEN").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		until(() -> login.getConfig().getToken() != null);
		type(login, R.id.et_user_user, "changer");
		type(login, R.id.et_psw, "secret");
		login.findViewById(R.id.btn_login).performClick();
		until(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertTrue(logIn(login, "changer", "newpass") != null);
	}

	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void doNotDisturbIsStoredAndClearingTheCacheEmptiesIt() throws Exception {
		SettingActivity settings = settings("quiet", "13910000012");
		tap(settings.findViewById(R.id.sv_disturb));
		assertTrue(settings.getSharedPreferences("ht_framework", 0).getBoolean("is_disturb", false));
		File cached = new File(settings.getCacheDir(), "old.jpg");
		Files.write(cached.toPath(), new byte[2048]);
		settings.findViewById(R.id.rlyt_clear_cache).performClick();
		assertTrue(cached.exists());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		assertEquals(settings.getString(R.string.toast_clear_success), ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		tap(settings.findViewById(R.id.sv_disturb));
		assertFalse(settings.getSharedPreferences("ht_framework", 0).getBoolean("is_disturb", true));
	}

	@Test
	public void checkUpdateFollowsTheServersRecommendation() {
		SettingActivity settings = settings("updater", "13910000013");
		Configure config = settings.getConfig();
		config.setAppVersion(BaseActivity.getVersionName(settings)); // as SplashActivity does on the first start
		settings.saveConfig(config);
		View check = settings.findViewById(R.id.rlyt_check_update), dot = settings.findViewById(R.id.iv_update_point);
		server.latestVersion = "1.1.0";
		check.performClick();
		until(() -> settings.getString(R.string.toast_app_newest).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, dot.getVisibility());

		server.latestVersion = "1.1.3";
		check.performClick();
		until(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals(1, settings.getConfig().checkUpdate);
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);

		server.latestVersion = "1.2.0";
		check.performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, update.findViewById(R.id.btn_n).getVisibility());
		update.findViewById(R.id.btn_n).performClick();
		assertFalse(update.isShowing());

		server.minimumVersion = "1.2.0";
		check.performClick();
		until(update::isShowing);
		assertEquals(View.GONE, update.findViewById(R.id.btn_n).getVisibility());
		update.findViewById(R.id.btn_p).performClick();
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.baseUrl() + "download/1.2.0", download.getDataString());
		server.minimumVersion = "0";
	}

	@Test
	public void logOutEndsTheSessionTheImConnectionAndTheStoredData() {
		SettingActivity settings = settings("leaver", "13910000014");
		String token = settings.getConfig().getToken();
		until(() -> RongIMClient.getInstance().getToken() != null);
		settings.findViewById(R.id.rly_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		until(() -> settings.getConfig().getToken() == null);
		assertFalse(server.tokens.containsKey(token));
		assertNull(RongIMClient.getInstance().getToken());
		assertNull(settings.getConfig().getUserName());
		assertEquals("", JPushInterface.getAlias());
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertTrue(settings.isFinishing());
	}
}
