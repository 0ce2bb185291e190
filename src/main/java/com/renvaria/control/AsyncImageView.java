/*
 * Shows a picture from a URL or a local path and throws away any result that comes back after the
 * view has moved on to another URL. SetImgPath records the wanted URL and calls load, or marks the
 * load as pending while paused. load hands the work either to a new thread or to IMCore, and both
 * routes end in loaded through the listener. loaded decodes, processes and rounds the bitmap, then
 * posts to the main looper, where the picture is applied only if mUrl still matches. mUrl is the
 * shared state behind every step, and clearing it lets the same URL load again.
 */
package com.renvaria.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvaria.core.CoreUtil;
import com.renvaria.core.IMCore;
import com.renvaria.image.ImageProcessor;
import com.renvaria.util.Util;

/**
 * ImageView that shows a picture from a URL. IMCore.CompareImg uses the file ClientPath + md5 when
 * it exists and downloads it there otherwise; the file is decoded off the UI thread and shown on
 * it. A local path (the album) is decoded directly.
 */
public class AsyncImageView extends ImageView {

	/**
	 * Bound to the main looper so that bitmaps decoded on other threads are applied to the view on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Passed unchanged to IMCore.CompareImg and stays empty until setClientPath is called.
	 */
	private String ClientPath = "";
	/** The URL now shown or loading; a late result of another URL is dropped */
	private String mUrl = "";
	/**
	 * Never null, because SetImgPath stores an empty string in place of a null md5.
	 */
	private String mMd5 = "";
	private boolean mPaused = false;
	/** A load waits for setPaused(false) */
	private boolean mPending = false;
	/** The placeholder shows until the picture comes */
	private boolean mLoading = false;
	/**
	 * 0 means no placeholder, so during a load the previous picture stays visible.
	 */
	private int mDefaultResId = 0;
	private int pixels = 0;
	/**
	 * Applied before corner rounding, and only to a bitmap that decoded to non-null.
	 */
	private ImageProcessor mImageProcessor = null;
	/**
	 * When set, this decoder replaces CoreUtil.getSoftReferenceBitmap, and the rotate value
	 * reported by the loader is ignored.
	 */
	private BitmapFactory.Options mOptions = null;
	private String imageClientPath = "";

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClientPath(String ClientPath) {
		this.ClientPath = ClientPath;
	}

	/** 对外去用的接口: the same URL again is not reloaded (see setmUrl) */
	public void SetImgPath(final String urlStr, final String md5) {
		// A null, blank or unchanged URL returns at once, so setting the same URL twice neither
		// restarts the load nor flashes the placeholder.
		if (urlStr == null || urlStr.trim().equals("") || urlStr.equals(mUrl)) {
			return;
		}
		mUrl = urlStr;
		mMd5 = md5 == null ? "" : md5;
		// Set before the placeholder is shown so that a setDefaultImageResource call made during
		// the load also shows its placeholder.
		mLoading = true;
		if (mDefaultResId != 0) {
			setImageResource(mDefaultResId);
		}
		// While paused, only the latest URL is remembered, and setPaused(false) then calls load
		// once for it.
		if (mPaused) {
			mPending = true;
		} else {
			load();
		}
	}

	private void load() {
		// Captured so that the callback compares against the URL this load started for, not
		// against whatever mUrl holds later.
		final String url = mUrl;
		mPending = false;
		final IcontrolListener listener = new IcontrolListener() {

			// Left empty: only the path variant of the callback leads on to loaded.
			@Override
			public void onLoadingEnded(int stateCode, Drawable drawable) {
			}

			@Override
			public void onLoadingEnded(int stateCode, String path, int rotate, boolean isScreenShot) {
				loaded(url, stateCode, path, rotate);
			}
		};
		// A leading slash marks a local file. It skips IMCore and reports code 200 with no
		// rotation from a new thread, so decoding still happens off the UI thread.
		if (url.startsWith("/")) {
			// 本地图片
			new Thread() {
				public void run() {
					listener.onLoadingEnded(200, url, 0, false);
				}
			}.start();
		} else {
			IMCore.getInstance(getContext()).CompareImg(listener, null, url, ClientPath, getContext(), mMd5, 0, -1, false);
		}
	}

	/**
	 * Runs on a worker thread: decodes and processes the file, then shows it on the UI thread if
	 * url is still the one wanted. A failed URL may be asked for again.
	 */
	private void loaded(final String url, int stateCode, final String path, int rotate) {
		Bitmap bitmap = null;
		// A non-200 code or a stale URL skips decoding entirely and leaves bitmap null, and the
		// posted runnable then handles that case.
		if (stateCode == 200 && url.equals(mUrl)) {
			if (mOptions != null) {
				bitmap = BitmapFactory.decodeFile(path, mOptions);
			} else {
				bitmap = CoreUtil.getSoftReferenceBitmap(path, rotate);
			}
			if (bitmap != null && mImageProcessor != null) {
				bitmap = mImageProcessor.processImage(bitmap);
			}
			// Rounding runs last, after any processor, and only when pixels is positive.
			if (bitmap != null && pixels > 0) {
				bitmap = Util.toRoundCornerImage(bitmap, pixels);
			}
		}
		final Bitmap image = bitmap;
		// Posted even when bitmap is null so that the UI thread can reset mLoading and clear mUrl.
		mHandler.post(new Runnable() {
			public void run() {
				// Checked again on the UI thread because mUrl may have changed while the bitmap
				// was decoding.
				if (!url.equals(mUrl)) {
					return;
				}
				mLoading = false;
				if (image == null) {
					// Clearing mUrl lets a later SetImgPath with the same URL try again, and the
					// view keeps whatever it showed.
					mUrl = "";
				} else {
					showImage(image, path);
				}
			}
		});
	}

	private void showImage(Bitmap image, String path) {
		// Calls super so this internal update bypasses the override below, which would clear mUrl
		// and the loading flags.
		super.setImageDrawable(new BitmapDrawable(getResources(), image));
		imageClientPath = path;
	}

	/** A picture set from outside replaces the one loading. */
	@Override
	public void setImageDrawable(Drawable drawable) {
		// With mUrl cleared, a late result for the previous URL fails the check in loaded and is
		// discarded.
		mUrl = "";
		mLoading = false;
		mPending = false;
		super.setImageDrawable(drawable);
	}

	/** Pauses loading while a list flings; a URL asked for meanwhile loads on resume. */
	public void setPaused(boolean paused) {
		mPaused = paused;
		if (!paused && mPending) {
			load();
		}
	}

	/** Placeholder shown while a picture loads */
	public void setDefaultImageResource(int resId) {
		mDefaultResId = resId;
		// Shown at once only while a load is in progress; otherwise it takes effect at the next
		// SetImgPath.
		if (mLoading) {
			setImageResource(resId);
		}
	}

	public void setImageProcessor(ImageProcessor imageProcessor) {
		mImageProcessor = imageProcessor;
	}

	/** Decode options of the file */
	public void setOptions(BitmapFactory.Options options) {
		mOptions = options;
	}

	/** Forgets the URL shown, so that the same URL loads again */
	public void setmUrl(String url) {
		mUrl = url;
	}

	/** 圆角像素 (0: square corners) */
	public void setPixels(int pixels) {
		this.pixels = pixels;
	}

	/** The local file of the picture shown */
	public String getImageClientPath() {
		return imageClientPath;
	}

	public void setImageClientPath(String imageClientPath) {
		this.imageClientPath = imageClientPath;
	}
}
