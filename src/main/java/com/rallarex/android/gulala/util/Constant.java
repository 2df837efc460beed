/*
 * Holds shared compile-time constants: string tags and integer codes with no behaviour of their
 * own. Because they are static final primitives and strings, the compiler copies their values into
 * each class that uses them, so changing a value needs those classes rebuilt too.
 */
package com.rallarex.android.gulala.util;

public class Constant {
	public static final String UPDATE_APP_CANCEL = "UPDATE_APP_CANCEL";// 强制更新
	public static final String DOWNLOAD_APP_CANCEL = "DOWNLOAD_APP_CANCEL";// 不强制更新
	/**
	 * Unlike most string tags here, whose values equal their names, FETCH, SIGNUP and BLIND_MOBILE
	 * hold lowercase values that differ from their names, so code matching the raw text must use
	 * these values.
	 */
	public static final String FETCH = "fetchPwd";// 找回密码
	public static final String SIGNUP = "signup";// 注册
	public static final String BLIND_MOBILE = "bind";// 绑定手机号
	public static final String UPDATE_APP = "UPDATE_APP";// 跳转类型
	public static final String CLEAR_CACHE = "CLEAR_CACHE";// 清除缓存
	public static final String SELECT_ADDRESS = "SELECT_ADDRESS";// 选择地址
	public static final String FROMORDERTOPAY = "FROMORDERTOPAY";// 跳转
	public static final String CONFIRMORDERTOCAR = "CONFIRMORDERTOCAR";// 下单成功后
	public static final String FORMBUYTOORDER = "FORMBUYTOORDER";// 立即购买到下单
	public static final String FORMBUYTOPAY = "FORMBUYTOPAY";// 立即购买到付款
	public static final String FORMCARTOORDER = "FORMCARTOORDER";// 购物车到下单
	public static final String FORMCARTOPAY = "FORMCARTOPAY";// 购物车到给款
	public static final String DELETE_ORDER = "DELETE_ORDER";// 删除订单
	public static final String DELIVERY = "DELIVERY";// 送货时间
	public static final String FORM = "FORM";// 主题馆
	public static final String CLASSIFICATION = "CLASSIFICATION";// 分类页
	public static final String LOTOUT = "LOTOUT";// 主题馆到首页
	public static final String ADD_ADDRESS = "ADD_ADDRESS";// 添加地址
	public static final String THEMETOCATAGORY = "THEMETOCATAGORY";// 主题跳转到分类页

	/**
	 * Values within 50-52 and within 10-13 are consecutive and distinct from each other.
	 */
	public static final int SELECT_CITY = 50;
	public static final int ADD_DELIVERY = 51;
	public static final int EDIT_DELIVERY = 52;
	public static final String ACTION_NAME = "SETBADGE";// 设置应用图标右上角显示值
	public static final int ACTION_CAREMA_LEFT = 10;
	public static final int ACTION_PICTURE_LEFT = 11;
	public static final int ACTION_CAREMA_RIGHT = 12;
	public static final int ACTION_PICTURE_RIGHT = 13;
	/**
	 * Flags held as strings, so compare them with equals, which checks content.
	 */
	public static final String ALERT_Y = "Y";
	public static final String ALERT_N = "N";
	/**
	 * Numeric codes kept as strings compare as text, so a leading zero or space makes a match
	 * fail.
	 */
	public static final String BING_WECHAT = "40015";
	public static final String BING_QQ = "40016";
	/**
	 * TO_LOGIN and EVALUATION both hold 100, so they cannot both be case labels in one switch, and
	 * an equality check cannot tell them apart.
	 */
	public static final int TO_LOGIN = 100;
	public static final int EVALUATION = 100;
}
