/*
 * Maps the data object of a user response onto a new MUserInfo using the getLong, getString and
 * getInteger helpers inherited from JsonParser.
 */
package com.rennetor.network.http.packet;

import com.rennetor.entity.MUserInfo;

import org.json.JSONObject;

/**
 * 用户信息解析
 */
public class UserInfoParser extends JsonParser {
	
	/**
	 * Assigned only when data is present as an object; otherwise it keeps its value, null on a new
	 * instance.
	 */
	public MUserInfo userinfo = null;
	
	@Override
	public void parser(JSONObject result) throws Exception {
		if(result != null && !"".equals(result)){
			if(result.has("data")){
				JSONObject object = result.optJSONObject("data");
				if(object != null){
					userinfo = new MUserInfo();
					userinfo.userId = getLong(object, "user_id");
					// Token, avatar, sex and mobile go through setters, while the other fields are
					// assigned directly.
					userinfo.setToken(getString(object, "token"));
					userinfo.QQ = getString(object, "qq");
					userinfo.wechat = getString(object, "wechat");
					// Keys differ from field names: user_nickname fills userName, while user_name
					// below fills realName.
					userinfo.userName = getString(object, "user_nickname");
					userinfo.setUserAvatar(getString(object, "image_url"));
					userinfo.userType = getInteger(object, "user_type");
					userinfo.email = getString(object, "email");
					userinfo.shopId = getLong(object, "shop_id");
					userinfo.setSex(getString(object, "sex"));
					userinfo.description = getString(object, "description");
					userinfo.valid_score = getInteger(object, "valid_score");
					userinfo.address = getString(object, "address");
					userinfo.inviteCode = getString(object, "invite_code");
					userinfo.realName = getString(object, "user_name");
					userinfo.setTel(getString(object, "mobile"));
					userinfo.tradeNum = getInteger(object, "trade_count");
					userinfo.alipay = getString(object, "alipay");
					// isSetPwd comes from is_set_expwd, just as tradeNum above comes from
					// trade_count.
					userinfo.isSetPwd = getInteger(object, "is_set_expwd");
					userinfo.is_validmobile=getInteger(object, "is_validmobile");
					userinfo.city_id=getInteger(object, "city_id");
					userinfo.zone_id=getInteger(object, "zone_id");
				}
			}
		}
		
	}
}
