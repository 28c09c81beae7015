package com.fensano.zainar.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.card.OtherCardsActivity;
import com.fensano.zainar.activity.card.SearchCradHoldsActivity;
import com.fensano.zainar.activity.card.SomeoneCardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** issue 9, jobs 5-7: the card holder, its search and one person's cards */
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
}
