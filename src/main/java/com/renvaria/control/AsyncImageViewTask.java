/*
 * Loads one image in the background and shows it in an ImageView. doInBackground takes a URL, a
 * file name and a folder as its three parameters. It reads the file folder+name if that file
 * exists; otherwise it first downloads the URL into that file, then decodes and scales the bitmap.
 * onPostExecute sets the result on the view and reports the file path through the callback.
 */
package com.renvaria.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvaria.image.ImageRequest;
import com.renvaria.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class AsyncImageViewTask extends AsyncTask<String, String, Bitmap> {

	private SimpleZoomListener mZoomListener;

	ImageView imageView;
	private ImageRequest.ImageRequestCallback callback = null;
	private ProgressBar progress;
	/**
	 * The target size for resizeBitmap; resizeBitmap may lower mHeight to fit the scaled image.
	 */
	private int mWidth = 480, mHeight = 600;
	/**
	 * Filled from the execute parameters in doInBackground and read again in onPostExecute to
	 * build the reported path.
	 */
	String path = "", md5 = "", clientPath = "";

	public AsyncImageViewTask(ImageView imageView, ProgressBar progress,
			ImageRequest.ImageRequestCallback callback, int mWidth, int mHeight) {
		this.imageView = imageView;
		this.progress = progress;
		this.callback = callback;
		this.mWidth = mWidth;
		this.mHeight = mHeight;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bit = null;
		InputStream inputStream;
		path = params[0];
		md5 = params[1];
		clientPath = params[2];
		try {
			// The folder and the name are joined with no separator, so clientPath must end with
			// one.
			if (new File(clientPath + md5).exists()) {
				Util.showLog("exists", path + "-----" + clientPath + md5);
				inputStream = new FileInputStream(clientPath + md5);
			} else {
				URL url = new URL(path);

				inputStream = url.openStream();
				File folder = new File(clientPath);
				folder.mkdirs();
				FileOutputStream fos = null;
				File file;
				try {
					file = new File(clientPath + md5);
					fos = new FileOutputStream(file);
					int numread;
					byte[] buf = new byte[1024 * 10];
					while ((numread = inputStream.read(buf)) != -1) {
						fos.write(buf, 0, numread);
					}
				} catch (Exception e) {
					if (fos != null) {
						fos.close();
					}
					// A broken copy is not kept as the cached image.
					new File(clientPath + md5).delete();
				} finally {
					if (fos != null) {
						fos.close();
					}
				}
				inputStream.close();
				// After a download, the image is read back from the saved file, because the
				// network stream has already been consumed.
				inputStream = new FileInputStream(clientPath + md5);
			}
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			bit = resizeBitmap(bitmap);
			inputStream.close();
		} catch (Exception e) {
		}
		return bit;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		imageView.setImageBitmap(result);
		callback.onImageRequestEnded(null, null, clientPath + md5);
		super.onPostExecute(result);
	}

	public Bitmap resizeBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		// For a 960x1600 source with mWidth 480 and mHeight 600, sx is 0.5 and h1 is 800, so
		// mHeight stays 600. For a 960x1000 source, h1 is 500 and mHeight becomes 500.
		float sx = ((float) mWidth / w);
		float h1 = h * sx;
		if (h1 <= mHeight) {
			mHeight = (int) h1;
		}
		Bitmap newbm = null;
		Matrix matrix = new Matrix();
		try {
			// The matrix scales by sx, so the whole width shrinks to mWidth and the height is cut
			// at mHeight.
			matrix.postScale(sx, sx);
			// The source rows kept are mHeight / sx: with sx 0.5 and mHeight 600, that is the top
			// 1200 of 1600 rows.
			newbm = Bitmap.createBitmap(bitmap, 0, 0, w, (int) (mHeight / sx), matrix,
					true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If createBitmap threw, the unscaled decoded bitmap is returned instead.
		if (newbm == null) {
			newbm = bitmap;
		}
		return newbm;
	}
}
