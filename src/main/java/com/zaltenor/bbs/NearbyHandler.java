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

	NearbyHandler(BbsNearby useless) {
		this.nearby = useless;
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
				// A refresh replaces the list; load-more appends to it.
				if (!nearby.loadingMore) {
					nearby.users.clear();
				}
				int size = items.size();
				for (int i = 0; i < size; i++) {
					nearby.users.add(items.get(i));
				}

				nearby.adapter.notifyDataSetChanged();
				nearby.canRefresh = false;
				nearby.timerHandler.postDelayed(nearby.timer, 8000);
			}
			// 下拉刷新
			if (nearby.refreshing) {
				// Runs even when no items arrived.
				nearby.refreshing = false;
				nearby.listView.resetHeader();
			}
			// 底部加载更多
			if (nearby.loadingMore) {
				nearby.loadingMore = false;
				nearby.listView.hideFooter();
			}
			// Normalizes paging: 0 becomes 1, and current never exceeds count, e.g. page 5 of 3
			// becomes 3 of 3. The footer hides on the last page.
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
			new GeoDistance(nearby);
			if (GeoDistance.distance(nearby.latitude, nearby.longitude,
					longi, lat) > 100) {
				nearby.longitude = lat;
				nearby.latitude = longi;
				AppHelper.setLatitude(nearby.getApplicationContext(),
						(float) lat);
				AppHelper.setLongitude(nearby.getApplicationContext(),
						(float) longi);
				// 刷新附近用户列表
				if (nearby.canRefresh && nearby.longitude != 10000
						&& nearby.latitude != 10000) {
					// Fetches only while refresh is allowed and neither coordinate equals 10000.
					nearby.getListsData(7, 1,
							false,
							RequestParams.getInstance().positionParams(
									"" + longi,
									"" + lat, "1"));
				}
			}
			break;
		case 3:
			nearby.showDialog(0);
			break;
		case 400:
			Toast.makeText(nearby.getApplicationContext(),
					R.string.global_not_login, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
}
