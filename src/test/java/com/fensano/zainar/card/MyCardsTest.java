package com.fensano.zainar.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.card.MyCardActivity;
import com.fensano.zainar.activity.card.NewFormativeCardActivity;
import com.fensano.zainar.activity.card.PictureEditActivity;
import com.fensano.zainar.net.pojo.Card;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** issue 9, jobs 1-4: my cards, and making, editing and deleting form and picture cards */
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
}
