package com.fensano.zainar.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BigImgActivity;
import com.fensano.zainar.activity.FeedbackActivity;
import com.fensano.zainar.activity.LegalPrivisonsActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.card.MyCardActivity;
import com.fensano.zainar.activity.card.OtherCardsActivity;
import com.fensano.zainar.activity.user.SettingActivity;
import com.fensano.zainar.activity.user.UserInfoActivity;
import com.fensano.zainar.constant.Constant;
import com.fensano.zainar.net.pojo.Configure;

import org.junit.Test;

/** issue 10: the Me tab, profile, settings, web pages, push and IM */
public class MeTest extends AppTest {

	/** logs in and opens the Me tab */
	static MainActivity meTab(String name, String phone) {
		MainActivity main = loginAs(name, phone);
		main.findViewById(R.id.btn_tab_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void meTabShowsTheProfileTheCardRequestsAndOpensItsRows() {
		BackendServer.User u = registered("metab", "13910000001", "secret");
		u.photo = "photos/7_th.jpg";
		BackendServer.Note request = new BackendServer.Note();
		request.toUserId = u.id;
		request.kind = "CardExchange";
		server.notes.add(request);
		MainActivity main = loginAs("metab", "13910000001");
		Configure config = main.getConfig();
		config.checkUpdate = 1;
		main.saveConfig(config);
		main.findViewById(R.id.btn_tab_setting).performClick();
		until(() -> Constant.setting_count == 1);
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.tv_new_card_num));
		assertEquals("metab-nick", text(main.getWindow().getDecorView(), R.id.tv_nick_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_setting_point).getVisibility());

		main.findViewById(R.id.iv_photo).performClick();
		assertEquals("photos/7.jpg", next(main, BigImgActivity.class).getIntent().getStringExtra("image_url"));
		int[] rows = { R.id.rl_photo, R.id.rlyt_my_card, R.id.rlyt_cards, R.id.rlyt_feedback, R.id.rlyt_legal_privisons, R.id.rly_setting };
		Class<?>[] screens = { UserInfoActivity.class, MyCardActivity.class, OtherCardsActivity.class, FeedbackActivity.class,
				LegalPrivisonsActivity.class, SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}
}
