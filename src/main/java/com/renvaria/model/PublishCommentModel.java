/*
 * Holds a comment count as a string, empty until setCommentCount is called.
 */
package com.renvaria.model;

import java.io.Serializable;

/***
 * 评论实体类
 */
public class PublishCommentModel implements Serializable {

	private String commentCount = "";

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

}
