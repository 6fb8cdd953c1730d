/*
 * Lists nearby users for a stored position and opens a chat with the one tapped. Coordinates come
 * from AppHelper; until both are known they hold unknownCoordinate and no request is sent.
 * Requests go out through getListsData with positionParams, and doComplete hands each result or
 * error to a NearbyHandler as a Message instead of updating views itself. onPositive asks for page
 * 1 and onNegative for the next page, through the DialogActionListener registered as the list's
 * refresh listener. The Baidu map manager kept on app is started on create and resume and stopped
 * on pause, when location updates are also removed.
 */
package com.zaltenor.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.layout.DialogActionListener;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.layout.RefreshListView;
import com.jalrelia.model.LinkItem;

import java.util.ArrayList;

public class BbsNearby extends AbsNetworkActivity implements AdapterView.OnItemClickListener, DialogActionListener {
	private EnhancedRelativeLayout headerLayout;
	RefreshListView listView;
	NearbyAdapter adapter;
	private EnhancedTextView titleText;
	private EnhancedButton backButton;
	LayoutInflater inflater;
	/**
	 * Message codes sent to handler: loadedMessage carries the result in obj, and errorMessage is
	 * sent for a U400 response.
	 */
	private final int loadedMessage = 1;
	private final int refreshMessage = 2;
	private final int errorMessage = 3;
	// marks a coordinate that is not known yet
	private final int unknownCoordinate = 10000;
	ArrayList users;
	double longitude;
	double latitude;
	int currentPage;
	int pageCount;
	/**
	 * Set to true before pull refreshes and after-login reloads, and to false when a refresh is
	 * refused; loadingMore is set the same way for next-page loads.
	 */
	boolean refreshing;
	boolean loadingMore;
	boolean firstLoad;
	Handler handler;

	public BbsNearby() {
		this.users = new ArrayList();
		this.longitude = unknownCoordinate;
		this.latitude = unknownCoordinate;
		this.currentPage = 1;
		this.pageCount = 1;
		this.refreshing = false;
		this.loadingMore = false;
		this.firstLoad = true;
		// The handler, location listener and retry task are each given this activity.
		this.handler = new NearbyHandler(this);
		this.locationListener = new NearbyLocationListener(this);
		this.retryTask = new NearbyTimeoutTask(this);
	}

	private void loadNearbyUsers() {
		this.latitude = AppHelper.getLatitude(this);
		this.longitude = AppHelper.getLongitude(this);
		// The users.size() check means a resume after the list has filled sends nothing; example:
		// coming back with 12 users listed leaves them as they are.
		if ((this.latitude != unknownCoordinate) && (this.longitude != unknownCoordinate) && (this.users.size() == 0)) {
			// Asks for page 1.
			getListsData(ACTION_NEARBY, 1, true, RequestParams.getInstance().positionParams(this.longitude + "",
					this.latitude + "", "1"));
		}
	}

	@Override
	protected void changeNightMode(boolean nightMode) {
		if (nightMode)
			getWindow().setBackgroundDrawableResource(R.drawable.article_bg_night);
		else
			getWindow().setBackgroundDrawableResource(R.drawable.article_bg);
		this.headerLayout.applyTheme(nightMode, 12);
		this.backButton.applyTheme(nightMode, 16);
		this.titleText.applyStyle(nightMode, 2);
		this.adapter.notifyDataSetChanged();
	}

	private LocationListener locationListener;
	private Runnable retryTask;

	@Override
	protected void changeTypeface() {
		this.titleText.applyFont();
	}

	@Override
	protected void doComplete(int requestCode, String responseCode, Object result) {
		// Among non-zero codes only U400 reaches the handler; any other failure is dropped.
		if (!"0".equalsIgnoreCase(responseCode)) {
			if ("U400".equalsIgnoreCase(responseCode))
				this.handler.sendEmptyMessage(errorMessage);
		} else {
			// The result is not applied here; the handler receives it with what set to
			// loadedMessage.
			Message message = new Message();
			message.obj = result;
			message.what = loadedMessage;
			this.handler.sendMessage(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches on resultCode rather than requestCode, so any child activity returning
		// RESULT_LOGIN triggers a reload.
		switch (resultCode) {
		case RESULT_LOGIN:
			refreshing = true;
			loadNearbyUsers();
			break;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_nearby);
		this.inflater = getLayoutInflater();
		this.headerLayout = ((EnhancedRelativeLayout) findViewById(R.id.layout_header));
		this.titleText = ((EnhancedTextView) findViewById(R.id.txt_title));
		this.titleText.setText(R.string.title_nearby);
		this.backButton = ((EnhancedButton) findViewById(R.id.btn_back));
		this.listView = ((RefreshListView) findViewById(R.id.list_nearby));
		this.listView.enableOverScroll();
		this.listView.getFooterView().setVisibility(View.GONE);
		this.adapter = new NearbyAdapter(this, this.users);
		this.listView.setAdapter(this.adapter);
		this.listView.setRefreshListener(this);
		this.listView.setOnItemClickListener(this);
		// The map manager lives on app and is created and initialised once; later creates reuse it
		// and only start it.
		if (app.mapManager == null) {
			app.mapManager = new BMapManager(getApplication());
			app.mapManager.init("YOUR_BAIDU_MAP_KEY", new BaiduMapListener(this));
		}
		app.mapManager.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!AppHelper.isLogined(this)) {
			// Chat needs a login, so the login dialog is shown instead.
			showDialog(DIALOG_ID_LOGIN);
		} else {
			// skip the list header row
			int row = position - 1;
			// Example: position 1 maps to users index 0; position 0 and positions past the list
			// are ignored.
			if ((row >= 0) && (row < this.users.size())) {
				LinkItem item = (LinkItem) this.users.get(row);
				Intent intent = new Intent(this, BbsChat.class);
				Bundle bundle = new Bundle();
				// uid takes the item's value and un takes its key.
				bundle.putString("uid", item.getValue());
				bundle.putString("un", item.getKey());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onLoginFinish() {
		this.refreshing = true;
		loadNearbyUsers();
		super.onLoginFinish();
	}

	@Override
	public final void onNegative() {
		// Next-page load: asks for currentPage + 1, so with currentPage 2 the request is for page
		// 3. Without both coordinates nothing is sent and the footer is hidden.
		if ((this.latitude != unknownCoordinate) && (this.longitude != unknownCoordinate)) {
			this.loadingMore = true;
			getListsData(ACTION_NEARBY, 1, false, RequestParams.getInstance().positionParams(this.longitude + "",
					this.latitude + "", (this.currentPage + 1) + ""));
		} else {
			this.loadingMore = false;
			this.listView.hideFooter();
		}
	}

	@Override
	public final void onPositive() {
		// After an accepted refresh canRefresh is cleared and timer is posted after
		// TIME_LIMIT_REFRESH; a refused refresh posts retryTask after 1500 ms instead.
		if (canRefresh && latitude != unknownCoordinate && longitude != unknownCoordinate) {
			refreshing = true;
			getListsData(ACTION_NEARBY, 1, false, RequestParams.getInstance().positionParams(longitude + "", latitude + "", "1"));
			canRefresh = false;
			timerHandler.postDelayed(timer, TIME_LIMIT_REFRESH);
		} else {
			refreshing = false;
			timerHandler.postDelayed(retryTask, 1500L);
		}
	}

	@Override
	protected void onPause() {
		// Location updates are removed before the manager stops; onResume registers them again.
		app.mapManager.getLocationManager().removeUpdates(this.locationListener);
		app.mapManager.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored coordinates are tried before new location updates are requested.
		loadNearbyUsers();
		app.mapManager.getLocationManager().requestLocationUpdates(this.locationListener);
		app.mapManager.start();
		changeTypeface();
		changeNightMode(AppHelper.isNightMode(this));
	}

}
