/*
 * Plain holder for one post entry: the poster's nickname, a timestamp, a title, the text and two
 * image paths, exposed through getters and setters with no checks.
 */
package com.renvaria.model;

/**
 * Unlike the other model classes here it is not Serializable, so it cannot be put into an Intent
 * or Bundle as a Serializable extra.
 */
public class WeiBoHomeWork {
    private String nickName = "";
    /**
     * A long defaulting to 0; every String field defaults to empty rather than null, so getters
     * return empty text until something is set.
     */
    private long wbTime = 0;
    private String wbTitle = "";
    private String wbContent = "";
    private String thunailImagePath = "";
    private String middleImagePath = "";

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getWbTime() {
        return wbTime;
    }

    public void setWbTime(long wbTime) {
        this.wbTime = wbTime;
    }

    public String getWbTitle() {
        return wbTitle;
    }

    public void setWbTitle(String wbTitle) {
        this.wbTitle = wbTitle;
    }

    public String getWbContent() {
        return wbContent;
    }

    public void setWbContent(String wbContent) {
        this.wbContent = wbContent;
    }

    public String getThunailImagePath() {
        return thunailImagePath;
    }

    public void setThunailImagePath(String thunailImagePath) {
        this.thunailImagePath = thunailImagePath;
    }

    public String getMiddleImagePath() {
        return middleImagePath;
    }

    public void setMiddleImagePath(String middleImagePath) {
        this.middleImagePath = middleImagePath;
    }
}
