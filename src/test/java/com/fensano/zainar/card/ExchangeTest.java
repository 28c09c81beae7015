package com.fensano.zainar.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.card.ExchangeCardActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** issue 9, jobs 8-10: sending and accepting cards, incoming requests, the card behind one */
public class ExchangeTest extends CardTest {

	private static boolean ticked(Activity a, int position) {
		return ((CheckBox) row(a, R.id.lv_change_card, position).findViewById(R.id.cb_select_change_card)).isChecked();
	}

	private static void tap(Activity a, int position) {
		row(a, R.id.lv_change_card, position).findViewById(R.id.ll_card).performClick();
	}

	private static ExchangeCardActivity exchangeScreen(Activity from, Bundle extras) {
		return Robolectric.buildActivity(ExchangeCardActivity.class, new Intent(from, ExchangeCardActivity.class).putExtras(extras)).setup().get();
	}

	@Test
	public void aCardIsSentAfterTheLastOneWithExactlyOneTicked() throws Exception {
		String sender = user("sender", "13911130001", "Sender"), taker = user("taker", "13911130002", "Taker");
		formCard(sender, "Mine", "Sid", "Send Co");
		formCard(taker, "Work", "Tak", "Take Co");
		exchange(taker, sender, id("sender"));
		formCard(sender, "Side", "Sid", "Side Co");
		MainActivity main = meTab("sender", "13911130001");
		// as SomeoneCardActivity's "exchange again" builds it
		Bundle extras = new Bundle();
		extras.putInt("id", id("taker"));
		extras.putInt("source_type", 3);
		extras.putInt("card_request_type", 1);
		ExchangeCardActivity exchange = exchangeScreen(main, extras);
		until(() -> rows(exchange, R.id.lv_change_card) == 3);
		View head = row(exchange, R.id.lv_change_card, 0);
		assertEquals(exchange.getString(R.string.text_last_card), text(head, R.id.tv_card_title));
		assertEquals(View.INVISIBLE, head.findViewById(R.id.cb_select_change_card).getVisibility());
		assertEquals("Mine", text(row(exchange, R.id.lv_change_card, 1), R.id.tv_card_tag));
		assertEquals("Side", text(row(exchange, R.id.lv_change_card, 2), R.id.tv_card_tag));
		Button send = (Button) exchange.findViewById(R.id.btn_title_confirm);
		int grey = exchange.getResources().getColor(R.color.text_grey);
		assertEquals(grey, send.getCurrentTextColor());
		assertFalse(send.hasOnClickListeners());

		tap(exchange, 0);
		assertFalse(send.hasOnClickListeners());
		tap(exchange, 1);
		assertTrue(ticked(exchange, 1));
		assertTrue(send.hasOnClickListeners());
		tap(exchange, 2);
		assertFalse(ticked(exchange, 1));
		assertTrue(ticked(exchange, 2));
		assertEquals(View.INVISIBLE, row(exchange, R.id.lv_change_card, 0).findViewById(R.id.cb_select_change_card).getVisibility());
		tap(exchange, 2);
		assertFalse(ticked(exchange, 2));
		assertEquals(grey, send.getCurrentTextColor());
		assertFalse(send.hasOnClickListeners());
		tap(exchange, 2);
		send.performClick();
		until(exchange::isFinishing);

		int request = newestRequest(taker);
		JsonObject card = post(taker, "BusinessCard/GetCardOfExchangeRequest", "{\"RequestId\":" + request + "}").getAsJsonObject("data");
		assertEquals("Side", card.get("CardTag").getAsString());
		assertEquals("From the card holder", card.get("Remark").getAsString());
	}

	@Test
	public void acceptingARequestPutsEachCardInTheOthersHolder() throws Exception {
		String asker = user("asker", "13911130011", "Asker"), accepter = user("accepter", "13911130012", "Accepter");
		formCard(asker, "Work", "Ada", "Ask Co");
		formCard(accepter, "Work", "Ace", "Accept Co");
		request(asker, id("accepter"), 1);
		MainActivity main = meTab("accepter", "13911130012");
		// as NewExchangedRequestActivity builds it
		Bundle extras = new Bundle();
		extras.putInt("request_id", newestRequest(accepter));
		extras.putInt("card_request_type", 2);
		extras.putInt("id", id("asker"));
		ExchangeCardActivity exchange = exchangeScreen(main, extras);
		until(() -> rows(exchange, R.id.lv_change_card) == 1);
		assertEquals(exchange.getString(R.string.text_choose_card), text(row(exchange, R.id.lv_change_card, 0), R.id.tv_card_title));
		tap(exchange, 0);
		exchange.findViewById(R.id.btn_title_confirm).performClick();
		until(exchange::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(exchange).getResultCode());

		assertEquals("Ada", post(accepter, "BusinessCard/GetCardsFromCardHolderByUser", "{\"UserId\":" + id("asker") + "}")
				.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("FormativeCard").get("Name").getAsString());
		assertEquals("Ace", post(asker, "BusinessCard/GetCardsFromCardHolderByUser", "{\"UserId\":" + id("accepter") + "}")
				.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("FormativeCard").get("Name").getAsString());
		assertEquals(0, post(accepter, "BusinessCard/GetCardExchangeRequestCount", "").get("data").getAsInt());
	}
}
