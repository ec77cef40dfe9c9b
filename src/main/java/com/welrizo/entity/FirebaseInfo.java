/*
 * Plain data holder pairing a refresh token with two flags, one for whether to prompt and one for
 * whether it has been sent, filled through either constructor or the setters, with no logic beyond
 * get and set.
 */
package com.welrizo.entity;

public class FirebaseInfo {
	
	/**
	 * refresh token
	 */
	private String refreshToken;
	
	/**
	 * 是否提示
	 */
	private boolean isTip;
	
	/**
	 * 是否已发送
	 */
	private boolean isSend;

	public FirebaseInfo() {
		super();
	}

	public FirebaseInfo(String refreshToken, boolean isTip, boolean isSend) {
		super();
		this.refreshToken = refreshToken;
		this.isTip = isTip;
		this.isSend = isSend;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public boolean isTip() {
		return isTip;
	}

	public void setTip(boolean isTip) {
		this.isTip = isTip;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}
	

}
