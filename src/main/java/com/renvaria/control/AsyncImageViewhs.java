/*
 * An ImageView that asks IMCore to fetch the image for a URL and then shows the resulting local
 * file. SetImgPath passes this view, the URL, the ClientPath folder and an md5 name to CompareImg.
 * The result comes back through onLoadingEnded, and on state 200 refreshImage decodes the file on
 * the UI thread. Decoded bitmaps are kept in CoreUtil's soft-reference cache, keyed by the MD5 of
 * the file content, and an optional IcontrolListener is told once the image is set.
 */
package com.renvaria.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvaria.core.CoreUtil;
import com.renvaria.core.IMCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;

public class AsyncImageViewhs extends ImageView implements IcontrolListener {

	/**
	 * The folder given to CompareImg for local copies; it is read when SetImgPath runs, so set it
	 * before that call.
	 */
	private String ClientPath = "";
	private IcontrolListener listener = null;

	public AsyncImageViewhs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AsyncImageViewhs(Context context) {
		super(context);
	}

	public AsyncImageViewhs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getClientPath() {
		return ClientPath;
	}

	public void setClientPath(String ClientPath) {
		this.ClientPath = ClientPath;
	}

	/** 对外去用的接口 **/
	public void SetImgPath(final String urlStr) {
		SetImgPath(urlStr, "");
	}

	public void SetImgPath(final String urlStr, final String md5) {
		SetImgPath(urlStr, md5, null);
	}

	public void SetImgPath(final String urlStr, final String md5,
			IcontrolListener icontrolListener) {
		// A null or blank URL returns early, leaving the image and the stored listener unchanged.
		if (urlStr == null || urlStr.trim().equals("")) {
			return;
		}
		// The listener is replaced on every load, so the shorter overloads, which pass null, clear
		// any earlier listener.
		listener = icontrolListener;

		IMCore.getInstance(getContext()).CompareImg(this, null, urlStr,
				ClientPath, getContext(), md5, 0, -1, false);
	}

	@Override
	public void onLoadingEnded(int stateCode, Drawable drawable) {

	}

	@Override
	public void onLoadingEnded(int stateCode, String ImagePath, int rotate,
			boolean isScreenShot) {
		// Any other state code is ignored, so the current image and imageClientPath stay as they
		// were.
		if (stateCode == 200) {
			setImageClientPath(ImagePath);
			refreshImage(ImagePath, AsyncImageViewhs.this, rotate,
					isScreenShot);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

	}

	public void refreshImage(final String imagePath, final AsyncImageViewhs aiv,
			final int rotate, final boolean isScreenShot) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				// Decoding runs inside this runnable, so file reading and MD5 hashing happen on
				// the UI thread. The listener then gets the fixed values 0, 0 and true, not the
				// ones received.
				Bitmap image = getSoftReferenceBitmap(imagePath, rotate);
				aiv.setImageBitmap(image);

				if (listener != null) {
					listener.onLoadingEnded(0, imagePath, 0, true);
				}

			}
		});
	}

	// 获取softreference Bitmap
	public Bitmap getSoftReferenceBitmap(String filePath, int rotate) {
		String MD5;
		Bitmap bitmap = null;
		try {
			// The key is the MD5 of the file's bytes, so two paths with identical content share
			// one cached bitmap.
			MD5 = CoreUtil.streamToMD5(new FileInputStream(new File(filePath)));

			// There are three cases: a live cached bitmap is reused; a cleared soft reference is
			// removed and the file is decoded again; a missing key decodes the file. In each case
			// the unrotated bitmap is what the cache holds, and rotation is applied afterwards to
			// a new bitmap.
			if (CoreUtil.getImageCache().containsKey(MD5)) {
				SoftReference<Bitmap> softReference = CoreUtil.getImageCache().get(MD5);
				bitmap = softReference.get();
				if (bitmap != null) {
					if (rotate != 0) {
						bitmap = rotateBitmap(rotate, bitmap);
					}
				} else {
					CoreUtil.getImageCache().remove(MD5);
					bitmap = decodeFile(new File(filePath));
					CoreUtil.getImageCache().put(MD5,
							new SoftReference<Bitmap>(bitmap));
					if (rotate != 0) {
						bitmap = rotateBitmap(rotate, bitmap);
					}
				}
			} else {
				bitmap = decodeFile(new File(filePath));
				CoreUtil.getImageCache().put(MD5,
						new SoftReference<Bitmap>(bitmap));
				if (rotate != 0) {
					bitmap = rotateBitmap(rotate, bitmap);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			CoreUtil.recycleMemory();
		}
		return bitmap;

	}

	/**
	 * 旋转bitmap
	 */
	protected Bitmap rotateBitmap(int rotate, Bitmap bitmap) {
		// 在下边被压缩的基础上再进行旋转

		Matrix matrixRight = new Matrix();
		int widthRight = bitmap.getWidth();
		int heightRight = bitmap.getHeight();
		// createBitmap with this matrix returns a new rotated bitmap, so at 90 or 270 degrees the
		// width and height swap.
		matrixRight.postRotate(rotate);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, widthRight, heightRight,
				matrixRight, true);

		return bitmap;
	}

	/**
	 * 读取本地文件，并处理压缩，得到bitmap
	 */
	protected Bitmap decodeFile(File file) {
		Bitmap bitmap = null;
		try {

			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), o);

			int REQUIRED_SIZE = 320;

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// The loop halves both sides while both halves stay at least 320. For example,
			// 2000x1500 becomes 1000x750 and then 500x375; the next halving would give 250, so
			// scale ends at 4.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeStream(new FileInputStream(file),
					null, o2);

		} catch (FileNotFoundException e) {
		}

		return bitmap;
	}

	/**
	 * 图片的处理
	 * 
	 * @param bitmap
	 * @param pixels圆角像素（0则为不做圆角处理）
	 * @return Bitmap
	 */
	public Bitmap toRoundCornerImage(Bitmap bitmap, int pixels) {
		// A null bitmap or a zero radius is returned unchanged.
		if (bitmap == null || pixels == 0) {
			return bitmap;
		}
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		Bitmap output;
		// The output is a square whose side is the shorter edge. Because the same rect is used as
		// source and destination, the top-left square of the source is kept.
		if (height < width) {
			output = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
			width = height;
		} else {
			output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
			height = width;
		}

		// The radius is scaled by the square's side relative to wh (360), using integer division.
		// With pixels 20, a 720 side gives 720 / 360 = 2 and a radius of 40; a 180 side gives 360
		// / 180 = 2 and a radius of 10.
		if (wh > height) {
			pixels = (int) ((pixels / (wh / height) * 100L) / 100L);
		} else {
			pixels = (int) ((pixels * (height / wh) * 100L) / 100L);
		}

		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// The rounded rectangle drawn first acts as a mask: SRC_IN keeps the bitmap only where the
		// mask is opaque, so the corners come out transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		bitmap = output;
		return bitmap;
	}

	private final int wh = 360;
	private int pixels = 0;

	public int getPixels() {
		return pixels;
	}

	public void setPixels(int pixels) {
		this.pixels = pixels;
	}

	String imageClientPath = "";

	public String getImageClientPath() {
		return imageClientPath;
	}

	public void setImageClientPath(String imageClientPath) {
		this.imageClientPath = imageClientPath;
	}
}
