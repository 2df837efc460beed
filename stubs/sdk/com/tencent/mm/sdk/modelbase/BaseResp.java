// Stand-in for the WeChat SDK BaseResp: WeChat's answer, with its error code.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public int errCode;

	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_COMM = -1;
		public static final int ERR_USER_CANCEL = -2;
	}
}
