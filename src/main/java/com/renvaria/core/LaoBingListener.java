package com.renvaria.core;

import android.graphics.Bitmap;

import com.renvaria.task.operation.BasicAnalytic;

/**
 * Callbacks fired by the core and its tasks, usually from worker threads rather than the UI
 * thread.
 */
public interface LaoBingListener {

	public static final boolean Debug = false;

	/**
	 * hasPending is true when commands were still queued at the moment of the call.
	 */
	public void commandExecutionComplete(boolean hasPending);

	public void startLogon();

	public void onFinish_LBK_Task(final BasicAnalytic analytic);

	/**
	 * 下载图片完成返回图片 （非聊天记录）
	 * 
	 * @param loadingProcess
	 *            下载进度
	 * @param bitmap
	 *            图片
	 */
	public void onFinishDownloadImg(final int loadingProcess, final Bitmap bitmap);

	/**
	 * index tells the caller which of several requests this image answers.
	 */
	public void onFinishDownloadImg(final int loadingProcess, final Bitmap bitmap,int index);
	
	/**
	 * type lets one listener route results from different requests.
	 */
	public void onFinishAnalytic(final int code, final String msg, final int type, final Object object, int have_next_page);

	/**
	 * 头像上传成功
	 * 
	 * @param statusCode
	 *            状态码 如果成功状态码为200 图片地址imageUrl 图片md5 md5 操作结果 desc
	 */
	public void onFinishUploadAvatar(int statusCode, String imageUrl, String md5, String desc);

	/**
	 * 点评信息上传图片 成功
	 * 
	 * @param statusCode
	 *            状态码 如果成功状态码为200 图片地址 imageUrl 图片名 fileName 图片MD5 md5 操作结果 desc
	 */
	public void onFinishUploadCommentFile(int statusCode, String imageUrl, String fileName, String md5, String desc);

	public void onFinishGPSLocation(double latitude, double longitude, String place);
	
	public void onFinishBindingPhoneNumber(int statusCode, String phonenumber, String place);

	/**
	 * 上行消息绑定
	 * 
	 * @param statuCode
	 *            结果标示
	 */
	public void onFinishsendTextMessage(int statuCode);
}
