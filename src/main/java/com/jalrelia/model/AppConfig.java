package com.jalrelia.model;

import android.os.Build;

public final class AppConfig {
	private String avatarTemplate,threadUrl,splashUrl,hotAppsUrl,registerUrl,customUrl,noticeImage,downloadUrl,noticeUrl;
	private String uid,username,customName;
	/**
	 * minVersionCode comes from the server. versionCode is the running app's version, and
	 * sdkVersion is the platform API level.
	 */
	private int minVersionCode,versionCode,sdkVersion;
	private boolean logEnabled,cacheEnabled,pushEnabled;
	private int defaultPageSize;
    private int defaultPageCount;
	private String deviceModel;
	
	/**
	 * URLs and customName start empty, flags on, and page size and count at 1; uid and username
	 * stay null until set.
	 */
	public AppConfig() {
		avatarTemplate = "";
		threadUrl = "";
		splashUrl = "";
		hotAppsUrl = "";
		registerUrl = "";
		noticeUrl = "";
		noticeImage = "";
		downloadUrl = "";
		customUrl = "";
		customName = "";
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
	
	public String getUid() {
		return uid;
	}
	
	public void setMinVersionCode(int minVersionCode)
    {
      this.minVersionCode = minVersionCode;
    }
	
	public void setUid(String value) {
		this.uid = value;
	}
	
	public void setLogEnabled(boolean value) {
		this.logEnabled = value;
	}
	
	public String getUsername() {
		return username;
	}
	
	/**
	 * Copies the server-supplied fields only; sdkVersion, deviceModel, versionCode and the page
	 * settings are kept. Returns false only when avatarTemplate or threadUrl is null.
	 */
	public boolean copyFrom(AppConfig other) {
		// Fields are copied directly rather than through the setters, so the values stay exactly
		// as stored in other and filterHttpUrl is not applied again.
		uid = other.uid;
		username = other.username;
		avatarTemplate = other.avatarTemplate;
		threadUrl = other.threadUrl;
		downloadUrl = other.downloadUrl;
		noticeUrl = other.noticeUrl;
		noticeImage = other.noticeImage;
		hotAppsUrl = other.hotAppsUrl;
		splashUrl = other.splashUrl;
		customUrl = other.customUrl;
		customName = other.customName;
		minVersionCode = other.minVersionCode;
		cacheEnabled = other.cacheEnabled;
		pushEnabled = other.pushEnabled;
		logEnabled = other.logEnabled;
		registerUrl = other.registerUrl;
		
		return avatarTemplate != null && threadUrl != null;
	}
	
	/**
	 * sdkVersion and deviceModel are filled from Build only while still unset (0, or null or
	 * empty). versionCode is overwritten on every call.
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
	
	public void setUsername(String value) {
		this.username = value;
	}
	
	public void setCacheEnabled(boolean value) {
		this.cacheEnabled = value;
	}
	
	public String getAvatarTemplate() {
		return avatarTemplate;
	}
	
	public void setAvatarTemplate(String value) {
		this.avatarTemplate = filterHttpUrl(value);
	}
	
		
	
	public void setPushEnabled(boolean pushEnabled)
    {
      this.pushEnabled = pushEnabled;
    }
	
	/**
	 * Adopts compareCode as the version only when none is stored yet (0 or less), then reports
	 * whether that version is below the minimum. Example: versionCode 0, compareCode 5 and
	 * minVersionCode 7 store 5 and return true. Once versionCode is positive, compareCode is
	 * ignored.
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
	
	public String getThreadUrl() {
		return threadUrl;
	}
	
	public void setThreadUrl(String value) {
		this.threadUrl = filterHttpUrl(value);
	}
	
	public String getSplashUrl() {
		return splashUrl;
	}
	
	public void setSplashUrl(String value) {
		this.splashUrl = filterHttpUrl(value);
	}
	
	
	public String getHotAppsUrl() {
		return hotAppsUrl;
	}
	
	public void setHotAppsUrl(String value) {
		this.hotAppsUrl = filterHttpUrl(value);
	}
	
	public String getRegisterUrl() {
		return registerUrl;
	}
	
	public void setRegisterUrl(String value) {
		this.registerUrl = filterHttpUrl(value);
	}
	
	public String getNoticeUrl() {
		return noticeUrl;
	}
	
	/**
	 * Unlike the other URL setters, this one does not filter the scheme.
	 */
	public void setNoticeUrl(String value) {
		this.noticeUrl = value;
	}
	
	public String getNoticeImage() {
		return noticeImage;
	}
	
	public void setNoticeImage(String value) {
		this.noticeImage = filterHttpUrl(value);
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	public void setDownloadUrl(String value) {
		this.downloadUrl = filterHttpUrl(value);
	}
	
	public int getMinVersionCode()
    {
      return minVersionCode;
    }
	
	public void setCustomUrl(String value) {
		this.customUrl = filterHttpUrl(value);
	}
	
	public void setCustomName(String value) {
		this.customName = value;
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
	
	public String getCustomUrl() {
		return this.customUrl;
	}
	
	public String getCustomName()
    {
      return customName;
    }
	
	public int getVersionCode()
    {
      return versionCode;
    }
}
