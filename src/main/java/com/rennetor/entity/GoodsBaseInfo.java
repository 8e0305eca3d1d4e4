/*
 * Holds a product's listing data and formats it for display. setPrice and setDiscountPrice keep
 * the numeric prices and their display strings in step; writing the public fields directly leaves
 * the strings unchanged. getImageWidth and getImageHeight read the pixel size encoded at the end
 * of an image id. The stamp and logo URL getters pass stampId and logo to helpers in other
 * classes.
 */
package com.rennetor.entity;

import com.rennetor.network.WTHttpManager;
import com.rennetor.utils.StringUtil;

import java.io.Serializable;
import java.util.Date;

public class GoodsBaseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String desc;

	public long goodsId;

	public String goodName;

	public String[] imgIds;

	public String logo;

	private long stampId;

	public float price = 0;
	public float disprice = 0;
	public Date updateTime;

	public boolean isEdit = false;

	public int mode = 0;

	public String priceStr = "";

	public String discountPriceStr = "";

	public ShopBaseInfo shopBaseInfo;

	public int status = 0;
	public String tag = "";
	public int favorite = 0;
	public int favoriteCount = 0;
	public int shareCount = 0;
	public int visitCount = 0;
	public int commentCount = 0;

	public int isorder = 0;
	public String updateTimeStr = "";
	public int sproduct_status = 0;

	public String brandStr = "";

	public GoodsBaseInfo() {
	}

	public void setStampId(long stampId) {
		this.stampId = stampId;
	}

	public long getStampId() {
		return stampId;
	}

	/**
	 * Uses whatever stampId holds, which is 0 until setStampId is called.
	 */
	public String getStampUrl() {
		return StampBaseInfo.getStampUrl(stampId);
	}

	public String getLogoUrl() {
		return WTHttpManager.getThumImgUrl(logo);
	}

	public void setPrice(float p) {
		price = p;
		priceStr = getPriceFormatStr(p);
	}

	public float getPrice() {
		return price;
	}

	public float getFloatPrice() {
		return 0.0f;
	}

	/**
	 * A discount of 0 or less sets discountPriceStr to null, rather than to the fixed label that
	 * getPriceFormatStr gives for such values.
	 */
	public void setDiscountPrice(float p) {
		disprice = p;
		if (disprice > 0) {
			discountPriceStr = getPriceFormatStr(disprice);
		} else {
			discountPriceStr = null;
		}

	}

	public float getDiscountPrice() {
		return disprice;
	}

	/**
	 * A price of 0 or less yields a fixed label. A fractional price goes through StringUtil with 2
	 * as the digit argument, and a whole price prints its integer part. For example, 12.0f gives
	 * "￥12", while 12.5f takes the StringUtil path.
	 */
	public String getPriceFormatStr(float p) {
		String str = "";
		if (p <= 0) {
			str = "面议";
			return str;
		}
		int ip = (int) p;
		if (p - ip > 0) {
			str = "￥" + StringUtil.getFormatDecimalString("" + p, 2);
			return str;
		}
		str = "￥" + ip;
		return str;

	}

	public int getImageHeight(String imageId) {
		int h = 0;
		// 628443-2048x1536
		String last = getLastStr(imageId);
		if (last != null) {
			h = getwh(last, 1);
		}

		return h;
	}

	/**
	 * Returns the piece after the last dash, or the whole id if it has no dash. It returns null
	 * for an id StringUtil treats as empty, or when splitting leaves no pieces.
	 */
	private String getLastStr(String imageId) {
		if (!StringUtil.isEmptyString(imageId)) {
			String[] images = imageId.split("-");
			if (images != null && images.length > 0) {
				return images[images.length - 1];
			}

		}

		return null;
	}

	/**
	 * Splits on x and returns part 0 or part 1 as an int, and anything other than exactly two
	 * parts gives 0. A non-numeric part makes Integer.parseInt throw NumberFormatException, which
	 * is not caught here. For example, "2048x1536" gives 2048 for index 0 and 1536 for index 1.
	 */
	private int getwh(String str, int index) {
		String[] shw = str.split("x");
		if (shw != null && shw.length == 2) {
			if (index == 0) {
				return Integer.parseInt(shw[0]);
			} else {
				return Integer.parseInt(shw[1]);
			}
		}
		return 0;
	}

	public int getImageWidth(String imageId) {
		// 628443-2048x1536
		int w = 0;
		String last = getLastStr(imageId);
		if (last != null) {
			w = getwh(last, 0);
		}

		return w;
	}

}
