/*
 * Holds one carousel entry as plain strings plus an int status. Every field has a setter. Only the
 * image URL, title and goto URL have getters, so the creation time, game code, gift type, ID and
 * status can be stored but not read back through this class.
 */
package com.jalneza.service;

/**
 * 礼包中心的轮播图
 */
public class Banner {
	private String imgurl;
	private String createTime;
	private String gameCode;
	private String giftType;
	private String ID;
	private String title;
	private String gotoUrl;
	private int status;

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGotoUrl() {
		return gotoUrl;
	}

	public void setGotoUrl(String gotoUrl) {
		this.gotoUrl = gotoUrl;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
