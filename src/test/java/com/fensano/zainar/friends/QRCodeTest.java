package com.fensano.zainar.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.fensano.zainar.AppTest;
import com.fensano.zainar.R;
import com.fensano.zainar.activity.CaptureActivity;
import com.fensano.zainar.activity.MainActivity;
import com.fensano.zainar.activity.QRCodeActivity;
import com.fensano.zainar.activity.UserDetailInfoActivity;
import com.fensano.zainar.scancode.encoder.QRCodeEncoder;
import com.fensano.zainar.activity.partygroup.PartyGroupDetailInfoActivity;
import com.fensano.zainar.db.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** a group's QR code and scanning codes */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest extends AppTest {

	static String decode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	@Test
	public void aGroupsCodeIsShownSavedToTheGalleryAndSharedOnlyToInstalledApps() throws Exception {
		BackendServer.User admin = registered("cleo", "13900004001", "x");
		GroupsTest.group("9001", "Coders", 3, 5004411, admin.id, 1);
		loginAs("dirk", "13900004002");
		Intent intent = new Intent(app(), PartyGroupDetailInfoActivity.class).putExtra("group_id", "9001").putExtra("reason", "");
		PartyGroupDetailInfoActivity detail = Robolectric.buildActivity(PartyGroupDetailInfoActivity.class, intent).setup().get();
		TextView name = detail.findViewById(R.id.tv_group_setting_member_groupname);
		until(() -> "Coders".equals(name.getText().toString()));
		detail.findViewById(R.id.rlyt_group_info).performClick();
		QRCodeActivity qr = next(detail, QRCodeActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
		assertEquals("{\"GroupNumber\":\"5004411\"}", decode(code));
		until(() -> new DatabaseHelper(app()).getmShareKeyImpl().getShareKeyByTypeId(1, 9001L) != null);

		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		shadowOf(qr.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
		qr.findViewById(R.id.btn_save).performClick();
		assertEquals(qr.getString(R.string.toast_save_success), ShadowToast.getTextOfLatestToast());
		Bitmap saved = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
		assertEquals(qr.findViewById(R.id.ly_qrcontent).getWidth() + 14, saved.getWidth());
		assertEquals("{\"GroupNumber\":\"5004411\"}", decode(saved));

		qr.findViewById(R.id.ibtn_title_setting).performClick();
		PopupWindow share = shadowOf(app()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		assertEquals(0, ((RecyclerView) share.getContentView().findViewById(R.id.rv_dlg)).getAdapter().getItemCount());
	}

	/**
	 * The device's media scanner, which Robolectric lacks: below target 30 the framework scans an
	 * image capture's file:// output into the media store; this one leaves it the file.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** the camera's answer to CaptureActivity: a photo of a code holding text */
	private static void photograph(CaptureActivity capture, String text) throws Exception {
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		Bitmap[] code = new Bitmap[1];
		QRCodeEncoder.encodeQRCode(text, 300, new QRCodeEncoder.Delegate() {
			@Override
			public void onEncodeQRCodeSuccess(Bitmap bitmap) {
				code[0] = bitmap;
			}

			@Override
			public void onEncodeQRCodeFailure() {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			code[0].compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	public void aScannedGroupCodeOpensTheGroupAndAUserCodeTheUser() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		BackendServer.User admin = registered("erin", "13900004011", "x");
		GroupsTest.group("9002", "Scanners", 3, 5004422, admin.id, 1);
		MainActivity main = ContactsTest.contactsTab("finn", "13900004012");
		ContactsTest.tabView(main, R.id.btn_title_left_scan).performClick();
		CaptureActivity capture = next(main, CaptureActivity.class);
		photograph(capture, "{\"GroupNumber\":\"5004422\"}");
		until(capture::isFinishing);
		assertEquals("9002", next(capture, PartyGroupDetailInfoActivity.class).getIntent().getStringExtra("group_id"));

		capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		photograph(capture, "a plain text");
		assertEquals(capture.getString(R.string.toast_qrcode_not_found), ShadowToast.getTextOfLatestToast());
		capture.findViewById(R.id.btn_scan).performClick();
		photograph(capture, "{\"UserName\":\"nobody\"}");
		until(() -> "No such user".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		capture.findViewById(R.id.btn_scan).performClick();
		photograph(capture, "{\"UserName\":\"erin\"}");
		until(capture::isFinishing);
		UserDetailInfoActivity user = next(capture, UserDetailInfoActivity.class);
		assertEquals(admin.id, user.getIntent().getIntExtra("id", 0));
		assertEquals(user.getString(R.string.title_add_friend), ((TextView) user.findViewById(R.id.btn_request_accept)).getText().toString());
	}
}
