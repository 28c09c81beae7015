package com.fensano.zainar.places;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.partygroup.PartyDetailNewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import org.junit.After;
import org.robolectric.Robolectric;

/** a party of a party group put straight into the backend, and its detail screen */
abstract class PartyTest extends AppTest {

	/** members[0] is the party's contact; the place is at lat,lng unless both are 0 */
	static BackendServer.Party party(String name, int state, double lat, double lng, BackendServer.User... members) {
		synchronized (server) {
			BackendServer.Group g = new BackendServer.Group("g-" + name);
			g.info.addProperty("GroupName", name + " group");
			BackendServer.Party p = new BackendServer.Party();
			p.info.addProperty("ActivityId", server.parties.size() + 1);
			p.info.addProperty("ActivityName", name);
			p.info.addProperty("GroupId", g.id);
			p.info.addProperty("ActivityState", state);
			p.info.addProperty("StartTime", state == 0 ? "2099-01-01 10:00:00" : "2020-01-01 10:00:00");
			if (lat != 0 || lng != 0) {
				p.info.addProperty("Latitude", lat);
				p.info.addProperty("Longitude", lng);
				p.info.addProperty("Landmark", name + " square");
			}
			p.info.add("Contacts", new JsonArray());
			contact(p, members[0]);
			for (BackendServer.User u : members) {
				g.roles.put(u.id, u == members[0] ? 1 : 0);
				p.members.add(u.id);
			}
			server.groups.put(g.id, g);
			server.parties.add(p);
			return p;
		}
	}

	/** a photo the user uploaded earlier, straight into the backend */
	static void photo(BackendServer.Party p, BackendServer.User uploader) {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		synchronized (server) {
			int id = server.photos.size() + 1;
			server.photos.put(id, out.toByteArray());
			JsonObject photo = new JsonObject();
			photo.addProperty("PhotoId", id);
			for (String key : new String[] {"Url", "Url_HD", "Url_Thumbnail"})
				photo.addProperty(key, "photos/" + id + ".jpg");
			photo.addProperty("UploaderTip", uploader.nickName);
			photo.addProperty("UploadTime", "2024-05-01 10:00:00");
			photo.addProperty("UploaderId", uploader.id);
			p.album.add(photo);
		}
	}

	static void contact(BackendServer.Party p, BackendServer.User u) {
		JsonObject contact = new JsonObject();
		contact.addProperty("Id", u.id);
		contact.addProperty("NickName", u.nickName);
		contact.addProperty("Cellphone", u.cellphone);
		p.info.getAsJsonArray("Contacts").add(contact);
	}

	/** the member's last location as the backend keeps it, or null */
	static JsonObject whereabouts(BackendServer.Party p, BackendServer.User u) {
		synchronized (server) {
			return p.whereabouts.get(u.id);
		}
	}

	static boolean arrived(BackendServer.Party p, BackendServer.User u) {
		JsonObject w = whereabouts(p, u);
		return w != null && w.has("IsArrived") && w.get("IsArrived").getAsBoolean();
	}

	@After
	public void noLocation() {
		System.clearProperty("app.location");
	}

	static int id(BackendServer.Party p) {
		return p.info.get("ActivityId").getAsInt();
	}

	/** the detail as the trip list opens it, once loaded */
	static PartyDetailNewActivity detail(BackendServer.Party p) {
		Intent intent = new Intent(app(), PartyDetailNewActivity.class);
		intent.putExtra("activity_id", id(p));
		intent.putExtra("activity_name", p.info.get("ActivityName").getAsString());
		intent.putExtra("group_id", p.info.get("GroupId").getAsString());
		PartyDetailNewActivity d = Robolectric.buildActivity(PartyDetailNewActivity.class, intent).setup().get();
		TextView name = d.findViewById(R.id.tv_party_name);
		until(() -> name.getText().toString().equals(p.info.get("ActivityName").getAsString()));
		return d;
	}

	/** the device's task list, which the app reads to find its top screen */
	static void onTop(Activity a) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = a.getComponentName();
		shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** another app on the device */
	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	static PopupWindow popup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	/** clicks an option of the popup shown last */
	static void option(int id) {
		popup().getContentView().findViewById(id).performClick();
	}

	static File jpeg(File file, int color) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static File jpeg(String name) throws IOException {
		return jpeg(new File(app().getCacheDir(), name + ".jpg"), Color.RED);
	}
}
