package com.rallarex.android.common;

/**
 * 登录用户(user/login.htm的返回)
 */
public class User {
	private String accessToken;
	private String mobileNo;
	private String level;
	private String inviteCode;

	public String getAccessToken() {
		return accessToken;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}
}
