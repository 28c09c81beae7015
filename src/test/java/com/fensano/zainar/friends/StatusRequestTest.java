package com.fensano.zainar.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import backend.BackendServer;

import com.google.gson.JsonObject;
import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.MSGActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** the prompt of a group's status request */
public class StatusRequestTest extends AppTest {

	private static void toggle(View switchView) {
		long now = SystemClock.uptimeMillis();
		switchView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		switchView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void theAnswerToAStatusRequestNeedsATimeWhenLimitedAndShowsTheServersMessage() throws Exception {
		BackendServer.User me = registered("hugo", "13900005001", "secret");
		BackendServer.Group g = GroupsTest.group("9101", "Watchers", 1, 5005511, me.id + 1000, 1, me.id, 0);
		loginAs("hugo", "13900005001");
		Intent intent = new Intent(app(), MSGActivity.class)
				.putExtra("json", "{\"data\":{\"GroupName\":\"Watchers\",\"Photo\":\"\",\"Tips\":\"The admin asks\",\"GroupId\":\"9101\"}}");
		MSGActivity msg = Robolectric.buildActivity(MSGActivity.class, intent).setup().get();
		assertFalse(msg.findViewById(R.id.llyt_time).isShown());
		toggle(msg.findViewById(R.id.sv_request_time));
		assertTrue(msg.findViewById(R.id.llyt_time).isShown());
		msg.findViewById(R.id.btn_confirm_msg).performClick();
		EditText time = msg.findViewById(R.id.et_time_to);
		assertEquals(msg.getString(R.string.error_time_empty), String.valueOf(time.getError()));

		Thread.sleep(550);
		toggle(msg.findViewById(R.id.sv_request_state));
		time.setText("1.5");
		msg.findViewById(R.id.btn_confirm_msg).performClick();
		until(() -> "The group will not see your status".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject status = g.info.getAsJsonObject("MemberStatus").getAsJsonObject(String.valueOf(me.id));
		assertEquals(0, status.get("CurrentStatus").getAsInt());
		assertEquals(90.0, status.get("ExpirationOfCurrentStatus").getAsDouble(), 0);
	}
}
