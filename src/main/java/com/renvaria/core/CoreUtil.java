/*
 * Gathers static helpers: MD5 hashing of streams, a saved current city, external-storage checks,
 * parsing and writing of profile form fields, relative labels for event times, punctuation cleanup
 * and a bitmap memory cache. Images go through getSoftReferenceBitmap, which uses streamToMD5 on
 * the file's content as a cache key, decodes a downscaled copy through decodeFile on a miss, and
 * keeps it as a soft reference in the shared imageCache; recycleMemory empties that cache. Event
 * labels come from getWeekorDays, which relies on getDays, getWeek and getNTATday.
 */
package com.renvaria.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;

import com.renvaria.model.Ufield;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreUtil implements CoreIConstant {

	/**
	 * 转换成md5
	 * 
	 * @param is
	 * @return
	 */
	public static String streamToMD5(InputStream is) {
		// Reads the stream in 1 KB chunks until read reports no more bytes, then returns the
		// digest as 32 lowercase hex characters. Any exception, including a missing MD5 algorithm
		// or a read error, yields null. The stream is left open for the caller to close.
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[1024];
			int length = 0;
			while ((length = is.read(buf)) > 0) {
				md5.update(buf, 0, length);
			}
			return toHexString(md5.digest());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 转换成String
	 * 
	 * @param b
	 * @return
	 */
	private static String toHexString(byte[] b) {
		char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xf0 before the unsigned shift keeps negative bytes in the 0–15 index
			// range: byte -1 (0xff) gives index 15 twice, so "ff". The high nibble is written
			// first.
			sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
			sb.append(hexChar[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * 保存将城市
	 * 
	 * @param context
	 * @param content
	 */
	public static void setCurrentCity(Context context, String content) {
		// Stores the city under key "city" in the private preference file "CurrentCity"; commit
		// writes synchronously before returning.
		SharedPreferences s = context.getSharedPreferences("CurrentCity",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = s.edit();
		editor.putString("city", content);
		editor.commit();
	}

	/**
	 * 取SD卡路径
	 * 
	 * @return
	 */
	private static String sdCardPath = null;

	public static String getSDCardPath() {
		// Once a path has been found, every later call returns it without rechecking the mount
		// state. While the card is unmounted the result stays null, so the check repeats on the
		// next call.
		if (sdCardPath != null)
			return sdCardPath;

		File sdDir = null;
		boolean sdCardExist = isExistSDCard();

		if (sdCardExist)
			sdDir = Environment.getExternalStorageDirectory();// 获取目录

		if (sdDir == null) {
			sdCardPath = null;
		} else {
			sdCardPath = sdDir.toString();
		}
		return sdCardPath;
	}

	/**
	 * 检查读取文件是否存在
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isExistFile(String path) {
		boolean flag = false;
		// A null or empty path returns false without touching the file system.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 检测sd卡是否准备好
	 * 
	 * @return
	 */
	public static boolean isExistSDCard() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 日志类, 不输出任何日志
	 */
	public static class Log {

		/**
		 * Discards every message, so calls to CoreUtil.Log.e produce no output.
		 */
		public static void e(String tag, String msg) {
		}
	}

	/**
	 * 解析表单字段列表
	 * 
	 * @param ufieldJson
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<Ufield> getUfields(String ufieldJson)
			throws JSONException {
		// An empty string returns null rather than an empty list; a null argument throws
		// NullPointerException here.
		if (ufieldJson.equals("")) {
			return null;
		}
		// The fragment is wrapped with an unquoted key and a semicolon separator, which org.json's
		// lenient parser accepts, so the input must itself be a JSON array of objects. Each
		// element needs a "name" string or getString throws JSONException; names unknown to
		// getUfield still add an empty Ufield.
		String jsonStr = "{c:200;eventufield:"
				+ ufieldJson
				+ "}";// 因为所传的字符串不是标准的json格式
		JSONObject json = new JSONObject(jsonStr);
		ArrayList<Ufield> ufieldList = new ArrayList<Ufield>();
		JSONArray ufields = json.getJSONArray("eventufield");
		for (int i = 0; i < ufields.length(); i++) {
			JSONObject temp = ufields.getJSONObject(i);
			String name = temp.getString("name");

			Ufield ufield = getUfield(name);
			ufieldList.add(ufield);
		}
		return ufieldList;
	}

	/**
	 * 得到对应表单中的Item实体类
	 * 
	 * @param name
	 */
	public static Ufield getUfield(String name) {
		// Maps a known field name to a fixed id from 1 to 30, stores the name as the request
		// parameter and sets a Chinese label. "bloodtype" gets an empty label, and an unknown name
		// returns a Ufield with none of these set.
		Ufield ufield = new Ufield();
		if (name.equals("realname")) {// 真实姓名
			ufield.setUfieldId(1);
			ufield.setUfieldParam(name);
			ufield.setText("真实姓名");
		} else if (name.equals("gender")) {// 性别
			ufield.setUfieldId(2);
			ufield.setUfieldParam(name);
			ufield.setText("性别");
		} else if (name.equals("birthday")) {// 生日
			ufield.setUfieldId(3);
			ufield.setUfieldParam(name);
			ufield.setText("生日");
		} else if (name.equals("telephone")) {// 固定电话
			ufield.setUfieldId(4);
			ufield.setUfieldParam(name);
			ufield.setText("固定电话");
		} else if (name.equals("mobile")) {// 手机
			ufield.setUfieldId(5);
			ufield.setUfieldParam(name);
			ufield.setText("手机");
		} else if (name.equals("idcardtype")) {// 证件类型
			ufield.setUfieldId(6);
			ufield.setUfieldParam(name);
			ufield.setText("证件类型");
		} else if (name.equals("idcard")) {// 证件
			ufield.setUfieldId(7);
			ufield.setUfieldParam(name);
			ufield.setText("证件");
		} else if (name.equals("address")) {// 邮寄地址
			ufield.setUfieldId(8);
			ufield.setUfieldParam(name);
			ufield.setText("邮寄地址");
		} else if (name.equals("zipcode")) {// 邮编
			ufield.setUfieldId(9);
			ufield.setUfieldParam(name);
			ufield.setText("邮编");
		} else if (name.equals("birthcity")) {// 出生城市
			ufield.setUfieldId(10);
			ufield.setUfieldParam(name);
			ufield.setText("出生城市");
		} else if (name.equals("birthdist")) {// 出生地
			ufield.setUfieldId(11);
			ufield.setUfieldParam(name);
			ufield.setText("出生地");
		} else if (name.equals("birthcommunity")) {// 出生小区
			ufield.setUfieldId(12);
			ufield.setUfieldParam(name);
			ufield.setText("出生小区");
		} else if (name.equals("residecity")) {// 居住地
			ufield.setUfieldId(13);
			ufield.setUfieldParam(name);
			ufield.setText("居住地");
		} else if (name.equals("graduateschool")) {// 毕业学校
			ufield.setUfieldId(14);
			ufield.setUfieldParam(name);
			ufield.setText("毕业学校");
		} else if (name.equals("education")) {// 学历
			ufield.setUfieldId(15);
			ufield.setUfieldParam(name);
			ufield.setText("学历");
		} else if (name.equals("company")) {// 公司
			ufield.setUfieldId(16);
			ufield.setUfieldParam(name);
			ufield.setText("公司");
		} else if (name.equals("occupation")) {// 职业
			ufield.setUfieldId(17);
			ufield.setUfieldParam(name);
			ufield.setText("职业");
		} else if (name.equals("position")) {// 职位
			ufield.setUfieldId(18);
			ufield.setUfieldParam(name);
			ufield.setText("职位");
		} else if (name.equals("revenue")) {// 年收入
			ufield.setUfieldId(19);
			ufield.setUfieldParam(name);
			ufield.setText("年收入");
		} else if (name.equals("affectivestatus")) {// 情感状态
			ufield.setUfieldId(20);
			ufield.setUfieldParam(name);
			ufield.setText("情感状态");
		} else if (name.equals("lookingfor")) {// 交友目的
			ufield.setUfieldId(21);
			ufield.setUfieldParam(name);
			ufield.setText("交友目的");
		} else if (name.equals("bloodtype")) {// 血型
			ufield.setUfieldId(22);
			ufield.setUfieldParam(name);
			ufield.setText("");
		} else if (name.equals("alipay")) {// 支付方式
			ufield.setUfieldId(23);
			ufield.setUfieldParam(name);
			ufield.setText("支付方式");
		} else if (name.equals("qq")) {// QQ
			ufield.setUfieldId(24);
			ufield.setUfieldParam(name);
			ufield.setText("QQ");
		} else if (name.equals("msn")) {// MSN
			ufield.setUfieldId(25);
			ufield.setUfieldParam(name);
			ufield.setText("MSN");
		} else if (name.equals("taobao")) {// 阿里旺旺
			ufield.setUfieldId(26);
			ufield.setUfieldParam(name);
			ufield.setText("阿里旺旺");
		} else if (name.equals("site")) {// 个人主页
			ufield.setUfieldId(27);
			ufield.setUfieldParam(name);
			ufield.setText("个人主页");
		} else if (name.equals("bio")) {// 自我介绍
			ufield.setUfieldId(28);
			ufield.setUfieldParam(name);
			ufield.setText("自我介绍");
		} else if (name.equals("interest")) {// 兴趣爱好
			ufield.setUfieldId(29);
			ufield.setUfieldParam(name);
			ufield.setText("兴趣爱好");
		} else if (name.equals("message")) {// 留言
			ufield.setUfieldId(30);
			ufield.setUfieldParam(name);
			ufield.setText("留言");
		}
		return ufield;
	}

	public static String getUfieldJsonStr(ArrayList<Ufield> ufields)
			throws JSONException {
		// Builds {"userfield":{param:value,...}} by concatenation, quoting each value through
		// JSONObject.quote after String.valueOf, so a null value becomes the text "null". For
		// realname "A" and gender 1 the result is {"userfield":{"realname":"A","gender":"1"}}.
		String json = "{\"userfield\":{";
		for (int i = 0; i < ufields.size(); i++) {
			Ufield ufield = ufields.get(i);
			json += "\"";
			json += ufield.getUfieldParam();
			json += "\":";
			json += JSONObject.quote(String.valueOf(ufield.getValue()));
			json += ",";
		}
		// Drops the comma left after the last field.
		json = json.substring(0, json.length() - 1);
		json += "}}";
		return json;
	}

	public static String getWeekorDays(String btime, String etime) {
		// Times arrive as Unix seconds and are scaled to milliseconds; an empty etime makes the
		// event end when it begins. The result is a label followed by ",0" for ongoing, ",-1" for
		// past or ",1" for future.
		long beginTime = Long.parseLong(btime) * 1000;
		long endTime = etime.equals("") ? beginTime : Long.parseLong(etime)
				* 1000;
		String result = "";
		int dayOfWeek = 0;
		String startWeek;
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		// Today's weekday as 0 (Sunday) to 6 (Saturday), the same scale getWeek uses.
		dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		cal.setTimeInMillis(beginTime);
		startWeek = getWeek(cal.get(Calendar.DAY_OF_WEEK) - 1);

		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(beginTime);
		// Milliseconds are not reset, but beginTime came from whole seconds, so they are already
		// zero and beginDayStart is exactly midnight of the start day.
		cal1.set(Calendar.HOUR_OF_DAY, 0);
		cal1.set(Calendar.MINUTE, 0);
		cal1.set(Calendar.SECOND, 0);
		long beginDayStart = cal1.getTimeInMillis();

		// beginDayStart < now < endTime
		// 进行中
		if (beginDayStart < now && now < endTime) {
			result = "进行中";
			// getNTATday replaces the label with today, tomorrow or the day after when the start
			// day is within two days; otherwise the label stays.
			result = getNTATday(beginTime, result);
			result += ",0";
		} else {
			int downWeek = 0;
			int downTwoWeek = 0;
			// 过去
			if (beginDayStart < now) {
				// For past events, downWeek is the number of days elapsed since Sunday this week,
				// and downTwoWeek adds a week. With today Wednesday (3), a 5-day gap gives "上周"
				// plus the start weekday, and a 12-day gap gives "12天前".
				downWeek = dayOfWeek;
				downTwoWeek = dayOfWeek + 7;
				// Moving now to 23:59:59 today makes getDays count today as a whole day. The
				// future check below also sees this shifted value.
				cal.setTimeInMillis(now);
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				now = cal.getTimeInMillis();
				int days = getDays(beginTime, now);
				// 上周
				if (days <= downWeek) {
					result = "上周" + startWeek;
					// 两周内
				} else if (days <= downTwoWeek) {
					result = "上周" + startWeek;
					// 以外
				} else {
					result = days + "天前";
				}
				result = getNTATday(beginTime, result);
				result += ",-1";
			}

			// now < beginTime
			if (now < beginTime) {
				int upWeek = 0;
				int upTwoWeek = 0;
				// For future events, upWeek counts the days to the coming Sunday. With today
				// Wednesday, upWeek is 4 and upTwoWeek is 11, so a start 20 days ahead gives
				// "20天后".
				upWeek = 7 - dayOfWeek;
				upTwoWeek = 14 - dayOfWeek;

				cal.setTimeInMillis(now);
				// Truncating now to the start of today, with its milliseconds left as they are,
				// lets getDays round a partial day up.
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				now = cal.getTimeInMillis();

				// 下周
				int days = getDays(now, beginTime);
				if (days <= upWeek) {
					result = "下周" + startWeek;
					// 两周内
				} else if (days <= upTwoWeek) {
					result = "下周" + startWeek;
					// 以外
				} else {
					result = days + "天后";
				}
				result = getNTATday(beginTime, result);
				result += ",1";
			}
		}

		return result;
	}

	/**
	 * 24*60*60*1000 = 86,400,000 is computed in int and fits; the week value is multiplied as a
	 * long.
	 */
	public static long ONE_DAY_IN_MM = 24 * 60 * 60 * 1000,
			ONE_WEEK_IN_MM = 7 * ONE_DAY_IN_MM;

	/*
	 * 计算两个已转换成毫秒的日期间的天数
	 */
	public static int getDays(long t1, long t2) {
		// Divides the difference by one day and rounds any remainder up when t2 is after t1: 36
		// hours gives 2, exactly 24 hours gives 1 and zero gives 0.
		return (int) ((t2 - t1) % ONE_DAY_IN_MM == 0 ? (t2 - t1)
				/ ONE_DAY_IN_MM : (t2 - t1) / ONE_DAY_IN_MM + 1);

	}

	/**
	 * Indexed by month 1–12 with slot 0 unused; February is always 28.
	 */
	private static int[] Days_In_Month = { 0, 31, 28, 31, 30, 31, 30, 31, 31,
			30, 31, 30, 31 };

	public static String getWeek(int dayOfWeek) {
		String week = "";
		// Expects Calendar.DAY_OF_WEEK minus one, so 0 is Sunday; any other value returns an empty
		// string.
		switch (dayOfWeek) {
		case 1:
			week = "周一";
			break;
		case 2:
			week = "周二";
			break;
		case 3:
			week = "周三";
			break;
		case 4:
			week = "周四";
			break;
		case 5:
			week = "周五";
			break;
		case 6:
			week = "周六";
			break;
		case 0:
			week = "周日";
			break;
		default:
			break;
		}
		return week;
	}

	public static String replaceDescription(String description) {
		// replaceAll treats each search string as a regular expression, but none of these contains
		// a metacharacter, so each is matched literally. HTML spaces and <BR /> become a space and
		// a newline. Full-width punctuation becomes its ASCII form, with 、 turned into a double
		// quote.
		return description.replaceAll("&nbsp;", " ").replaceAll("<BR />", "\n")
				.replaceAll("：", ":").replaceAll("——", "-")
				.replaceAll("。", ".").replaceAll("，", ",")
				.replaceAll("《", "<").replaceAll("》", ">")
				.replaceAll("？", "?").replaceAll("‘", "'")
				.replaceAll("’", "'").replaceAll("、", "\"")
				.replaceAll("、", "\"").replaceAll("【", "[")
				.replaceAll("】", "]").replaceAll("（", "(")
				.replaceAll("）", ")");
	}

	public static int dbVer = 8;

	private static String getNTATday(long time, String text) {
		// Today's month and day are read before the calendar is moved to the target time. Only
		// day-of-month values are compared, so the target's month and year are ignored.
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH);
		int today = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTimeInMillis(time);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int dayOffset = day - today;
		if (dayOffset < 0) {
			// A target day-of-month earlier than today is treated as next month by adding the
			// current month's length (the table counts months from 1). With 31 days, today 30 and
			// target 1 give 2.
			dayOffset = Days_In_Month[month + 1] + day - today;
		}
		// Offsets 0, 1 and 2 replace the caller's label with today, tomorrow and the day after;
		// any other offset returns the label unchanged.
		switch (dayOffset) {
		case 0:
			text = "今天";
			break;
		case 1:
			text = "明天";
			break;
		case 2:
			text = "后天";
			break;
		default:
			break;
		}
		return text;
	}

	/** 图片内存缓存 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache;

	/**
	 * Created on first use. Entries map a file's content MD5 to a soft reference, so the garbage
	 * collector may free the bitmap under memory pressure, leaving the key with an empty
	 * reference.
	 */
	public static HashMap<String, SoftReference<Bitmap>> getImageCache() {
		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Bitmap>>();
		}
		return imageCache;
	}

	/**
	 * 获取图片软引用
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap getSoftReferenceBitmap(String path, int degree) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> softReference;
		File file;
		InputStream is;
		String md5;
		try {
			file = new File(path);
			is = new FileInputStream(file);
			// The key is the content hash, so identical files at different paths share one entry;
			// the whole file is read on every lookup.
			md5 = streamToMD5(is);
			is.close();

			if (getImageCache().containsKey(md5)) {
				softReference = getImageCache().get(md5);
				// A key whose soft reference has been cleared is decoded again and stored under
				// the same key.
				bitmap = softReference.get();
				if (bitmap == null) {
					bitmap = decodeFile(file);
					// 旋转需要先来
					if (degree != 0 && bitmap != null) {
						Matrix m = new Matrix();
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();// 获得图片的宽高
						// Rotation is applied before caching, so the stored bitmap is already
						// rotated; createBitmap with filtering produces the rotated copy.
						m.postRotate(degree);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m,
								true);
					}

					getImageCache().put(md5, new SoftReference<Bitmap>(bitmap));
				}
			} else {
				bitmap = decodeFile(file);
				// 旋转需要先来
				if (degree != 0 && bitmap != null) {
					Matrix m = new Matrix();
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();// 获得图片的宽高
					m.postRotate(degree);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
				}

				getImageCache().put(md5, new SoftReference<Bitmap>(bitmap));
			}
		} catch (IOException e) {
			// An unreadable file leaves bitmap null, and null is what gets returned.
			e.printStackTrace();
		} catch (OutOfMemoryError me) {
			// On memory exhaustion every cached reference is dropped before the lookup runs again.
			me.printStackTrace();
			recycleMemory();

			getSoftReferenceBitmap(path, degree);
		}
		return bitmap;
	}

	/**
	 * 清除图片缓存
	 */
	public static void recycleMemory() {
		// Clearing each soft reference before emptying the map also empties any of these
		// references that callers still hold. The bitmaps themselves are not recycled here.
		Set<String> key = getImageCache().keySet();
		for (String str : key) {
			SoftReference<Bitmap> sr = getImageCache().get(str);
			sr.clear();
		}
		getImageCache().clear();
	}

	/** 根据文件，获取 size 大小的Bitmap */
	protected static Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions into o, without allocating pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getAbsolutePath(), o);
			int size = 255;
			int width = o.outWidth;
			int height = o.outHeight;
			int scale = 1;
			// 宽高都不小于两倍 size 时减半
			while (width / 2 >= size && height / 2 >= size) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// An inSampleSize of 4 keeps every fourth pixel in each direction, cutting pixel
			// memory by about sixteen times.
			o2.inSampleSize = scale;
			FileInputStream fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
		}
		// Returns null when the file cannot be opened or decoded, since read failures are
		// swallowed above.
		return b;
	}
}
