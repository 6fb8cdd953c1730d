/*
 * Binds a list of UserInfo post records to rows that show a title, an info line and an extra line,
 * each with a delete button. Rows are recycled through a ViewHolder stored in the view's tag. The
 * mode field picks which timestamps fill the info and extra lines. The delete listeners reach back
 * into this adapter's items, mode and DatabaseManager to remove a post.
 */
package com.jalrelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jalrelia.R;
import com.jalrelia.cache.AppHelper;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.model.UserInfo;

import java.util.ArrayList;

public final class PostListAdapter extends BaseAdapter {

	Context context;
	/**
	 * Elements are cast to UserInfo in getView. ConfirmDeleteListener removes from this same list,
	 * so getCount drops by one after a confirmed delete.
	 */
	ArrayList items;
	DatabaseManager dbManager;
	private LayoutInflater inflater;
	// 2: collected posts, 3: recently read posts
	int mode;

	

	public PostListAdapter(Context context, ArrayList items ) {
		super();
		this.items = items;
		this.context = context;
		this.mode = 3;
		dbManager = new DatabaseManager(context);
		inflater=LayoutInflater.from(context); 
	}

	public final int getCount() {

		return items.size();
	}

	public final Object getItem(int position) {

		return position;
	}

	public final long getItemId(int position) {

		return position;
	}

	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		
		ViewHolder holder;
		View rowView;
		UserInfo item = (UserInfo) items.get(position);
		
		// A null convertView means there is no recycled row. The layout is then inflated and its
		// views looked up once, and otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder(this);
			rowView = inflater.inflate(R.layout.list_item_post2, null);
			holder.titleView = (EnhancedTextView) rowView.findViewById(R.id.post_title);
			holder.infoView = (EnhancedTextView) rowView.findViewById(R.id.post_info);
			holder.extraView = (EnhancedTextView) rowView.findViewById(R.id.post_extra);
			holder.actionButton = (Button) rowView.findViewById(R.id.post_action);
			rowView.setTag(holder);
		} else {
		
			rowView = convertView;
			holder = (ViewHolder) convertView.getTag();
			
		}
		holder.titleView.setText(String.valueOf(item.getUrl())
				.trim());
		String date = AppHelper.formatTime(item.getCredit());
		holder.infoView.setText(item.getAvatar()+"  "+date);
		holder.extraView.setText("" + item.getLevel()
				+ context.getResources().getString(R.string.read_page));
		
		rowView.setBackgroundResource(R.drawable.listview_item_bg);
		
        // These branches overwrite the info and extra text set just above. Any other mode keeps
        // the default avatar/date and level text.
        if (mode == 2){
        	

			holder.infoView.setText(context.getResources().getString(R.string.collection_time_head)+ AppHelper.formatTime(item.getNote()));
			holder.extraView.setText("");
			
		}else if (mode == 3){
			
			holder.infoView.setText(context.getResources().getString(R.string.read_time_head)+item.getRegDate()+"/"+item.getPages());
			holder.extraView.setText(AppHelper.formatTime(item.getLastLogin()));
	
		}
		
		// A new listener is attached on every bind because a recycled row may now show a different
		// item.
		holder.actionButton.setOnClickListener( new DeleteClickListener(this,item));
		// Theme and fonts are reapplied on every bind, so a recycled row picks up the current
		// night-mode setting.
		boolean isDarkModeEnabled = AppHelper.isNightMode(this.context);
	    holder.titleView.applyStyle(isDarkModeEnabled, 0);
	    ((EnhancedRelativeLayout)rowView).applyTheme(isDarkModeEnabled, 15);
	    holder.infoView.applyStyle(isDarkModeEnabled, 3);
	    holder.extraView.applyStyle(isDarkModeEnabled, 3);
	    holder.titleView.applyFont();
	    holder.infoView.applyFont();
	    holder.extraView.applyFont();
		return rowView;

	}

	
	
}
