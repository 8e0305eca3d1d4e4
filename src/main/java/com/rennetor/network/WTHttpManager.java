/*
 * Builds the app's HTTP requests to its backend and hands each one off for sending, so that
 * screens only supply arguments and a callback. Almost every method follows one pattern. It
 * creates a BaseInPacket that holds the caller's callback, the inherited mContext and a parser
 * class for the reply. It then builds an outgoing packet: a GetPacket with the query in its path,
 * or a MapPostPacket with a form map. Both packets and the caller's token go to the inherited
 * sendPacket, whose int is returned unchanged. Three multipart upload methods skip sendPacket:
 * they post through AsyncHttpClient themselves, feed the reply into their BaseInPacket by hand and
 * return 0 at once. The class keeps no state of its own, so its methods can be called in any
 * order.
 */
package com.rennetor.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.rennetor.GApp;
import com.rennetor.entity.FeedBackInfo;
import com.rennetor.entity.MUserInfo;
import com.rennetor.network.http.BaseHttpRequest;
import com.rennetor.network.http.BaseInPacket;
import com.rennetor.network.http.FileCallBack;
import com.rennetor.network.http.FileGetPacket;
import com.rennetor.network.http.FileInPacket;
import com.rennetor.network.http.GetPacket;
import com.rennetor.network.http.MapPostPacket;
import com.rennetor.network.http.OutPacket;
import com.rennetor.network.http.UICallBack;
import com.rennetor.network.http.packet.AdGoodsListParser;
import com.rennetor.network.http.packet.AdList2Parser;
import com.rennetor.network.http.packet.AdListParser;
import com.rennetor.network.http.packet.AdMainParser;
import com.rennetor.network.http.packet.AdShopListParser;
import com.rennetor.network.http.packet.BuyerCommentParser;
import com.rennetor.network.http.packet.BuyerParser;
import com.rennetor.network.http.packet.CashInfoParser;
import com.rennetor.network.http.packet.CheckNewVersionParser;
import com.rennetor.network.http.packet.CityListParser;
import com.rennetor.network.http.packet.CityParser;
import com.rennetor.network.http.packet.CommentCustomerListParser;
import com.rennetor.network.http.packet.CommentParser;
import com.rennetor.network.http.packet.CouponDetailParser;
import com.rennetor.network.http.packet.CouponParser;
import com.rennetor.network.http.packet.EditReceiptShopListParser;
import com.rennetor.network.http.packet.ExchangeMallListParser;
import com.rennetor.network.http.packet.FavorParser;
import com.rennetor.network.http.packet.FeedBackParser;
import com.rennetor.network.http.packet.GoodsCommentListParser;
import com.rennetor.network.http.packet.GoodsDetailParser;
import com.rennetor.network.http.packet.GoodsListParser;
import com.rennetor.network.http.packet.InviteCodeParser;
import com.rennetor.network.http.packet.MyHomeListParser;
import com.rennetor.network.http.packet.MyOrderInfoParser;
import com.rennetor.network.http.packet.MyOrderUserInfoParser;
import com.rennetor.network.http.packet.NoticeCustomerListParser;
import com.rennetor.network.http.packet.NoticeMsgListParser;
import com.rennetor.network.http.packet.PayParser;
import com.rennetor.network.http.packet.PrivilegeCouponParser;
import com.rennetor.network.http.packet.PrivilegeShopsParser;
import com.rennetor.network.http.packet.PushParser;
import com.rennetor.network.http.packet.ReceiptDetailParser;
import com.rennetor.network.http.packet.RecommendCouponParser;
import com.rennetor.network.http.packet.RefoundParser;
import com.rennetor.network.http.packet.SearchShopListParser;
import com.rennetor.network.http.packet.SellerCompleteTradeListParser;
import com.rennetor.network.http.packet.SellerRewardListParser;
import com.rennetor.network.http.packet.ShareInfoParser;
import com.rennetor.network.http.packet.ShareUrlParser;
import com.rennetor.network.http.packet.ShopDetailGoodsListParser;
import com.rennetor.network.http.packet.ShopDetailParser;
import com.rennetor.network.http.packet.ShopLabelListParser;
import com.rennetor.network.http.packet.ShopListParser;
import com.rennetor.network.http.packet.SignParser;
import com.rennetor.network.http.packet.StampInfoParser;
import com.rennetor.network.http.packet.UploadGoodsParser;
import com.rennetor.network.http.packet.UserInfoParser;
import com.rennetor.network.http.packet.WalletSummayParser;
import com.rennetor.network.http.packet.WalletTradeListParser;
import com.rennetor.network.http.packet.WelfareCustomerListParser;
import com.rennetor.utils.LogUtil;
import com.rennetor.utils.MD5;
import com.rennetor.utils.StringUtil;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.MultipartFormDataBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields apart from what BaseHttpRequest supplies. Each request method is independent and
 * returns as soon as the request has been handed off; results reach the caller through the
 * callback it passed in.
 */
public class WTHttpManager extends BaseHttpRequest implements HttpAddress {

	/**
	 * Form key for a single image. updateShop uses it for the "icon" update, and updateShopDetail
	 * writes the same text as a literal.
	 */
	public static final String POST_IMAGE = "image1";

	/**
	 * Prefix for multipart file parts; the upload methods append the list index, so two images
	 * become parts "images0" and "images1".
	 */
	public static final String POST_IMAGES = "images";

	/**
	 * The context goes to BaseHttpRequest and comes back as mContext, which the BaseInPacket
	 * objects built in this class all receive.
	 */
	public WTHttpManager(Context context) {
		super(context);
	}

	/**
	 * 微信登录
	 * 
	 * @param callBack
	 * @param u
	 * @param token
	 * @return
	 */
	public int LoginWechat(UICallBack callBack, MUserInfo u, int token) {
		// The parser class tells BaseInPacket how to read the reply before the callback sees it.
		// With UserInfoParser, the login reply is read as user info.
		BaseInPacket in = new BaseInPacket(callBack, mContext, UserInfoParser.class);
		// Starts from the raw name so that a failed encode still sends something. URLEncoder turns
		// "Li Lei" into "Li+Lei" and non-ASCII characters into %XX UTF-8 bytes. A null userName
		// makes encode throw NullPointerException, which the catch swallows, so nickname is sent
		// as null.
		String uname = u.userName;
		try {
			uname = URLEncoder.encode(u.userName, "utf-8");
		}
		catch (Exception e) {
		}

		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("nickname", uname);
		// No separator is added: a release of "9" is sent as "android9".
		paramMap.put("os", "android" + android.os.Build.VERSION.RELEASE);
		paramMap.put("device", android.os.Build.MODEL);
		paramMap.put("type", u.getFrom());
		paramMap.put("idstr", u.getOpenid());
		paramMap.put("avatar", u.getUserAvatar());
		paramMap.put("sex", u.getSex());
		paramMap.put("email", u.email);
		// The only field that Login does not send; the rest of the form matches Login.
		paramMap.put("unionid", u.unionId);
		// The path ends in "?", like the other bare paths in this class.
		MapPostPacket post = new MapPostPacket("/user/login?", paramMap);
		return sendPacket(in, post, token);
	}
	
	/**
	 * 登录
	 * 
	 * @param callBack
	 * @param u
	 * @param token
	 * @return
	 */
	public int  Login(UICallBack callBack, MUserInfo u, int token){
		// Builds the same form as LoginWechat except for unionid, and reads the reply with the
		// same UserInfoParser.
		BaseInPacket in = new BaseInPacket(callBack, mContext, UserInfoParser.class);
		String uname = u.userName;
		try {
			uname = URLEncoder.encode(u.userName, "utf-8");
		}
		catch (Exception e) {
		}
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("nickname", uname);
		paramMap.put("os", "android" + android.os.Build.VERSION.RELEASE);
		paramMap.put("device", android.os.Build.MODEL);
		paramMap.put("type", u.getFrom());
		paramMap.put("idstr", u.getOpenid());
		paramMap.put("avatar", u.getUserAvatar());
		paramMap.put("sex", u.getSex());
		paramMap.put("email", u.email);
		MapPostPacket post = new MapPostPacket("/user/login?", paramMap);
		return sendPacket(in, post, token);
	}

	/**
	 * 获取微信的access_token
	 * 
	 * @param appid
	 * @param secret
	 * @param code
	 * @param token
	 * @return
	 */
	public int getWechatAccessToken(UICallBack callBack, String appid, String secret, String code, int token) {
		// Stays -1 when the URL cannot be built, and in that case nothing is sent.
		int result = -1;
		// No parser class is given, so how the reply is handled is left to BaseInPacket's
		// defaults.
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		GetPacket getw = null;
		try {
			// An absolute URL rather than a backend path. The values are joined without encoding,
			// so each must already be safe in a query string: an '&' inside code would start a new
			// parameter.
			getw = new GetPacket(new URL("https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid=" + appid + "&secret=" + secret + "&code=" + code + "&grant_type=authorization_code"));
			result = sendPacket(in, getw, token);
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取微信用户的信息
	 * 
	 * @param callBack
	 * @param accessToken
	 * @param openId
	 * @param token
	 * @return
	 */
	public int getWechatUserInfo(UICallBack callBack, String accessToken, String openId, int token) {
		int result = -1;
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		GetPacket getw = null;
		try {
			// Same pattern as getWechatAccessToken. The token and openid are concatenated raw, and
			// a malformed URL returns -1 without sending anything.
			getw = new GetPacket(new URL("https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId));
			result = sendPacket(in, getw, token);
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 检测App版本
	 * 
	 * @param callBack
	 * @return
	 */
	public int checkNewVersion(UICallBack callBack, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, CheckNewVersionParser.class);
		// A plain GET with no parameters. CheckNewVersionParser reads the reply.
		GetPacket getw = new GetPacket("/app/version_update?");
		return sendPacket(in, getw, token);
	}

	/**
	 * 签到
	 * 
	 * @param callBack
	 * @return
	 */
	public int sign(UICallBack callBack, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, SignParser.class);
		// Check-in is a GET on a fixed path; SignParser reads the reply.
		GetPacket getw = new GetPacket("/user/sign_in?");
		return sendPacket(in, getw, token);
	}

	/**
	 * 上报数据
	 * 
	 * @param callBack
	 * @return
	 */
	public int reportData(UICallBack callBack, String content, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		// Only the model is encoded. Uri.encode turns "Pixel 7" into "Pixel%207", while the
		// release string is inserted as it is.
		String model = android.os.Build.MODEL;
		URL reportDataUrl = null;
		try {
			model = Uri.encode(model);
			String url = String.format("http://rp.shop.example/index.php?device_name=%s&os_version=%s", model, Build.VERSION.RELEASE);
			// OutPacket.addUrlGetParam is applied here by hand because this request is built from
			// a full URL instead of a relative path. The upload methods use the same helper.
			url = OutPacket.addUrlGetParam(url);
			reportDataUrl = new URL(url);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		int result = -1;
		if (reportDataUrl != null) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("content", content);
			// This MapPostPacket takes a URL object rather than a path, which is how the POST
			// reaches the separate report host.
			MapPostPacket post = new MapPostPacket(reportDataUrl, paramMap);
			result = sendPacket(in, post, token);
		}
		return result;
	}

	/**
	 * 首页广告
	 * 
	 * @param callBack
	 * @param token
	 * @return
	 */
	public int getShoppingAdList(UICallBack callBack, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, AdMainParser.class);
		// A fixed path with no parameters. AdMainParser reads the reply, the same parser
		// getPrivilegeAd uses.
		GetPacket getw = new GetPacket("/advertisement/gets?");
		return sendPacket(in, getw, token);
	}

	/**
	 * 实物商城查询广告
	 * 
	 * @param callBack
	 * @param ad_id
	 * @param page
	 * @param page_size
	 * @param last_id
	 * @param token
	 * @return
	 */
	public int getAdList(UICallBack callBack, String ad_id, int page, int page_size, long last_id, int token) {
		// getAdList, getAd2List, getAdGoodsList and getAdShopList send the very same request; only
		// the parser differs, so the method chosen decides what the callback receives. For
		// example, ad_id "12", page 1, size 20 and last_id 0 give
		// "/advertisement/get_list?ad_id=12&page=1&page_size=20&last_id=0".
		BaseInPacket in = new BaseInPacket(callBack, mContext, AdListParser.class);
		GetPacket getw = new GetPacket(String.format("/advertisement/get_list?ad_id=%s&page=%d&page_size=%d&last_id=%d", ad_id, page, page_size, last_id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 特权商城查询广告
	 * 
	 * @param callBack
	 * @param ad_id
	 * @param page
	 * @param page_size
	 * @param last_id
	 * @param token
	 * @return
	 */
	public int getAd2List(UICallBack callBack, String ad_id, int page, int page_size, long last_id, int token) {
		// Same request as getAdList; AdList2Parser reads the reply.
		BaseInPacket in = new BaseInPacket(callBack, mContext, AdList2Parser.class);
		GetPacket getw = new GetPacket(String.format("/advertisement/get_list?ad_id=%s&page=%d&page_size=%d&last_id=%d", ad_id, page, page_size, last_id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 广告查询广告商品
	 * 
	 * @param callBack
	 * @param ad_id
	 * @param page
	 * @param page_size
	 * @param last_id
	 * @param token
	 * @return
	 */
	public int getAdGoodsList(UICallBack callBack, String ad_id, int page, int page_size, long last_id, int token) {
		// Same request as getAdList; AdGoodsListParser reads the reply.
		BaseInPacket in = new BaseInPacket(callBack, mContext, AdGoodsListParser.class);
		GetPacket getw = new GetPacket(String.format("/advertisement/get_list?ad_id=%s&page=%d&page_size=%d&last_id=%d", ad_id, page, page_size, last_id));
		return sendPacket(in, getw, token);
	}
	
	/**
	 * 广告查询广告商家
	 * 
	 * @param callBack
	 * @param ad_id
	 * @param page
	 * @param page_size
	 * @param last_id
	 * @param token
	 * @return
	 */
	public int getAdShopList(UICallBack callBack, String ad_id, int page, int page_size, long last_id, int token) {
		// Same request as getAdList; AdShopListParser reads the reply.
		BaseInPacket in = new BaseInPacket(callBack, mContext, AdShopListParser.class);
		GetPacket getw = new GetPacket(String.format("/advertisement/get_list?ad_id=%s&page=%d&page_size=%d&last_id=%d", ad_id, page, page_size, last_id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 搜索商家
	 * 
	 * @param callBack
	 * @param searchType
	 * @param keyword
	 * @param page
	 * @param labelIds
	 * @param token
	 * @return
	 */
	public int getSearchShopList(UICallBack callBack, String searchType, String keyword, int page, long[] labelIds, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, SearchShopListParser.class);
		// Stays -1 if the UTF-8 encode throws, and nothing is sent then.
		int result = -1;
		GetPacket getw = null;
		try {
			String labelStrs = "";
			// Joins the ids with commas, then cuts the trailing one: {3, 7} becomes "3,7," and
			// then "3,7". A null or empty array leaves the parameter empty, as in "labels=".
			if (labelIds != null && labelIds.length > 0) {
				for (long id : labelIds) {
					labelStrs += id + ",";
				}
				labelStrs = labelStrs.substring(0, labelStrs.length() - 1);
			}
			// A null keyword is sent as an empty key_word instead of the text "null".
			if (keyword == null) {
				keyword = "";
			}
			// Only the keyword is URL-encoded; searchType goes in raw. The ids are plain digits
			// and commas.
			getw = new GetPacket(String.format("/shop/search2?search_type=%s&page=%d&key_word=%s&labels=%s", searchType, page, URLEncoder.encode(keyword, "utf-8"), labelStrs));
			result = sendPacket(in, getw, token);
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 搜索商家
	 * 
	 * @param callBack
	 * @param searchType
	 * @param keyword
	 * @param page
	 * @param labelIds
	 * @param token
	 * @return
	 */
	public int getSearchShopList2(UICallBack callBack, String searchType, String keyword, int page, long[] labelIds, int token) {
		// Builds exactly the same request as getSearchShopList and reads the reply with the same
		// parser.
		BaseInPacket in = new BaseInPacket(callBack, mContext, SearchShopListParser.class);
		int result = -1;
		GetPacket getw = null;
		try {
			String labelStrs = "";
			if (labelIds != null && labelIds.length > 0) {
				for (long id : labelIds) {
					labelStrs += id + ",";
				}
				labelStrs = labelStrs.substring(0, labelStrs.length() - 1);
			}
			if (keyword == null) {
				keyword = "";
			}
			getw = new GetPacket(String.format("/shop/search2?search_type=%s&page=%d&key_word=%s&labels=%s", searchType, page, URLEncoder.encode(keyword, "utf-8"), labelStrs));
			result = sendPacket(in, getw, token);
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 搜索优惠券
	 * 
	 * @param callBack
	 * @param searchType
	 * @param keyword
	 * @param page
	 * @param labelIds
	 * @param token
	 * @return
	 */
	public int getSearchCouponList(UICallBack callBack, String searchType, String keyword, int page, long[] labelIds, int token) {
		// Same label join and keyword handling as the shop search, but aimed at the coupon
		// endpoint and read with CouponParser.
		BaseInPacket in = new BaseInPacket(callBack, mContext, CouponParser.class);
		int result = -1;
		GetPacket getw = null;
		try {
			String labelStrs = "";
			if (labelIds != null && labelIds.length > 0) {
				for (long id : labelIds) {
					labelStrs += id + ",";
				}
				labelStrs = labelStrs.substring(0, labelStrs.length() - 1);
			}
			if (keyword == null) {
				keyword = "";
			}
			// page_size is fixed at 100 here, while the shop search sends no page_size.
			getw = new GetPacket(String.format("/coupon/search_coupon?search_type=%s&page=%d&key_word=%s&labels=%s&page_size=100", searchType, page, URLEncoder.encode(keyword, "utf-8"), labelStrs));
			result = sendPacket(in, getw, token);
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取商家标签
	 * 
	 * @param callBack
	 * @return
	 */
	public int getShopLabelList(UICallBack callBack, int token) {
		// Shop labels and coupon labels come from different paths but are read with the same
		// ShopLabelListParser.
		BaseInPacket in = new BaseInPacket(callBack, mContext, ShopLabelListParser.class);
		GetPacket getw = new GetPacket("/dict_label/get_list2?");
		return sendPacket(in, getw, token);
	}

	/**
	 * 获取优惠券标签
	 * 
	 * @param callBack
	 * @return
	 */
	public int getCouponLabelList(UICallBack callBack, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, ShopLabelListParser.class);
		GetPacket getw = new GetPacket("/dict_label/search_coupon_label?");
		return sendPacket(in, getw, token);
	}

	/**
	 * 查询广告子项
	 * 
	 * @param callBack
	 * @param ad_id
	 * @param token
	 * @return
	 */
	public int getAdCoupon(UICallBack callBack, String ad_id, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, PrivilegeCouponParser.class);
		// Paging is pinned to zeros, so ad_id "5" gives "...ad_id=5&page=0&page_size=0&last_id=0".
		// PrivilegeCouponParser reads the reply.
		GetPacket getw = new GetPacket(String.format("/advertisement/get_list?ad_id=%s&page=%d&page_size=%d&last_id=%d", ad_id, 0, 0, 0));
		return sendPacket(in, getw, token);
	}

	/**
	 * 获取优惠券详情
	 * 
	 * @param callBack
	 * @param targetId
	 * @return
	 */
	public int getCouponDetail(UICallBack callBack, String targetId, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, CouponDetailParser.class);
		// targetId goes into the query unencoded.
		GetPacket getw = new GetPacket(String.format("/coupon/detail?coupon_id=%s", targetId));
		return sendPacket(in, getw, token);
	}

	/**
	 * 获取商品列表
	 * 
	 * @param callBack
	 * @param page
	 * @param page_size
	 * @param last_id
	 * @return
	 */
	public int getGoodsList(UICallBack callBack, int page, int page_size, long last_id, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, GoodsListParser.class);
		// Page-based listing: page, page_size and last_id are all passed in the query.
		GetPacket getw = new GetPacket(String.format("/product/get_products?page=%d&page_size=%d&last_id=%d", page, page_size, last_id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 获取商家列表
	 * 
	 * @param callBack
	 * @param page
	 * @param page_size
	 * @param last_id
	 * @return
	 */
	public int getShopList(UICallBack callBack, int page, int page_size, long last_id, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, ShopListParser.class);
		// Same paging parameters as getGoodsList, on the shop path, read with ShopListParser.
		GetPacket getw = new GetPacket(String.format("/shop/get_products?page=%d&page_size=%d&last_id=%d", page, page_size, last_id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 获取商品收藏列表
	 * 
	 * @param callBack
	 * @param page
	 * @param page_size
	 * @param last_id
	 * @return
	 */
	public int getFavoriteGoodsList(UICallBack callBack, int page, int page_size, long last_id, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, GoodsListParser.class);
		// The favourite-goods list reuses GoodsListParser, so its items come back in the same
		// shape as the goods list.
		GetPacket getw = new GetPacket(String.format("/collection/get_products?page=%d&page_size=%d&last_id=%d", page, page_size, last_id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 获取商家收藏列表
	 * 
	 * @param callBack
	 * @param update_time
	 * @param page
	 * @param page_size
	 * @param last_id
	 * @return
	 */
	public int getFavoriteShopList(UICallBack callBack, String update_time, int page, int page_size, long last_id, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, ShopListParser.class);
		try {
			// update_time is encoded before formatting, so "10:00 am" goes out as "10%3A00+am". A
			// null value makes encode throw NullPointerException, which this catch does not
			// handle.
			update_time = URLEncoder.encode(update_time, "utf-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GetPacket getw = new GetPacket(String.format("/collection/get_shops?update_time=%s&page=%d&page_size=%d&last_id=%d", update_time, page, page_size, last_id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 获取推荐商家列表
	 * 
	 * @param callBack
	 * @param last_id
	 * @return
	 */
	public int getRecommendShopList(UICallBack callBack, long last_id, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, ShopListParser.class);
		// Same path as getRecommandShop, but only last_id is sent here.
		GetPacket getw = new GetPacket(String.format("/shop/get_recommand?last_id=%d", last_id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 获取商家详情
	 * 
	 * @param callBack
	 * @param shopId
	 * @return
	 */
	public int getShopDetail(UICallBack callBack, long shopId, boolean isCount, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, ShopDetailParser.class);
		// isCount maps to user_type: true sends 0 and false sends 2.
		GetPacket getw = new GetPacket(String.format("/shop/get?shop_id=%d&user_type=%d", shopId, isCount ? 0 : 2));
		return sendPacket(in, getw, token);
	}

	/**
	 * 更新商家详情
	 * 
	 * @param callBack
	 * @param shopId
	 * @param discountJson
	 * @param token
	 * @return
	 */
	public int updateShopDetail(UICallBack callBack, long shopId, String imagePath, String description, JSONArray discountJson, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, ShopDetailParser.class);
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// shop_id and description are always in the form. A null description throws
		// NullPointerException from encode, which the catch does not handle.
		paramMap.put("shop_id", shopId);
		try {
			paramMap.put("description", URLEncoder.encode(description, "utf-8"));
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The image entry is added only when StringUtil reports the path as non-empty.
		if (!StringUtil.isEmptyString(imagePath)) {
			paramMap.put("image1", imagePath);
		}
		// discount is added only for a non-empty array, and is sent as its JSON text. One element
		// {"rate":9} goes as the string [{"rate":9}].
		if (discountJson != null && discountJson.length() > 0) {
			paramMap.put("discount", discountJson.toString());
		}

		// This path is /shop/update, while updateShop posts to /shop/updates with a different
		// form.
		MapPostPacket post = new MapPostPacket("/shop/update?", paramMap);
		return sendPacket(in, post, token);
	}

	/**
	 * 获取商家商品列表
	 * 
	 * @param callBack
	 * @param shopId
	 * @param page
	 * @param page_size
	 * @param last_id
	 * @return
	 */
	public int getShopGoodsList(UICallBack callBack, long shopId, int page, int page_size, long last_id, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, ShopDetailGoodsListParser.class);
		GetPacket getw = new GetPacket(String.format("/shop/get_shop_products?shop_id=%d&page=%d&page_size=%d&last_id=%d", shopId, page, page_size, last_id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 获取商品详情
	 * 
	 * @param callBack
	 * @param product_id
	 * @return
	 */
	public int getGoodsDetail(UICallBack callBack, long product_id, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, GoodsDetailParser.class);
		GetPacket getw = new GetPacket(String.format("/product/get?product_id=%d", product_id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 获取商品评论列表
	 * 
	 * @param callBack
	 * @param productId
	 * @param lastId
	 * @param page
	 * @param pageSize
	 * @param token
	 * @return
	 */
	public int getGoodsCommentList(UICallBack callBack, long productId, long lastId, int page, int pageSize, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, GoodsCommentListParser.class);
		// Paging travels in the query and the filter in the POST body. getUserCommentList sends
		// the same request with to_user_id in place of product_id.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("product_id", productId);
		MapPostPacket post = new MapPostPacket(String.format("/product/get_talks?page=%d&page_size=%d&last_id=%d", page, pageSize, lastId), map);
		return sendPacket(in, post, token);
	}

	/**
	 * 获取用户评论列表
	 * 
	 * @param callBack
	 * @param userId
	 * @param lastId
	 * @param page
	 * @param pageSize
	 * @param token
	 * @return
	 */
	public int getUserCommentList(UICallBack callBack, long userId, long lastId, int page, int pageSize, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, GoodsCommentListParser.class);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The only difference from getGoodsCommentList is the body key, which lets one endpoint
		// filter by user instead of by product.
		map.put("to_user_id", userId);
		MapPostPacket post = new MapPostPacket(String.format("/product/get_talks?page=%d&page_size=%d&last_id=%d", page, pageSize, lastId), map);
		return sendPacket(in, post, token);
	}

	/**
	 * 获取用户福利列表
	 * 
	 * @param callBack
	 * @param message_type
	 * @param last_id
	 * @return
	 */
	public int getCustomerWelfareList(UICallBack callBack, String message_type, long last_id, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, WelfareCustomerListParser.class);
		// Three methods share /user/get_msgs. message_type picks the category, and each method
		// reads the reply with its own parser.
		GetPacket getw = new GetPacket(String.format("/user/get_msgs?message_type=%s&last_id=%d", message_type, last_id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 获取用户活动列表
	 * 
	 * @param callBack
	 * @param message_type
	 * @param last_id
	 * @param token
	 * @return
	 */
	public int getCustomerNoticeList(UICallBack callBack, String message_type, long last_id, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, NoticeCustomerListParser.class);
		// Same endpoint as getCustomerWelfareList; NoticeCustomerListParser reads the reply.
		GetPacket getw = new GetPacket(String.format("/user/get_msgs?message_type=%s&last_id=%d", message_type, last_id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 获取用户评论列表
	 * 
	 * @param callBack
	 * @param message_type
	 * @param last_id
	 * @param token
	 * @return
	 */
	public int getCustomerCommentList(UICallBack callBack, String message_type, long last_id, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, CommentCustomerListParser.class);
		// Same endpoint as getCustomerWelfareList; CommentCustomerListParser reads the reply.
		GetPacket getw = new GetPacket(String.format("/user/get_msgs?message_type=%s&last_id=%d", message_type, last_id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 获取系统通知列表
	 * 
	 * @param callBack
	 * @param last_id
	 * @param page
	 * @param page_size
	 * @param token
	 * @return
	 */
	public int getNoticeMsgList(UICallBack callBack, long last_id, int page, int page_size, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, NoticeMsgListParser.class);
		// A different path from the three /user/get_msgs methods, with page-based paging.
		GetPacket getw = new GetPacket(String.format("/user/get_messages?page=%d&page_size=%d&last_id=%d", page, page_size, last_id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 添加商品评论接口
	 * 
	 * @param callBack
	 * @param product_id
	 * @param from_user_id
	 * @param to_user_id
	 * @param org_talk_id
	 * @param content
	 * @return
	 */
	public int addGoodsComment(UICallBack callBack, long product_id, long from_user_id, long to_user_id, long org_talk_id, String content, int token) {
		// No parser is given, so the callback gets BaseInPacket's default reply handling.
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// All four ids are sent exactly as passed, including org_talk_id.
		map.put("product_id", product_id);
		map.put("from_user_id", from_user_id);
		map.put("to_user_id", to_user_id);
		map.put("org_talk_id", org_talk_id);
		map.put("content", content);
		MapPostPacket mappost = new MapPostPacket("/product/talk?", map);
		return sendPacket(in, mappost, token);
	}

	/**
	 * 获取收款商家列表
	 * 
	 * @param callBack
	 * @return
	 */
	public int getReceiptShopList(UICallBack callBack, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, EditReceiptShopListParser.class);
		// A fixed GET; EditReceiptShopListParser reads the reply.
		GetPacket getw = new GetPacket("/shop/summary?");
		return sendPacket(in, getw, token);
	}

	/**
	 * 获取收款单据详情
	 * 
	 * @param callBack
	 * @param id
	 * @return
	 */
	public int getReceiptDetail(UICallBack callBack, String id, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, ReceiptDetailParser.class);
		// with_comments is always 1; the id goes in raw as trade_num.
		GetPacket getw = new GetPacket(String.format("/trade/get?trade_num=%s&with_comments=1", id));
		return sendPacket(in, getw, token);
	}

	/**
	 * 下载文件
	 * 
	 * @param callBack
	 * @param url
	 * @param file
	 * @param token
	 * @return
	 */
	public int downloadFile(FileCallBack callBack, String url, File file, int token) {
		// Uses FileInPacket with the FileCallBack and target file in place of a BaseInPacket.
		FileInPacket in = new FileInPacket(callBack, file, null);
		int result = -1;
		try {
			// url must be absolute: new URL needs a protocol, so "/a.apk" throws
			// MalformedURLException, the method returns -1 and nothing is sent.
			FileGetPacket getw = new FileGetPacket(new URL(url), null);
			result = sendPacket(in, getw, token);
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取商户评论
	 * 
	 * @param uiCallBack
	 * @param pid
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public int getShopComments(UICallBack uiCallBack, long pid, long lastId, int page, int pageSize, int token) {
		BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, CommentParser.class);
		// status is fixed at 2 for shop comments, while getGoodsComments sends no status.
		GetPacket get = new GetPacket(String.format("/shop/get_comments?shop_id=%d&page=%d&page_size=%d&last_id=%d&status=2", pid, page, pageSize, lastId));
		return sendPacket(inPacket, get, token);
	}

	/**
	 * 获取商品评论
	 * 
	 * @param uiCallBack
	 * @param pid
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public int getGoodsComments(UICallBack uiCallBack, long pid, long lastId, int page, int pageSize, int token) {
		BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, CommentParser.class);
		// Same CommentParser as getShopComments, on the product path.
		GetPacket get = new GetPacket(String.format("/product/get_comments?product_id=%d&page=%d&page_size=%d&last_id=%d", pid, page, pageSize, lastId));
		return sendPacket(inPacket, get, token);
	}

	/**
	 * 获取商品印章
	 * 
	 * @param uiCallBack
	 * @return
	 */
	public int getStampsForGoods(UICallBack uiCallBack, int token) {
		BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, StampInfoParser.class);
		// stamp_type is fixed at 2.
		GetPacket get = new GetPacket(String.format("/stamp/gets?stamp_type=%d", 2));
		return sendPacket(inPacket, get, token);
	}

	/**
	 * 上传商品
	 * 
	 * @param uiCallBack
	 * @param shopid
	 * @param senderId
	 * @param product_name
	 * @param price
	 * @param discountPrice
	 * @param desc
	 * @param stampId
	 * @param images
	 * @return
	 */
	public int uploadGoods(UICallBack uiCallBack, long shopid, long senderId, String product_name, float price, float discountPrice, String desc, long stampId, ArrayList<String> images, int token) {

		// Declared final so the anonymous callback below can reach it. The URL is the fixed host
		// plus the path passed through OutPacket.addUrlGetParam.
		final BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, UploadGoodsParser.class);
		AsyncHttpPost post = new AsyncHttpPost("http://api.shop.example" + OutPacket.addUrlGetParam("/product/add?"));

		MultipartFormDataBody body = new MultipartFormDataBody();
		// images must not be null. Each path becomes a file part named from its index, and an
		// empty list sends no files.
		for (int i = 0; i < images.size(); i++)
			body.addFilePart(POST_IMAGES + i, new File(images.get(i)));
		// The "" + value form turns a null name or description into the text "null". Floats use
		// Float.toString, so 12.5f goes as "12.5" and 10f as "10.0".
		body.addStringPart("shop_id", "" + shopid);
		body.addStringPart("sender_id", "" + senderId);
		body.addStringPart("product_name", "" + product_name);
		body.addStringPart("product_price", "" + price);
		body.addStringPart("product_discount_price", "" + discountPrice);
		body.addStringPart("product_description", "" + desc);
		body.addStringPart("product_stamp_id", "" + stampId);
		post.setBody(body);
		// executeString returns at once. The reply arrives later in onCompleted, and this method
		// neither waits for it nor reports it.
		AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {

			@Override
			public void onCompleted(Exception e, AsyncHttpResponse response, String result) {
				// A transport error goes to onNetError with -1 codes and an empty message.
				// Otherwise the body text is parsed by httpResponse and passed to onSuccessful.
				// This by-hand step is what sendPacket's callers get without writing it.
				if (e != null) {
					e.printStackTrace();
					inPacket.onNetError(-1, "", -1, token);
				} else {
					Object resultData = inPacket.httpResponse(result, token);
					inPacket.onSuccessful(resultData, -1, token);
				}
			}

		});
		// The 0 is returned before the upload finishes; it says nothing about the outcome, which
		// reaches uiCallBack only through inPacket.
		return 0;
	}
	
	/**
	 * 编辑商品 product_id shop_id sender_id product_name price discount_price
	 * description
	 * 
	 * @param uiCallBack
	 * @param goodsId
	 * @param shopid
	 * @param senderId
	 * @param product_name
	 * @param price
	 * @param discountPrice
	 * @param desc
	 * @param stampId
	 * @param delImages
	 * @param images
	 * @return
	 */
	public int uploadEditGoods(UICallBack uiCallBack, long goodsId, long shopid, long senderId, String product_name, float price, float discountPrice, String desc, long stampId, ArrayList<String> delImages, ArrayList<String> images, int token) {
		// Same flow as uploadGoods, except that product_id is added and it can carry a list of
		// images to delete.
		final BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, UploadGoodsParser.class);
		AsyncHttpPost post = new AsyncHttpPost("http://api.shop.example" + OutPacket.addUrlGetParam("/product/update?"));

		MultipartFormDataBody body = new MultipartFormDataBody();
		for (int i = 0; i < images.size(); i++)
			body.addFilePart(POST_IMAGES + i, new File(images.get(i)));
		body.addStringPart("product_id", "" + goodsId);
		body.addStringPart("shop_id", "" + shopid);
		body.addStringPart("sender_id", "" + senderId);
		body.addStringPart("product_name", "" + product_name);
		body.addStringPart("product_price", "" + price);
		body.addStringPart("product_discount_price", "" + discountPrice);
		body.addStringPart("product_description", "" + desc);
		body.addStringPart("product_stamp_id", "" + stampId);
		
		// stampId is sent twice, under both product_stamp_id and stamp_id.
		body.addStringPart("stamp_id", "" + stampId);

		// Deleted images are sent as one JSON object keyed by list index: ["a.jpg", "b.jpg"]
		// becomes {"0":"a.jpg","1":"b.jpg"}. A null or empty list leaves images_del out. In
		// Android's org.json, putting a null value removes the key, so a null entry drops its
		// index.
		if (delImages != null && delImages.size() > 0) {
			StringBuffer sb = new StringBuffer();
			JSONObject obj = new JSONObject();
			int size = delImages.size();
			for (int i = 0; i < size; i++) {
				String image = delImages.get(i);
				try {
					obj.put(""+i, image);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			sb.append(obj.toString());
			body.addStringPart("images_del", sb.toString());
		}

		post.setBody(body);
		AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {

			@Override
			public void onCompleted(Exception e, AsyncHttpResponse response, String result) {
				// Logs the raw reply, or null on error, before the reply is handled.
				LogUtil.show("del img onCompleted :" + result);
				if (e != null) {
					e.printStackTrace();
					inPacket.onNetError(-1, "", -1, token);
				} else {
					Object resultData = inPacket.httpResponse(result, token);
					inPacket.onSuccessful(resultData, -1, token);
				}
			}

		});
		return 0;
	}
	
	/**
	 * 获取商家优惠 shop/favor
	 * 
	 * @param uiCallBack
	 * @param shopid
	 * @return
	 */
	public int getFavor(UICallBack uiCallBack, long shopid, int token) {
		final BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, FavorParser.class);
		// shopid is formatted with %d, so only the numeric id is sent.
		GetPacket get = new GetPacket(String.format("/shop/favor?shop_id=%d", shopid));
		return sendPacket(inPacket, get,token);
	}
	
	
	/**
	 * 提现get_cashing
	 * 
	 * @param uiCallBack
	 * @param tally_id
	 * @return
	 */
	public int getCashing(UICallBack uiCallBack, String tally_id, int token) {
		final BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, CashInfoParser.class);
		// Same endpoint and parser as getCashingForWallet, but the lookup is by tally_id.
		GetPacket get = new GetPacket(String.format("/credit/get_cashing?tally_id=%s", tally_id));
		return sendPacket(inPacket, get, token);
	}
	
	/**
	 * 通过trade_num获取提现单据
	 * @param uiCallBack
	 * @param trade_num
	 * @param token
	 * @return
	 */
	public int getCashingForWallet(UICallBack uiCallBack, String trade_num, int token) {
		final BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, CashInfoParser.class);
		// Looks up the same cashing record by trade_num; the value goes in raw.
		GetPacket get = new GetPacket(String.format("/credit/get_cashing?trade_num=%s", trade_num));
		return sendPacket(inPacket, get, token);
	}
	
	/**
	 * 添加收款单据 addReceiptData
	 * 
	 * @param uiCallBack
	 * @param shopid
	 * @param shop_name
	 * @param shop_time
	 * @param images
	 * @param content
	 * @return
	 */
	public int addReceiptData(UICallBack uiCallBack, long shopid, String shop_name, String shop_time, ArrayList<String> images, String content, float shop_price, float shop_score, int star_level, int token) {
		// Multipart like uploadGoods, but with no parser, so the reply goes through BaseInPacket's
		// default handling. It also returns 0 before the reply arrives.
		final BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, null);
		AsyncHttpPost post = new AsyncHttpPost("http://api.shop.example" + OutPacket.addUrlGetParam("/trade/add_with_comment?"));

		MultipartFormDataBody body = new MultipartFormDataBody();
		// Same index-based part names as the goods upload; images must be non-null.
		for (int i = 0; i < images.size(); i++) {
			body.addFilePart(POST_IMAGES + i, new File(images.get(i)));
		}
		body.addStringPart("shop_id", "" + shopid);
		body.addStringPart("shop_name", "" + shop_name);
		body.addStringPart("shop_time", "" + shop_time);
		body.addStringPart("shop_price", "" + shop_price);
		body.addStringPart("shop_score", "" + shop_score);
		body.addStringPart("content", "" + content);
		body.addStringPart("star_level", "" + star_level);

		post.setBody(body);
		AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {

			@Override
			public void onCompleted(Exception e, AsyncHttpResponse response, String result) {
				if (e != null) {
					e.printStackTrace();
					inPacket.onNetError(-1, "", -1, token);
				} else {
					Object resultData = inPacket.httpResponse(result, token);
					inPacket.onSuccessful(resultData, -1, token);
				}
			}

		});
		return 0;
	}

	/**
	 * 保存提现信息
	 * 
	 * @param callBack
	 * @param sid
	 * @param channel
	 * @param type
	 * @param name
	 * @param account
	 * @param tel
	 * @param addr
	 * @param nums
	 * @param pwd
	 * @param email
	 * @param token
	 * @return
	 */
	public int saveCash(UICallBack callBack, long sid, String channel, String type, String name, String account, String tel, String addr, int nums, String pwd, String email, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, CashInfoParser.class);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("sid", sid);
		// channel is the only optional field: null or "" leaves it out. Every other field is put
		// even when null.
		if (channel!=null && !"".equals(channel)) {
			map.put("channel", channel);
		}
		map.put("name", name);
		map.put("type", type);
		map.put("account", account);
		map.put("contact", tel);
		map.put("address", addr);
		map.put("nums", nums);
		// The password goes in the form as passed; no hashing is done in this method.
		map.put("password", pwd);
		map.put("email", email);

		MapPostPacket mappost = new MapPostPacket("/credit/save_cashing?", map);
		return sendPacket(in, mappost, token);
	}
	
	/**
	 * 获取钱包信息
	 * 
	 * @param callBack
	 * @param token
	 * @return
	 */
	public int getWalletSummay(UICallBack callBack, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, WalletSummayParser.class);
		GetPacket get = new GetPacket("/user/flow_summary?");
		return sendPacket(in, get, token);
	}
	
	
	/**
	 * 修改钱包密码
	 * 
	 * @param callBack
	 * @param old_pwd
	 * @param new_pwd
	 * @param token
	 * @return
	 */
	public int setPassword(UICallBack callBack, String old_pwd, String new_pwd, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("old_pwd", old_pwd);
		// Both passwords go in the form as passed.
		map.put("new_pwd", new_pwd);

		MapPostPacket mappost = new MapPostPacket("/user/reset_expwd?", map);
		return sendPacket(in, mappost, token);
	}

	/**
	 * 校验钱包密码
	 * 
	 * @param callBack
	 * @param pwd
	 * @param token
	 * @return
	 */
	public int checkPwd(UICallBack callBack, String pwd, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The password is posted as given, under the key pwd.
		map.put("pwd", pwd);
		MapPostPacket mappost = new MapPostPacket("/user/check_expwd?", map);
		return sendPacket(in, mappost, token);

	}

	/**
	 * 获取用户信息
	 * 
	 * @param callBack
	 * @param token
	 * @return
	 */
	public int getUserInfo(UICallBack callBack, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, UserInfoParser.class);
		// A fixed GET read with UserInfoParser, the same parser the login methods use.
		GetPacket getw = new GetPacket("/user/get?");
		return sendPacket(in, getw, token);

	}

	/**
	 * 领取优惠券
	 * 
	 * @param uiCallBack
	 * @param id
	 * @return
	 */
	public int collectCoupon(UICallBack uiCallBack, long id, int token) {
		final BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Posts to the same path as getCoupon, keyed by coupon_id instead of invite_code.
		map.put("coupon_id", id);
		MapPostPacket post = new MapPostPacket("/user/coupon?", map);
		return sendPacket(inPacket, post, token);
	}
	
	/**
	 * 删除用户优惠券
	 * 
	 * @param uiCallBack
	 * @param id
	 * @return
	 */
	public int deleteCoupon(UICallBack uiCallBack, String id, int token) {
		final BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The id is sent under log_id, so it names the user's coupon record, which is a different
		// key from the coupon_id used elsewhere.
		map.put("log_id", id);
		MapPostPacket post = new MapPostPacket("/user/del_coupon?", map);
		return sendPacket(inPacket, post, token);
	}
	
	/**
	 * 领取优惠券
	 * 
	 * @param callBack
	 * @param claim_code
	 * @param token
	 * @return
	 */
	public int getCoupon(UICallBack callBack, String claim_code, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// claim_code is sent under invite_code.
		map.put("invite_code", claim_code);
		MapPostPacket mappost = new MapPostPacket("/user/coupon?", map);
		return sendPacket(in, mappost, token);
	}

	/**
	 * 用户登出
	 * 
	 * @param callBack
	 * @param token
	 * @return
	 */
	public int Logout(UICallBack callBack, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();

		// Posts an empty form: the request carries no fields of its own.
		MapPostPacket mappost = new MapPostPacket("/user/logout?", map);
		return sendPacket(in, mappost, token);
	}

	public int updateUser(UICallBack callBack, MUserInfo u, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// realName is sent as user_name, and the phone from getTel() as mobile.
		map.put("user_name", u.realName);
		map.put("mobile", u.getTel());
		map.put("alipay", u.alipay);
		map.put("address", u.address);
		map.put("email", u.email);

		MapPostPacket mappost = new MapPostPacket("/user/update?", map);
		return sendPacket(in, mappost, token);
	}

	/**
	 * 获取推荐语
	 * 
	 * @param callBack
	 * @param token
	 * @return
	 */
	public int getInviteWord(UICallBack callBack, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, InviteCodeParser.class);
		// A fixed GET read with InviteCodeParser.
		GetPacket get = new GetPacket("/app/invite_words?");
		return sendPacket(in, get, token);
	}

	/**
	 * 用户领取的优惠券
	 * 
	 * @param uiCallBack
	 * @param page
	 * @param page_size
	 * @param lastid
	 * @param token
	 * @return
	 */
	public int getCoupons(UICallBack uiCallBack, int page, int page_size, String lastid, int token) {
		final BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, CouponParser.class);
		// lastid is a String formatted with %s, so a null lastid goes out as "last_id=null".
		GetPacket get = new GetPacket(String.format("/coupon/get_customer_coupons?page=%d&page_size=%d&last_id=%s", page, page_size, lastid));
		return sendPacket(inPacket, get, token);
	}
	
	
	/**
	 * 按类型、状态和有效性获取用户优惠券
	 * 
	 * @param uiCallBack
	 * @param page
	 * @param page_size
	 * @param lastid
	 * @param type
	 * @param status
	 * @param is_valid
	 * @param token
	 * @return
	 */
	public int getMyCouponsBy(UICallBack uiCallBack, int page, int page_size, String lastid, int type, int status, int is_valid, int token) {
		final BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, CouponParser.class);
		// Same endpoint as getCoupons plus three filters, all formatted as ints.
		GetPacket get = new GetPacket(String.format("/coupon/get_customer_coupons?page=%d&page_size=%d&last_id=%s&type=%d&status=%d&is_valid=%d", page, page_size, lastid, type,status,is_valid));
		return sendPacket(inPacket, get, token);
	}
	
	/**
	 * 获取推荐优惠券
	 * 
	 * @param uiCallBack
	 * @return
	 */
	public int getRecommendCoupons(UICallBack uiCallBack, int token) {
		final BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, CouponParser.class);
		// A fixed GET on /user/get_coupons, read with CouponParser.
		GetPacket get = new GetPacket("/user/get_coupons?");
		return sendPacket(inPacket, get, token);
	}
	
	/**
	 * 添加收藏
	 * 
	 * @param uiCallBack
	 * @param id
	 * @return
	 */
	public int addFavorite(UICallBack uiCallBack, long id, int type, int token) {
		final BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, null);
		// Adding and removing a favourite send the same type and target_id pair to /collection/add
		// and /collection/del.
		GetPacket get = new GetPacket(String.format("/collection/add?type=%d&target_id=%d", type, id));
		return sendPacket(inPacket, get, token);
	}
	
	/**
	 * 删除商品
	 * 
	 * @param uiCallBack
	 * @param id
	 * @return
	 */
	public int delGoods(UICallBack uiCallBack, long id, int token) {
		final BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, null);
		// Deleting a product is sent as a GET, not a POST.
		GetPacket get = new GetPacket(String.format("/product/del?product_id=%d", id));
		return sendPacket(inPacket, get, token);
	}

	/**
	 * 删除收藏
	 * 
	 * @param uiCallBack
	 * @param id
	 * @return
	 */
	public int delFavorite(UICallBack uiCallBack, long id, int type, int token) {
		final BaseInPacket inPacket = new BaseInPacket(uiCallBack, mContext, null);
		GetPacket get = new GetPacket(String.format("/collection/del?type=%d&target_id=%d", type, id));
		return sendPacket(inPacket, get, token);
	}

	/**
	 * 兑换商城列表
	 * 
	 * @param callBack
	 * @param type
	 * @param token
	 * @return
	 */
	public int getExchangeMallList(UICallBack callBack, String type, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, ExchangeMallListParser.class);
		// type goes into the query unencoded.
		GetPacket get = new GetPacket(String.format("/credit/credit_shop?type=%s", type));
		return sendPacket(in, get, token);
	}

	/**
	 * 钱包交易记录
	 * 
	 * @param callBack
	 * @param page
	 * @param pageSize
	 * @param lastId
	 * @param token
	 * @return
	 */
	public int getWalletTradeList(UICallBack callBack, int page, int pageSize, String lastId, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, WalletTradeListParser.class);
		// lastId is a String, so null is sent as the text "null".
		GetPacket get = new GetPacket(String.format("/user/profit?page=%d&page_size=%d&last_id=%s", page, pageSize, lastId));
		return sendPacket(in, get, token);
	}
	
	/**
	 * 获取意见反馈列表
	 * 
	 * @param callBack
	 * @param token
	 * @return
	 */
	public int getFeedBackList(UICallBack callBack, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, FeedBackParser.class);
		// String.format with no arguments returns the path unchanged.
		GetPacket get = new GetPacket(String.format("/user/gets_feedback?"));
		return sendPacket(in, get, token);
	}

	/**
	 * 增加意见反馈
	 * 
	 * @param callBack
	 * @param info
	 * @param token
	 * @return
	 */
	public int addFeedBack(UICallBack callBack, FeedBackInfo info, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only the content field of info is sent.
		map.put("feedback",info.content);
		MapPostPacket post = new MapPostPacket(String.format("/user/feedback?"), map);
		return sendPacket(in, post, token);
	}
	
	/**
	 * 获取我的业单（买家评论）
	 * 
	 * @param callBack
	 * @param page
	 * @param pageSize
	 * @param lastId
	 * @param token
	 * @return
	 */
	public int getMyTradeCommentList(UICallBack callBack, int page, int pageSize, String lastId, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, SellerCompleteTradeListParser.class);
		// type=1 and status=0 are fixed, and SellerCompleteTradeListParser reads the reply, as in
		// getSellerCompleteTradeList.
		GetPacket get = new GetPacket(String.format("/user/flow?type=%d&status=%d&page=%d&page_size=%d&last_id=%s", 1, 0, page, pageSize, lastId));
		return sendPacket(in, get, token);
	}

	/**
	 * 获取商家收款列表
	 * 
	 * @param callBack
	 * @param shopId
	 * @param page
	 * @param pageSize
	 * @param lastId
	 * @return
	 */
	public int getSellerRewardList(UICallBack callBack, long shopId, int page, int pageSize, String lastId, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, SellerRewardListParser.class);
		// shopId is formatted with %d, and lastId, a String, goes in raw.
		GetPacket get = new GetPacket(String.format("/shop/profit?shop_id=%d&page=%d&page_size=%d&last_id=%s", shopId, page, pageSize, lastId));
		return sendPacket(in, get, token);
	}

	/**
	 * 获取商家已完成交易列表
	 * 
	 * @return
	 */
	public int getSellerCompleteTradeList(UICallBack callback, long shopId, int page, int pageSize, String lastId, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, SellerCompleteTradeListParser.class);
		// status is fixed at 2.
		GetPacket getw = new GetPacket(String.format("/shop/flow?shop_id=%d&status=%d&page=%d&page_size=%d&last_id=%s", shopId, 2, page, pageSize, lastId));
		return sendPacket(in, getw, token);
	}

	/**
	 * 设置通知已读状态
	 * 
	 * @param callback
	 * @param type
	 * @param token
	 * @return
	 */
	public int setPushRead(UICallBack callback, String type, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, null);
		// type goes in raw.
		GetPacket getw = new GetPacket(String.format("/user/push_read?type=%s", type));
		return sendPacket(in, getw, token);
	}

	/**
	 * /user/online 透传推送，未登录时不请求并返回0
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int getPushInfo(UICallBack callback, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, PushParser.class);
		int ret = 0;
		// 未登录
		if (!(GApp.instance()).isLogin()) {
			return ret;
		}
		GetPacket getw = new GetPacket("/user/online?");
		ret = sendPacket(in, getw, token);
		return ret;
	}

	public int getShareUrl(UICallBack callback, String type, String id, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, ShareUrlParser.class);
		// Both values are inserted raw with %s.
		GetPacket getw = new GetPacket(String.format("/share/get_url?target_type=%s&target_id=%s", type, id));
		return sendPacket(in, getw, token);
	}

	// 获取支付token
	public int getPayToken(UICallBack callback, int channel, String sChannel, int amount, int subjectType, String subjectId, int subjectCount, String mobile, int score, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, PayParser.class);
		HashMap<String, Object> map = new HashMap<String, Object>();

		// amount is an int here, while getMyPayToken sends a double to the same path. The score
		// argument is sent as deduct_points.
		map.put("channel", channel);
		map.put("schannel", sChannel);
		map.put("amount", amount);
		map.put("subject_type", subjectType);
		map.put("subject_id", subjectId);
		map.put("subject_count", subjectCount);
		map.put("mobile", mobile);
		map.put("deduct_points", score);

		MapPostPacket post = new MapPostPacket("/pay/token?", map);
		return sendPacket(in, post, token);
	}

	// 确认支付成功
	public int confirmPayToken(UICallBack callback, String orderId, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();

		// orderId is the only field in the form.
		map.put("order_id", orderId);

		MapPostPacket post = new MapPostPacket("/pay/confirm?", map);
		return sendPacket(in, post, token);
	}

	public int getScoreRule(UICallBack callback, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();

		// Posts an empty form; no parser is given.
		MapPostPacket post = new MapPostPacket("/app/get_point_rules?", map);
		return sendPacket(in, post, token);
	}

	public int getSimpleWallet(UICallBack callback, String trade_num, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();

		// trade_num is the only field; no parser is given.
		map.put("trade_num", trade_num);

		MapPostPacket post = new MapPostPacket("/trade/get_simple_info?", map);
		return sendPacket(in, post, token);
	}

	/**
	 * 获取与分享相关的数据
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int getShareInfo(UICallBack callback, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, ShareInfoParser.class);
		// A fixed GET read with ShareInfoParser.
		GetPacket get = new GetPacket("/user/share_info?");
		return sendPacket(in, get, token);
	}

	/**
	 * 上报分享成功状态
	 * 
	 * @param callback
	 * @param targetId
	 * @param share_type
	 * @param share_channel
	 * @param token
	 * @return
	 */
	public int setShareVerify(UICallBack callback, String targetId, String share_type, int share_channel, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, null);
		// Sends exactly the same GET as getShareState; what differs is only how callers treat the
		// reply.
		GetPacket get = new GetPacket(String.format("/user/share_verify?target_id=%s&share_type=%s&share_channel=%d", targetId, share_type, share_channel));
		return sendPacket(in, get, token);
	}

	public static String getThumImgUrl(String imgId) {
		return String.format("http://api.shop.example/product/avatar?image=%s.thum", imgId);
	}

	public static String getBigImgUrl(String imgId) {
		// Same URL as getThumImgUrl without the ".thum" suffix.
		return String.format("http://api.shop.example/product/avatar?image=%s", imgId);
	}

	/**
	 * 获取是否分享过的状态
	 * 
	 * @param callback
	 * @param target_id
	 * @param share_type
	 * @param share_channel
	 * @param token
	 * @return
	 */
	public int getShareState(UICallBack callback, String target_id, String share_type, int share_channel, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, null);
		// Same request as setShareVerify.
		GetPacket get = new GetPacket(String.format("/user/share_verify?target_id=%s&share_type=%s&share_channel=%d", target_id, share_type, share_channel));
		return sendPacket(in, get, token);
	}

	/**
	 * 卡券退款说明
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int getRefound(UICallBack callback, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, RefoundParser.class);
		// The refund rules and the refund submit are both read with RefoundParser.
		GetPacket get = new GetPacket(String.format("/app/get_refund_rules?"));
		return sendPacket(in, get, token);
	}

	/**
	 * 退款
	 * 
	 * @param callback
	 * @param log_id
	 * @param amount
	 * @param refund_method_id
	 * @param reason_ids
	 * @param token
	 * @return
	 */
	public int getSubmitRefound(UICallBack callback, String log_id, String amount, int refund_method_id, String reason_ids, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, RefoundParser.class);
		Map<String, Object> map = new HashMap<String, Object>();

		// type is always "coupon", and log_id is sent as obj_id.
		String type = "coupon";
		map.put("type", type);
		map.put("obj_id", log_id);
		map.put("amount", amount);
		map.put("refund_method_id", refund_method_id);
		map.put("reason_ids", reason_ids);

		MapPostPacket mapPost = new MapPostPacket("/pay/refund?", map);
		return sendPacket(in, mapPost, token);
	}

	/**
	 * 退款摘要
	 * 
	 * @param callback
	 * @param coupon_log_id
	 * @param token
	 * @return
	 */
	public int getRefoundTips(UICallBack callback, String coupon_log_id, int token) {
		// Uses the BaseInPacket constructor without a parser argument.
		BaseInPacket in = new BaseInPacket(callback, mContext);
		Map<String, Object> map = new HashMap<String, Object>();

		String type = "coupon";
		map.put("type", type);
		// Unlike getSubmitRefound, the id is sent as coupon_log_id.
		map.put("coupon_log_id", coupon_log_id);

		MapPostPacket mapPost = new MapPostPacket("/pay/refund_tips?", map);
		return sendPacket(in, mapPost, token);
	}

	/**
	 * 获取城市列表
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int getCityList(UICallBack callback, int cityid, int areaid, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, CityParser.class);
		// cityid and areaid are sent as city_id and zone_id. getCity calls the same path with no
		// parameters and reads it with CityListParser.
		GetPacket get = new GetPacket(String.format("/app/get_citys?city_id=%d&zone_id=%d", cityid, areaid));
		return sendPacket(in, get, token);
	}

	/**
	 * 设置个人所在地
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int setMyCity(UICallBack callback, int cityid, int areaid, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, CityParser.class);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The same pair, named city_id and zone_id, is posted to save the user's location.
		map.put("city_id", cityid);
		map.put("zone_id", areaid);
		MapPostPacket post = new MapPostPacket("/user/set_location?" , map);
		return sendPacket(in, post, token);
	}

	/**
	 * 获取附近列表
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int getNearestShop(UICallBack callback, int page, int page_size, long last_id, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, ShopListParser.class);
		// Same page, page_size and last_id paging as the other shop lists.
		GetPacket get = new GetPacket(String.format("/shop/get_nearest?page=%d&page_size=%d&last_id=%d", page, page_size, last_id));
		return sendPacket(in, get, token);
	}
	
	/**
	 * 更新商家信息update_shop
	 * 
	 * @param uiCallBack
	 * @param token
	 * @return
	 */
	public int updateShop(UICallBack uiCallBack, String shopid, String update_type, String update_info, int token) {
		final BaseInPacket in = new BaseInPacket(uiCallBack, mContext, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("shop_id", shopid);
		map.put("update_type", update_type);
		// update_type picks which entry carries update_info. "icon" puts it under the image key,
		// "description" puts it as-is, and "discount" parses it first. Any other type sends only
		// shop_id and update_type.
		if("icon".equals(update_type)){
			map.put(POST_IMAGE, update_info);			
		}else if("description".equals(update_type)){
			map.put("description", update_info);
			LogUtil.show("log"+update_info);
		}else if("discount".equals(update_type)){
			try {
				// Text that is not a JSON array throws JSONException, which is caught; discount is
				// then left out but the request is still sent. A valid array is stored as a
				// JSONArray object, not as text as in updateShopDetail.
				JSONArray discountJson = new JSONArray(update_info);
				map.put("discount", discountJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		MapPostPacket post = new MapPostPacket("/shop/updates?", map);
		return sendPacket(in, post, token);
	}

	/**
	 * 获取推荐列表
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int getRecommandShop(UICallBack callback, int page, int page_size, long last_id, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, ShopListParser.class);
		// Same path as getRecommendShopList, with page and page_size added.
		GetPacket get = new GetPacket(String.format("/shop/get_recommand?page=%d&page_size=%d&last_id=%d", page, page_size, last_id));
		return sendPacket(in, get, token);
	}

	/**
	 * 获取banner
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int getBannerAd(UICallBack callback, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, AdListParser.class);
		// The banner, brand and hot lists come from three paths, all read with AdListParser.
		GetPacket get = new GetPacket(String.format("/advertisement/get_banners?"));
		return sendPacket(in, get, token);
	}

	// 获取首页品牌球接口
	public int getBrandAd(UICallBack callback, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, AdListParser.class);
		GetPacket get = new GetPacket(String.format("/advertisement/get_balls?"));
		return sendPacket(in, get, token);
	}

	public int getHotCoupon(UICallBack callback, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, AdListParser.class);
		GetPacket get = new GetPacket(String.format("/advertisement/get_hots?"));
		return sendPacket(in, get, token);
	}
	
	public void getphoneNumberAuth() {

	}

	/**
	 * 校验优惠券键码，键码转小写后取MD5提交
	 * 
	 * @param callback
	 * @param favorable_number
	 * @param token
	 * @return
	 */
	public int getPCode(UICallBack callback, String favorable_number, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext);
		HashMap<String, Object> map = new HashMap<String, Object>();
    // favorable_number must not be null. Locale.ROOT makes "AB12" become "ab12" on every device,
    // so a Turkish locale does not turn "I" into a dotless "ı". Only the MD5.generatePassword
    // result is sent; the raw number is not.
    String generatePassword = MD5.generatePassword(favorable_number.toLowerCase(Locale.ROOT));
		map.put("pcode", generatePassword);
		MapPostPacket post = new MapPostPacket("/pcode/verify?", map);

		return sendPacket(in, post, token);
	}

	/**
	 * 发送验证码
	 * 
	 * @param callback
	 * @param number
	 * @param token
	 * @return
	 */
	public int getCode(UICallBack callback, String number, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext);
		HashMap<String, Object> map = new HashMap<String, Object>();

		// The number is the only field sent.
		map.put("mobile", number);

		MapPostPacket post = new MapPostPacket("/user/send_varify_code?", map);
		return sendPacket(in, post, token);
	}
	
	/**
	 * 校验优惠券手机号
	 * @param callback
	 * @param subjectType
	 * @param subjectId
	 * @param phone_number
	 * @param token
	 * @return
	 */
	public int getCheckNumber(UICallBack callback, int subjectType, String subjectId, String phone_number, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext);
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("subject_type", subjectType);
		map.put("subject_id", subjectId);
		// subjectType, subjectId and the phone number are sent as subject_type, subject_id and
		// mobile.
		map.put("mobile", phone_number);

		MapPostPacket post = new MapPostPacket("/pay/varify_coupon_mobile?", map);
		return sendPacket(in, post, token);
	}
	
	/**
	 * 修改手机号码
	 * @param callback
	 * @param number
	 * @param code
	 * @param token
	 * @return
	 */
	public int updatePhoneNumber(UICallBack callback, String number, String code , int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext);
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("mobile", number);
		// The code is sent under the key varify_code, with that spelling.
		map.put("varify_code", code);
		MapPostPacket post = new MapPostPacket("/user/varify_mobile?", map);
		return sendPacket(in, post, token);
	}

	/**
	 * 获取每日分享数
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int getShareDaily(UICallBack callback, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, null);
		// A fixed GET with no parser.
		GetPacket get = new GetPacket("/app/get_share_daily?");
		return sendPacket(in, get, token);
	}

	
	/**
	 * 获取相关推荐优惠券
	 * 
	 * @param callback
	 * @param coupon_id
	 * @param token
	 * @return
	 */
	public int getRecommendCoupon(UICallBack callback, long coupon_id , int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, RecommendCouponParser.class);
		// coupon_id is formatted with %d.
		GetPacket get = new GetPacket(String.format("/coupon/get_recommand?coupon_id=%d", coupon_id));
		return sendPacket(in, get, token);
	}
	
	/**
	 * 特权商城首页获取广告
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int getPrivilegeAd(UICallBack callback, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, AdMainParser.class);
		// Read with AdMainParser, the same parser as getShoppingAdList.
		GetPacket get = new GetPacket("/advertisement/get_ad_banners?");
		return sendPacket(in, get, token);
	}
	
	
	/**
	 * 优惠券中心的券
	 * 
	 * @param callback
	 * @param type
	 * @param token
	 * @return
	 */
	public int getPrivilegeShopList(UICallBack callback, int type, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, PrivilegeShopsParser.class);
		// type is sent as tab_type.
		GetPacket get = new GetPacket(String.format("/advertisement/get_shop_coupon?tab_type=%d", type));
		return sendPacket(in, get, token);
	}
	
	/**
	 * 获取分类目录
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int getMyHome(UICallBack callback, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, null);
		// A fixed GET with no parser.
		GetPacket get = new GetPacket("/shiyi/get_category?");
		return sendPacket(in, get, token);
	}
	
	/**
	 * 获取我在乎小家列表
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int getMyHomeList(UICallBack callback, int hid, int pagesize, int page, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, MyHomeListParser.class);
		// The arguments follow the query order hid, pagesize, page, not the parameter order of the
		// other list methods.
		GetPacket get = new GetPacket(String.format("/shiyi/get_category_list?id=%d&page_size=%d&page=%d",hid, pagesize, page));
		return sendPacket(in, get, token);
	}
	
	/**
	 * 获取小家支付token
	 * 
	 * @param callback
	 * @param channel
	 * @param sChannel
	 * @param amount
	 * @param subjectType
	 * @param subjectId
	 * @param subjectCount
	 * @param mobile
	 * @param score
	 * @param myord
	 * @param pay_type
	 * @param token
	 * @return
	 */
	public int getMyPayToken(UICallBack callback, int channel, String sChannel, double amount, int subjectType, String subjectId, int subjectCount, String mobile, int score, String myord, int pay_type, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, PayParser.class);
		HashMap<String, Object> map = new HashMap<String, Object>();

		// The same path and form as getPayToken, plus shiyi_order_id and pay_type. amount is a
		// double here, so 19.9 is accepted.
		map.put("channel", channel);
		map.put("schannel", sChannel);
		map.put("amount", amount);
		map.put("subject_type", subjectType);
		map.put("subject_id", subjectId);
		map.put("subject_count", subjectCount);
		map.put("mobile", mobile);
		map.put("deduct_points", score);
		map.put("shiyi_order_id", myord);
		map.put("pay_type", pay_type);
		MapPostPacket post = new MapPostPacket("/pay/token?", map);
		return sendPacket(in, post, token);
	}
	
	/**
	 * 获取城市列表
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int getCity(UICallBack callback, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, CityListParser.class);
		// Same path as getCityList but with no parameters, read with CityListParser.
		GetPacket getw = new GetPacket("/app/get_citys?");
		return sendPacket(in, getw, token);
	}
	
	/**
	 * 创建订单
	 * 
	 * @param callback
	 * @param buyer_id
	 * @param product_ids
	 * @param appoint_date
	 * @param appoint_time
	 * @param address
	 * @param mobile
	 * @param figure
	 * @param memo
	 * @param token
	 * @return
	 */
	public int addMyOrder(UICallBack callback, int buyer_id, String product_ids, String appoint_date, String appoint_time, String address, String mobile, String figure, String memo, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, PayParser.class);
		HashMap<String, Object> map = new HashMap<String, Object>();

		// product_ids is sent as one string, as passed. The reply is read with PayParser.
		map.put("buyer_id", buyer_id);
		map.put("product_ids", product_ids);
		map.put("appoint_date", appoint_date);
		map.put("appoint_time", appoint_time);
		map.put("address", address);
		map.put("figure", figure);
		map.put("mobile", mobile);
		map.put("memo", memo);
		
		MapPostPacket post = new MapPostPacket("/shiyi/add?", map);
		return sendPacket(in, post, token);
	}
	/**
	 * 获取我在乎的订单
	 * 
	 * @param callback
	 * @param order_id
	 * @param token
	 * @return
	 */
	public int getMyOrder(UICallBack callback, String order_id, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, MyOrderInfoParser.class);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Sends exactly the same request as getProductItem.
		map.put("order_id", order_id);
		MapPostPacket post = new MapPostPacket("/shiyi/get?", map);
		return sendPacket(in, post, token);
	}
	
	
	
	/**
	 * 获取达人列表
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int getBuyers(UICallBack callback,  int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, BuyerParser.class);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// is_region=1 is sent twice, once in the query and once in the body.
		map.put("is_region", 1);
		MapPostPacket post = new MapPostPacket("/shiyi/get_buyers?is_region=1", map);
		return sendPacket(in, post,token);
	}
	
	/**
	 * 保存美人信息
	 * 
	 * @param callback
	 * @param city_id
	 * @param et_nick_name
	 * @param city_name
	 * @param et_mobileStr
	 * @param et_addrStr
	 * @param et_heightStr
	 * @param et_tees_size
	 * @param et_trousers_size
	 * @param et_shoes_size
	 * @param et_remarksStr
	 * @param token
	 * @return
	 */
	public int getSaveBeautifulInfo(UICallBack callback, String city_id, String et_nick_name, String city_name, String et_mobileStr, String et_addrStr, String et_heightStr, String et_tees_size, String et_trousers_size, String et_shoes_size, String et_remarksStr, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The form keys are not the argument names: et_heightStr goes as stature and et_remarksStr
		// as back_up.
		map.put("nick_name", et_nick_name);
		map.put("mobile", et_mobileStr);
		map.put("address", et_addrStr);
		map.put("city_id", city_id);
		map.put("city_name", city_name);
		map.put("stature", et_heightStr);
		map.put("tees_size", et_tees_size);
		map.put("trousers_size", et_trousers_size);
		map.put("shoes_size", et_shoes_size);
		map.put("back_up", et_remarksStr);
		MapPostPacket post = new MapPostPacket("/shiyi/add_user_info?", map);
		return sendPacket(in, post, token);
	}
	/**
	 * 获取城市列表
	 * 
	 * @param callback
	 * @param token
	 * @return
	 */
	public int getCitys(UICallBack callback, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, CityListParser.class);
		// Same parser as getCity but a different path.
		GetPacket getw = new GetPacket("/shiyi/get_citys?");
		return sendPacket(in, getw, token);
	}
	
	/**
	 * 获取美人信息
	 * 
	 * @param callBack
	 * @param token
	 * @return
	 */
	public int getOrderInfo(UICallBack callBack, int token) {
		BaseInPacket in = new BaseInPacket(callBack, mContext, MyOrderUserInfoParser.class);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Posts an empty form and reads the reply with MyOrderUserInfoParser.
		MapPostPacket post = new MapPostPacket("/shiyi/get_user_info?", map);
		return sendPacket(in, post, token);
	}
	
	/**
	 * 在乎商品详情
	 * 
	 * @param callback
	 * @param product_id
	 * @param token
	 * @return
	 */
	public int getBeautifulGoodsDetail(UICallBack callback, long product_id, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, GoodsDetailParser.class);
		// Reuses GoodsDetailParser on a different path.
		GetPacket getw = new GetPacket(String.format("/shiyi/get_product_detail?product_id=%d", product_id));
		return sendPacket(in, getw, token);
	}
	
	/**
	 * 获取是否已经支付的状态码
	 * 
	 * @param callback
	 * @param order_id
	 * @param token
	 * @return
	 */
	public int getPayStatus(UICallBack callback, String order_id, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// order_id is the only field.
		map.put("order_id", order_id);
		MapPostPacket post = new MapPostPacket("/shiyi/get_states?", map);
		return sendPacket(in, post, token);
	}	
	
	/**
	 * 获取订单相关配置
	 * 
	 * @param callback
	 * @param conf_key
	 * @param ordId
	 * @param token
	 * @return
	 */
	public int getConfig(UICallBack callback, String conf_key ,String ordId, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Both keys are always sent, even when null.
		map.put("conf_key", conf_key);
		map.put("order_id", ordId);
		MapPostPacket post = new MapPostPacket("/shiyi/get_conf?", map);
		return sendPacket(in, post, token);
	}	
	
	
	
	/**
	 * 获取美人订单列表
	 * 
	 * @param callback
	 * @param type
	 * @param page
	 * @param token
	 * @return
	 */
	public int getBeautifulOrderList(UICallBack callback, int type, int page, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, MyOrderInfoParser.class);
		// type and page are formatted with %d.
		GetPacket getw = new GetPacket(String.format("/shiyi/gets?type=%d&page=%d", type, page));
		return sendPacket(in, getw, token);
	}
	
	/**
	 * 删除订单
	 * 
	 * @param callback
	 * @param order_id
	 * @param token
	 * @return
	 */
	public int deleteBeautifulOrder(UICallBack callback, String order_id, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// order_id is the only field sent.
		map.put("order_id", order_id);
		MapPostPacket post = new MapPostPacket("/shiyi/del?", map);
		return sendPacket(in, post, token);
	}
	
	/**
	 * 获取在乎规则
	 * @param callback
	 * @param advicetype
	 * @param token
	 * @return
	 */
	public int getBeautifulInstuct(UICallBack callback, String advicetype, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, null);
		// advicetype goes in raw.
		GetPacket getw = new GetPacket(String.format("/shiyi/rules?advice_type=%s", advicetype));
		return sendPacket(in, getw, token);
	}
	
	/**
	 * 评论
	 * 
	 * @param callback
	 * @param ordId
	 * @param comment
	 * @param comment_star
	 * @param token
	 * @return
	 */
	public int sendBeautifulComment(UICallBack callback, String ordId, String comment, String comment_star, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("order_id", ordId);
		// comment_star is sent as the string passed in.
		map.put("comment", comment);
		map.put("comment_star", comment_star);
		MapPostPacket post = new MapPostPacket("/shiyi/comment?", map);
		return sendPacket(in, post, token);
	}
	
	/**
	 * 获取美人评论列表
	 * 
	 * @param callback
	 * @param buyer_id
	 * @param page
	 * @param token
	 * @return
	 */
	public int getComments(UICallBack callback, String buyer_id, int page, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, BuyerCommentParser.class);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("buyer_id", buyer_id);
		// page travels in the query and buyer_id in the POST body.
		MapPostPacket post = new MapPostPacket(String.format("/shiyi/get_comments?page=%d", page), map);
		return sendPacket(in, post, token);
	}
	
	/**
	 * 获取美人个人评论列表
	 * 
	 * @param callback
	 * @param page
	 * @param token
	 * @return
	 */
	public int getUserComments(UICallBack callback,  int page, int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext, BuyerCommentParser.class);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// page is in the query; the body is empty.
		MapPostPacket post = new MapPostPacket(String.format("/shiyi/get_ucomments?page=%d", page), map);
		return sendPacket(in, post, token);
	}
	
	/**
	 * 删除
	 * 
	 * @param callback
	 * @param order_id
	 * @param product_ids
	 * @param token
	 * @return
	 */
	public int delProductItem(UICallBack callback, String order_id, String product_ids,int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("order_id", order_id);
		// Same form as addProductItem, but posted to /shiyi/remove_products.
		map.put("product_ids", product_ids);
		MapPostPacket post = new MapPostPacket("/shiyi/remove_products?", map);
		return sendPacket(in, post, token);
	}
	
	/**
	 * 添加
	 * 
	 * @param callback
	 * @param order_id
	 * @param product_ids
	 * @param token
	 * @return
	 */
	public int addProductItem(UICallBack callback, String order_id, String product_ids,int token) {
		BaseInPacket in = new BaseInPacket(callback, mContext);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("order_id", order_id);
		// Same form as delProductItem, but posted to /shiyi/regain_products.
		map.put("product_ids", product_ids);
		MapPostPacket post = new MapPostPacket("/shiyi/regain_products?", map);
		return sendPacket(in, post, token);
	}
	
	/**
	 * 在乎单个商品详情
	 * 
	 * @param callback
	 * @param order_id
	 * @param token
	 * @return
	 */
	public int getProductItem(UICallBack callback, String order_id,int token) {
		// Identical to getMyOrder: same path, same body and same parser.
		BaseInPacket in = new BaseInPacket(callback, mContext, MyOrderInfoParser.class);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("order_id", order_id);
		MapPostPacket post = new MapPostPacket("/shiyi/get?", map);
		return sendPacket(in, post, token);
	}
}
