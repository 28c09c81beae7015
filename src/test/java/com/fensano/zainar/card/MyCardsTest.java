package com.fensano.zainar.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.card.MyCardActivity;
import com.fensano.zainar.activity.card.NewFormativeCardActivity;
import com.fensano.zainar.activity.card.NewPictureCardActivity;
import com.fensano.zainar.activity.card.PictureEditActivity;
import com.fensano.zainar.net.pojo.Card;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** my cards, and making, editing and deleting form and picture cards */
public class MyCardsTest extends CardTest {

	@Test
	public void myCardsShowPictureAndFormRowsAndTheirTagsOpenTheEditors() throws Exception {
		registered("cardfriend", "13911110002", "secret");
		MainActivity main = meTab("cardowner", "13911110001");
		String token = session("cardowner");
		pictureCard(token, "Photo");
		formCard(token, "Work", "Ann Lee", "Acme");
		main.findViewById(R.id.rlyt_my_card).performClick();
		MyCardActivity my = next(main, MyCardActivity.class);
		View picture = row(my, R.id.lv_my_card, 0), form = row(my, R.id.lv_my_card, 1);
		assertEquals("Photo", text(picture, R.id.tv_card_tag));
		assertEquals("Ann Lee", text(form, R.id.tv_card_name));
		assertEquals("Acme", text(form, R.id.tv_card_company));

		picture.findViewById(R.id.rl_card_tag).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(PictureEditActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(4024, edit.requestCode);
		assertEquals("Photo", ((Card) edit.intent.getSerializableExtra("card")).getCardTag());
		form.findViewById(R.id.rl_card_tag).performClick();
		edit = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(NewFormativeCardActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertTrue(edit.intent.getBooleanExtra("card_edit", false));

		// an editor's RESULT_OK under 4024 reloads the list
		post(token, "BusinessCard/DeleteFromMyCards", "[" + firstCardId(token) + "]");
		shadowOf(my).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
		until(() -> rows(my, R.id.lv_my_card) == 1);
		assertEquals("Work", text(row(my, R.id.lv_my_card, 0), R.id.tv_card_tag));
	}

	@Test
	public void aFormCardIsCheckedInOrderThenCreated() throws Exception {
		registered("formfriend", "13911110004", "secret");
		MainActivity main = meTab("formmaker", "13911110003");
		String token = session("formmaker");
		formCard(token, "Work", "Ann Lee", "Acme");
		NewFormativeCardActivity form = Robolectric.buildActivity(NewFormativeCardActivity.class,
				new Intent(main, NewFormativeCardActivity.class)).setup().get();
		loaded();
		form.findViewById(R.id.btn_title_confirm).performClick();
		assertEquals(form.getString(R.string.error_card_tag_empty), error(form, R.id.et_tag));
		type(form, R.id.et_tag, "Work");
		form.findViewById(R.id.btn_title_confirm).performClick();
		assertEquals(form.getString(R.string.error_name_empty), error(form, R.id.et_name));
		type(form, R.id.et_name, "Bo Chen");
		type(form, R.id.et_cellphone, "1391111000");
		form.findViewById(R.id.btn_title_confirm).performClick();
		assertEquals(form.getString(R.string.error_phone_empty), error(form, R.id.et_cellphone));
		type(form, R.id.et_cellphone, "13911110003");
		type(form, R.id.et_email, "bo@");
		form.findViewById(R.id.btn_title_confirm).performClick();
		assertEquals(form.getString(R.string.error_email), error(form, R.id.et_email));
		type(form, R.id.et_email, "bo@example.com");
		form.findViewById(R.id.btn_title_confirm).performClick();
		assertEquals(form.getString(R.string.toast_tag_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		type(form, R.id.et_tag, "Home");
		type(form, R.id.et_company, "Chen & Co");
		form.findViewById(R.id.btn_title_confirm).performClick();
		until(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		JsonObject card = post(token, "BusinessCard/GetMyCards", "").getAsJsonArray("data").get(1).getAsJsonObject();
		assertEquals("Home", card.get("CardTag").getAsString());
		assertEquals(1, card.get("CardType").getAsInt());
		assertEquals("bo@example.com", card.getAsJsonObject("FormativeCard").get("EMail").getAsString());
		assertEquals("Chen & Co", card.getAsJsonObject("FormativeCard").get("Company").getAsString());
	}

	@Test
	public void aFormCardIsEditedKeepingItsOwnTagThenDeleted() throws Exception {
		registered("editfriend", "13911110006", "secret");
		MainActivity main = meTab("editor", "13911110005");
		String token = session("editor");
		formCard(token, "Work", "Ann Lee", "Acme");
		formCard(token, "Home", "Ann Lee", "");
		main.findViewById(R.id.rlyt_my_card).performClick();
		MyCardActivity my = next(main, MyCardActivity.class);
		row(my, R.id.lv_my_card, 0).findViewById(R.id.rl_card_tag).performClick();
		NewFormativeCardActivity edit = next(my, NewFormativeCardActivity.class);
		loaded();
		assertEquals("Ann Lee", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
		type(edit, R.id.et_tag, "Home");
		edit.findViewById(R.id.btn_title_confirm).performClick();
		assertEquals(edit.getString(R.string.toast_tag_exist), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_tag, "Work");
		type(edit, R.id.et_position, "Boss");
		edit.findViewById(R.id.btn_title_confirm).performClick();
		until(edit::isFinishing);
		assertEquals("Boss", post(token, "BusinessCard/GetMyCards", "").getAsJsonArray("data").get(0).getAsJsonObject()
				.getAsJsonObject("FormativeCard").get("Position").getAsString());

		row(my, R.id.lv_my_card, 0).findViewById(R.id.rl_card_tag).performClick();
		NewFormativeCardActivity again = next(my, NewFormativeCardActivity.class);
		again.findViewById(R.id.btn_delete).performClick();
		clickInDialog(R.id.btn_p);
		until(again::isFinishing);
		assertEquals(1, post(token, "BusinessCard/GetMyCards", "").getAsJsonArray("data").size());
		assertEquals("Home", post(token, "BusinessCard/GetMyCards", "").getAsJsonArray("data").get(0).getAsJsonObject().get("CardTag").getAsString());
	}

	@Test
	public void aPictureCardIsCroppedFromTheAlbumAndUploadedWithItsTag() throws Exception {
		registered("picturefriend", "13911110008", "secret");
		MainActivity main = meTab("photographer", "13911110007");
		String token = session("photographer");
		formCard(token, "Work", "Ann Lee", "Acme");
		main.findViewById(R.id.rlyt_my_card).performClick();
		MyCardActivity my = next(main, MyCardActivity.class);
		my.findViewById(R.id.ibtn_title_add_card_photo).performClick();
		clickInDialog(R.id.btn_third_option);
		ShadowActivity.IntentForResult pick = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File album = jpeg(new File(my.getCacheDir(), "album.jpg"));
		shadowOf(my).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		ShadowActivity.IntentForResult crop = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(4004, crop.requestCode);
		assertEquals(1.5f, crop.intent.getIntExtra("aspectX", 0) / (float) crop.intent.getIntExtra("aspectY", 1), 0.01f);
		jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(my).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		NewPictureCardActivity picture = next(my, NewPictureCardActivity.class);
		loaded();
		Button upload = (Button) picture.findViewById(R.id.btn_title_confirm);
		int grey = picture.getResources().getColor(R.color.text_grey);
		assertEquals(grey, upload.getCurrentTextColor());
		assertFalse(upload.hasOnClickListeners());
		type(picture, R.id.et_tag, "  ");
		upload.performClick();
		assertEquals(picture.getString(R.string.error_card_tag_empty), error(picture, R.id.et_tag));
		type(picture, R.id.et_tag, "Work");
		upload.performClick();
		assertEquals(picture.getString(R.string.toast_tag_exist), ShadowToast.getTextOfLatestToast());
		type(picture, R.id.et_tag, "Photo");
		upload.performClick();
		until(picture::isFinishing);
		JsonObject card = post(token, "BusinessCard/GetMyCards", "").getAsJsonArray("data").get(1).getAsJsonObject();
		assertEquals("Photo", card.get("CardTag").getAsString());
		assertEquals(0, card.get("CardType").getAsInt());
		String path = card.getAsJsonObject("PictureCard").get("Picture").getAsString();
		assertTrue(server.photos.get(Integer.valueOf(path.replaceAll("\\D", ""))).length > 0);
	}

	@Test
	public void aPictureCardIsRenamedUnlessBlankOrTakenThenDeleted() throws Exception {
		registered("renamefriend", "13911110010", "secret");
		MainActivity main = meTab("renamer", "13911110009");
		String token = session("renamer");
		pictureCard(token, "Photo");
		formCard(token, "Work", "Ann Lee", "Acme");
		JsonElement picture = post(token, "BusinessCard/GetMyCards", "").getAsJsonArray("data").get(0).getAsJsonObject().get("PictureCard");
		main.findViewById(R.id.rlyt_my_card).performClick();
		MyCardActivity my = next(main, MyCardActivity.class);
		row(my, R.id.lv_my_card, 0).findViewById(R.id.rl_card_tag).performClick();
		PictureEditActivity edit = next(my, PictureEditActivity.class);
		loaded();
		assertEquals("Photo", ((EditText) edit.findViewById(R.id.et_tag)).getText().toString());
		type(edit, R.id.et_tag, " ");
		edit.findViewById(R.id.btn_title_confirm).performClick();
		assertEquals(edit.getString(R.string.error_card_tag_empty), error(edit, R.id.et_tag));
		type(edit, R.id.et_tag, "Work");
		edit.findViewById(R.id.btn_title_confirm).performClick();
		assertEquals(edit.getString(R.string.toast_tag_exist), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_tag, " Holiday ");
		edit.findViewById(R.id.btn_title_confirm).performClick();
		until(edit::isFinishing);
		JsonObject card = post(token, "BusinessCard/GetMyCards", "").getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("Holiday", card.get("CardTag").getAsString());
		assertEquals(picture, card.get("PictureCard"));

		row(my, R.id.lv_my_card, 0).findViewById(R.id.rl_card_tag).performClick();
		PictureEditActivity again = next(my, PictureEditActivity.class);
		again.findViewById(R.id.btn_delete).performClick();
		clickInDialog(R.id.btn_p);
		until(again::isFinishing);
		assertEquals("Work", post(token, "BusinessCard/GetMyCards", "").getAsJsonArray("data").get(0).getAsJsonObject().get("CardTag").getAsString());
		assertEquals(1, post(token, "BusinessCard/GetMyCards", "").getAsJsonArray("data").size());
	}

	private static File jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
