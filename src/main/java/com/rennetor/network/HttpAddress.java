/*
 * Holds the network layer's fixed addresses: a port, two bare host names, a few absolute URLs and
 * many server-relative paths. Paths ending in "?" carry no parameters yet, so the caller appends
 * the query itself. Paths containing %d or %s are templates whose values go in by String.format,
 * in the order the placeholders appear. Paged templates mostly take page, page_size and last_id,
 * but last_id is %d in some and %s in others. A String passed to a %d slot makes String.format
 * throw IllegalFormatConversionException, while a number passed to %s is simply printed.
 */
package com.rennetor.network;

/**
 * Every field of an interface is implicitly public static final, so the modifiers written on each
 * line add nothing, and an implementing class can use the names unqualified.
 */
public interface HttpAddress {

    // http地址
    public final static int APP_PORT = 80;  
    /**
     * Host names here are bare, with no scheme or port; the 80 above is the default port for http,
     * so writing it into an http URL is optional.
     */
    public final static String HOST_URL = "app.example";
    
    /**
     * This is the api subdomain of HOST_URL, the same host that USER_SERVICE_URL below points at.
     */
    public final static String APP_HOST = "api.app.example";
	
    
    /**
     * Unlike the relative paths, this is a complete http URL, so it is not joined to a host; the
     * trailing "?" leaves room for appended parameters.
     */
    public final static String USER_SERVICE_URL = "http://api.app.example/help/legal.html?";
    
    // app 版本升级
	public final static String URL_CHECK_NEW_VERSION = "/app/version_update?";
	
	/**
	 * Also absolute, but on a separate report host; the two %s slots take the device name first
	 * and the OS version second, and String.format inserts them as given, without URL encoding.
	 */
	public final static String URL_REPORT_DATA = "http://rp.app.example/index.php?device_name=%s&os_version=%s";

    // 是否允许退款地址
    public final static String URL_REFOUND = "/app/get_refund_rules?";
    // 获取积分规则URL
    public final static String URL_GET_RULE = "/app/get_point_rules?";
    // 获取邀请说明
    public final static String URL_GET_INVITE = "/app/invite_words?";
    // 城市列表
    public final static String URL_GET_CITYS = "/app/get_citys?";
    /**
     * Same path as URL_GET_CITYS but with the query already filled: String.format(URL_GET_CITY, 3,
     * 7) gives "/app/get_citys?city_id=3&zone_id=7", so any extra parameter needs a leading "&".
     */
    public final static String URL_GET_CITY = "/app/get_citys?city_id=%d&zone_id=%d";

	public final static String URL_GET_PCODE = "/pcode/verify?";
	
	public final static String URL_ONLINE = "/user/online?";
	// 签到
	public final static String URL_SIGN = "/user/sign_in?";
	// 设置用户位置
	public final static String URL_SET_CITY = "/user/set_location?";
	
	// 商品分类列表--第一层
	public final static String URL_GET_MYCATEGORY = "/shiyi/get_category?";
	// 商品分类列表--第二层
	public final static String URL_GET_MYCATEGORY_LIST = "/shiyi/get_category_list?id=%d&page_size=%d&page=%d";
		
	// 用户主页接口
	public final static String URL_GET_ORDER_LIST = "/shiyi/gets?type=%d&page=%d";
	/**
	 * Same string as URL_ITEM_GET below, so an edit to one does not carry over to the other.
	 */
	public final static String URL_GET_ORDER = "/shiyi/get?";
	/**
	 * Only a page number is sent here and on the next line; unlike most paged paths, the request
	 * carries no page_size or last_id.
	 */
	public final static String URL_GET_UCOMMENT = "/shiyi/get_ucomments?page=%d";
	public final static String URL_GET_COMMENT = "/shiyi/get_comments?page=%d";	
	/**
	 * These four /shiyi paths take all their parameters appended after the "?".
	 */
	public final static String URL_SEND_COMMENT = "/shiyi/comment?";
	public final static String URL_ADD_ORDER = "/shiyi/add?";
	public final static String URL_GET_DELETE_ORDER = "/shiyi/del?";
	public final static String URL_GETS_ORDER_USER_INFO = "/shiyi/get_user_info?";
	// 试衣间
	public final static String URL_ITEM_GET = "/shiyi/get?";
	public final static String URL_GET_USERINFO = "/user/get?";
	public final static String URL_POST_SAVE_USERINFO = "/shiyi/add_user_info?";
	// 试衣间
	public final static String URL_ADD_ITEM = "/shiyi/regain_products?";
	/**
	 * Removal counterpart of URL_ADD_ITEM; both live under /shiyi and take appended parameters.
	 */
	public final static String URL_DEL_ITEM = "/shiyi/remove_products?";
	// 获取购买人员顺序
	public final static String URL_GET_BUYERS = "/shiyi/get_buyers?is_region=1";
	// 添加小票及评论
	public final static String URL_ADD_RECEIPT = "/trade/add_with_comment?";
    // 获取最近的商家
	public final static String URL_GET_NEAREST_SHOP = "/shop/get_nearest?page=%d&page_size=%d&last_id=%d";
	// 全网最新试衣间
	public final static String URL_GET_GOODS_LIST = "/product/get_products?page=%d&page_size=%d&last_id=%d"; 
	// 商品评论列表
	public final static String URL_GET_COMMENTS = "/product/get_comments?product_id=%d&page=%d&page_size=%d&last_id=%d";
    // 推荐商家列表
	public final static String URL_GET_RECOMMEND_SHOP = "/shop/get_recommand?page=%d&page_size=%d&last_id=%d";
    // 根据最后一条记录获取最新的商家列表
	public final static String URL_GET_RECOMMEND_SHOP_LIST = "/shop/get_recommand?last_id=%d"; 
    // 获取小票最近的商家列表
	public final static String URL_GET_RECEIPT_SHOP_LIST = "/shop/summary?";
    // 获取小票详情
	public final static String URL_GET_RECEIPT_DETAIL = "/trade/get?trade_num=%s&with_comments=1"; 
    // 搜索商家列表
	public final static String URL_GET_SEARCH_SHOP_LIST = "/shop/search2?search_type=%s&page=%d&key_word=%s&labels=%s";
    // 搜索优惠券列表
	public final static String URL_GET_SEARCH_COUPON_LIST = "/coupon/search_coupon?search_type=%s&page=%d&key_word=%s&labels=%s&page_size=100";
    // 领取优惠券
	public final static String URL_COLLECT_COUPON = "/user/coupon?";
	// 获取我领取的优惠券
	public final static String URL_GET_COUPONS = "/coupon/get_customer_coupons?page=%d&page_size=%d&last_id=%s&type=%d&status=%d&is_valid=%d";
	// 优惠券详情
	public final static String URL_GET_COUPON_DETAIL = "/coupon/detail?coupon_id=%s";
    // 获取商家优惠券列表
	public final static String URL_GET_SHOP_LIST = "/shop/get_products?page=%d&page_size=%d&last_id=%d";
    // 商家权益优惠券列表
	public final static String URL_GET_PRIVILEGE_SHOPS = "/advertisement/get_shop_coupon?tab_type=%d";
    // 优惠券标签列表
	public final static String URL_GET_COUPON_LABEL_LIST = "/dict_label/search_coupon_label?";
    // 商家标签列表
	public final static String URL_GET_SHOP_LABEL_LIST = "/dict_label/get_list2?";
    // 获取品牌广告列表
	public final static String URL_GET_BRAND_AD = "/advertisement/get_balls?";
    // 炸弹广告列表
	public final static String URL_GET_BANNER_AD = "/advertisement/get_banners?";
    // 热门广告列表
	public final static String URL_GET_HOT_COUPOND = "/advertisement/get_hots?";
    // 推荐给客户的优惠券列表
	public final static String URL_GET_RECOMMEND_COUPONS = "/user/get_coupons?";
    // 特权商品
	public final static String URL_GET_PRIVILEGE_AD = "/advertisement/get_ad_banners?";
    // 购物款的广告列表
	public final static String URL_GET_SHOPPING_AD_LIST = "/advertisement/gets?";
	// 用户中心数据去汇总
	public final static String URL_GET_USER_PRO = "/user/profit?";
	// 钱包首页中的交易信息
	public final static String URL_GET_SIMPLE_WALLET_LIST_INFO = "/trade/get_simple_info?";
    // 添加添加意见
	public final static String URL_ADD_SUGGEST = "/user/feedback?";
    // 获取意见列表
	public final static String URL_GET_SUGGEST_LIST = "/user/gets_feedback?";
	// 检查支付密码是否存在
	public final static String URL_CHECK_PWD = "/user/check_expwd?";
	// 设置支付密码
	public final static String URL_SET_PASSPWD = "/user/reset_expwd?";
	// 商家详情
	public final static String URL_GET_SHOP_DETAIL = "/shop/get?shop_id=%d&user_type=%d";
	// 商家评论列表
	public final static String URL_GET_SHOP_COMMENTS = "/shop/get_comments?shop_id=%d&page=%d&page_size=%d&last_id=%d&status=2";
	// 修改商家信息
	public final static String URL_UPDATE_SHOP_DETAIL = "/shop/update?";
	// 获取推荐券
	public final static String URL_GET_COMMAND = "/coupon/get_recommand?";
	// 获取消息列表
	public final static String URL_GET_NOTICE_LIST = "/user/get_messages?page=%d&page_size=%d&last_id=%d";
	// 消息推送已读
	public final static String URL_PUSH_READ = "/user/push_read?type=%s";
	// 商品收藏夹列表
	public final static String URL_GET_FAVORITE_GOODS_LIST = "/collection/get_products?page=%d&page_size=%d&last_id=%d";
	// 店铺收藏列表
	public final static String URL_GET_FAVORITE_SHOP_LIST = "/collection/get_shops?update_time=%s&page=%d&page_size=%d&last_id=%d";
	// 会员流量卡
	public final static String URL_GET_FLOW_SUMMAY = "/user/flow_summary?";
	// 添加商品收藏夹
	public final static String URL_ADD_FAVORITE = "/collection/add?type=%d&target_id=%d";
	// 删除商品收藏夹
	public final static String URL_DEL_FAVORITE = "/collection/del?type=%d&target_id=%d";
	// 分享
	public final static String URL_SHARE_VERIFY = "/user/share_verify?target_id=%s&share_type=%s&share_channel=%d";
	// 获取商家商品列表
	public final static String URL_GET_SHOP_GOODS_LIST = "/shop/get_shop_products?shop_id=%d&page=%d&page_size=%d&last_id=%d";
	// 店铺点赞
	public final static String URL_GET_FAVOR = "/shop/favor?shop_id=%d";
	// 推广分享内容
	public final static String URL_GET_SHARE_INFO = "/user/share_info?";
	// 需要验证的手机号码
	public final static String URL_GET_UPDATEPHONENUMBER = "/user/varify_mobile?";	

	// 获取优惠券评论列表
	public final static String URL_GET_GOODS_COMMENT_LIST = "/product/get_talks?page=%d&page_size=%d&last_id=%d";
	// 添加评论
	public final static String URL_ADD_GOODS_COMMENT = "/product/talk?";
	// 上传商品
	public final static String URL_UPLOAD_GOODS = "/product/add?";
	// 上传修改商品
	public final static String URL_UPLOAD_EDIT_GOODS = "/product/update?";
	// 修改店铺头像等信息
	public final static String URL_UPDATES = "/shop/updates?";


    // 商家交易列表
	public final static String URL_GET_SELLER_TRADE_LIST = "/shop/flow?shop_id=%d&status=%d&page=%d&page_size=%d&last_id=%s";
	// 会员钱包交易列表
	public final static String URL_WALLET_TRADE_LIST = "/user/flow?type=%d&status=%d&page=%d&page_size=%d&last_id=%s";
    // 会员钱包收益列表
	public final static String URL_WALLET_WALLET_LIST = "/user/profit?page=%d&page_size=%d&last_id=%s";
    // 获取商家钱包列表
	public final static String URL_SELLER_REWARD_LIST = "/shop/profit?shop_id=%d&page=%d&page_size=%d&last_id=%s";
	
	/**
	 * Not the same list as URL_GET_CITYS: this city path sits under /shiyi rather than /app.
	 */
	public final static String URL_GETS_CITYS = "/shiyi/get_citys?";
	public final static String URL_GETS_PAY_STATUS = "/shiyi/get_states?";
	/**
	 * One %d for the product id, e.g. String.format(URL_GETS_PRODUCT_DETAIL, 42) yields
	 * "/shiyi/get_product_detail?product_id=42".
	 */
	public final static String URL_GETS_PRODUCT_DETAIL = "/shiyi/get_product_detail?product_id=%d";
	
	
    //支付部分
	public final static String URL_GET_PAY_TOKEN = "/pay/token?";
	/**
	 * Shares the /pay prefix with URL_GET_PAY_TOKEN on the line above; parameters are appended
	 * after the "?".
	 */
	public final static String URL_CONFIRM_PAY = "/pay/confirm?";
	/**
	 * A single %d here and on the next line; %d accepts int, long and their wrappers, so a Long id
	 * formats the same way as an int.
	 */
	public final static String URL_GET_GOODS_DETAIL = "/product/get?product_id=%d";
	public final static String URL_DEL_GOODS = "/product/del?product_id=%d";
    
	/**
	 * These four /user paths take appended parameters; the first two carry the Weibo and WeChat
	 * names in their paths.
	 */
	public final static String URL_SAVE_SINA_USERINFO = "/user/union_weibo?";
	public final static String URL_SAVE_WECHAT_USERINFO = "/user/union_wechat?";
	public final static String URL_SAVE_USERINFO = "/user/login?";
	public final static String URL_UPDATE_USERINFO = "/user/update?";
	// 验证推荐人的电话号码
    public final static String URL_CHECK_NUMBER = "/pay/varify_coupon_mobile?"; 
 // 分享地址
    public final static String URL_GET_SHARE_URL = "/share/get_url?target_type=%s&target_id=%s"; 
 // 是否允许退款提示 	
	public final static String URL_REFOUND_TIPS = "/pay/refund_tips?";
 // 申请退款
	public final static String URL_REFOUND_ACTION = "/pay/refund?";
 // 分享的推荐卷参数
	public final static String URL_GET_RECOMMEND_COUPON = "/coupon/get_recommand?coupon_id=%d";
 // 分享验证
	public final static String URL_VERIFY_SHARE = "/user/share_verify?target_id=%s&share_type=%s&share_channel=%d";
 // 获取手机验证码
	public final static String URL_GET_PHONE_CODE = "/user/send_varify_code?";  
 // 获取可以转赠的奖章 
	public final static String URL_GET_STAMPS = "/stamp/gets?stamp_type=%d";  
 // 获取奖章保默认默认信息
	public final static String URL_GET_CONF = "/shiyi/get_conf?";  
 // 用户注销
	public final static String URL_LOGOUT = "/user/logout?";  
	//获取转账或收款成功后的分享
	public final static String URL_GET_SHARE_DETAIL = "/app/get_share_daily?";  
 // 查询单个转赠奖章的状况
	public final static String URL_GET_CASH_SIMPLE = "/credit/get_cashing?trade_num=%s";
 // 批量查看奖章转赠状况
	public final static String URL_GET_CASH = "/credit/get_cashing?tally_id=%s";
 // 预转赠
	public final static String URL_SAVE_CASH = "/credit/save_cashing?";
 // 获取拥有奖章用户列表
    public final static String  URL_EXCHANGE_LIST ="/credit/credit_shop?type=%s";
    /**
     * advice_type is %s, so any object passed is printed through its toString().
     */
    public final static String  URL_GET_INSTRUCT ="/shiyi/rules?advice_type=%s";
  // 广告二级列表
    public final static String  URL_GET_AD_SECOND_LIST = "/advertisement/get_list?ad_id=%s&page=%d&page_size=%d&last_id=%d" ;
 // 获取个人页面用户可见的优惠券
    public final static String URL_GET_MY_COUPONS = "/coupon/get_customer_coupons?page=%d&page_size=%d&last_id=%s&type=%d&status=%d&is_valid=%d";
    /**
     * No placeholders: every parameter is appended after the "?".
     */
    public final static String  URL_DELETE_COUPON = "/user/del_coupon?";  
 // 获取图片
    public final static String  URL_GET_BIG_IMG = "/product/avatar?image=%s";  
    /**
     * Differs from URL_GET_BIG_IMG only by the ".thum" suffix after the placeholder:
     * String.format(URL_GET_THUM_IMG, "a1") gives "/product/avatar?image=a1.thum", where the
     * big-image template gives "/product/avatar?image=a1".
     */
    public final static String  URL_GET_THUM_IMG = "/product/avatar?image=%s.thum";  
 // 获取客户消息列表
    public final static String  URL_GET_CUSTOMER_MSG_LIST = "/user/get_msgs?message_type=%s&last_id=%d" ;
}
