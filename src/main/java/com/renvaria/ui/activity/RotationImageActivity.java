/*
 * Lets the user rotate a picture before it is used. actionLaunch starts the screen for a result
 * and passes the image path as an extra, onNewIntent copies it into mImagepath, and initLayout
 * starts CameraLoadingTask. Its onPostExecute loads the image into mBitmap, scaling large ones so
 * the longer side is 640, and shows it. The left and right buttons rotate mBitmap a quarter turn
 * and redisplay it. OK writes mBitmap to a new JPEG and returns its path as "imagepath" with
 * RESULT_OK. mImagepath and mBitmap are shared by all these steps, and mBitmap is set only once
 * the task's post step has run.
 */
package com.renvaria.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片旋转Activity
 */
public class RotationImageActivity extends BaseActivity implements View.OnClickListener { 
	
	/**
	 * onNewIntent reads the path only from intents that carry this action, which actionLaunch
	 * sets.
	 */
	private static final String ACTION = "com.renvaria.ui.activity";
	private static final String EXTRA_BITMAP = "Bitmap";
	/**
	 * Request code given to startActivityForResult; the calling activity gets this screen's result
	 * under it.
	 */
	public static final int REQUEST_EVENT_IMAGE = 4;

	private String mImagepath = "";
	private TextView btnLeft;
	private TextView btnRight;
	private TextView btnOK;
	private TextView tvTitle;
	private TextView tvBack;
	private ImageView ivImage;
	private RelativeLayout rlBig;
	private Bitmap mBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rotation_image_activity_view);
		initLayout();
	}

	/**
	 * ctx is cast to Activity, so the caller must be an Activity for the result to come back.
	 */
	public static void actionLaunch(Context ctx, String imagePath) {
		Intent i = new Intent(ctx, RotationImageActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_BITMAP, imagePath);
		((Activity)ctx).startActivityForResult(i,REQUEST_EVENT_IMAGE);
	}

	public void initLayout() {
		// Called directly so the launching intent's path is in mImagepath before the loading task
		// reads it.
		onNewIntent(getIntent());
		rlBig = (RelativeLayout) findViewById(R.id.relativeLayout_camero);
		Util.setTileBackGround(this,rlBig);
		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvTitle.setText("旋转照片");
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		btnOK = (TextView) findViewById(R.id.tvButton);
		btnOK.setVisibility(View.VISIBLE);
		btnOK.setText("  确定  ");
		btnOK.setBackgroundResource(R.drawable.button_send_selector);
		ivImage = (ImageView) findViewById(R.id.iv_image);
		btnLeft = (TextView) findViewById(R.id.btn_left);
		btnRight = (TextView) findViewById(R.id.btn_right);

		btnOK.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		
		// The task's background step only waits 100 ms. The decoding runs in onPostExecute on the
		// UI thread, after the views above are set up.
		CameraLoadingTask clt = new CameraLoadingTask() ;
		clt.execute("");
	}
	
	
	/**
	 * Returns null if reading fails. If either side is 640 or more, decodes at half size, scales
	 * the longer side to 640, saves the result as a new JPEG and points mImagepath at it; if that
	 * save fails, the scaled bitmap is still returned and mImagepath keeps the original. Example:
	 * 3000x2000 decodes to 1500x1000, then becomes 640x426. A 700x300 image decodes to 350x150 and
	 * stays that size. Smaller images decode in full and keep their path.
	 */
	private Bitmap getResizeImage(String path) {
		Bitmap b =null;
		int width, height;
		try {
			// 原图片
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(path), null, opts);
			width = opts.outWidth;
			height = opts.outHeight;
			float reqWidth = 640.0f;
			float reqHeight = 640.0f;
			// 计算压缩比率
			if (!(width < reqWidth) || !(height < reqHeight)) {
				// 图片比较大(STEP 1 )
				// 压缩图片订价为原来的百分之50
				opts.inJustDecodeBounds = false;
				// Halves each side at decode time, a quarter of the pixels, before reSizeImage
				// scales further.
				opts.inSampleSize = 2;
				Bitmap bi = BitmapFactory.decodeStream(new FileInputStream(path), null, opts);

				b = reSizeImage(bi);

				String sendFilePath = Util.getSDCardPath() + "/" + "RenvaRia/Image/" + createName(System.currentTimeMillis())
						+ ".jpg";
				saveMyBitmap(b, sendFilePath);// 重新保存到SD卡，保存为伸缩过后的图片
				mImagepath = sendFilePath;// 图片路径替换
			} else {
				// 图片较小(STEP 2)
				try {
					BitmapFactory.Options option = new BitmapFactory.Options();
					b = BitmapFactory.decodeStream(new FileInputStream(path), null, option);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return b;
		}
		return b;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// Other intents leave mImagepath unchanged, which starts as an empty string.
		if(action != null && action.equals(ACTION)){
			mImagepath = extras.getString(EXTRA_BITMAP);
			Util.showLog("bitmap", "bitmap is null：" + mImagepath);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		case R.id.tvButton:
			try {
				// Writes the current, possibly rotated, bitmap to a new file. That call also
				// updates mImagepath, which is returned below, once the file is written.
				saveMyBitmap(mBitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Intent data=new Intent();
			Bundle bundle=new Bundle();
			data.putExtra("imagepath",mImagepath);
			data.putExtras(bundle);
			setResult(RESULT_OK,data);
			
			finish();
			break;
		// A positive angle turns the picture a quarter turn clockwise on screen, and width and
		// height swap, so 640x426 becomes 426x640. Each press builds a new bitmap from the current
		// one, so turns add up.
		case R.id.btn_left:
			Matrix matrix = new Matrix();
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			matrix.postRotate(90);
			Bitmap resizeBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, matrix, true);
			mBitmap = resizeBitmap;
			setNewImage(resizeBitmap);
			break;
		case R.id.btn_right:
			Matrix matrixRight = new Matrix();
			int widthRight = mBitmap.getWidth();
			int heightRight = mBitmap.getHeight();
			// The opposite quarter turn; four presses of either button return to the starting
			// orientation.
			matrixRight.postRotate(-90);
			Bitmap resizeBitmapRight = Bitmap.createBitmap(mBitmap, 0, 0, widthRight, heightRight, matrixRight, true);
			mBitmap = resizeBitmapRight;
			setNewImage(resizeBitmapRight);
			break;
		}
	}
	
	/**
	 * Posted with runOnUiThread so it may be called from any thread.
	 */
	public void setNewImage(final Bitmap bit) {
		runOnUiThread(new Runnable() {
			public void run() {
				ivImage.setImageBitmap(bit);
			}
		});
	}
	
	/**
	 * Saves as JPEG quality 90 under a name built from the current second, and makes mImagepath
	 * point to it once written; a failed save leaves mImagepath as it was. Two saves in the same
	 * second use the same file.
	 */
	public void saveMyBitmap(Bitmap bitmap) throws IOException {

		String filePath = Util.getSDCardPath() + "/" + "RenvaRia/Image/" + createName(System.currentTimeMillis())
				+ ".jpg";

		File f = new File(filePath);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut)) {
			mImagepath = filePath;
		}
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives a 14-digit stamp with pattern yyyyMMddkkmmss, so the file name changes only once per
	 * second.
	 */
	private static String createName(long dateTaken) {
		return DateFormat.format("yyyyMMddkkmmss", dateTaken).toString();
	}
	
	/**
	 * True only when the external storage state equals MEDIA_MOUNTED.
	 */
	public static boolean isExistSDCard() {
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
	}
	
	@SuppressWarnings("unused")
	private Bitmap getBitampByPath(String imgPath) {
		FileInputStream is = null;
		Bitmap bitmap = null;
		try {
			File imagefile = new File(imgPath);
			is = new FileInputStream(imagefile);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}
	
	/**
	 * Scales the longer side to 640 and keeps the aspect ratio, cutting the other side to an int:
	 * 1500x1000 gives a factor of 640/1500, so 1000 becomes 426.67 and then 426. A square 800x800
	 * takes the width branch and becomes 640x640. When both sides are under 640 the same bitmap
	 * object is returned.
	 */
	public Bitmap reSizeImage(Bitmap bitmapOrg) {
		// 获取这个图片的宽和高
		// 原图尺寸
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		// 定义预转换成的图片的宽度和高度
		float reqWidth = 640.0f;
		float reqHeight = 640.0f;
		float newWidth = 640;
		float newHeight = 640;
		// 计算缩放比例
		if (!(width < reqWidth) || !(height < reqHeight)) {
			if (height > width) {
				newHeight = 640.0f;
				float scaleHeight = (newHeight / height);
				newWidth = width * scaleHeight;
			}else{
				newWidth = 640.0f;
				float scale = (newWidth / width);
				newHeight = height * scale;
			}

			Util.showLog("ImagePath", "imageWidth:" + newWidth + ",imageHeight:" + newHeight + ",yuanWidth:" + width + ",yuanHeight:" + height);

			Matrix matrix = new Matrix();
			matrix.postScale(newWidth, newHeight);
			return Bitmap.createScaledBitmap(bitmapOrg, (int) newWidth, (int) newHeight, true);
		} else {
			return bitmapOrg;
		}
	}
	
	/**
	 * Writes JPEG quality 90 to the given path and leaves mImagepath alone; getResizeImage updates
	 * the path itself after this call. An existing file at that path is overwritten.
	 */
	public void saveMyBitmap(Bitmap bitmap,String filePath) throws IOException {
		File f = new File(filePath);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only waits in the background, so the image is loaded on the UI thread once the layout is in
	 * place.
	 */
	class CameraLoadingTask extends AsyncTask<String, Integer, Long> {

		@Override
		protected Long doInBackground(String... params) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// getResizeImage may point mImagepath at a new downscaled copy, and the rotation
			// buttons then work on this bitmap.
			mBitmap = getResizeImage(mImagepath);
			setNewImage(mBitmap); 
		}

	}
}
