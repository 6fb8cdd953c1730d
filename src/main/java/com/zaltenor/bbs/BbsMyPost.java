/*
 * Shows a paged list of posts fetched with ACTION_MYPOST, with first, previous, next and last
 * controls and a refresh button. onCreate binds the views, attaches MyPostAdapter to the posts
 * list and asks for page 1. Every page button goes through loadPage, and each response comes back
 * through doComplete, which replaces the list and sets currentPage, totalPages, the enabled state
 * of the four page buttons and the "current/total" indicator. onResume reapplies the font and the
 * day or night styling on every return to the screen.
 */
package com.zaltenor.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.model.UserInfo;

import java.util.ArrayList;

public class BbsMyPost extends AbsNetworkActivity implements AdapterView.OnItemClickListener {
	private EnhancedRelativeLayout headerLayout;
	private EnhancedRelativeLayout footerLayout;
	private EnhancedButton backButton;
	private EnhancedButton refreshButton;
	private EnhancedTextView firstPageButton;
	private EnhancedTextView prevPageButton;
	private EnhancedTextView lastPageButton;
	private EnhancedTextView nextPageButton;
	private EnhancedTextView pageIndicator;
	private EnhancedTextView titleText;
	private EnhancedTextView emptyHint;
	private ListView listView;
	private LinearLayout emptyLayout;
	/**
	 * Backs MyPostAdapter; doComplete clears and refills it in place, so the adapter keeps working
	 * on the same list object.
	 */
	private ArrayList posts;
	private MyPostAdapter adapter;
	/**
	 * Both start at 1 and are only changed from a response in doComplete, which ends with 1 <=
	 * currentPage <= totalPages.
	 */
	private int totalPages = 1;
	private int currentPage = 1;

	public BbsMyPost() {
		posts = new ArrayList();
	}

	/**
	 * The page number is sent twice: as the string page argument of the list parameters and as the
	 * last argument of getListsData.
	 */
	private void loadPage(int page) {
		getListsData(ACTION_MYPOST, 0, true, RequestParams.getInstance().threadListParams("15", page + "", null, null), page);
	}

	@Override
	protected void changeNightMode(boolean nightMode) {
		if (nightMode)
			getWindow().setBackgroundDrawableResource(R.drawable.article_bg_night);
		else
			getWindow().setBackgroundDrawableResource(R.drawable.article_bg);
		headerLayout.applyTheme(nightMode, 12);
		footerLayout.applyTheme(nightMode, 13);
		backButton.applyTheme(nightMode, 16);
		emptyHint.applyStyle(nightMode, 0);
		titleText.applyStyle(nightMode, 2);
		firstPageButton.applyStyle(nightMode, 24);
		prevPageButton.applyStyle(nightMode, 25);
		lastPageButton.applyStyle(nightMode, 28);
		nextPageButton.applyStyle(nightMode, 27);
		refreshButton.applyTheme(nightMode, 17);
		pageIndicator.applyStyle(nightMode, 26);
		// Redraws the list rows after the window and bars have been restyled.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void changeTypeface() {
		titleText.applyFont();
		pageIndicator.applyFont();
		emptyHint.applyFont();
	}

	@Override
	protected void doComplete(int requestCode, String responseCode, Object result) {
		// On any other response code, or a null or empty result, the previous posts and page
		// numbers stay, and only the empty hint and the buttons below are recomputed from them.
		if (responseCode.equals("0")) {
			ArrayList items = (ArrayList) result;
			if ((items != null) && (items.size() > 0)) {
				posts.clear();
				posts.addAll(items);
				adapter.notifyDataSetChanged();
				// The page count is read from the first item's pages. A zero or negative value
				// is raised to 1 further down.
				totalPages = AppHelper.parseIntSafe(((UserInfo) items.get(0)).getPages());
				currentPage = ((UserInfo) items.get(0)).getPage();
			}
		}
		// Runs before the clamping below, so it tests currentPage exactly as the response set it.
		if ((posts.size() == 0) && (currentPage == 1)) {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyHint.setText(R.string.empty_my_post);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		
		if (currentPage <= 0)
			currentPage = 1;
		if (totalPages <= 0)
			totalPages = 1;
		// Example: a response reporting page 5 with pages "3" ends as currentPage 3, the indicator
		// shows 3/3, and next and last are disabled.
		if (currentPage > totalPages)
			currentPage = totalPages;

		// With a single page both checks hold, so all four page buttons end up disabled.
		if (currentPage == 1) {
			prevPageButton.setEnabled(false);
			firstPageButton.setEnabled(false);
		} else {
			prevPageButton.setEnabled(true);
			firstPageButton.setEnabled(true);
		}
		if (totalPages == currentPage) {
			nextPageButton.setEnabled(false);
			lastPageButton.setEnabled(false);
		} else {
			nextPageButton.setEnabled(true);
			lastPageButton.setEnabled(true);
		}
		pageIndicator.setText(currentPage + "/" + totalPages);
	}

	/**
	 * Prev and next step from currentPage without a bounds check here; doComplete disables prev
	 * and first on page 1 and next and last on the final page.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_first:
			loadPage(1);
			break;
		case R.id.btn_prev:
			loadPage(currentPage - 1);
			break;
		case R.id.btn_next:
			loadPage(currentPage + 1);
			break;
		case R.id.btn_last:
			loadPage(totalPages);
			break;
		// Reloads the page now shown; it differs from loadPage only in passing false as the third
		// argument.
		case R.id.btn_refresh:
			getListsData(ACTION_MYPOST, 0, false, RequestParams.getInstance().threadListParams("15", currentPage + "", null, null),
					currentPage);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_page);
		headerLayout = (EnhancedRelativeLayout) findViewById(R.id.layout_header_bar);
		footerLayout = (EnhancedRelativeLayout) findViewById(R.id.layout_footer_bar);
		backButton = (EnhancedButton) findViewById(R.id.btn_back);
		refreshButton = (EnhancedButton) findViewById(R.id.btn_refresh);
		refreshButton.setVisibility(View.VISIBLE);
		emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
		emptyHint = (EnhancedTextView) findViewById(R.id.txt_empty_hint);
		titleText = (EnhancedTextView) findViewById(R.id.txt_title);
		emptyHint.setText(R.string.empty_my_post);
		titleText.setText(R.string.title_my_post);

		firstPageButton = (EnhancedTextView) findViewById(R.id.btn_first);
		prevPageButton = (EnhancedTextView) findViewById(R.id.btn_prev);
		lastPageButton = (EnhancedTextView) findViewById(R.id.btn_last);
		nextPageButton = (EnhancedTextView) findViewById(R.id.btn_next);
		pageIndicator = (EnhancedTextView) findViewById(R.id.txt_indicator);
		firstPageButton.setBackgroundResource(R.drawable.arrow_page_first_night);
		lastPageButton.setBackgroundResource(R.drawable.arrow_page_last_night);
		// Shows 1/1 until the first response arrives.
		pageIndicator.setText(currentPage + "/" + totalPages);

		adapter = new MyPostAdapter(this, this, posts);
		listView = (ListView) findViewById(R.id.list_content);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		if (totalPages > 1) {
			nextPageButton.setEnabled(true);
			lastPageButton.setEnabled(true);
		}
		// The first request; its response fills the list and sets the buttons through doComplete.
		loadPage(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the end of posts are ignored.
		if (posts.size() > position) {
			UserInfo info = (UserInfo) posts.get(position);
			Intent intent = new Intent(this, BbsPostsContent.class);
			intent.putExtra("info", info);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		// Styling is applied on every resume, so a font or night-mode change made while this
		// screen was hidden shows on return.
		changeTypeface();
		changeNightMode(AppHelper.isNightMode(this));
		super.onResume();
	}
}
