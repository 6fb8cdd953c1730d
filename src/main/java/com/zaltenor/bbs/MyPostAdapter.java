/*
 * Binds the user's own posts, held as UserInfo objects in the shared items list, to rows showing a
 * title, a time and a reply count. Rows are inflated once, and their views are cached in a
 * MyPostViewHolder kept as the row's tag. Each getView call then refills and re-themes the row for
 * day or night mode.
 */
package com.zaltenor.bbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.model.UserInfo;

import java.util.ArrayList;

/**
 * 我的发帖Adapter
 */
final class MyPostAdapter extends BaseAdapter {
	
	final BbsMyPost myPost;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Raw list shared with the caller. Each element must be a UserInfo, or getView throws
     * ClassCastException.
     */
    private ArrayList items;

    public MyPostAdapter(BbsMyPost myPost, Context context, ArrayList items) {
    	this.myPost = myPost;
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    /**
     * Returns the position rather than the element, so getItem(3) yields 3; data must be read from
     * items directly.
     */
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
        MyPostViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MyPostViewHolder(this);
            convertView = inflater.inflate(R.layout.main_mypost_listitem,
                    null);
            viewHolder.titleView = (EnhancedTextView) convertView
                    .findViewById(R.id.title);
            viewHolder.timeView = (EnhancedTextView) convertView
                    .findViewById(R.id.time);
            viewHolder.repliesView = (EnhancedTextView) convertView
                    .findViewById(R.id.mypost_replies);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyPostViewHolder) convertView.getTag();
        }

        // UserInfo fields carry post data here: url is the title, credit is the value passed to
        // formatTime, and level is the reply count.
        UserInfo uInfo = (UserInfo) items.get(position);
        // Concatenating with "" turns a null url into the text "null" instead of throwing.
        String title = "" + uInfo.getUrl();
        String timeStr = AppHelper.formatTime(uInfo.getCredit());
        String replies = uInfo.getLevel() + context.getResources().getString(R.string.p_replies);

        viewHolder.titleView.setText(title.trim());
        viewHolder.timeView.setText(myPost.getResources()
                .getString(R.string.f_time)
                + timeStr);
        viewHolder.repliesView.setText(replies);

        // Theme and font are reapplied on every bind, because a recycled row may carry styling
        // from a different item or mode.
        boolean isNight = AppHelper.isNightMode(this.context);
        ((EnhancedRelativeLayout) convertView).applyTheme(isNight, 15);
        viewHolder.titleView.applyStyle(isNight, 0);
        viewHolder.timeView.applyStyle(isNight, 3);
        viewHolder.repliesView.applyStyle(isNight, 3);
        
        viewHolder.titleView.applyFont();
        viewHolder.timeView.applyFont();
        viewHolder.repliesView.applyFont();
        return convertView;
    }
}
