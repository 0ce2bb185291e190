/*
 * A FrameLayout that stacks an ImageView with a centred progress spinner and loads an image into
 * it through AsyncImageViewTask. SetImgPath shows the spinner and starts a task with the stored
 * target size and folder. The task, with this view as its callback, returns the cached file path
 * through onImageRequestEnded, which hides the spinner and stores the path for getImageClientPath.
 * Only the constructor that takes an AttributeSet calls init to create the child views.
 */
package com.renvaria.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvaria.image.ImageRequest;
import com.renvaria.util.Util;

public class AsyncProgressImageView extends FrameLayout implements
		ImageRequest.ImageRequestCallback {

	private ImageView aiv;
	private ProgressBar progress = null;
	/**
	 * Passed to each new task, so setImageWidthHeight must be called before SetImgPath to take
	 * effect.
	 */
	private int mWidth = 480, mHeight = 600;
	private String clientPath = "";

	public AsyncProgressImageView(Context context) {
		super(context);
	}

	public AsyncProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AsyncProgressImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化进度条和图片组件
	 * 
	 * @param context
	 */
	private void init(Context context) {
		aiv = new ImageView(context);
		progress = new ProgressBar(context);
		addView(aiv);
		addView(progress);
		LayoutParams progressLytp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutParams imgLytp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		progressLytp.gravity = Gravity.CENTER;

		progress.setLayoutParams(progressLytp);
		progress.setVisibility(View.GONE);

		// CENTER_CROP scales the image to cover the view and crops whatever overflows.
		aiv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		aiv.setLayoutParams(imgLytp);
	}

	public void setClientPath(String ClientPath) {
		this.clientPath = ClientPath;
	}

	public void setScreen_width(int screen_width) {

	}

	public void setImageWidthHeight(int mWidth, int mHeight) {
		this.mWidth = mWidth;
		this.mHeight = mHeight;
	}

	/**
	 * ImageView自定义图片的显示 传入图片URL（注意联网读入权限）
	 */
	public void SetImgPath(final String urlStr, final String md5) {
		// The spinner stays visible until a callback hides it; the task's onPostExecute calls only
		// onImageRequestEnded.
		progress.setVisibility(View.VISIBLE);
		AsyncImageViewTask asyncTask = new AsyncImageViewTask(aiv, progress,
				this, mWidth, mHeight);
		// The order matters: the task reads these parameters as URL, file name and folder.
		asyncTask.execute(urlStr, md5, clientPath);
	}

	String imageClientPath = "";

	public String getImageClientPath() {
		return imageClientPath;
	}

	public void setImageClientPath(String imageClientPath) {
		this.imageClientPath = imageClientPath;
	}

	@Override
	public void onImageRequestStarted(ImageRequest imageRequest) {
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onImageRequestFailed(ImageRequest imageRequest, Throwable error) {
		progress.setVisibility(View.GONE);
	}

	@Override
	public void onImageRequestEnded(ImageRequest imgRequest, Bitmap image,
			String clientPath) {
		progress.setVisibility(View.GONE);
		Util.showLog("asdasdasdafasfd", clientPath);
		Util.showLog("Image", "ddddddddddddddddddddddddddd");
		setImageClientPath(clientPath);
	}

	@Override
	public void onImageRequestCancelled(ImageRequest imageRequest) {
		progress.setVisibility(View.GONE);
	}
}
