// Stand-in for the Alipay PayTask: pay answers in Alipay's text form
// (resultStatus={..};memo={..};result={..}), unpaid (6001, user cancel) unless a test set the
// next status (setNextResultStatus).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The next pay's resultStatus (a test's hook); null means "6001". */
	private static volatile String nextResultStatus;

	public PayTask(Activity activity) {
	}

	/** Test hook: the next pay only answers this resultStatus (e.g. "9000" paid). */
	public static void setNextResultStatus(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	public String pay(String orderInfo) {
		String status = nextResultStatus;
		nextResultStatus = null;
		if (status == null) {
			status = "6001";
		}
		String memo = "6001".equals(status) ? "用户中途取消" : "";
		String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
