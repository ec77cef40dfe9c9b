/*
 * Holds one gift package: its description, type, remark and title, an int isGet flag, and the
 * share and invitation texts with their URLs. Every field has a setter. createTime, gameCode and
 * status have no getter, so they can be stored but not read back through this class. Every value
 * except isGet is a String, so times, codes and status values arrive as the caller gives them,
 * with no parsing or checking.
 */
package com.jalneza.service;

/**
 * 礼包
 */
public class Gift {
	private String createTime;
	private String description;
	private String gameCode;
	private String giftType;
	private String remark;
	private String title;
	/**
	 * A String here, unlike the int status that Banner holds.
	 */
	private String status;
	/**
	 * An int that stays 0 until setIsGet is called; nothing here checks its range.
	 */
	private int isGet;
	private String shareTitle;
	private String shareContent;
	private String shareImgUrl;
	private String shareUrl;
	private String inviteTitle;
	private String inviteType;
	private String evaDesc;

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public String getGiftType() {
		return giftType;
	}

	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getIsGet() {
		return isGet;
	}

	public void setIsGet(int isGet) {
		this.isGet = isGet;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareImgUrl() {
		return shareImgUrl;
	}

	public void setShareImgUrl(String shareImgUrl) {
		this.shareImgUrl = shareImgUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getInviteTitle() {
		return inviteTitle;
	}

	public void setInviteTitle(String inviteTitle) {
		this.inviteTitle = inviteTitle;
	}

	public String getInviteType() {
		return inviteType;
	}

	public void setInviteType(String inviteType) {
		this.inviteType = inviteType;
	}

	public String getEvaDesc() {
		return evaDesc;
	}

	public void setEvaDesc(String evaDesc) {
		this.evaDesc = evaDesc;
	}
}
