/*
 * Dialog with three radio options that set BbsPosts' pageSize and digest filter. It then resets
 * and reloads the thread list with those values and closes itself.
 */
package com.zaltenor.bbs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.jalrelia.cache.RequestParams;

final class PostsFilterDialog extends AlertDialog implements
		CompoundButton.OnCheckedChangeListener {

	final BbsPosts posts;
	private Context context;
	private RadioButton firstRadio;
	private RadioButton secondRadio;
	private RadioButton thirdRadio;

	public PostsFilterDialog(BbsPosts posts, Context context) {
		super(context, R.style.R_Dialog_Normal);
		this.posts = posts;
		this.context = context;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_radiogroup);
		firstRadio = (RadioButton) findViewById(R.id.first);
		secondRadio = (RadioButton) findViewById(R.id.second);
		thirdRadio = (RadioButton) findViewById(R.id.third);

		// The dialog listens to its own buttons; findViewById needs setContentView to have run
		// first.
		firstRadio.setOnCheckedChangeListener(this);
		secondRadio.setOnCheckedChangeListener(this);
		thirdRadio.setOnCheckedChangeListener(this);
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only check events act; uncheck events do nothing.
		if (isChecked) {
			switch (buttonView.getId()) {
			// First: 10 per page; second: 20 per page; third: empty page size with digest 1.
			case R.id.first:
				posts.pageSize = "10";
				posts.digest = 0;
				break;
			case R.id.second:
				posts.pageSize = "20";
				posts.digest = 0;
				break;
			case R.id.third:
				posts.pageSize = "";
				posts.digest = 1;
				break;
			default:
				break;
			}
			// The list is reset before the request with code 1. The request carries the new filter
			// and the current currentPage. forumInfo.getTitle() supplies the forum value, as it
			// does for fid in PostsHandler.
			posts.resetPostList();
			posts.getListsData(posts.ACTION_POST, 1, true,
					RequestParams.getInstance().threadListFilteredParams(
							"14", "" + posts.currentPage,
									posts.forumInfo.getTitle(), posts.pageSize,
									posts.digest));
			// cancel closes the dialog once the request has been issued.
			cancel();
		}
	}
}
