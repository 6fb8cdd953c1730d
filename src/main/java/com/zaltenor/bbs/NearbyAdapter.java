/*
 * Fills nearby-user rows from LinkItem entries. Each entry's fields carry a name (key), uid
 * (value), longitude (heading), latitude (url) and last-post time in seconds (note). For each row
 * it loads an avatar from the settings template, computes the distance from BbsNearby's current
 * position with GeoDistance, and shows a distance label followed by a last-activity label. Rows
 * are inflated once with BbsNearby's inflater and reused through NearbyViewHolder tags.
 */
package com.zaltenor.bbs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.layout.AsyncImageView;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.model.LinkItem;

import java.util.ArrayList;

/**
 * 附近用户数据源适配器
 * 
 */
final class NearbyAdapter extends BaseAdapter {
	
	final BbsNearby nearby;

    /**
     * distance is static, so calls made through geo do not depend on this instance.
     */
    GeoDistance geo;
    private ArrayList nearbyItems;

    public NearbyAdapter(BbsNearby nearby, ArrayList items) {
    	this.nearby = nearby;
        geo = new GeoDistance(nearby);
        this.nearbyItems = items;
    }

    @Override
    public final int getCount() {
        return nearbyItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        NearbyViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new NearbyViewHolder(this);
            convertView = nearby.inflater.inflate(R.layout.main_near_listitem, null);
            viewHolder.avatar = (AsyncImageView) convertView
                    .findViewById(R.id.avatar);
            viewHolder.nameView = (EnhancedTextView) convertView
                    .findViewById(R.id.username);
            // Text sizes come from integer resources and are set only when a row is first
            // inflated.
            viewHolder.nameView.setTextSize(nearby.getResources()
                    .getInteger(R.integer.nearbyusername));
            viewHolder.distanceView = (EnhancedTextView) convertView
                    .findViewById(R.id.lastpost);
            viewHolder.distanceView.setTextSize(nearby.getResources()
                    .getInteger(R.integer.nearbylastpost));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NearbyViewHolder) convertView.getTag();
        }

        LinkItem linkItem = (LinkItem) nearbyItems.get(position);
        String uid = linkItem.getValue();
        // The avatar URL is built by filling the uid into the template from the settings store,
        // and it also serves as the image's pending key.
        String avatarUrl = AppHelper.fillUidTemplate(nearby.app
                .getSettingsStore().getAvatarTemplate(), uid);
        viewHolder.avatar.setPendingKey(avatarUrl);
        viewHolder.avatar.loadImage(avatarUrl, uid);
        viewHolder.nameView.setText(linkItem.getKey());

        // Argument order is longitude, then latitude. A non-numeric heading or url throws
        // NumberFormatException.
        double distance = geo
                .distance(nearby.longitude, nearby.latitude,
                        Double.parseDouble(linkItem.getHeading()),
                        Double.parseDouble(linkItem.getUrl()));
        int metres = (int) distance;
        // note must be a numeric time in seconds, matching currentTimeSeconds, or parseLong
        // throws.
        long lastPost = Long.parseLong(linkItem.getNote());
        long nowTime = AppHelper.currentTimeSeconds();
        long age = nowTime - lastPost;
        StringBuilder sbInfo = new StringBuilder();
        // Age buckets work as follows. Over 3600 s shows the formatted post time. Over 1800 s
        // shows "30" plus the minute string, and over 600 s shows "10" plus it. Anything else
        // shows the just-now string. For example, an age of 2000 s gives the 30-minute label.
        sbInfo.append((age > 3600) ? AppHelper.formatTime(lastPost + "")
                : ((age > 1800) ? "30"
                        + nearby.activity.getResources().getString(
                                R.string.f_minute) : ((age > 600) ? "10"
                        + nearby.activity.getResources().getString(
                                R.string.f_minute) : nearby.activity
                        .getResources().getString(R.string.f_justnow))));
        // Under 1000 m, formatted metres are shown. Otherwise the value is kilometres rounded to
        // two decimals, so 2500 m prints as 2.5 plus the kilometre string.
        String disTip = metres < 1000 ? (AppHelper.formatRounded(distance)
                + nearby.activity.getResources().getString(R.string.f_meters))
                : Math.round(metres / 1000f * 100)
                        / 100f
                        + nearby.activity.getResources().getString(
                                R.string.f_kilometre);
        StringBuilder sbDis = new StringBuilder();
        // The second line holds the distance label, two spaces, then the activity label.
        sbDis.append(disTip).append("  ").append(sbInfo.toString());
        viewHolder.distanceView.setText(sbDis.toString());

        boolean isNight = AppHelper.isNightMode(nearby.getApplicationContext());
        viewHolder.distanceView.applyStyle(isNight, 3);
        viewHolder.nameView.applyStyle(isNight, 0);
        ((EnhancedRelativeLayout) convertView).applyTheme(isNight, 15);
        viewHolder.nameView.applyFont();
        viewHolder.distanceView.applyFont();
        return convertView;

    }
}
