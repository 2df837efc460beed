/*
 * Holds one parsed API answer: the return code, its message, the data as text and the raw answer.
 * isSuccess is true only when the code equals SUCCESS.
 */
package com.rallarex.android.http;

/**
 * 接口返回: {"retCode": "...", "errorMsg": "...", "data": ...}
 */
public class Result {
	public static final String SUCCESS = "10000";

	private String retCode;
	private String errorMsg;
	/** data的JSON文本, 或其值 */
	private String data;
	/** 原始返回 */
	private String json;

	public boolean isSuccess() {
		// Calling equals on the constant makes a null retCode give false instead of throwing.
		return SUCCESS.equals(retCode);
	}

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getData() {
		return data;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
