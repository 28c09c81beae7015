package com.fensano.zainar.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.UserDetailForContactActivity;
import com.fensano.zainar.activity.card.ExchangeCardActivity;
import com.fensano.zainar.activity.card.NewExchangedRequestActivity;
import com.fensano.zainar.activity.card.NewFormativeCardActivity;
import com.fensano.zainar.activity.card.OtherCardsActivity;
import com.fensano.zainar.activity.card.SomeoneSingleCardActivity;
import com.fensano.zainar.widget.TwoButtonDialog;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** sending and accepting cards, incoming requests, the card behind one */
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

	@Test
	public void anExchangeWithAFriendShowsTheCardRowOnTheFriendsDetail() throws Exception {
		String fay = user("fay", "13911130041", "Fay"), gil = user("gil", "13911130042", "Gil");
		post(fay, "Friend/ApplyAddingAsFriend", "{\"id\":" + id("gil") + "}");
		post(gil, "NonFriend/AcceptFriendInvitation", "{\"id\":" + id("fay") + "}");
		formCard(fay, "Work", "Fay", "Fay Co");
		formCard(gil, "Work", "Gil", "Gil Co");
		exchange(gil, fay, id("fay"));
		MainActivity main = loginAs("gil", "13911130042");
		main.findViewById(R.id.btn_tab_contact).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.lv_header_contact);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.rl_content).performClick();
		assertEquals(View.VISIBLE, next(main, UserDetailForContactActivity.class).findViewById(R.id.ll_friend).getVisibility());
	}

	@Test
	public void incomingRequestsAreAnsweredOpenedDeletedAndRefreshedOnTheBroadcast() throws Exception {
		String inbox = user("inbox", "13911130021", "Inbox"), ann = user("ann", "13911130022", "Ann"),
				ben = user("ben", "13911130023", "Ben"), cat = user("cat", "13911130024", "Cat");
		formCard(inbox, "Work", "Ina", "Box Co");
		for (String someone : new String[] {ann, ben, cat}) {
			formCard(someone, "Work", "Someone", "Some Co");
		}
		exchange(ben, inbox, id("inbox"));
		request(ann, id("inbox"), 1);
		MainActivity main = meTab("inbox", "13911130021");
		main.findViewById(R.id.rlyt_cards).performClick();
		OtherCardsActivity holder = next(main, OtherCardsActivity.class);
		holder.findViewById(R.id.rlyt_new_card).performClick();
		NewExchangedRequestActivity requests = next(holder, NewExchangedRequestActivity.class);
		until(() -> rows(requests, R.id.lv_request) == 2);
		View open = row(requests, R.id.lv_request, 0), accepted = row(requests, R.id.lv_request, 1);
		assertEquals("Ann", text(open, R.id.tv_new_friend_nickname));
		assertEquals("From contacts", text(open, R.id.tv_new_friend_reason));
		assertEquals("Exchange", text(open, R.id.btn_new_friend_is_accepted));
		assertEquals("Exchanged", text(accepted, R.id.btn_new_friend_is_accepted));
		assertFalse(accepted.findViewById(R.id.btn_new_friend_is_accepted).hasOnClickListeners());

		open.findViewById(R.id.btn_new_friend_is_accepted).performClick();
		until(() -> shadowOf(requests).peekNextStartedActivity() != null);
		Intent answer = shadowOf(requests).getNextStartedActivity();
		assertEquals(ExchangeCardActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals(2, answer.getIntExtra("card_request_type", 0));
		assertEquals(newestRequest(inbox), answer.getIntExtra("request_id", 0));
		assertEquals(id("ann"), answer.getIntExtra("id", 0));
		accepted.performClick();
		assertNull(shadowOf(requests).getNextStartedActivity());
		open.performClick();
		Intent single = shadowOf(requests).getNextStartedActivity();
		assertEquals(SomeoneSingleCardActivity.class.getName(), single.getComponent().getClassName());
		assertEquals("Ann", single.getStringExtra("nick_name"));

		request(cat, id("inbox"), 2);
		app().sendBroadcast(new Intent("receiver_new_exchanged_card"));
		until(() -> rows(requests, R.id.lv_request) == 3);
		assertEquals("Cat", text(row(requests, R.id.lv_request, 0), R.id.tv_new_friend_nickname));
		row(requests, R.id.lv_request, 0).performLongClick();
		clickInDialog(R.id.btn_p);
		until(() -> rows(requests, R.id.lv_request) == 2);
		assertEquals("Ann", text(row(requests, R.id.lv_request, 0), R.id.tv_new_friend_nickname));
		assertEquals(2, post(inbox, "BusinessCard/GetCardExchangeRequest", "{\"PageNum\":1,\"PageCount\":10}").getAsJsonArray("data").size());

		post(inbox, "BusinessCard/DeleteFromMyCards", "[" + firstCardId(inbox) + "]");
		row(requests, R.id.lv_request, 0).findViewById(R.id.btn_new_friend_is_accepted).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof TwoButtonDialog);
		clickInDialog(R.id.btn_confirm);
		assertEquals(NewFormativeCardActivity.class.getName(), shadowOf(requests).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCardBehindARequestIsShownAndExchangedOnce() throws Exception {
		String viewer = user("viewer", "13911130031", "Viewer"), dora = user("dora", "13911130032", "Dora"),
				eli = user("eli", "13911130033", "Eli");
		formCard(viewer, "Work", "Vi", "View Co");
		pictureCard(dora, "Photo");
		formCard(eli, "Work", "Eli Wu", "Wu Co");
		request(eli, id("viewer"), 1);
		request(dora, id("viewer"), 0);
		MainActivity main = meTab("viewer", "13911130031");
		main.findViewById(R.id.rlyt_cards).performClick();
		OtherCardsActivity holder = next(main, OtherCardsActivity.class);
		holder.findViewById(R.id.rlyt_new_card).performClick();
		NewExchangedRequestActivity requests = next(holder, NewExchangedRequestActivity.class);
		row(requests, R.id.lv_request, 0).performClick();
		SomeoneSingleCardActivity single = next(requests, SomeoneSingleCardActivity.class);
		until(() -> single.findViewById(R.id.ll_picture_card).getVisibility() == View.VISIBLE);
		View content = single.findViewById(android.R.id.content);
		assertEquals("Met in a group", text(content, R.id.tv_remark_picture));
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), text(content, R.id.tv_exchange_time_picture));
		assertEquals("Dora's cards", text(content, R.id.tv_title));

		single.findViewById(R.id.btn_exchanged).performClick();
		until(() -> shadowOf(single).peekNextStartedActivity() != null);
		ShadowActivity.IntentForResult exchange = shadowOf(single).getNextStartedActivityForResult();
		assertEquals(4037, exchange.requestCode);
		ExchangeCardActivity pick = Robolectric.buildActivity(ExchangeCardActivity.class, exchange.intent).setup().get();
		tap(pick, 0);
		pick.findViewById(R.id.btn_title_confirm).performClick();
		until(pick::isFinishing);
		shadowOf(single).receiveResult(exchange.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		Button button = (Button) single.findViewById(R.id.btn_exchanged);
		assertEquals(single.getString(R.string.text_card_has_exchanged), button.getText().toString());
		assertFalse(button.hasOnClickListeners());
		assertEquals(1, post(viewer, "BusinessCard/GetMyCardHolder", "").getAsJsonArray("data").size());

		row(requests, R.id.lv_request, 1).performClick();
		SomeoneSingleCardActivity form = next(requests, SomeoneSingleCardActivity.class);
		until(() -> form.findViewById(R.id.ll_formative_card).getVisibility() == View.VISIBLE);
		assertEquals("Eli Wu", text(form.findViewById(android.R.id.content), R.id.tv_card_name));
		assertEquals("From contacts", text(form.findViewById(android.R.id.content), R.id.tv_remark));
	}
}
