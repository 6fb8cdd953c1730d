/*
 * Applies messages to BbsNearby's state. What 1 merges a page of users into the list and updates
 * paging, refresh header and footer. What 2 records a new location fix and may reload the list.
 * What 3 opens the login dialog, and NETWORK_DISCONNET shows the not-logged-in toast.
 */
package com.zaltenor.bbs;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.model.LinkItem;

import java.util.ArrayList;

final class NearbyHandler extends Handler {

	final BbsNearby nearby;

	NearbyHandler(BbsNearby nearby) {
		this.nearby = nearby;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		// Paging info comes from the first item: page is the current page and pages the
		// page count. A non-numeric pages value throws.
		case 1:
			ArrayList items = (ArrayList) message.obj;
			if (items != null && items.size() > 0) {
				// 获取当前页和总页数
				nearby.currentPage = ((LinkItem) items.get(0))
						.getPage();
				nearby.pageCount = Integer
						.parseInt(((LinkItem) items.get(0)).getPages());
				// A load-more result appends to users; any other result replaces the list first.
				if (!nearby.loadingMore) {
					nearby.users.clear();
				}
				int size = items.size();
				for (int i = 0; i < size; i++) {
					nearby.users.add(items.get(i));
				}

				nearby.adapter.notifyDataSetChanged();
				// A non-empty result closes the refresh gate and posts nearby.timer after
				// TIME_LIMIT_REFRESH.
				nearby.canRefresh = false;
				nearby.timerHandler.postDelayed(nearby.timer, nearby.TIME_LIMIT_REFRESH);
			}
			// 下拉刷新
			if (nearby.refreshing) {
				nearby.refreshing = false;
				nearby.listView.resetHeader();
			}
			// 底部加载更多
			if (nearby.loadingMore) {
				nearby.loadingMore = false;
				nearby.listView.hideFooter();
			}
			// Paging is clamped so that zero values become page 1 of 1 and a page past the end
			// drops to the last one; for example, page 5 of 3 becomes 3 of 3. The footer is hidden
			// only on the last page.
			if (nearby.currentPage == 0) {
				nearby.currentPage = 1;
			}
			if (nearby.pageCount == 0) {
				nearby.pageCount = 1;
			}
			if (nearby.currentPage > nearby.pageCount) {
				nearby.currentPage = nearby.pageCount;
			}
			if (nearby.currentPage == nearby.pageCount) {
				nearby.listView.getFooterView().setVisibility(View.GONE);
			} else {
				nearby.listView.getFooterView().setVisibility(View.VISIBLE);
			}
			break;

		case 2:
			// 更新位置
			double lat = message.getData().getDouble("latitude");
			double longi = message.getData().getDouble("longitude");
			// Only a move of more than 100 m from the stored position updates it and saves both
			// coordinates as floats.
			if (GeoDistance.distance(nearby.longitude, nearby.latitude,
					longi, lat) > 100) {
				nearby.latitude = lat;
				nearby.longitude = longi;
				AppHelper.setLatitude(nearby.getApplicationContext(),
						(float) lat);
				AppHelper.setLongitude(nearby.getApplicationContext(),
						(float) longi);
				// 刷新附近用户列表
				if (nearby.canRefresh && nearby.latitude != 10000
						&& nearby.longitude != 10000) {
					// Reloads page 1 at the new position only while canRefresh is true and neither
					// coordinate equals 10000.
					nearby.getListsData(nearby.ACTION_NEARBY, 1,
							false,
							RequestParams.getInstance().positionParams(
									"" + longi,
									"" + lat, "1"));
				}
			}
			break;
		case 3:
			nearby.showDialog(nearby.DIALOG_ID_LOGIN);
			break;
		case AbsNetworkActivity.NETWORK_DISCONNET:
			Toast.makeText(nearby.getApplicationContext(),
					R.string.global_not_login, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
}
