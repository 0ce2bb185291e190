/*
 * Tests an event's photo tab. photos() seeds an event that began two hours ago with one photo
 * uploaded by 小王, then opens the tab. The tests use the full-size viewer and its save button, the
 * camera and the album import. Camera output and album files are real 480x360 JPEGs written with
 * EventRun.jpeg, and results are handed back with Robolectric's receiveResult. Counts are checked
 * both in the grid and on the details screen's tvThree label.
 */
package com.renvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.renvaria.control.AsyncProgressImageView;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

/** An event's photos: browse them, view one full size and save it, take one with the camera, import the day's album. */
@RunWith(RobolectricTestRunner.class)
public class EventPhotoTest extends EventRun {

	/** The event's screen on its photo tab: the event began two hours ago and 小王 has uploaded one photo. */
	private Activity photos() throws Exception {
		// A startIn of -7200 seconds makes the event begin two hours ago; since event() gives it a
		// day, it ends 22 hours from now.
		send(event("白云山", 23.1856, 113.3012, -7200));
		String wang = logIn("wang@mail.cn", "小王");
		String photo = jpeg(new File(app.getCacheDir(), "hill.jpg")).getPath();
		// The entry names the local JPEG's path in its file field; tvThree then reads 照片(1).
		send("{\"type\":\"16\",\"userid\":\"" + wang + "\",\"eventid\":\"1\",\"file\":\"" + photo + "\"}");
		Activity details = openEvent("白云山");
		AppRun.waitFor(() -> text(details, R.id.tvThree).equals("照片(1)"));
		details.findViewById(R.id.rb_photo).performClick();
		return details;
	}

	/**
	 * getCount gives the adapter's items, not only the views laid out on screen as getChildCount
	 * does.
	 */
	private static int count(Activity screen, int grid) {
		return ((GridView) screen.findViewById(grid)).getCount();
	}

	@Test
	public void browseSaveAndTakeOne() throws Exception {
		Activity details = photos();
		Activity tab = AppRun.child(details);
		// Waits for one laid-out child, because that child's image view is clicked next.
		AppRun.waitFor(() -> ((GridView) tab.findViewById(R.id.lv_photo)).getChildCount() == 1);
		((GridView) tab.findViewById(R.id.lv_photo)).getChildAt(0).findViewById(R.id.iv_image_one).performClick();
		Activity viewer = AppRun.follow(tab);
		assertEquals("1/1", text(viewer, R.id.tvFlowTitle));
		AsyncProgressImageView big = viewer.findViewById(R.id.iv_image);
		// The viewer's client path is filled once the image is stored locally, and the bitmap is
		// read only after that.
		AppRun.waitFor(() -> !big.getImageClientPath().isEmpty());
		Bitmap shown = ((BitmapDrawable) ((ImageView) big.getChildAt(0)).getDrawable()).getBitmap();
		// The description shows that the 480x360 source was decoded at full size.
		assertTrue("the whole 480x360 photo, scaled to the screen", shadowOf(shown).getDescription().contains("width 480 and height 360"));
		viewer.findViewById(R.id.tvButton).performClick();
		assertEquals("图片已保存到 " + Util.getSDCardPath() + "/RenvaRia/Image/Save目录下", ShadowToast.getTextOfLatestToast());
		new File(big.getImageClientPath()).delete(); // its cached copy gone: nothing to save
		viewer.findViewById(R.id.tvButton).performClick();
		// After the failed save, the folder still holds only the first saved copy.
		assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new File(Util.getSaveImage()).list().length);

		tab.findViewById(R.id.rl_camera).performClick();
		Intent camera = shadowOf(tab).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A JPEG is written at the path of the EXTRA_OUTPUT uri before RESULT_OK, so the tab finds
		// a picture where the camera was told to put it.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(tab).receiveResult(camera, Activity.RESULT_OK, null);
		// Both the grid and tvThree must reach 2 before the toast is checked.
		AppRun.waitFor(() -> count(tab, R.id.lv_photo) == 2 && text(details, R.id.tvThree).equals("照片(2)"));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importAtMostFiveOfTheDay() throws Exception {
		File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// Files 0 to 5 are dated an hour ago and file 6 is dated 86400000 ms, one day, ago; the
		// album screen is expected to offer only the six from the last day.
		for (int i = 0; i < 7; i++)
			jpeg(new File(album, "IMG_" + i + ".jpg")).setLastModified(System.currentTimeMillis() - (i == 6 ? 86400000 : 3600000));
		Activity details = photos();
		Activity tab = AppRun.child(details);
		tab.findViewById(R.id.rl_image).performClick();
		Activity albumScreen = AppRun.follow(tab);
		GridView grid = albumScreen.findViewById(R.id.grid_view);
		// getCount of 6 shows the day-old file left out; the wait for 6 laid-out children is
		// needed before each cell is clicked.
		assertEquals(6, grid.getCount());
		AppRun.waitFor(() -> grid.getChildCount() == 6);
		for (int i = 0; i < 6; i++)
			grid.getChildAt(i).findViewById(R.id.remote_image_view).performClick();
		albumScreen.findViewById(R.id.tvButton).performClick();
		// Six selected is over the limit: the screen shows a toast and stays open with no dialog.
		assertEquals("一次上传照片数不能大于5张", ShadowToast.getTextOfLatestToast());
		assertFalse(albumScreen.isFinishing() || ShadowDialog.getLatestDialog().isShowing());

		// Clicking the sixth cell again unselects it, and five photos upload and close the screen.
		grid.getChildAt(5).findViewById(R.id.remote_image_view).performClick();
		albumScreen.findViewById(R.id.tvButton).performClick();
		AppRun.waitFor(albumScreen::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The photo tab refreshes through the details screen's pause and resume: 1 photo before
		// plus 5 imported makes 6.
		comeBack(details);
		AppRun.waitFor(() -> count(tab, R.id.lv_photo) == 6 && text(details, R.id.tvThree).equals("照片(6)"));
	}
}
