/*
 * Static helpers for user, account and favorites requests. Each one builds AjaxParams from its
 * arguments and posts them to its URL endpoint through the shared HttpUtil client, handing the
 * answer to a ResultCallBack. The only exceptions are initAreaInfo, which uses GET, and identify,
 * which can finish locally without sending anything. The methods share no state apart from the
 * client ID stored in Application.
 */
package com.rallarex.android.gulala.bo;

import com.rallarex.android.common.Application;
import com.rallarex.android.http.HttpUtil;
import com.rallarex.android.http.Result;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.http.AjaxParams;

public class UserBo {
	
	/**
	 * 上传clientId信息
	 * 
	 * @param callback
	 */
	public static void uploadClientId(ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// Reads the ID that PushDemoReceiver stored on action 10002, so it only sends a real ID
		// after that broadcast has arrived.
		params.put("clientId",Application.get("CLIENTID"));
		HttpUtil.getHttp().post(URL.GETUI_CLIENTIF, params, callback);
	}
	
	/**
	 * 获取验证码
	 * 
	 * @param callback
	 */
	public static void getCheckCode(String mobileNo, String type,
			ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("mobileNo", mobileNo);
		params.put("type", type);
		HttpUtil.getHttp().post(URL.GET_CHECKCODE, params, callback);
	}

	/**
	 * 注册
	 * 
	 * @param callback
	 */
	public static void register(String mobileNo, String password, String checkCode,
			String inviteCode, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("mobileNo", mobileNo);
		params.put("password", password);
		params.put("checkCode", checkCode);
		// The invite code is optional: null leaves the field out of the request instead of sending
		// it empty.
		if (inviteCode != null) {
			params.put("inviteCode", inviteCode);
		}
		HttpUtil.getHttp().post(URL.REGISTER, params, callback);
	}

	/**
	 * 登录
	 * 
	 * @param callback
	 */
	public static void login(String mobileNo, String password,
			ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("mobileNo", mobileNo);
		params.put("password", password);
		HttpUtil.getHttp().post(URL.LOGIN, params, callback);
	}

	/**
	 * 重置密码（忘记密码）
	 * 
	 * @param callback
	 */
	public static void resetPassword(String mobileNo, String password,
			String checkCode, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("mobileNo", mobileNo);
		params.put("password", password);
		params.put("checkCode", checkCode);
		HttpUtil.getHttp().post(URL.RESET, params, callback);
	}

	/**
	 * 免登录
	 * 
	 * @param callBack
	 */
	public static void qqLogin(String openid, ResultCallBack callBack) {
		AjaxParams params = new AjaxParams();
		params.put("openid", openid);
		HttpUtil.getHttp().post(URL.QQ_LOGIN, params,callBack);
	}

	/**
	 * 免登录
	 * 
	 * @param callBack
	 */
	public static void weChatLogin(String openid, ResultCallBack callBack) {
		AjaxParams params = new AjaxParams();
		params.put("openid", openid);
		HttpUtil.getHttp().post(URL.WECHAT_LOGIN, params,callBack);
	}

	public static void queryInfo(ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// An empty parameter set; the request carries nothing of its own.
		HttpUtil.getHttp().post(URL.QUERY, params, callback);
	}

	public static void identify(String name, String identityCard,
			String accountFrontpic, String accountResrpic,
			ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("name", name);
		params.put("identityCard", identityCard);
		// Adding a File part is what can throw FileNotFoundException. If the front picture fails,
		// the back picture is never added.
		try {
			params.put("accountFrontpic", new File(accountFrontpic));
			params.put("accountResrpic", new File(accountResrpic));
		} catch (FileNotFoundException e) {
			// The Result has only an error message and no retCode. It goes straight to
			// onResultSuccess, so it bypasses the "10002" re-login check in onSuccess.
			Result result = new Result();
			result.setErrorMsg("照片不存在，请重新上传");
			callback.onResultSuccess(result);
			// Returns early so that no upload is sent when a picture is missing.
			return;
		}
		HttpUtil.getHttp().post(URL.IDENTIFY, params, callback);
	}

	public static void determine(ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		HttpUtil.getHttp().post(URL.SELECT_IDENTIFY, params, callback);
	}

	/**
	 * 第三方登录绑定手机号码
	 * 
	 * @param mobileNo
	 * @param openid
	 * @param checkCode
	 * @param loginType
	 * @param inviteCode
	 * @param callback
	 */
	public static void bliding(String mobileNo, String openid,
			String checkCode, String loginType, String inviteCode,
			ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("mobileNo", mobileNo);
		params.put("openid", openid);
		params.put("checkCode", checkCode);
		params.put("loginType", loginType);
		// As in register, a null invite code is simply not sent.
		if (inviteCode != null) {
			params.put("inviteCode", inviteCode);
		}
		HttpUtil.getHttp().post(URL.BLIDING, params, callback);
	}

	/**
	 * 绑定邀请码
	 * 
	 * @param inviteCode
	 * @param callback
	 */
	public static void inviteCode(String inviteCode, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("inviteCode", inviteCode);
		HttpUtil.getHttp().post(URL.INVITE_CODE, params, callback);
	}

	/**
	 * 查询所有收藏的商品
	 * 
	 * @param callback
	 */
	public static void queryAllFavorite(int pageNum, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// Pages are requested by number, as in the other list queries.
		params.put("pageNum", pageNum);
		HttpUtil.getHttp().post(URL.FAVORITE_LIST, params, callback);
	}

	public static void deleteFavorite(String id, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// The id argument is sent under the name "goodsId".
		params.put("goodsId", id);
		HttpUtil.getHttp().post(URL.FAVORITE_DELETE, params, callback);
	}

	/**
	 * 我的奖励
	 * 
	 * @param callback
	 */
	public static void queryBonus(int pageNum, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("pageNum", pageNum);
		HttpUtil.getHttp().post(URL.BONUS, params, callback);
	}

	/**
	 * 分红配置
	 * 
	 * @param callback
	 */
	public static void bonusDetail(String createTime, ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		// The creation time string is sent as given, with no formatting.
		params.put("createTime", createTime);
		HttpUtil.getHttp().post(URL.BONUS_DETAIL, params, callback);
	}

	/**
	 * 扣减记录
	 * 
	 * @param callback
	 */
	public static void deductRecord(int pageNum,ResultCallBack callback) {
		AjaxParams params = new AjaxParams();
		params.put("pageNum", pageNum);
		HttpUtil.getHttp().post(URL.DEDUCT_RECOND, params, callback);
	}

	public static void initAreaInfo(ResultCallBack callback) {
		// The only GET request here, sent without parameters to the ".json" area endpoint.
		HttpUtil.getHttp().get(URL.AREA_INFO,callback);
	}
}
