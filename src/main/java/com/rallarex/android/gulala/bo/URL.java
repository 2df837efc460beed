/*
 * Holds the endpoint addresses that the request helpers post to. All API paths are built from one
 * base host plus a path, and most also add the ".htm" suffix. Every field is a compile-time
 * constant, so the compiler inlines these strings into the classes that use them. Changing a value
 * therefore requires recompiling those classes.
 */
package com.rallarex.android.gulala.bo;

public class URL {
    /**
     * The base for every API endpoint below; changing it moves all of them at once.
     */
    private static final String LOCATION = "http://api.shop.example/";
    /**
     * Added to most paths. Some endpoints spell ".htm" inline instead, which gives the same
     * result.
     */
    private static final String SUFFIX = ".htm";

    //获取手机验证码
    public static final String GET_CHECKCODE = LOCATION + "checkcode/checkcode" + SUFFIX;
    /**
     * The only endpoint here ending in ".json" rather than the shared suffix. UserBo.initAreaInfo
     * fetches it with GET.
     */
    public static final String AREA_INFO = LOCATION + "conf/init" + ".json";

    //注册
    public static final String REGISTER = LOCATION + "user/signup" + SUFFIX;

    //登录
    public static final String LOGIN = LOCATION + "user/login" + SUFFIX;

    //重置密码(忘记密码)
    public static final String RESET = LOCATION + "user/reset_password" + SUFFIX;

    //QQ登录
    public static final String QQ_LOGIN = LOCATION + "qq/login" + SUFFIX;

    //微信登录
    public static final String WECHAT_LOGIN = LOCATION + "wechat/login" + SUFFIX;

    //第三方登陆绑定手机号
    public static final String BLIDING = LOCATION + "user/bind_mobile" + SUFFIX;

    //查询个人信息
    public static final String QUERY = LOCATION + "user/query" + SUFFIX;

    //文件上传个人身份识别
    public static final String IDENTIFY = LOCATION + "user/identity" + SUFFIX;

    //上传个推clientid
    public static final String GETUI_CLIENTIF = LOCATION + "device/upload" + SUFFIX;

    //绑定银行卡
    public static final String BLID_BANK = LOCATION + "user/bind_bank" + SUFFIX;
    
    //解除银行
    public static final String UNBLID_BANK = LOCATION + "user/delete_bank" + SUFFIX;
    
    //提现(取款)
    public static final String DRAWAL = LOCATION + "withdraw/add_withdraw" + SUFFIX;

    //个人身份
    public static final String SELECT_IDENTIFY = LOCATION + "user/select_identity" + SUFFIX;

    //邀请码
    public static final String INVITE_CODE = LOCATION + "user/invite_code" + SUFFIX;

    //获取所有的有效银行
    public static final String BANK_LIST = LOCATION + "user/all_bank" + SUFFIX;

    //查询收藏商品的信息
    public static final String FAVORITE_LIST = LOCATION + "favorite/list" + SUFFIX;

    //取消收藏
    public static final String FAVORITE_DELETE = LOCATION + "favorite/delete" + SUFFIX;

    /**
     * Adds a goods item to the favorites; FAVORITE_DELETE removes one.
     */
    public static final String ADD_FAVORITE = LOCATION + "favorite/add" + SUFFIX;

    /**
     * Lists the shopping cart contents.
     */
    public static final String QUERY_BUYCARGOODS = LOCATION + "shopcart/list" + SUFFIX;

    /**
     * Saves a change to the shopping cart.
     */
    public static final String SAVE_BUYCARGOODS = LOCATION + "shopcart/save" + SUFFIX;

    /**
     * Removes items from the shopping cart.
     */
    public static final String DELETE_BUYCARGOODS = LOCATION + "shopcart/delete" + SUFFIX;

    /**
     * Transfer payment for an order placed from the cart, next to TRANSPORT_PAY for single orders.
     */
    public static final String TRANSPORT_PAY_CART = LOCATION + "order/transport_pay_cart" + SUFFIX;
    //分红
    public static final String BONUS = LOCATION + "dividend/dividend_user" + SUFFIX;

    //分红配置
    public static final String BONUS_DETAIL = LOCATION + "dividend/dividend_config" + SUFFIX;

    //扣减记录
    public static final String DEDUCT_RECOND = LOCATION + "deduct/deduct_recond" + SUFFIX;
    
    //查看所有公告
    public static final String ALL_NOTICE = LOCATION + "notice/notices" + SUFFIX;
    
    //新的公告
    public static final String NEW_NOTICE = LOCATION + "notice/new_notice" + SUFFIX;
  //商城主页配置
  	public static final String QUERY_CATAGORYCONFIG = LOCATION
  			+ "categoryConfig/selectCategoryConList" + SUFFIX;

    //生成商品订单
    public static final String SAVE_BY_BUY = LOCATION + "order/save_by_buy" + SUFFIX;

    //退款金额
    public static final String ORDER_REFUND_AMOUNT = LOCATION + "orderrefund/refund.htm";
    /**
     * Loads a dictionary from the order refund module; the suffix is written inline.
     */
    public static final String LOGISTICS_COMPANY = LOCATION + "orderrefund/loaddictionary.htm";

    //申请售后
    public static final String APPLY_REFUND = LOCATION + "orderrefund/addOrderRefund.htm";
    //货物是否在退货期限内
    public static final String ISCOULDREFUND = LOCATION + "orderrefund/is_out_of_time.htm";

    //退货详情
    public static final String REFUND_DETAIL=LOCATION+"orderrefund/RefundDetails.htm";
    //退货地址
    public static final String REFUND_ADDRESS=LOCATION+"orderrefund/ReturnAddress.htm";

    //退货物流信息
    public static final String LOGISTICS_INFO=LOCATION+"logistics/logistics_tracking.htm?";

    //购物车下单
    public static final String SAVE_BY_CART = LOCATION + "order/save_by_cart" + SUFFIX;

    //确认收货
    public static final String CONFIRM_RECEIVE = LOCATION + "order/confirm_recived" + SUFFIX;

    //查询地址列表
    public static final String DELIVERY_LIST = LOCATION + "delivery/list" + SUFFIX;

    //设置是否是默认地址，为可用地址
    public static final String DELIVERY_UPDATE = LOCATION + "delivery/update_state" + SUFFIX;

    //添加收货地址
    public static final String DELIVERY_ADD = LOCATION + "delivery/save" + SUFFIX;

    //根据地区代码查区域信息
    public static final String DISTRICT = LOCATION + "district/list" + SUFFIX;

    //删除收货地址
    public static final String DELIVERY_DELETE = LOCATION + "delivery/delete" + SUFFIX;

    //查询用户剩余额度的计算
    public static final String USABLE_BALANCE = LOCATION + "order/usable_balance" + SUFFIX;

    /**
     * Queries the user's financial data.
     */
    public static final String BALANCE = LOCATION + "user/financial" + SUFFIX;

    /**
     * Queries the user's lala coin records, as opposed to GIVING_LALABI, which transfers coins.
     */
    public static final String LALABI = LOCATION + "user/lala_recod" + SUFFIX;
    //给他人拉拉币
    public static final String GIVING_LALABI=LOCATION+"user/give_lalagold.htm";

    /**
     * Confirms an order that was placed from the cart.
     */
    public static final String CONFIRM_CAR_ORFER = LOCATION + "order/confirm_cart_order" + SUFFIX;

  //确认订单
    public static final String TO_CONFIRM_ORDER = LOCATION + "order/to_confirm_order" + SUFFIX;
    
  //查询区域轮播
  	public static final String QUERY_AREA_BANNER=LOCATION+"banner/banner_config.htm";
    
  //查询个人中心轮播
  	public static final String QUERY_BANNER=LOCATION+"banner/banner_head.htm";
    
  //  查询分类下的商品
  	public static final String QUERY_CATEGORY_GOODS=LOCATION+"banner/category_goods.htm";
    
  //    查询订单列表
    public static final String ORDER_LIST = LOCATION + "order/list" + SUFFIX;

    /**
     * Pays for an order.
     */
    public static final String PAY = LOCATION + "order/pay" + SUFFIX;

    //转账支付
    public static final String TRANSPORT_PAY = LOCATION + "order/transport_pay" + SUFFIX;

    /**
     * Deletes an order.
     */
    public static final String ORDER_DELETE = LOCATION + "order/delete" + SUFFIX;

    //查询订单详情
    public static final String ORDER_DETAIL = LOCATION + "order/detail" + SUFFIX;

    //查询分类
    public static final String QUERY_CATEGORY = LOCATION + "category/list" + SUFFIX;

    //查询分类下面的商品信息
    public static final String QUERY_LIST = LOCATION + "goods/list" + SUFFIX;

    //查询商品描述
    public static final String QUERY_DESCRIPTION = LOCATION + "goods/description" + SUFFIX;

    //查询商品的基本信息
    public static final String QUERY_DETAIL = LOCATION + "goods/detail" + SUFFIX;

    //搜索框，后面显示的推荐内容，对应的商品id。
    public static final String QUERY_RECOMMEND_LIST = LOCATION + "goods/recommend" + SUFFIX;

    //查询商品是否可收藏
    public static final String QUERY_IS_FAVORITE = LOCATION + "goods/is_favorite" + SUFFIX;

    //查询产品评论数
    public static final String QUERY_COMMENT = LOCATION + "comment/statistics" + SUFFIX;

    //查询产品评论列表
    public static final String QUERY_COMMENT_LIST = LOCATION + "comment/list" + SUFFIX;

    //提交评论
    public static final String COMMENT = LOCATION + "comment/add" + SUFFIX;

    //APP添加反馈
    public static final String FEEDBACK = LOCATION + "feedback/save_feedback" + SUFFIX;
    //关于拉拉淘
    public static final String HOME_WEB="http://m.shop.example/introduction.html#";

    /**
     * Lives on the mobile site host, not on LOCATION, so it does not follow changes to the API
     * base.
     */
    public static final String DOWNLOAD = "http://m.shop.example/";
    
    /**
     * A full address of an image file, not an API endpoint.
     */
    public static final String IC_LAUNCHER="http://style.shop.example/images/ic_launcher.png";

}
