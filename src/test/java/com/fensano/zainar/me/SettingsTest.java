package com.fensano.zainar.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.ChangePwdActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.user.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** issue 10: the settings screen and what it opens */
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

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		until(() -> login.getConfig().getToken() != null);
		type(login, R.id.et_user_user, "changer");
		type(login, R.id.et_psw, "secret");
		login.findViewById(R.id.btn_login).performClick();
		until(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertTrue(logIn(login, "changer", "newpass") != null);
	}
}
