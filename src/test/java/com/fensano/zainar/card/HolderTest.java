package com.fensano.zainar.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.card.ExchangeCardActivity;
import com.fensano.zainar.activity.card.OtherCardsActivity;
import com.fensano.zainar.activity.card.SearchCradHoldsActivity;
import com.fensano.zainar.activity.card.SomeoneCardActivity;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** the card holder, its search and one person's cards */
public class HolderTest extends CardTest {

	@Test
	public void theHolderIsSectionedByPinyinShowsTheRequestBadgeAndDeletesAPerson() throws Exception {
		String owner = user("holderowner", "13911120001", "Owner");
		formCard(owner, "Mine", "Owen", "Owner Ltd");
		String bella = user("bella", "13911120002", "Bella"), brian = user("brian", "13911120003", "brian"),
				zhang = user("zhangwei", "13911120004", "张伟"), eight = user("eightball", "13911120005", "8ball"),
				asking = user("asking", "13911120006", "Asking");
		formCard(bella, "Work", "Bella Ma", "Acme");
		pictureCard(brian, "Photo");
		formCard(zhang, "Work", "Zhang Wei", "Wei Co");
		formCard(eight, "Work", "Eight", "Pool Hall");
		formCard(asking, "Work", "Ask", "Ask Co");
		for (String someone : new String[] {zhang, bella, eight, brian}) {
			exchange(someone, owner, id("holderowner"));
		}
		request(asking, id("holderowner"), 1);

		MainActivity main = meTab("holderowner", "13911120001");
		until(() -> "1".equals(text(main.findViewById(android.R.id.content), R.id.tv_new_card_num)));
		main.findViewById(R.id.rlyt_cards).performClick();
		OtherCardsActivity holder = next(main, OtherCardsActivity.class);
		until(() -> "1".equals(((android.widget.TextView) holder.findViewById(R.id.tv_new_card_num)).getText().toString()));
		until(() -> rows(holder, R.id.lv_cards_holder) == 4);
		String[] names = {"8ball", "Bella", "brian", "张伟"}, headers = {"#", "B", null, "Z"};
		for (int i = 0; i < 4; i++) {
			View row = row(holder, R.id.lv_cards_holder, i);
			assertEquals(names[i], text(row, R.id.tv_name));
			View header = row.findViewById(R.id.ll_friends_item_header_parent);
			assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, header.getVisibility());
			if (headers[i] != null) {
				assertEquals(headers[i], text(row, R.id.tv_friends_item_header_text));
			}
		}
		// the holder loads on create and again on resume: let the second answer land first
		long settled = System.currentTimeMillis() + 1000;
		until(() -> System.currentTimeMillis() > settled);
		// the letter index moves the list to a section
		ListView list = (ListView) holder.findViewById(R.id.lv_cards_holder);
		View blade = holder.findViewById(R.id.view_letter);
		blade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		until(() -> list.getFirstVisiblePosition() == 0);
		blade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, blade.getHeight() - 1, 0));
		until(() -> list.getLastVisiblePosition() == 3 && list.getFirstVisiblePosition() > 0);
		assertEquals("Acme", text(row(holder, R.id.lv_cards_holder, 1), R.id.tv_company));
		assertNull(row(holder, R.id.lv_cards_holder, 2).findViewById(R.id.tv_company));

		row(holder, R.id.lv_cards_holder, 3).findViewById(R.id.rlyt_card_holder).performClick();
		ShadowActivity.IntentForResult open = shadowOf(holder).getNextStartedActivityForResult();
		assertEquals(SomeoneCardActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(id("zhangwei"), open.intent.getIntExtra("id", 0));
		assertEquals("张伟", open.intent.getStringExtra("nick_name"));

		row(holder, R.id.lv_cards_holder, 1).findViewById(R.id.rlyt_card_holder).performLongClick();
		clickInDialog(R.id.btn_p);
		until(() -> rows(holder, R.id.lv_cards_holder) == 3);
		assertEquals("brian", text(row(holder, R.id.lv_cards_holder, 1), R.id.tv_name));
		assertEquals(3, post(owner, "BusinessCard/GetMyCardHolder", "").getAsJsonArray("data").size());
		assertFalse(post(owner, "BusinessCard/GetMyCardHolder", "").toString().contains("Bella"));
	}

	@Test
	public void theHolderIsSearchedByNicknameAndAMatchIsOpenedOrDeleted() throws Exception {
		String owner = user("searcher", "13911120011", "Searcher");
		formCard(owner, "Mine", "Sam", "Search Co");
		String[] people = {"carl", "bob", "bert"};
		for (int i = 0; i < people.length; i++) {
			String token = user(people[i], "1391112002" + i, people[i].substring(0, 1).toUpperCase() + people[i].substring(1));
			formCard(token, "Work", people[i], "Co " + i);
			exchange(token, owner, id("searcher"));
		}
		MainActivity main = meTab("searcher", "13911120011");
		main.findViewById(R.id.rlyt_cards).performClick();
		OtherCardsActivity holder = next(main, OtherCardsActivity.class);
		until(() -> rows(holder, R.id.lv_cards_holder) == 3);
		holder.findViewById(R.id.ibtn_title_search_right).performClick();
		SearchCradHoldsActivity search = next(holder, SearchCradHoldsActivity.class);
		SearchView query = (SearchView) search.findViewById(R.id.sv_search);
		View noData = search.findViewById(R.id.tv_no_data);
		assertEquals(3, rows(search, R.id.lv_search));
		query.setQuery("xyz", false);
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertEquals(0, rows(search, R.id.lv_search));
		query.setQuery("er", false);
		assertEquals(View.GONE, noData.getVisibility());
		assertEquals(1, rows(search, R.id.lv_search));
		query.setQuery("B", false);
		assertEquals(2, rows(search, R.id.lv_search));
		assertEquals("Bert", text(row(search, R.id.lv_search, 1), R.id.tv_name));

		row(search, R.id.lv_search, 1).findViewById(R.id.rlyt_card_holder).performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(SomeoneCardActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id("bert"), open.getIntExtra("id", 0));
		row(search, R.id.lv_search, 1).findViewById(R.id.rlyt_card_holder).performLongClick();
		clickInDialog(R.id.btn_p);
		// the whole list less the deleted one comes back
		until(() -> "Carl".equals(text(row(search, R.id.lv_search, 1), R.id.tv_name)));
		assertEquals(2, rows(search, R.id.lv_search));
		assertEquals(2, post(owner, "BusinessCard/GetMyCardHolder", "").getAsJsonArray("data").size());
		assertFalse(post(owner, "BusinessCard/GetMyCardHolder", "").toString().contains("Bert"));
	}

	@Test
	public void onePersonsCardsShowLocalExchangeDatesAreExchangedAgainOrDeletedTogether() throws Exception {
		String owner = user("keeper", "13911120031", "Keeper"), pat = user("pat", "13911120032", "Pat");
		formCard(owner, "Mine", "Kim", "Keep Co");
		formCard(pat, "Work", "Pat Lu", "Lu Co");
		exchange(pat, owner, id("keeper"));
		pictureCard(pat, "Photo");
		int photo = post(pat, "BusinessCard/GetMyCardTagList", "").getAsJsonArray("data").get(1).getAsJsonObject().get("CardId").getAsInt();
		post(pat, "BusinessCard/RequestToExchangeCard", "{\"CardId\":" + photo + ",\"SourceType\":2,\"UserIds\":[" + id("keeper") + "]}");
		post(owner, "BusinessCard/AcceptCardExchangeRequest", "{\"RequestId\":" + newestRequest(owner) + ",\"CardId\":" + firstCardId(owner) + "}");

		MainActivity main = meTab("keeper", "13911120031");
		main.findViewById(R.id.rlyt_cards).performClick();
		OtherCardsActivity holder = next(main, OtherCardsActivity.class);
		row(holder, R.id.lv_cards_holder, 0).findViewById(R.id.rlyt_card_holder).performClick();
		SomeoneCardActivity cards = next(holder, SomeoneCardActivity.class);
		assertEquals("Pat's cards", ((TextView) cards.findViewById(R.id.tv_title)).getText().toString());
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		assertEquals(today, text(row(cards, R.id.lv_someone_card, 0), R.id.tv_exchange_time_picture));
		assertEquals("Met at a party", text(row(cards, R.id.lv_someone_card, 0), R.id.tv_remark_picture));
		assertEquals("Pat Lu", text(row(cards, R.id.lv_someone_card, 1), R.id.tv_card_name));
		assertEquals(today, text(row(cards, R.id.lv_someone_card, 1), R.id.tv_exchange_time));
		assertEquals(View.VISIBLE, cards.findViewById(R.id.tv_title).getVisibility());

		menu(cards, R.id.tv_first_option);
		until(() -> shadowOf(cards).peekNextStartedActivity() != null);
		Intent exchange = shadowOf(cards).getNextStartedActivity();
		assertEquals(ExchangeCardActivity.class.getName(), exchange.getComponent().getClassName());
		assertEquals(id("pat"), exchange.getIntExtra("id", 0));
		assertEquals(3, exchange.getIntExtra("source_type", 0));
		assertEquals(1, exchange.getIntExtra("card_request_type", 0));
		post(owner, "BusinessCard/DeleteFromMyCards", "[" + firstCardId(owner) + "]");
		menu(cards, R.id.tv_first_option);
		until(() -> cards.getString(R.string.dialog_no_card).equals(ShadowToast.getTextOfLatestToast()));

		menu(cards, R.id.tv_second_option);
		Button delete = (Button) cards.findViewById(R.id.btn_title_confirm);
		assertFalse(delete.hasOnClickListeners());
		row(cards, R.id.lv_someone_card, 0).findViewById(R.id.ll_card).performClick();
		row(cards, R.id.lv_someone_card, 1).findViewById(R.id.ll_card).performClick();
		assertTrue(((CheckBox) row(cards, R.id.lv_someone_card, 1).findViewById(R.id.cb_select_change_card)).isChecked());
		delete.performClick();
		until(() -> rows(cards, R.id.lv_someone_card) == 0);
		assertEquals(0, post(owner, "BusinessCard/GetMyCardHolder", "").getAsJsonArray("data").size());
	}

	@Test
	public void aNetworkErrorOnOnePersonsCardsBringsTheTitleBack() throws Exception {
		MainActivity main = meTab("offline", "13911120041");
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("app.server", "http://127.0.0.1:" + closed + "/v1_1_0/");
		try {
			Intent intent = new Intent(main, SomeoneCardActivity.class).putExtra("id", 1).putExtra("nick_name", "Nobody");
			SomeoneCardActivity cards = Robolectric.buildActivity(SomeoneCardActivity.class, intent).setup().get();
			until(() -> cards.findViewById(R.id.tv_title).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, cards.findViewById(R.id.progress_title).getVisibility());
		} finally {
			System.setProperty("app.server", server.baseUrl());
		}
	}

	/** opens the title menu and clicks its option */
	private static void menu(SomeoneCardActivity cards, int option) {
		cards.findViewById(R.id.ibtn_title_menu).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
