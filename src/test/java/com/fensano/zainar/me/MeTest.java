package com.fensano.zainar.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.BigImgActivity;
import com.fensano.zainar.activity.ChangeNameActivity;
import com.fensano.zainar.activity.FeedbackActivity;
import com.fensano.zainar.activity.LegalPrivisonsActivity;
import com.fensano.zainar.activity.LoginActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.WebviewActivity;
import com.fensano.zainar.activity.card.MyCardActivity;
import com.fensano.zainar.activity.card.OtherCardsActivity;
import com.fensano.zainar.activity.user.SettingActivity;
import com.fensano.zainar.activity.user.UserInfoActivity;
import com.fensano.zainar.activity.user.UserQRCodeActivity;
import com.fensano.zainar.constant.Constant;
import com.fensano.zainar.db.DatabaseHelper;
import com.fensano.zainar.net.pojo.Configure;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.rong.imkit.RongIM;

import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** the Me tab, the profile, my QR code, feedback and the web pages */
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
		assertEquals(main.getString(R.string.text_username) + "：metab", text(main.getWindow().getDecorView(), R.id.tv_user_name));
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

	/** a cropped square picture written where the crop screen was asked to put it, as that screen would */
	static void cropped(Intent crop) throws Exception {
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
	}

	@Test
	public void profileTakesANewAvatarFromTheAlbumAndANewNickname() throws Exception {
		MainActivity main = meTab("profiled", "13910000002");
		main.findViewById(R.id.rl_photo).performClick();
		UserInfoActivity info = next(main, UserInfoActivity.class);
		info.findViewById(R.id.rl_photo).performClick();
		PopupWindow choose = shadowOf(app()).getLatestPopupWindow();
		choose.getContentView().findViewById(R.id.tv_second_option).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		cropped(crop);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		until(() -> server.find("profiled").photo != null);
		until(() -> server.find("profiled").photo.equals(info.getConfig().getPhoto()));
		assertEquals(Uri.parse("https://api.server.example/v1_1_0/" + server.find("profiled").photo),
				RongIM.getInstance().getCurrentUserInfo().getPortraitUri());

		info.findViewById(R.id.iv_photo).performClick();
		assertEquals(server.find("profiled").photo, next(info, BigImgActivity.class).getIntent().getStringExtra("image_url"));
		info.findViewById(R.id.rlyt_nickname).performClick();
		Intent change = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(0, change.getIntExtra("change_name_type", -1));
		ChangeNameActivity name = Robolectric.buildActivity(ChangeNameActivity.class, change).setup().get();
		type(name, R.id.et_name, "Renamed");
		name.findViewById(R.id.btn_title_save).performClick();
		shadowOf(info).receiveResult(change, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		until(() -> "Renamed".equals(text(info.getWindow().getDecorView(), R.id.tv_new_friend_nickname)));
		assertEquals("Renamed", server.find("profiled").nickName);
		assertEquals("Renamed", info.getConfig().getNickName());
		info.findViewById(R.id.rly_qrcode).performClick();
		next(info, UserQRCodeActivity.class);
	}

	@Test
	public void anAvatarUploadWithAnEndedSessionReturnsToLogin() throws Exception {
		MainActivity main = meTab("expired", "13910000003");
		main.findViewById(R.id.rl_photo).performClick();
		UserInfoActivity info = next(main, UserInfoActivity.class);
		server.tokens.remove(info.getConfig().getToken());
		info.findViewById(R.id.rl_photo).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_second_option).performClick();
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		cropped(crop);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		until(() -> info.getConfig().getToken() == null);
		next(info, LoginActivity.class);
	}

	@Test
	public void myQrCodeEncodesTheUserNameSavesToTheGalleryAndShares() throws Exception {
		MainActivity main = meTab("coded", "13910000004");
		main.findViewById(R.id.rl_photo).performClick();
		UserInfoActivity info = next(main, UserInfoActivity.class);
		info.findViewById(R.id.rly_qrcode).performClick();
		UserQRCodeActivity qr = next(info, UserQRCodeActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals("coded", new JSONObject(content).getString("UserName"));
		int id = qr.getConfig().getId();
		until(() -> new DatabaseHelper(app()).getmShareKeyImpl().getShareKeyByTypeId(2, id) != null);

		qr.findViewById(R.id.btn_save).performClick();
		assertEquals(qr.getString(R.string.toast_save_success), ShadowToast.getTextOfLatestToast());
		assertEquals("image/jpeg", shadowOf(qr.getContentResolver()).getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.MIME_TYPE));
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app().getPackageManager()).installPackage(wechat);
		qr.findViewById(R.id.ibtn_title_setting).performClick();
		PopupWindow share = shadowOf(app()).getLatestPopupWindow();
		assertEquals(2, ((RecyclerView) share.getContentView().findViewById(R.id.rv_dlg)).getAdapter().getItemCount());
	}

	@Test
	public void feedbackIsSentAndTheServersThanksShown() {
		MainActivity main = meTab("critic", "13910000005");
		main.findViewById(R.id.rlyt_feedback).performClick();
		FeedbackActivity feedback = next(main, FeedbackActivity.class);
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals(feedback.getString(R.string.error_feedback_empty), ((EditText) feedback.findViewById(R.id.et_feedback)).getError().toString());
		type(feedback, R.id.et_feedback, "More colours, please");
		feedback.findViewById(R.id.btn_submit).performClick();
		until(feedback::isFinishing);
		assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
		BackendServer.Note sent = server.notes.get(server.notes.size() - 1);
		assertEquals("More colours, please", sent.body.getAsJsonObject("Feedback").get("Content").getAsString());
		assertEquals("1.1.0", sent.body.getAsJsonObject("Feedback").get("AppVersion").getAsString());
		assertEquals(server.find("critic").id, sent.body.get("UserId").getAsInt());
	}

	static ShadowWebView web(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id));
	}

	@Test
	public void webPagesShowThePrivacyPageAStoryWithTheTokenAndAPageTitleOrTheError() {
		MainActivity main = meTab("reader", "13910000006");
		main.findViewById(R.id.rlyt_legal_privisons).performClick();
		LegalPrivisonsActivity legal = next(main, LegalPrivisonsActivity.class);
		assertEquals("http://www.app.example/app/privacy.html", web(legal, R.id.wb_legal_provisions).getLastLoadedUrl());
		assertEquals(legal.getString(R.string.title_legal_privisons), text(legal.getWindow().getDecorView(), R.id.tv_title));
		String token = main.getConfig().getToken();
		String[] urls = { "https://www.app.example/story/3", "https://myapp.example/story/3" };
		for (String url : urls) {
			Intent story = new Intent(main, LegalPrivisonsActivity.class).putExtra("key_story_url", url).putExtra("key_is_story", true);
			LegalPrivisonsActivity page = Robolectric.buildActivity(LegalPrivisonsActivity.class, story).setup().get();
			assertEquals(url, web(page, R.id.wb_legal_provisions).getLastLoadedUrl());
			Map<String, String> headers = web(page, R.id.wb_legal_provisions).getLastAdditionalHttpHeaders();
			assertEquals(url == urls[0] ? token : null, headers == null ? null : headers.get("Token"));
			assertEquals(page.getString(R.string.text_party_story), text(page.getWindow().getDecorView(), R.id.tv_title));
		}

		Intent open = new Intent(main, WebviewActivity.class).putExtra("url", "https://www.app.example/party/3");
		WebviewActivity shown = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
		// the page loads (Robolectric's WebView gives its URL as the title), or fails
		WebView page = (WebView) shown.findViewById(R.id.webview);
		web(shown, R.id.webview).getWebViewClient().onPageFinished(page, "https://www.app.example/party/3");
		assertEquals("https://www.app.example/party/3", text(shown.getWindow().getDecorView(), R.id.tv_title));
		WebviewActivity failed = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
		WebView view = (WebView) failed.findViewById(R.id.webview);
		web(failed, R.id.webview).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://www.app.example/party/3");
		web(failed, R.id.webview).getWebViewClient().onPageFinished(view, "https://www.app.example/party/3");
		assertEquals(failed.getString(R.string.error_network_bad), text(failed.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(View.VISIBLE, failed.findViewById(R.id.tv_network_bad).getVisibility());
	}
}
