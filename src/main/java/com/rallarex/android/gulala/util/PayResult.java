package com.rallarex.android.gulala.util;

/**
 * 支付宝支付结果: resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part);
			}
		}
	}

	private String valueOf(String part) {
		return part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
	}

	/** 9000支付成功, 8000支付结果确认中 */
	public String getResultStatus() {
		return resultStatus;
	}
}
