package com.fensano.zainar.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import cn.jpush.android.api.JPushInterface;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.MapChooseCityActivity;
import com.fensano.zainar.activity.MapSearchActivity;
import com.fensano.zainar.activity.partygroup.PartyDetailNewActivity;
import com.fensano.zainar.activity.partygroup.PartyDetailStartActivity;
import com.fensano.zainar.activity.partygroup.PartyEditActivity;
import com.fensano.zainar.activity.partygroup.PartyMapActivity;
import com.fensano.zainar.activity.partygroup.PartyMapEditActivity;
import com.fensano.zainar.activity.partygroup.PartyTimePickerActivity;
import com.fensano.zainar.fragment.PartiesAndShareFragment;
import com.fensano.zainar.fragment.TripFragment;
import com.fensano.zainar.manager.JPushReceiver;
import com.fensano.zainar.net.pojo.PartyMember;
import com.fensano.zainar.widget.PickerView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** places on the map, arrival and navigation */
public class PlacesTest extends PartyTest {

	private static PartyDetailStartActivity arrival(BackendServer.Party p) {
		PartyDetailNewActivity d = detail(p);
		d.findViewById(R.id.rly_bottom_arrive).performClick();
		return next(d, PartyDetailStartActivity.class);
	}

	/** the member list's row of the user, as the list shows it */
	private static View row(PartyDetailStartActivity start, BackendServer.User u) {
		ListView list = start.findViewById(R.id.lv_member);
		for (int i = 0; i < list.getCount(); i++)
			if (((PartyMember) list.getAdapter().getItem(i)).getId() == u.id)
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError("no row of " + u.userName);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void arrivalReportsMyFixCountsAsksTheOthersAndDialsThePressedContact() {
		// about 55 m north of the place
		System.setProperty("app.location", "39.9005,116.4");
		loginAs("gus", "13800000021");
		BackendServer.User gus = server.find("gus"), hal = registered("hal", "13800000022", "secret"),
				ivy = registered("ivy", "13800000023", "secret"), jim = registered("jim", "13800000024", "secret");
		BackendServer.Party p = party("run", 1, 39.9, 116.4, hal, gus, ivy, jim);
		contact(p, ivy);
		PartyDetailStartActivity start = arrival(p);
		until(() -> arrived(p, gus));
		until(() -> start.getString(R.string.text_arrived).equals(text(row(start, gus), R.id.tv_state)));

		PartyDetailStartActivity again = arrival(p);
		ListView list = again.findViewById(R.id.lv_member);
		until(() -> !text(list.getAdapter().getView(0, null, list), R.id.tv_particant).isEmpty());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1" + again.getString(R.string.text_party_start_arrive), text(first, R.id.tv_particant));
		assertEquals("/4" + again.getString(R.string.text_party_start_join), text(first, R.id.tv_not_arrived));

		again.findViewById(R.id.rly_bottom_arrive).performClick();
		until(() -> again.getString(R.string.toast_get_state_success).equals(ShadowToast.getTextOfLatestToast()));
		for (BackendServer.User u : new BackendServer.User[] {hal, ivy, jim})
			assertTrue(p.whereabouts.get(u.id).get("UpdateRequested").getAsBoolean());

		row(again, gus).performLongClick();
		assertEquals(again.getString(R.string.text_myself), ShadowToast.getTextOfLatestToast());
		row(again, jim).performLongClick();
		assertEquals(again.getString(R.string.text_not_contact), ShadowToast.getTextOfLatestToast());
		row(again, ivy).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent dial = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + ivy.cellphone, dial.getDataString());
	}

	@Test
	public void aMemberWithoutAFixIsNotCountedAsArrived() {
		// no app.location: the device has no fix
		loginAs("lee", "13800000029");
		BackendServer.User lee = server.find("lee");
		BackendServer.Party p = party("jog", 1, 39.9, 116.4, lee);
		PartyDetailStartActivity start = arrival(p);
		until(() -> whereabouts(p, lee) != null);
		assertFalse(arrived(p, lee));
		// nor on the screen, which has no distance to show
		until(() -> start.getString(R.string.text_no_location).equals(text(row(start, lee), R.id.tv_location_tip)));
		assertEquals(start.getString(R.string.text_not_arrived), text(row(start, lee), R.id.tv_state));
	}

	/** drags the picker by whole rows (up: later values) and lets go */
	private static void drag(PickerView picker, int rows) {
		float y = picker.getHeight() / 2f, row = picker.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
	}

	@Test
	public void arrivalTimeAnswerSendsTheEtaInMinutesWithAFixTooFarToArrive() throws Exception {
		// about 333 m north of the place
		System.setProperty("app.location", "39.903,116.4");
		MainActivity main = loginAs("kim", "13800000025");
		BackendServer.User kim = server.find("kim");
		BackendServer.Party p = party("tea", 1, 39.9, 116.4, kim);
		JSONObject push = new JSONObject().put("PushCode", "10").put("Latitude", 39.9).put("Longitude", 116.4)
				.put("Alert", "When do you arrive?").put("GroupName", "tea group").put("ActivityId", id(p))
				.put("ActivityName", "tea").put("Poster", "").put("Tips", "Pick your time");
		new JPushReceiver().onReceive(app(), new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, push.toString()));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		PartyTimePickerActivity picker = next(main, PartyTimePickerActivity.class);
		assertEquals("tea", ((TextView) picker.findViewById(R.id.tv_group_detail_member_partyname)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		drag((PickerView) picker.findViewById(R.id.pv_hour), 1);
		drag((PickerView) picker.findViewById(R.id.pv_minute), 25);
		picker.findViewById(R.id.btn_title_confirm).performClick();
		until(picker::isFinishing);
		JsonObject w = whereabouts(p, kim);
		assertEquals(90, w.get("ETA").getAsInt());
		assertFalse(w.get("IsArrived").getAsBoolean());
		assertEquals("333m,90min", w.get("LocationTip").getAsString());

		PartyDetailStartActivity start = arrival(p);
		until(() -> start.getString(R.string.text_not_arrived).equals(text(row(start, kim), R.id.tv_state)));
		assertEquals("333m,90min", text(row(start, kim), R.id.tv_location_tip));
	}

	@Test
	public void placeShowsItsMarkerAndAddressAndNavigatesWithAnInstalledMapApp() {
		System.setProperty("app.location", "39.91,116.41");
		loginAs("max", "13800000026");
		BackendServer.Party p = party("walk", 0, 39.9, 116.4, server.find("max"));
		PartyDetailNewActivity d = detail(p);
		d.findViewById(R.id.ly_loc).performClick();
		PartyMapActivity map = next(d, PartyMapActivity.class);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.map_view)).getMap();
		until(() -> baidu.getInfoWindow() != null);
		assertEquals(39.9, baidu.getOverlays().get(0).getPosition().latitude, 1e-9);
		View window = baidu.getInfoWindow().getBitmapDescriptor().getView();
		assertEquals("walk square", text(window, R.id.tv_name));
		assertEquals("39.9,116.4", text(window, R.id.tv_address));

		map.findViewById(R.id.btn_title_confirm).performClick();
		assertEquals(map.getString(R.string.toast_please_download_baidumap), ShadowToast.getTextOfLatestToast());
		install("com.baidu.BaiduMap");
		map.findViewById(R.id.btn_title_confirm).performClick();
		option(R.id.tv_first_option);
		Intent navigate = shadowOf(map).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", navigate.getPackage());
		assertTrue(navigate.getDataString(), navigate.getDataString().contains(
				"origin=latlng:39.91,116.41|name:我的位置&destination=latlng:39.9,116.4|name:walk square"));
	}

	@Test
	public void tripNavigationWaitsFifteenSecondsForAFixThenOpensTheInstalledMapApps() {
		party("ride", 0, 39.9, 116.4, registered("ned", "13800000027", "secret"));
		MainActivity main = loginAs("ned", "13800000027");
		TripFragment trips = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof PartiesAndShareFragment)
				for (Fragment page : f.getChildFragmentManager().getFragments())
					trips = page instanceof TripFragment ? (TripFragment) page : trips;
		ListView list = ((PullToRefreshListView) trips.getView().findViewById(R.id.lv_pull_to_refresh)).getRefreshableView();
		until(() -> list.getCount() == 2);
		Button gps = list.getAdapter().getView(1, null, list).findViewById(R.id.btn_party_gps);

		gps.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(main.getString(R.string.text_get_location_fail), ShadowToast.getTextOfLatestToast());

		System.setProperty("app.location", "39.91,116.41");
		gps.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.toast_please_download_baidumap), ShadowToast.getTextOfLatestToast());

		// Tencent's map alone: straight to its route, in its own coordinates
		install("com.tencent.map");
		ComponentName route = new ComponentName("com.tencent.map", "com.tencent.map.Route");
		IntentFilter qqmap = new IntentFilter(Intent.ACTION_VIEW);
		qqmap.addCategory(Intent.CATEGORY_DEFAULT);
		qqmap.addDataScheme("qqmap");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(route);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(route, qqmap);
		gps.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent tencent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.tencent.map", tencent.getPackage());
		assertEquals("ride square", tencent.getData().getQueryParameter("to"));
		String[] to = tencent.getData().getQueryParameter("tocoord").split(",");
		assertEquals(39.9 - 0.006, Double.parseDouble(to[0]), 0.001);
		assertEquals(116.4 - 0.0065, Double.parseDouble(to[1]), 0.001);

		// two of them: the user chooses
		install("com.baidu.BaiduMap");
		gps.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		option(R.id.tv_first_option);
		assertEquals("com.baidu.BaiduMap", shadowOf(main).getNextStartedActivity().getPackage());
	}

	/** the started screen's answer, handed back to the screen that started it */
	private static void answer(Activity from, Activity to) {
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void confirmingThePlaceBeforeAnyFixKeepsTheMapOpen() {
		// no app.location: the device has no fix, and no place was set before
		loginAs("pia", "13800000031");
		PartyDetailNewActivity d = detail(party("stroll", 0, 0, 0, server.find("pia")));
		d.findViewById(R.id.btn_title_menu).performClick();
		option(R.id.first_option);
		PartyEditActivity edit = next(d, PartyEditActivity.class);
		edit.findViewById(R.id.rl_party_place).performClick();
		PartyMapEditActivity map = next(edit, PartyMapEditActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.btn_title_confirm).performClick();
		assertFalse(map.isFinishing());
	}

	@Test
	public void placeIsPickedByLocationPoiLongPressCityAndSearchAndTheEditedPartyShowsIt() {
		System.setProperty("app.location", "31.23,121.47,People's Square");
		loginAs("ola", "13800000028");
		PartyDetailNewActivity d = detail(party("fair", 0, 0, 0, server.find("ola")));
		d.findViewById(R.id.btn_title_menu).performClick();
		option(R.id.first_option);
		PartyEditActivity edit = next(d, PartyEditActivity.class);
		edit.findViewById(R.id.rl_party_place).performClick();
		PartyMapEditActivity map = next(edit, PartyMapEditActivity.class);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.map_view)).getMap();
		TextView name = map.findViewById(R.id.tv_search), city = map.findViewById(R.id.tv_city);
		String near = map.getString(R.string.text_near);
		until(() -> ("People's Square" + near).equals(name.getText().toString()));

		baidu.getOnMapClickListener().onMapPoiClick(new MapPoi("Bund", new LatLng(31.24, 121.49)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bund", name.getText().toString());
		assertEquals("31.24,121.49", text(baidu.getInfoWindow().getBitmapDescriptor().getView(), R.id.tv_address));
		baidu.getOnMapLongClickListener().onMapLongClick(new LatLng(31.23, 121.47));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("People's Square" + near, name.getText().toString());

		city.performClick();
		MapChooseCityActivity cities = next(map, MapChooseCityActivity.class);
		((SearchView) cities.findViewById(R.id.sv_search)).setQuery("sh", false);
		ListView list = cities.findViewById(R.id.lv_search);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("上海", text(first, R.id.tv_name));
		first.findViewById(R.id.rl_content).performClick();
		answer(map, cities);
		assertEquals("上海", city.getText().toString());

		name.performClick();
		MapSearchActivity search = next(map, MapSearchActivity.class);
		type(search, R.id.sv_search, "Yu Garden");
		shadowOf(Looper.getMainLooper()).idle();
		ListView found = popup().getContentView().findViewById(R.id.auto_complete_list);
		found.getAdapter().getView(0, null, found).performClick();
		answer(map, search);
		assertEquals("Yu Garden", name.getText().toString());

		map.findViewById(R.id.btn_title_confirm).performClick();
		Intent place = shadowOf(map).getResultIntent();
		assertEquals(4022, shadowOf(map).getResultCode());
		assertEquals(31.23, place.getDoubleExtra("map_latitude", 0), 1e-9);
		assertEquals(121.47, place.getDoubleExtra("map_longitude", 0), 1e-9);
		assertEquals("Yu Garden", place.getStringExtra("map_name"));
		assertEquals("People's Square", place.getStringExtra("map_address"));
		assertEquals("上海", place.getStringExtra("map_city"));
		answer(edit, map);
		assertEquals("Yu Garden", text(edit.findViewById(android.R.id.content), R.id.tv_party_place));
		assertEquals("People's Square", text(edit.findViewById(android.R.id.content), R.id.tv_party_address));
	}
}
