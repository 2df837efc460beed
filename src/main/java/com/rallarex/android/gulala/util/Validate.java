package com.rallarex.android.gulala.util;

import android.text.TextUtils;

import com.rallarex.android.utils.PrintUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every check returns true on failure and shows a toast saying why, so callers stop when it
 * returns true.
 */
public class Validate {

	/**
	 * 验证手机号
	 * 
	 * @param phoneNo
	 * @return true 验证出错
	 */
	public static boolean isPhone(String phoneNo) {
		if (TextUtils.isEmpty(phoneNo)) {
			PrintUtils.ToastMakeText("手机号输漏了 再检查一遍吧");
		} else if (!phoneNo.matches("^(1)\\d{10}$")) {
			PrintUtils.ToastMakeText("手机号输错了 再检查一遍吧");
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 验证登录账号
	 * 
	 * @param loginNo
	 * @return true 验证出错
	 */
	public static boolean isLoginNo(String loginNo) {
		if (TextUtils.isEmpty(loginNo)) {
			PrintUtils.ToastMakeText("请输入登录账号");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 验证登录密码
	 * 
	 * @param userpwd
	 * @return true 登录密码出错
	 */
	public static boolean isLoginPwd(String userpwd) {
		if (TextUtils.isEmpty(userpwd)) {
			PrintUtils.ToastMakeText("请输入登录密码");
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 验证新密码
	 * 
	 * @param userpwd
	 * @return true 密码输入有问题
	 */
	public static boolean isUserNewPwd(String userpwd) {
		if (TextUtils.isEmpty(userpwd)) {
			PrintUtils.ToastMakeText("请输入新密码");
		} else if (userpwd.length() < 8) {
			PrintUtils.ToastMakeText("密码支持8-15位");
		} else if (!userpwd.matches("^[a-zA-Z0-9_]{6,15}$")) {
			PrintUtils.ToastMakeText("请输入正确的登录密码");
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 验证密码是否一致 被调用的方法中调用了isUserNewPwd
	 * 
	 * @param password
	 * @param newPassword
	 * @return true新密码和确认密码不匹配或者有一个不匹配的格式
	 */
	public static boolean isSamePassword(String password, String newPassword) {
		// Short-circuits, so if password fails, newPassword is not checked and only one toast
		// shows. A format error is reported before any mismatch.
		if (isUserNewPwd(password) || isUserNewPwd(newPassword)) {
			return true;
		} else {
			if (!password.equals(newPassword)) {
				PrintUtils.ToastMakeText("2次输入的密码不相同，请检查");
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 验证验证码是否正确 verificationCode
	 * 
	 * @return true 验证码输入有问题
	 */
	public static boolean isCheckCode(String checkcode) {
		if (TextUtils.isEmpty(checkcode)) {
			PrintUtils.ToastMakeText("请输入验证码");
		} else if (!checkcode.matches("^[0-9]{4,6}$")) {
			PrintUtils.ToastMakeText("请输入正确的验证码");
		} else {
			return false;
		}
		return true;

	}

	/**
	 * 验证昵称
	 * 
	 * @return true 昵称输入不正确
	 */
	public static boolean isNickname(String nickname) {
		if (TextUtils.isEmpty(nickname)) {
			PrintUtils.ToastMakeText("请输入昵称");
		} else if (!nickname.matches("[a-zA-Z0-9_\\u4e00-\\u9fa5]{1,10}")) {
			PrintUtils.ToastMakeText("请输入正确的昵称");
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 验证身份证号码
	 * 
	 * @return true 输入出错
	 */
	public static boolean isIDNumber(String number) {

		// number must not be null, because its length is read before any empty check.
		if (number.length() == 15 || number.length() == 18) {
			if (number.length() == 15) {
				if (isNumeric(number,
						"15位身份证必须是纯数字，请重新输入")) {
					return true;
				}
			}
			if (number.length() == 18) {
				// The 18th character is not checked, so a trailing letter passes.
				if (isNumeric(
						number.substring(0, 17),
						"18位身份证号码除最后一位外,都应该是数字，请重新输入")) {
					return true;
				}
			}
			
			// The earlier checks guarantee digits at these offsets, so parseInt cannot throw here.
			// Only month 1-12 and day 1-31 are checked; the year and the number of days in each
			// month are not. A 15-digit number keeps a two-digit year (yyMMdd at 6-11).
			int monthStart = number.length() == 15 ? 8 : 10;
			String year = number.substring(6, monthStart);// 年
			String month = number.substring(monthStart, monthStart + 2);// 月
			String day = number.substring(monthStart + 2, monthStart + 4);// 日
			if (Integer.parseInt(month) > 12 || Integer.parseInt(month) == 0) {
				PrintUtils.ToastMakeText("身份证月份无效，请检查");
				return true;
			}
			if (Integer.parseInt(day) > 31 || Integer.parseInt(day) == 0) {
				PrintUtils.ToastMakeText("身份证日期无效，请检查");
				return true;
			}
		} else {
			PrintUtils.ToastMakeText(
					"身份证号码长度不对，请检查");
			return true;
		}
		return false;
	}

	/**
	 * 判断是否是数字
	 * 
	 * @param str
	 * @param error 不是数字时提示的内容
	 * @return true 不是数字
	 */
	public static boolean isNumeric(String str,String error) {
		// The pattern also matches the empty string, so "" counts as numeric.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			PrintUtils.ToastMakeText(error);
			return true;
		}
		return false;
	}

	/**
	 * 验证手机号
	 * 
	 * @param mobileNo
	 * @return true 手机号为空或不完整
	 */
	public static boolean isMobileNo(String mobileNo) {
		if (TextUtils.isEmpty(mobileNo)) {
			PrintUtils.ToastMakeText("请输入手机号码");
			return true;
		} else if (11 > mobileNo.length()) {
			PrintUtils.ToastMakeText("请输入完整的手机号码");
			return true;
		}
		return false;
	}

	/**
	 * 判断有没有选择图片
	 * 
	 * @param avatar
	 * @return true 没有选择图片
	 */
	public static boolean isAvatar(String avatar) {
		if (TextUtils.isEmpty(avatar)) {

			PrintUtils.ToastMakeText("请选择一张图片");
			return true;
		}
		return false;

	}
	
	/**
	 * 判断有没有选择地址
	 * 
	 * @param address
	 * @return true 没有选择地址
	 */
	public static boolean isAddress(String address) {
		if (TextUtils.isEmpty(address)) {

			PrintUtils.ToastMakeText("省市区是空的，请重新选择");
			return true;
		}
		return false;

	}

	/**
	 * 判断详细信息是否为空或超过范围
	 * 
	 * @param detail
	 * @return true 详细信息为空或过长
	 */
	public static boolean isDetail(String detail) {
		if (TextUtils.isEmpty(detail)) {
			PrintUtils.ToastMakeText("详细信息是空的，请补充");
			return true;
		} else if (detail.length() > 64) {
			PrintUtils.ToastMakeText("详细信息最大长度为64,去重新输入");
			return true;
		}
		return false;

	}

	/**
	 * 判断数据是否为空
	 * 
	 * @param data
	 * @return true 数据为空
	 */
	public static boolean isEmpty(String data) {
		if (TextUtils.isEmpty(data)) {
			PrintUtils.ToastMakeText("数据是空的，请重新输入");
			return true;
		}
		return false;
	}
	
	/**
	 * 判断图片是否存在
	 * 
	 * @param data
	 * @return true 图片为空
	 */
	public static boolean isPictureEmpty(String data) {
		if (TextUtils.isEmpty(data)) {
			PrintUtils.ToastMakeText("照片是空的，请上传");
			return true;
		}
		return false;
	}
	
	/**
	 * 判断评论内容是否为空
	 * 
	 * @param evaluation
	 * @return true 评论内容为空
	 */
	public static boolean isEvaluation(String evaluation) {
		if (TextUtils.isEmpty(evaluation)) {
			PrintUtils.ToastMakeText("评价内容是空的，请填写");
			return true;
		}
		return false;
	}
	
	/**
	 * 判断评论是否已打分
	 * 
	 * @param rating
	 * @return true 没有打分
	 */
	public static boolean isRatingbar(String rating) {
		if (TextUtils.isEmpty(rating)) {
			PrintUtils.ToastMakeText("没有打分，请打分");
			return true;
		}
		return false;
	}

	/**
	 * 银行卡号验证
	 * @param card
	 * @return true 卡号为空或长度不对
	 */
	public static boolean isBankCard(String card) {

		if (TextUtils.isEmpty(card)) {
			PrintUtils.ToastMakeText("银行卡号是空的，请输入");
			return true;
		} else if (card.length() < 16) {
			PrintUtils.ToastMakeText("银行卡号太短了,不是正确的银行卡");
			return true;
		} else if (card.length() > 30) {
			PrintUtils.ToastMakeText("银行卡号太长了,不是正确的银行卡");
			return true;
		}
		return false;
	}

	/**
	 * 判断数据是否为空
	 * 
	 * @param data
	 * @param error 为空时提示的内容
	 * @return true 数据为空
	 */
	public static boolean isDataEmpty(String data,String error) {
		if (TextUtils.isEmpty(data)) {
			PrintUtils.ToastMakeText(error);
			return true;
		}
		return false;

	}
}
