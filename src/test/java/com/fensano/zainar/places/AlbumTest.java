package com.fensano.zainar.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import com.fensano.zainar.R;
import com.fensano.zainar.activity.ImageDetailActivity;
import com.fensano.zainar.activity.partygroup.PartyAlbumActivity;
import com.fensano.zainar.activity.partygroup.PartyDetailNewActivity;
import com.fensano.zainar.activity.partygroup.PartyUploadingPhotoActivity;
import com.fensano.zainar.activity.user.UserQRCodeActivity;
import com.fensano.zainar.widget.photoview.PhotoDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lling.photopicker.PhotoPickerActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** the party album, its upload queue and the album strip on the detail */
public class AlbumTest extends PartyTest {

	private static int count(Activity a, int id) {
		return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
	}

	private static PartyAlbumActivity album(PartyDetailNewActivity d) {
		d.findViewById(R.id.rly_bottom_album).performClick();
		return next(d, PartyAlbumActivity.class);
	}

	@Test
	public void albumTakesACameraPhotoThenPickedOnesUntilFull() throws Exception {
		loginAs("ann", "13800000011");
		BackendServer.Party p = party("picnic", 0, 0, 0, server.find("ann"));
		p.albumCapacity = 3;
		PartyAlbumActivity album = album(detail(p));
		until(() -> album.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
		album.findViewById(R.id.ibtn_title_menu).performClick();
		option(R.id.tv_second_option);
		assertEquals(album.getString(R.string.hint_no_photo), ShadowToast.getTextOfLatestToast());

		album.findViewById(R.id.ibtn_title_menu).performClick();
		option(R.id.tv_first_option);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		option(R.id.tv_first_option);
		Intent camera = shadowOf(album).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
		shadowOf(album).receiveResult(camera, Activity.RESULT_OK, new Intent());
		until(() -> count(album, R.id.r_view) == 1);
		assertEquals("ann-nick", p.album.get(0).get("UploaderTip").getAsString());

		album.findViewById(R.id.ibtn_title_menu).performClick();
		option(R.id.tv_first_option);
		option(R.id.tv_second_option);
		Intent picker = shadowOf(album).getNextStartedActivity();
		assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<String>();
		for (String name : new String[] {"a", "b", "c"})
			paths.add(jpeg(name).getPath());
		shadowOf(album).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", paths));
		onTop(album);
		assertTrue(album.findViewById(R.id.ibtn_title_uploading).isShown());
		until(() -> album.getString(R.string.toast_ablum_full_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, p.album.size());
		assertEquals(1, album.mPartyPhotoImpl.getPhotosByActivityId(id(p)).size());
	}

	@Test
	public void deleteModeTicksOnlyDeletablePhotosAndAPhotoOpensFullScreen() {
		loginAs("bob", "13800000012");
		BackendServer.User cat = registered("cat", "13800000013", "secret");
		BackendServer.Party p = party("dinner", 0, 0, 0, cat, server.find("bob"));
		photo(p, cat);
		photo(p, server.find("bob"));
		PartyDetailNewActivity d = detail(p);
		d.findViewById(R.id.rly_bottom_album).performClick();
		ActivityController<PartyAlbumActivity> controller =
				Robolectric.buildActivity(PartyAlbumActivity.class, shadowOf(d).getNextStartedActivity()).setup();
		until(() -> count(controller.get(), R.id.r_view) == 2);
		// a screen recreated by the system shows the photos it had
		PartyAlbumActivity album = controller.recreate().get();
		assertEquals(2, count(album, R.id.r_view));

		album.findViewById(R.id.ibtn_title_menu).performClick();
		option(R.id.tv_second_option);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView grid = album.findViewById(R.id.r_view);
		View bobs = grid.getChildAt(0), cats = grid.getChildAt(1);
		assertEquals(View.VISIBLE, bobs.findViewById(R.id.cb_photo_delete).getVisibility());
		assertEquals(View.GONE, cats.findViewById(R.id.cb_photo_delete).getVisibility());
		cats.findViewById(R.id.iv_photo).performClick();
		bobs.findViewById(R.id.iv_photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		album.findViewById(R.id.btn_title_confirm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
		until(() -> count(album, R.id.r_view) == 1);
		assertEquals(cat.id, p.album.get(0).get("UploaderId").getAsInt());

		grid.getChildAt(0).findViewById(R.id.iv_photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ImageDetailActivity full = next(album, ImageDetailActivity.class);
		PhotoDraweeView photo = full.findViewById(R.id.iv_thum);
		until(() -> photo.getDrawable() != null);
		photo.performLongClick();
		option(R.id.tv_first_option);
		assertEquals(full.getString(R.string.toast_save_success), ShadowToast.getTextOfLatestToast());
		long now = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(full.isFinishing());
	}

	private static String status(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.tv_photo_status)).getText().toString();
	}

	private static void longPress(ListView list, int row) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
	}

	@Test
	public void uploadQueueShowsEachRowsStateDropsWaitingOrFailedOnesAndRetries() throws Exception {
		loginAs("dan", "13800000014");
		BackendServer.Party p = party("hike", 0, 0, 0, server.find("dan"));
		p.albumCapacity = 1;
		PartyAlbumActivity album = album(detail(p));
		until(() -> album.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
		onTop(album);
		ArrayList<String> paths = new ArrayList<String>();
		for (String name : new String[] {"d1", "d2", "d3"})
			paths.add(jpeg(name).getPath());
		album.findViewById(R.id.ibtn_title_menu).performClick();
		option(R.id.tv_first_option);
		option(R.id.tv_second_option);
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("picker_result", paths));
		until(() -> album.getString(R.string.toast_ablum_full_error).equals(ShadowToast.getTextOfLatestToast()));

		album.findViewById(R.id.ibtn_title_uploading).performClick();
		PartyUploadingPhotoActivity queue = next(album, PartyUploadingPhotoActivity.class);
		ListView list = ((PullToRefreshListView) queue.findViewById(R.id.lv_uploading_photos)).getRefreshableView();
		assertEquals(queue.getString(R.string.text_pic_uploading), status(list, 1));
		assertEquals(queue.getString(R.string.text_pic_fail), status(list, 2));
		assertEquals(queue.getString(R.string.text_pic_waiting), status(list, 3));
		longPress(list, 1);
		assertEquals("正在上传中，无法删除", ShadowToast.getTextOfLatestToast());
		longPress(list, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getChildCount());
		assertEquals(1, album.mPartyPhotoImpl.getPhotosByActivityId(id(p)).size());

		list.getChildAt(2).findViewById(R.id.tv_try_again).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, album.mPartyPhotoImpl.getPhotosByActivityIdAndIsReupload(id(p), true).size());
		// with room in the album the failed photo goes up when the album opens again
		p.albumCapacity = 2;
		PartyAlbumActivity again = album(detail(p));
		until(() -> p.album.size() == 2 && count(again, R.id.r_view) == 2);
		// the sent photo leaves the queue once its answer is handled
		until(() -> again.mPartyPhotoImpl.getPhotosByActivityId(id(p)) == null);
	}

	@Test
	public void detailStripUploadsFromItsFirstCellForParticipantsAndOpensTheAlbum() throws Exception {
		loginAs("eve", "13800000015");
		BackendServer.User fay = registered("fay", "13800000016", "secret");
		BackendServer.Party p = party("gala", 0, 0, 0, fay, server.find("eve"));
		photo(p, fay);
		PartyDetailNewActivity d = detail(p);
		RecyclerView strip = d.findViewById(R.id.rv_photo);
		until(() -> strip.getChildCount() == 2);
		strip.getChildAt(0).performClick();
		option(R.id.tv_second_option);
		Intent picker = shadowOf(d).getNextStartedActivity();
		assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<String>();
		for (String name : new String[] {"e1", "e2"})
			paths.add(jpeg(name).getPath());
		shadowOf(d).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", paths));
		until(() -> count(d, R.id.rv_photo) == 4);
		assertEquals(3, p.album.size());
		strip.getChildAt(1).performClick();
		assertTrue(next(d, PartyAlbumActivity.class).getIntent().getBooleanExtra("has_right", false));

		// a group member who does not take part only looks
		p.members.remove(server.find("eve").id);
		PartyDetailNewActivity looker = detail(p);
		RecyclerView strip2 = looker.findViewById(R.id.rv_photo);
		until(() -> strip2.getChildCount() == 4);
		PopupWindow shown = popup();
		strip2.getChildAt(0).performClick();
		assertEquals(shown, popup());
		assertNull(shadowOf(looker).getNextStartedActivity());
		strip2.getChildAt(2).performClick();
		assertFalse(next(looker, PartyAlbumActivity.class).getIntent().getBooleanExtra("has_right", true));
	}

	/** taps the share sheet's entry at the position */
	private static void share(int position) {
		RecyclerView sheet = popup().getContentView().findViewById(R.id.rv_dlg);
		RecyclerView.ViewHolder entry = sheet.getAdapter().createViewHolder(sheet, 0);
		sheet.getAdapter().bindViewHolder(entry, position);
		entry.itemView.performClick();
	}

	@Test
	public void shareOffersTheInstalledAppsAndThePartyQrCodeSavesToTheGallery() {
		loginAs("pam", "13800000017");
		BackendServer.Party p = party("ball", 0, 0, 0, server.find("pam"));
		install("com.tencent.mm");
		install("com.sina.weibo");
		PartyDetailNewActivity d = detail(p);
		d.findViewById(R.id.btn_title_share).performClick();
		assertEquals(4, ((RecyclerView) popup().getContentView().findViewById(R.id.rv_dlg)).getAdapter().getItemCount());
		share(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup().isShowing());

		d.findViewById(R.id.btn_title_share).performClick();
		share(0);
		UserQRCodeActivity qr = next(d, UserQRCodeActivity.class);
		assertEquals(1, qr.getIntent().getIntExtra("qrcode_type", 0));
		assertFalse(qr.findViewById(R.id.ibtn_title_setting).isShown());
		qr.findViewById(R.id.btn_save).performClick();
		assertEquals(qr.getString(R.string.toast_save_success), ShadowToast.getTextOfLatestToast());
	}
}
