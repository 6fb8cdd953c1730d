/*
 * Holds process-wide state: static flags and the login cookie, two in-memory maps, the settings,
 * user and skin holders, a typeface, and network and storage status. onCreate sets up the Baidu
 * map manager and reads the ad flag and app name from resources. It then installs a crash handler
 * that writes to an error log, registers receivers for connectivity changes and for media being
 * mounted or removed, and reads the storage state. Last, it runs initSettings while starting is
 * still true and then clears the flag. Activities call isNetworkAvailable before network actions;
 * its field is not set anywhere in this class. onTerminate releases the map manager and
 * unregisters both receivers.
 */
package com.zaltenor.bbs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.jalrelia.cache.CrashHandler;
import com.jalrelia.cache.ThreadPool;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.model.AppConfig;
import com.jalrelia.model.ThemeColors;
import com.jalrelia.model.ValueHolder;

import java.util.HashMap;

public class BbsApplication extends Application {

	public final boolean debugMode = false;

	/**
	 * These fields are static, so they can be read without an Application reference. onCreate
	 * fills showAds and appName, and restoreLogin assigns cookie.
	 */
	public static boolean showAds = false;
	public static String appName = "";
	/**
	 * 0 means the value has not been loaded yet; initSettings then reads it from resources.
	 */
	public static int cacheLimit = 0;
	public static String cookie = "";
	boolean networkAvailable;

	private final int levelLow = 1;
	private final int levelHigh = 2;
	private final int refreshSeconds = 3600;
	/**
	 * Seconds from AppHelper.currentTimeSeconds, stamped when initSettings runs during startup.
	 */
	private long lastCheckTime = 0;

	private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver(
			this);
	private ApplicationEventReceiver mediaReceiver = new ApplicationEventReceiver(
			this);

	/**
	 * clearCache empties only memoryCache; tempCache is left as it is.
	 */
	public HashMap memoryCache = new HashMap();
	public HashMap tempCache = new HashMap();
	
	public BMapManager mapManager = null;

	public boolean initialized = false;

	private Typeface typeface = null;
	private String skinsPath = "";

	ValueHolder userStore = new ValueHolder();
	AppConfig settingsStore = new AppConfig();
	private ThemeColors skinManager = new ThemeColors();
	private boolean firstLaunch = true;

	private boolean storageReadable = false;
	private boolean storageWritable = false;
	boolean wifiConnected = false;
	boolean pending = false;
	/**
	 * True until the end of onCreate. initSettings does its full setup only while it is true, so
	 * later calls only fill cacheLimit when it is still 0.
	 */
	public boolean starting = true;

	Handler mainHandler = new ApplicationMessageHandler(this);

	// 从保存的帐号恢复登录用户名和cookie
	static void restoreLogin(BbsApplication application, Context context) {
		String username = AppHelper.getUsername(context);
		if (!username.equals("")) {
			DatabaseManager accountStore = new DatabaseManager(context);
			if (accountStore.hasAccount(username)) {
				String savedCookie = AppHelper.getCookie(context);
				if (!savedCookie.equals("")) {
					cookie = savedCookie;
				} else {
					cookie = accountStore.getAccountCookie(username);
				}
				application.userStore.setKey(username);
			}
		}
	}

	// 启动时初始化设置
	public final void initSettings() {
		if (cacheLimit == 0) {
			cacheLimit = this.getResources().getInteger(R.integer.cacheLimit);
		}
		if (this.starting) {
			initialized = false;
			pending = false;
			// Each start marks the user as logged out in AppHelper.
			AppHelper.setLogined(this, false);
			lastCheckTime = AppHelper.currentTimeSeconds();
			settingsStore
					.applyDeviceInfo(this.getResources().getInteger(
							R.integer.cacheLimit));
			// Set only once; a path that is already set is kept.
			if (skinsPath.equals("")) {
				skinsPath = "/data/data/" + getPackageName() + "/skins";
			}
			// Skin colors are read from config.xml in that directory only when AppHelper reports a
			// non-empty skin setting.
			if (!AppHelper.getSkins(this).equals("")) {
				skinManager.loadColors(this, skinsPath, "config.xml");
			}
			// The font asset is created only once and then returned by getTypeface.
			if (typeface == null) {
				typeface = Typeface.createFromAsset(getAssets(),
						"fonts/kaishu.ttf");
			}
			// The rest of the loading runs as a SplashLoadTask on ThreadPool, off the calling
			// thread.
			loadSkinsAsync();
		}
	}

	public final void clearCache() {
		if (memoryCache != null)
			memoryCache.clear();
	}

	final void updateStorageState() {
		// Mounted storage gives read and write; a read-only mount gives read only; any other state
		// gives neither. Of the two flags, only the writable one has a getter.
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			storageWritable = true;
			storageReadable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
			storageReadable = true;
			storageWritable = false;
		} else {
			storageWritable = false;
			storageReadable = false;
		}
	}

	public final void loadSkinsAsync() {
		ThreadPool.execute(new SplashLoadTask(this));
	}

	public final boolean isNetworkAvailable() {
		return networkAvailable;
	}

	public final void clearFirstLaunch() {
		this.firstLaunch = false;
	}

	public final ValueHolder getUserStore() {
		return userStore;
	}

	public final AppConfig getSettingsStore() {
		return settingsStore;
	}

	/**
	 * Compares against the same cacheLimit resource integer that initSettings passed to
	 * applyDeviceInfo.
	 */
	public final boolean isUpdateAvailable() {
		return settingsStore.isOutdated(this.getResources().getInteger(
				R.integer.cacheLimit));
	}

	public final Typeface getTypeface() {
		return typeface;
	}

	public final String getSkinsPath() {
		return skinsPath;
	}

	public final ThemeColors getSkinManager() {
		return skinManager;
	}

	public final boolean isStorageWritable() {
		return storageWritable;
	}

	@Override
	public void onCreate() {
		// 百度地图
		mapManager = new BMapManager(this);
		// If init fails, a long toast is the only effect; startup goes on and mapManager stays
		// assigned.
		if (mapManager.init("YOUR_BAIDU_MAP_KEY",
				new BaiduMapListener(this))) {
			mapManager.getLocationManager().setNotifyInternal(10, 5);
		} else {
			Toast.makeText(this, R.string.init_baidu_map_failed,
					Toast.LENGTH_LONG).show();
		}

		// Set before super.onCreate(). appName is kept when it is already non-empty.
		BbsApplication.showAds = this.getResources()
				.getBoolean(R.bool.showAds);
		if (BbsApplication.appName == null || BbsApplication.appName.equals("")) {
			BbsApplication.appName = this.getResources().getString(
					R.string.app_name);
		}
		super.onCreate();
		CrashHandler handler = CrashHandler.getInstance();
		handler.init(this,
				CacheManager.getInstance().getLogFile("error.log"));
		IntentFilter network = new IntentFilter();
		network.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onTerminate.
		this.registerReceiver(connectivityReceiver, network);

		IntentFilter media = new IntentFilter();
		media.addAction(Intent.ACTION_MEDIA_MOUNTED);
		media.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media mount and removal broadcasts carry a file URI, so without this scheme the filter
		// would not match them.
		media.addDataScheme("file");
		this.registerReceiver(mediaReceiver, media);
		updateStorageState();
		// initSettings runs while starting is still true, and clearing the flag afterwards makes
		// later calls skip the one-time setup.
		this.initSettings();
		this.starting = false;
	}

	@Override
	public void onTerminate() {
		// Nulling mapManager after destroy lets the null check skip a second destroy.
		if (mapManager != null) {
			mapManager.destroy();
			mapManager = null;
		}
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
		}

		if (mediaReceiver != null) {
			unregisterReceiver(mediaReceiver);
		}
		super.onTerminate();
	}

}
