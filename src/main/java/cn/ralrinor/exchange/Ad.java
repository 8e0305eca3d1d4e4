package cn.ralrinor.exchange;

import java.io.Serializable;

public class Ad  implements Serializable{
	String adId;
	String itemId;
	 String company;
	 String image;
	 String disTime;
	 String detail;
	 String pname;
	 String vcode;
	 String vname;
	 String appName;
	 String simpleMemo;
	 String icon;
	 String ver;
	 String size;
	 String userNum;
	 String downUrl;
	/**
	 * @return the ad_id
	 */
	public String getAd_id() {
		return adId;
	}
	/**
	 * @return the app_name
	 */
	public String getApp_name() {
		return appName;
	}
	/**
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}
	/**
	 * @return the detail
	 */
	public String getDetail() {
		return detail;
	}
	/**
	 * @return the dis_time
	 */
	public String getDis_time() {
		return disTime;
	}
	/**
	 * @return the down_url
	 */
	public String getDown_url() {
		return downUrl;
	}
	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}
	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}
	/**
	 * @return the item_id
	 */
	public String getItem_id() {
		return itemId;
	}
	/**
	 * @return the pname
	 */
	public String getPname() {
		return pname;
	}
	/**
	 * @return the simple_memo
	 */
	public String getSimple_memo() {
		return simpleMemo;
	}
	/**
	 * @return the size
	 */
	public String getSize() {
		return size;
	}
	/**
	 * @return the user_num
	 */
	public String getUserNum() {
		return userNum;
	}
	/**
	 * @return the vcode
	 */
	public String getVcode() {
		return vcode;
	}
	/**
	 * @return the ver
	 */
	public String getVer() {
		return ver;
	}
	/**
	 * @return the vname
	 */
	public String getVname() {
		return vname;
	}
	/**
	 * @param adId the ad_id to set
	 */
	public void setAd_id(String adId) {
		this.adId = adId;
	}
	/**
	 * @param appName the app_name to set
	 */
	public void setApp_name(String appName) {
		this.appName = appName;
	}
	/**
	 * @param company the company to set
	 */
	public void setCompany(String company) {
		this.company = company;
	}
	/**
	 * @param detail the detail to set
	 */
	public void setDetail(String detail) {
		this.detail = detail;
	}
	/**
	 * @param disTime the dis_time to set
	 */
	public void setDis_time(String disTime) {
		this.disTime = disTime;
	}
	/**
	 * @param downUrl the down_url to set
	 */
	public void setDown_url(String downUrl) {
		this.downUrl = downUrl;
	}
	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}
	/**
	 * @param image the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}
	/**
	 * @param itemId the item_id to set
	 */
	public void setItem_id(String itemId) {
		this.itemId = itemId;
	}
	/**
	 * @param pname the pname to set
	 */
	public void setPname(String pname) {
		this.pname = pname;
	}
	/**
	 * @param simpleMemo the simple_memo to set
	 */
	public void setSimple_memo(String simpleMemo) {
		this.simpleMemo = simpleMemo;
	}
	/**
	 * @param size the size to set
	 */
	public void setSize(String size) {
		this.size = size;
	}
	/**
	 * @param userNum the user_num to set
	 */
	public void setUser_num(String userNum) {
		this.userNum = userNum;
	}
	/**
	 * @param vcode the vcode to set
	 */
	public void setVcode(String vcode) {
		this.vcode = vcode;
	}
	/**
	 * @param ver the ver to set
	 */
	public void setVer(String ver) {
		this.ver = ver;
	}
	/**
	 * @param vname the vname to set
	 */
	public void setVname(String vname) {
		this.vname = vname;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Ad [ad_id=" + adId + ", item_id=" + itemId + ", company=" + company + ", image=" + image + ", dis_time="
				+ disTime + ", detail=" + detail + ", pname=" + pname + ", vcode=" + vcode + ", vname=" + vname
				+ ", app_name=" + appName + ", simple_memo=" + simpleMemo + ", icon=" + icon + ", ver=" + ver
				+ ", size=" + size + ", user_num=" + userNum + ", down_url=" + downUrl + "]";
	}

	
	
}
