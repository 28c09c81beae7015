package com.fensano.zainar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.util.StringUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** the start, register, log in and forgotten password, from LaunchActivity */
public class StartTest extends AppTest {

	private LoginActivity launchToLogin() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(launch).peekNextStartedActivity();
		if (next.getComponent().getClassName().equals(SplashActivity.class.getName())) {
			SplashActivity splash = next(launch, SplashActivity.class);
			return waitForToken(next(splash, LoginActivity.class));
		}
		return waitForToken(next(launch, LoginActivity.class));
	}

	private LoginActivity waitForToken(LoginActivity login) {
		until(() -> login.getConfig().getToken() != null);
		return login;
	}

	@Test
	public void firstRunShowsSplashThenLoginAndALoggedInStartOpensMain() {
		LoginActivity login = launchToLogin();
		assertEquals(BaseActivity.getVersionName(login), login.getConfig().getAppVersion());
		// logged out, version known: straight to Login
		LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		String firstToken = login.getConfig().getToken();
		LoginActivity second = next(again, LoginActivity.class);
		until(() -> !firstToken.equals(second.getConfig().getToken()));

		registered("starter", "13900000001", "secret1");
		MainActivity main = logIn(second, "starter", "secret1");
		assertNotNull(main.getConfig().shareUrl);
		main.findViewById(R.id.btn_tab_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.tv_nick_name).isShown());
		main.findViewById(R.id.btn_tab_party).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.findViewById(R.id.tv_nick_name).isShown());

		LaunchActivity loggedIn = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(loggedIn, MainActivity.class);
	}

	@Test
	public void registerThroughTheSmsCodeLogsIn() {
		LoginActivity login = launchToLogin();
		login.findViewById(R.id.btn_register).performClick();
		VerifyActivity verify = next(login, VerifyActivity.class);
		type(verify, R.id.et_phone, "13900000002");
		verify.findViewById(R.id.btn_register_get_code).performClick();
		until(() -> SMSSDK.lastCode("13900000002") != null);
		verify.findViewById(R.id.btn_next).performClick();
		assertEquals(verify.getString(R.string.error_verifycode_empty), ((EditText) verify.findViewById(R.id.et_verifycode)).getError().toString());
		type(verify, R.id.et_verifycode, SMSSDK.lastCode("13900000002"));
		verify.findViewById(R.id.btn_next).performClick();
		until(() -> shadowOf(verify).peekNextStartedActivity() != null);

		RegisterActivity register = next(verify, RegisterActivity.class);
		type(register, R.id.et_username, "newcomer");
		type(register, R.id.et_nickname, "Newcomer");
		type(register, R.id.et_password, "secret2");
		type(register, R.id.et_confirm_password, "secret3");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals(register.getString(R.string.toast_confirm_password_error), ((EditText) register.findViewById(R.id.et_confirm_password)).getError().toString());
		type(register, R.id.et_confirm_password, "secret2");
		register.findViewById(R.id.btn_register).performClick();
		until(() -> shadowOf(register).peekNextStartedActivity() != null);
		MainActivity main = next(register, MainActivity.class);
		assertEquals("newcomer", main.getConfig().getUserName());
		assertEquals("13900000002", server.find("newcomer").cellphone);
	}

	@Test
	public void logInChecksThePasswordAndShowsTheNicknameOnTheMeTab() {
		registered("member", "13900000003", "secret4");
		LoginActivity login = launchToLogin();
		type(login, R.id.et_user_user, "member");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.error_pwd_empty), ((EditText) login.findViewById(R.id.et_psw)).getError().toString());
		type(login, R.id.et_psw, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		until(() -> ShadowToast.getLatestToast() != null);
		assertFalse(shadowOf(login).peekNextStartedActivity() != null);

		MainActivity main = logIn(login, "member", "secret4");
		main.findViewById(R.id.btn_tab_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("member-nick", ((TextView) main.findViewById(R.id.tv_nick_name)).getText().toString());
	}

	@Test
	public void aRecreatedMainShowsOnlyTheChosenTab() {
		MainActivity first = loginAs("turner", "13900000009");
		org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric
				.buildActivity(MainActivity.class, first.getIntent()).setup();
		main.get().findViewById(R.id.btn_tab_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// the restored Me tab is gone: only the party tab shows
		assertTrue(main.get().findViewById(R.id.tv_nick_name) == null || !main.get().findViewById(R.id.tv_nick_name).isShown());
		main.get().findViewById(R.id.btn_tab_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.get().findViewById(R.id.tv_nick_name).isShown());
		main.get().findViewById(R.id.btn_tab_party).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.get().findViewById(R.id.tv_nick_name).isShown());
	}

	@Test
	public void aForgottenPasswordIsResetAfterTheSmsCode() {
		registered("forgetful", "13900000004", "oldpass");
		LoginActivity login = launchToLogin();
		login.findViewById(R.id.btn_forget_pwd).performClick();
		VerifyActivity verify = next(login, VerifyActivity.class);
		type(verify, R.id.et_phone, "13900000099");
		verify.findViewById(R.id.btn_register_get_code).performClick();
		until(() -> verify.getString(R.string.toast_user_not_exist).equals(ShadowToast.getTextOfLatestToast()));

		type(verify, R.id.et_phone, "13900000004");
		verify.findViewById(R.id.btn_register_get_code).performClick();
		until(() -> SMSSDK.lastCode("13900000004") != null);
		type(verify, R.id.et_verifycode, SMSSDK.lastCode("13900000004"));
		verify.findViewById(R.id.btn_next).performClick();
		until(() -> shadowOf(verify).peekNextStartedActivity() != null);
		FindPwdActivity find = next(verify, FindPwdActivity.class);
		type(find, R.id.et_password, "newpass");
		type(find, R.id.et_confirm_password, "newpass");
		find.findViewById(R.id.btn_submit).performClick();
		until(() -> shadowOf(find).peekNextStartedActivity() != null);
		next(find, MainActivity.class);
		assertEquals(StringUtil.MD5("newpass"), server.find("forgetful").password);
	}
}
