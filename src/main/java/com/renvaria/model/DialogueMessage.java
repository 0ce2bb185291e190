/*
 * Holds one chat message and can fill itself from a JSON payload. Fields start empty or zero. The
 * nine-argument constructor or the Set/set methods fill them, and analysisMsg overwrites the text,
 * file path and MD5 fields according to the payload's integer "type".
 */
package com.renvaria.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogueMessage implements Serializable {

	private String toId = ""; // 对方ID
	private String localmessageId = ""; // 本地ID
	private long mtime = 0;
	private String msg = ""; // 信息内容
	private int messageType = 0; // 消息类型
	private String filePath = ""; // 文件路径（语音或图片）
	private int messageTextType = 0; // 内容类型
	private int messageStatus = 0; // 发送状态
	private String messageId = ""; // 服务器消息ID
	private String thumbnailPath = ""; // 缩略图路径
	/**
	 * Filled by analysisMsg from the payload's AudioMD5 or PictureMD5 value; stays empty for text
	 * messages and after either constructor.
	 */
	private String filePathSign = "";
	private String ThumbnailPatnSign = "";

	public DialogueMessage() {

	}

	/**
	 * Sets nine of the twelve fields; thumbnailPath, filePathSign and ThumbnailPatnSign stay empty
	 * until set separately or filled by analysisMsg.
	 */
	public DialogueMessage(String toId, String localmessageId, long mtime,
			String msg, int messageType, String filePath, int messageTextType,
			int messageStatus, String messageId) {
		this.toId = toId;
		this.localmessageId = localmessageId;
		this.mtime = mtime;
		this.msg = msg;
		this.messageType = messageType;
		this.filePath = filePath;
		this.messageTextType = messageTextType;
		this.messageStatus = messageStatus;
		this.messageId = messageId;
	}

	public String getThumbnailPatnSign() {
		return ThumbnailPatnSign;
	}

	public void setThumbnailPatnSign(String thumbnailPatnSign) {
		ThumbnailPatnSign = thumbnailPatnSign;
	}

	public String getFilePathSign() {
		return filePathSign;
	}

	public void setFilePathSign(String filePathSign) {
		this.filePathSign = filePathSign;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getToId() {
		return toId;
	}

	public void SetToId(String toId) {
		this.toId = toId;
	}

	public String getLocalMessageId() {
		return localmessageId;
	}

	public void SetLocalMessageId(String localmessageId) {
		this.localmessageId = localmessageId;
	}

	public long getMTime() {
		return mtime;
	}

	public void SetMTime(long mtime) {
		this.mtime = mtime;
	}

	public String getMsg() {
		return msg;
	}

	public void SetMsg(String msg) {
		this.msg = msg;
	}

	public int getMessageType() {
		return messageType;
	}

	public void SetMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void SetFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getMessageTextType() {
		return messageTextType;
	}

	public void SetMessageTextType(int messageTextType) {
		this.messageTextType = messageTextType;
	}

	public int getMessageStatus() {
		return messageStatus;
	}

	public void SetMessageStatus(int messageStatus) {
		this.messageStatus = messageStatus;
	}

	/**
	 * Parses msg as a JSON object and branches on its "type". Fields are written one at a time, so
	 * a missing later key leaves earlier updates in place: a type 3 payload without "Thumbnail"
	 * still changes msg, filePath and filePathSign before the JSONException is caught and printed.
	 * A missing or non-numeric "type", or text that is not a JSON object, changes nothing.
	 */
	public void analysisMsg(String msg) {
		try {
			JSONObject jsonObjectMsg = new JSONObject(msg);
			int type = jsonObjectMsg.getInt("type");
			switch (type) {
			// Type 1 keeps only the "Message" value, e.g. {"type":1,"Message":"hi"} sets msg to
			// "hi" and leaves the file fields untouched.
			case 1:

				// 文本
				String Message = jsonObjectMsg.getString("Message");
				SetMsg(Message);
				break;
			// Types 2 and 3 store the whole raw JSON string as msg, then copy the file location
			// and its MD5 into filePath and filePathSign.
			case 2:
				// 语音
				SetMsg(msg);
				String Audio = jsonObjectMsg.getString("Audio");
				SetFilePath(Audio);
				String AudioMD5 = jsonObjectMsg.getString("AudioMD5");
				setFilePathSign(AudioMD5);
				break;
			// Type 3 also fills the thumbnail path and its MD5.
			case 3:
				// 图片
				SetMsg(msg);
				String Picture = jsonObjectMsg.getString("Picture");
				SetFilePath(Picture);
				String PictureMD5 = jsonObjectMsg.getString("PictureMD5");
				setFilePathSign(PictureMD5);
				String Thumbnail = jsonObjectMsg.getString("Thumbnail");
				setThumbnailPath(Thumbnail);
				String ThumbnailMD5 = jsonObjectMsg.getString("ThumbnailMD5");
				setThumbnailPatnSign(ThumbnailMD5);
				break;

			// Any other type replaces msg with a fixed prompt text and leaves the file fields as
			// they were.
			default:
				SetMsg("请更新最新版");
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
