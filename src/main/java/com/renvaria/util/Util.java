/*
 * Shared static helpers for the screens. They keep one progress dialog, read the login id and
 * profile from the app's "OtherInfo" preferences, and format times and distances for display. They
 * also start the gallery picker and the camera, and decode, scale, crop and save pictures under
 * the app's SD-card folders. The picture helpers share one pipeline: getBitmapImage scales a file
 * down, saveBitmap writes it as JPEG, and both new photos and resized copies go into
 * getImageSavePath. The only shared mutable state is the static progress dialog, so a show always
 * replaces the one before it.
 */
package com.renvaria.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.renvaria.core.CoreUtil;
import com.renvaria.core.IM;
import com.renvaria.core.IMCore;
import com.renvaria.db.DistrictManager;
import com.renvaria.model.District;
import com.renvaria.model.EventModel;
import com.renvaria.model.UserInfoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.ui.R;
import com.renvaria.ui.activity.RotationImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers of the screens. getSDCardPath and isExistSDCard come from CoreUtil.
 * Every time argument is in milliseconds.
 */
public class Util extends CoreUtil {

	/** 渠道号, sent as "channelid" with the version check (type 29) */
	public static final String Channelid = "1";

	/** Request codes the callers' onActivityResult use */
	private static final int RESULT_IMAGE = 1;
	private static final int RESULT_CAPTURE_IMAGE = 2;

	/** The one progress dialog; a tab child may show it through getParent() and dismiss it through itself. */
	private static ProgressDialog mProgressDialog = null;

	public static void showProgressDialog(Activity activity, String msg) {
		// Closes any dialog still showing first, so a second show never leaves an earlier dialog
		// on screen with no reference to it.
		dismissProgressDialog(activity);
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	/**
	 * Does nothing when no dialog shows. May be called off the UI thread: Dialog.dismiss posts itself.
	 */
	public static void dismissProgressDialog(Activity activity) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared even when the dialog was already hidden, so a later dismiss acts on nothing
		// stale.
		mProgressDialog = null;
	}

	public static void showLog(String tag, String msg) {
		if (IM.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	/**
	 * 登录用户id, from the "OtherInfo" preferences that login fills; "" when logged out.
	 */
	public static String getUserId(Context context) {
		return getOtherInfo(context).getString("userid", "");
	}

	/** The logged-in user's stored profile; null when logged out. */
	public static UserInfoModel getUserInfo(Context context) {
		// Checked first so no profile is built from the preferences of a logged-out user.
		if (TextUtils.isEmpty(getUserId(context))) {
			return null;
		}
		return IMCore.getInstance(context).getUserInfo(getOtherInfo(context));
	}

	/** The District of the saved current city, or null. */
	public static District getCityDistrict(Activity activity) {
		// The city comes from the application object; an empty or missing name returns null
		// without a database lookup.
		String city = ((LBKApplication) activity.getApplicationContext()).getCity();
		if (TextUtils.isEmpty(city)) {
			return null;
		}
		return DistrictManager.getInstance(activity).GetDistrictWhereName(city);
	}

	/** The versionName of the package, compared as a double with the server's version. */
	public static String getVersionCode(Context context) {
		try {
			// versionName, not versionCode, is returned. A missing package gives "0", which parses
			// as 0.0 and so compares below any real version.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/** The avatar URL of a user, laid out by user id as the avatar folder of the file server is. */
	public static String getAvatarPath(String userId) {
		// Zero-pads the id to nine digits and cuts it 3/2/2/2. For example, id 12345 becomes
		// "000012345", giving folders 000/01/23 and the file 45_avatar_middle.jpg. A non-numeric
		// id throws NumberFormatException.
		String uid = String.format("%09d", Long.parseLong(userId.trim()));
		return "http://avatar.example:18889/uc_server/data/avatar/" + uid.substring(0, 3) + "/"
				+ uid.substring(3, 5) + "/" + uid.substring(5, 7) + "/" + uid.substring(7, 9)
				+ "_avatar_middle.jpg";
	}

	private static SharedPreferences getOtherInfo(Context context) {
		return ((LBKApplication) context.getApplicationContext()).getspOtherInfo();
	}

	// ---- 日期

	private static String format(String pattern, long time) {
		// A new SimpleDateFormat is made on each call because the class is not thread-safe. It
		// uses the device's default time zone and locale.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static String formatDateYear(long time) {
		return format("yyyy", time);
	}

	/** 1 to 12 */
	public static String formatDateMonth(long time) {
		return format("M", time);
	}

	public static String formatDateDay(long time) {
		return format("dd", time);
	}

	public static String formatDateHour(long time) {
		// Unpadded 24-hour value: nine in the evening gives "21" and nine in the morning gives
		// "9".
		return format("H", time);
	}

	public static String formatDateMinute(long time) {
		// Unpadded: five past the hour gives "5".
		return format("m", time);
	}

	public static String formatDateYearMonth(long time) {
		return format("yyyy年MM月", time);
	}

	public static String getWeekOfDate(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so getWeek receives 0 for Sunday
		// through 6 for Saturday.
		return getWeek(cal.get(Calendar.DAY_OF_WEEK) - 1);
	}

	public static String formatNomalDate(long time) {
		return format("yyyy-MM-dd", time);
	}

	public static String formatNomalTime(long time) {
		return format("HH:mm", time);
	}

	public static String eventFormatDate(long time) {
		return format("MM-dd HH:mm", time);
	}

	public static String formatEventDate(long time) {
		return format("yyyy年MM月dd日", time);
	}

	public static String eventAllFormatDate(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	public static String formatDate(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** 活动时间 for the share text: start, and the end when it is later */
	public static String formatEventTime(EventModel event) {
		String text = format("yyyy-MM-dd HH:mm", event.getStartTime());
		// An end equal to or before the start is left out, so an unset end shows only the start.
		if (event.getEndTime() > event.getStartTime()) {
			text += "至" + endText(event, "yyyy-MM-dd HH:mm");
		}
		return text;
	}

	/** 活动时间 in the details header */
	public static String formatChinaEventTime(EventModel event) {
		String text = format("yyyy年MM月dd日 HH:mm", event.getStartTime());
		if (event.getEndTime() > event.getStartTime()) {
			text += " 至 " + endText(event, "yyyy年MM月dd日 HH:mm");
		}
		return text;
	}

	/** The end time, only its hour and minute when it falls on the start day. */
	private static String endText(EventModel event, String pattern) {
		// Days are compared as yyyy-MM-dd strings in the default zone. A start at 09:00 and an end
		// at 17:30 on the same day give just "17:30" after the separator; an end on a later day
		// uses the full pattern.
		if (formatNomalDate(event.getStartTime()).equals(formatNomalDate(event.getEndTime()))) {
			return formatNomalTime(event.getEndTime());
		}
		return format(pattern, event.getEndTime());
	}

	// ---- 距离, given in metres

	/** "850米" or "1.2公里"; "" when the distance is unknown. */
	public static String getEventDistance(String distance) {
		try {
			// Null, empty or non-numeric input is caught and gives "". Below 1000 the metres are
			// truncated, so 850.9 gives "850米". At 1000 and above one decimal is kept, so 1234
			// gives "1.2公里", with the decimal mark of the default locale.
			double meter = Double.parseDouble(distance);
			if (meter < 1000) {
				return (int) meter + "米";
			}
			return String.format("%.1f公里", meter / 1000);
		} catch (Exception e) {
			return "";
		}
	}

	/** Whole kilometres, rounded up; Integer.MAX_VALUE when unknown. */
	public static int getTabDistance(String distance) {
		try {
			// Rounds up: 1 metre gives 1, 1001 gives 2 and 0 gives 0. Unparseable input gives
			// MAX_VALUE, which compares greater than any known distance.
			return (int) Math.ceil(Double.parseDouble(distance) / 1000);
		} catch (Exception e) {
			return Integer.MAX_VALUE;
		}
	}

	// ---- 图片

	/** 从相册选择, answered under request code 1 */
	public static void chooseImage(Activity activity) {
		Intent choosePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(choosePictureIntent, RESULT_IMAGE);
	}

	/**
	 * 拍照: the camera writes to a new file in the image folder, answered under request code 2.
	 * Returns that file's path ("" without SD card).
	 */
	public static String onCameraMethod(Activity activity) {
		// Stays "" when external storage is not mounted; in that case no camera is started.
		// Exceptions are swallowed.
		String strImgPath = "";
		try {
			Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
				File out = new File(getImageSavePath());
				if (!out.exists()) {
					out.mkdirs();
				}
				out = new File(out, fileName);
				strImgPath = out.getPath();
				// With EXTRA_OUTPUT set, the camera writes the photo to this file and the result
				// intent need not carry it, so the caller must keep the returned path.
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
				imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				activity.startActivityForResult(imageCaptureIntent, RESULT_CAPTURE_IMAGE);
			}
		} catch (Exception e) {
		}
		return strImgPath;
	}

	/** 活动照片拍照, the same as onCameraMethod */
	public static String onCameraImageMethod(Activity activity) {
		return onCameraMethod(activity);
	}

	/** The file path of a picked content Uri (its own path when the resolver knows none). */
	public static String getPath(Activity activity, Uri uri) {
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path == null ? uri.getPath() : path;
	}

	/**
	 * Opens the rotate screen on the picked photo; its result (request code 4, "imagepath") is the
	 * picture to use. Returns the given path.
	 */
	public static String getResizeImage(Activity activity, String path) {
		RotationImageActivity.actionLaunch(activity, path);
		return path;
	}

	/** Writes a copy bounded by width x height into the image folder; "" on failure. */
	public static String getResizeImage(String path, int width, int height) {
		Bitmap bitmap = getBitmapImage(path, width, height);
		if (bitmap == null) {
			return "";
		}
		// The copy gets a new millisecond-named file instead of replacing the source picture.
		return saveBitmap(bitmap, getImageSavePath() + System.currentTimeMillis() + ".jpg");
	}

	/** The picture decoded and scaled down to fit width x height; null on failure. */
	public static Bitmap getBitmapImage(String path, int width, int height) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels. A size of zero or less
		// means the file is not a decodable image.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0) {
			return null;
		}
		int scale = 1;
		// Doubles the sample size while the halved image still covers the target on both axes. For
		// example, a 4000x3000 photo with an 800x600 target gets scale 4 (1000x750), because 8
		// would give 500x375.
		while (o.outWidth / (scale * 2) >= width && o.outHeight / (scale * 2) >= height) {
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, o2);
		if (bitmap == null) {
			return null;
		}
		// Keeps the aspect ratio and never enlarges: the 1000x750 decode becomes 800x600 at ratio
		// 0.8. A picture already inside the box is returned as decoded, and each side is at least
		// 1 pixel.
		float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (ratio < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * ratio)),
					Math.max(1, (int) (bitmap.getHeight() * ratio)), true);
		}
		return bitmap;
	}

	/** 裁剪: the centred square of the picture */
	public static Bitmap ImageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		// Trims the longer side equally from both ends: a 400x300 picture gives a 300x300 square
		// starting at x=50.
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
	}

	/** Saves the picture into the avatar folder and returns its path ("" on failure). */
	public static String saveMyBitmap(Bitmap bitmap) {
		return saveBitmap(bitmap, getAppPath() + "Image/Avatar/" + System.currentTimeMillis() + ".jpg");
	}

	private static String saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			// Creates missing folders first. A path with no parent makes this throw, and the
			// method then returns "".
			file.getParentFile().mkdirs();
			fos = new FileOutputStream(file);
			// Always writes JPEG at quality 90, whatever the source was. The path is returned only
			// after the flush, and the stream is closed on every path out.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			return path;
		} catch (Exception e) {
			return "";
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 圆角图片 with corner radius pixels */
	public static Bitmap toRoundCornerImage(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Draws the rounded mask first. SRC_IN then keeps the bitmap's pixels only where the mask
		// is opaque, so the corners end up transparent and the mask colour never shows.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 平铺背景 */
	public static void setTileBackGround(Activity activity, RelativeLayout layout) {
		Drawable drawable = activity.getResources().getDrawable(R.drawable.city_bg);
		// Only a BitmapDrawable can tile; any other drawable is set as it stands.
		if (drawable instanceof BitmapDrawable) {
			((BitmapDrawable) drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
		layout.setBackgroundDrawable(drawable);
	}

	// ---- 目录, each ending with "/"

	/** <sd>/RenvaRia/ */
	private static String getAppPath() {
		return getSDCardPath() + "/RenvaRia/";
	}

	public static void createFolder(String sub) {
		new File(getAppPath() + sub).mkdirs();
	}

	/** 图片缓存 */
	public static String getImageSavePath() {
		return getAppPath() + "Image/";
	}

	/** 相册缩略图 */
	public static String getCameraSavePath() {
		return getAppPath() + "Image/Thumbnail/";
	}

	/** 保存的图片, the folder ViewImageActivity names in its toast */
	public static String getSaveImage() {
		String path = getAppPath() + "Image/Save/";
		// Unlike the other folder getters, this one also creates the folder.
		new File(path).mkdirs();
		return path;
	}

	// ---- 屏幕和输入法

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static void closeInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With nothing focused, the window's root view still supplies a token for hiding the
			// keyboard.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void openInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// Without a focused view nothing is shown. SHOW_IMPLICIT leaves it to the system whether
		// the keyboard appears.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static boolean isEmail(String email) {
		// Null or empty input fails before the pattern runs.
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
