package com.jalrelia.model;

import android.os.Build;

public final class AppConfig {
	private String homeUrl,forumUrl,loginUrl,postUrl,replyUrl,updateUrl,avatarUrl,imageUrl,token;
	private String appKey,appSecret,notice;
	private int minVersionCode,versionCode,sdkVersion;
	private boolean logEnabled,cacheEnabled,pushEnabled;
	private int defaultPageSize;
    private int defaultPageCount;
	private String deviceModel;
	
	/**
	 * URLs and notice start empty, flags on, and page size and count at 1; appKey and appSecret
	 * stay null until set.
	 */
	public AppConfig() {
		homeUrl = "";
		forumUrl = "";
		loginUrl = "";
		postUrl = "";
		replyUrl = "";
		token = "";
		avatarUrl = "";
		imageUrl = "";
		updateUrl = "";
		notice = "";
		minVersionCode = 0;
		logEnabled = true;
		cacheEnabled = true;
		pushEnabled = true;
		defaultPageSize = 1;
		defaultPageCount = 1;
		sdkVersion = 0;
		deviceModel = "";
		versionCode = 0;
	}
	
	private static String filterHttpUrl(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "";
		}
		
		return url;
	}
	
	public String getAppKey() {
		return appKey;
	}
	
	public void setMinVersionCode(int versionCode)
    {
      this.minVersionCode = versionCode;
    }
	
	public void setAppKey(String value) {
		this.appKey = value;
	}
	
	public void setLogEnabled(boolean value) {
		this.logEnabled = value;
	}
	
	public String getAppSecret() {
		return appSecret;
	}
	
	/**
	 * Copies the server-supplied fields only; sdkVersion, deviceModel, versionCode and the page
	 * settings are kept. Returns false only when homeUrl or forumUrl is null.
	 */
	public boolean copyFrom(AppConfig obj) {
		appKey = obj.appKey;
		appSecret = obj.appSecret;
		homeUrl = obj.homeUrl;
		forumUrl = obj.forumUrl;
		imageUrl = obj.imageUrl;
		token = obj.token;
		avatarUrl = obj.avatarUrl;
		postUrl = obj.postUrl;
		loginUrl = obj.loginUrl;
		updateUrl = obj.updateUrl;
		notice = obj.notice;
		minVersionCode = obj.minVersionCode;
		cacheEnabled = obj.cacheEnabled;
		pushEnabled = obj.pushEnabled;
		logEnabled = obj.logEnabled;
		replyUrl = obj.replyUrl;
		
		return homeUrl != null && forumUrl != null;
	}
	
	/**
	 * SDK level and model are filled in only while unset, but versionCode is overwritten on every
	 * call.
	 */
	public void applyDeviceInfo(int versionCode) {
		if (this.sdkVersion <= 0) {
			this.sdkVersion = Build.VERSION.SDK_INT;
		}
		
		if (this.deviceModel == null || this.deviceModel.equals("")) {
			this.deviceModel = Build.MODEL;
		}
		
		this.versionCode = versionCode;
	}
	
	public void setAppSecret(String value) {
		this.appSecret = value;
	}
	
	public void setCacheEnabled(boolean value) {
		this.cacheEnabled = value;
	}
	
	public String getHomeUrl() {
		return homeUrl;
	}
	
	public void setHomeUrl(String value) {
		this.homeUrl = filterHttpUrl(value);
	}
	
		
	
	public void setPushEnabled(boolean pushEnabled)
    {
      this.pushEnabled = pushEnabled;
    }
	
	/**
	 * Has a side effect: an unset versionCode (<= 0) adopts compareCode before the check. Example:
	 * versionCode 0, compareCode 12, minVersionCode 15 stores 12 and returns true.
	 */
	public boolean isOutdated(int compareCode)
    {
      if (this.versionCode <= 0)
        this.versionCode = compareCode;
      
       if (this.versionCode < this.minVersionCode)
        return true;
      else
        return false;
    }
	
	public String getForumUrl() {
		return forumUrl;
	}
	
	public void setForumUrl(String value) {
		this.forumUrl = filterHttpUrl(value);
	}
	
	public String getLoginUrl() {
		return loginUrl;
	}
	
	public void setLoginUrl(String value) {
		this.loginUrl = filterHttpUrl(value);
	}
	
	
	public String getPostUrl() {
		return postUrl;
	}
	
	public void setPostUrl(String value) {
		this.postUrl = filterHttpUrl(value);
	}
	
	public String getReplyUrl() {
		return replyUrl;
	}
	
	public void setReplyUrl(String value) {
		this.replyUrl = filterHttpUrl(value);
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String value) {
		this.token = value;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	public void setAvatarUrl(String value) {
		this.avatarUrl = filterHttpUrl(value);
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String value) {
		this.imageUrl = filterHttpUrl(value);
	}
	
	public int getMinVersionCode()
    {
      return minVersionCode;
    }
	
	public void setUpdateUrl(String value) {
		this.updateUrl = filterHttpUrl(value);
	}
	
	public void setNotice(String value) {
		this.notice = value;
	}
	
	public boolean isPushEnabled()
    {
      return pushEnabled;
    }
	
	public int getSdkVersion() {
		return sdkVersion;
	}
	
	public String getDeviceModel() {
		return deviceModel;
	}
	
	public String getUpdateUrl() {
		return this.updateUrl;
	}
	
	public String getNotice()
    {
      return notice;
    }
	
	public int getVersionCode()
    {
      return versionCode;
    }
}
