/*
 * Shows one forum's threads page by page and lets the user jump pages, filter, refresh and start a
 * new post. The ThreadItem passed in the intent supplies the forum id sent with each request
 * (getTitle) and the screen title (getAuthor). Requests go through getListsData. doComplete either
 * caches data for a new post and sends message 10 to postsHandler, or replaces postList and
 * recomputes currentPage, totalPages, the page buttons and the indicator. The jump panel pairs a
 * WheelView over 1..totalPages with a text field that updatePageInput fills from the wheel, and
 * refreshAllowed with handler throttles the refresh button.
 */
package com.zaltenor.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrelia.adapter.NumericWheelAdapter;
import com.jalrelia.adapter.Refreshable;
import com.jalrelia.adapter.ToggleCallback;
import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.layout.WheelView;
import com.jalrelia.model.ThreadItem;
import com.jalrelia.model.UserInfo;

import java.util.ArrayList;

public class BbsPosts extends AbsNetworkActivity implements AdapterView.OnItemClickListener {

	/**
	 * Filter dialog shown next to the page button; created in onCreate with this activity.
	 */
	private PostsFilterDialog pageMenu;
	/**
	 * Forum passed in the intent extra "info"; its title is the forum id sent with every list
	 * request.
	 */
	ThreadItem forumInfo;

	private EnhancedRelativeLayout topBar;
	private EnhancedRelativeLayout bottomBar;
	private EnhancedButton backButton;
	private EnhancedButton postButton;
	private EnhancedButton pageMenuButton;
	private EnhancedButton refreshButton;
	private ListView listView;
	private ArrayList postList;
	private PostListAdapter adapter;
	private EnhancedTextView firstPageButton;
	private EnhancedTextView prevPageButton;
	private EnhancedTextView lastPageButton;
	private EnhancedTextView nextPageButton;
	/**
	 * Looked up by the same id as pageIndicator, so both fields refer to one view.
	 */
	private EnhancedTextView pageIndicatorTop;
	private LinearLayout jumpPanel;
	private EnhancedTextView pageIndicator; // 页数
	EnhancedTextView pageInput;
	private EnhancedTextView titleText;
	WheelView wheelView;
	private final int startPage = 1;
	private final int listType = 3;
	private final int editRequestCode = 100;
	/**
	 * Delay in milliseconds before refreshResetTask runs after a refresh.
	 */
	private final int refreshDelay = 8000;
	boolean pageChanging;
	/**
	 * Pages are 1-based; after each successful list response doComplete leaves currentPage between
	 * 1 and totalPages.
	 */
	int currentPage;
	private int totalPages;
	/**
	 * Sent as the page-size request parameter; set back to "10" after a successful post.
	 */
	String pageSize;
	/**
	 * Filter value sent with every page-button, jump and refresh request; onResume and the reload
	 * after posting use the unfiltered parameters instead.
	 */
	int digest;
	/**
	 * Guards the refresh button; cleared on each accepted refresh and set again by enableRefresh.
	 */
	boolean refreshAllowed;
	private Handler handler;
	private Runnable refreshResetTask;
	private Runnable timeoutTask;
	private Refreshable wheelPageListener;
	private ToggleCallback wheelScrollListener;

	public BbsPosts() {
		this.postList = new ArrayList();
		this.pageChanging = false;
		this.currentPage = 1;
		this.totalPages = 1;
		this.pageSize = "10";
		this.digest = 0;
		this.refreshAllowed = true;
		this.handler = new Handler();
		this.refreshResetTask = new PostsRefreshTask(this);
		this.timeoutTask = new PostsTimeoutTask(this);
		this.wheelPageListener = new PostsScrollListener(this);
		this.wheelScrollListener = new PostsLoadStateListener(this);
		// Receives message 3 for a U400 response and message 10 once the data for a new post is
		// cached.
		this.postsHandler = new PostsHandler(this);
	}

	@Override
	protected void changeNightMode(boolean nightMode) {
		if (nightMode)
			getWindow().setBackgroundDrawableResource(R.drawable.article_bg_night);
		else
			getWindow().setBackgroundDrawableResource(R.drawable.article_bg);
		this.topBar.applyTheme(nightMode, 12);
		this.bottomBar.applyTheme(nightMode, 13);
		this.titleText.applyStyle(nightMode, 2);
		this.refreshButton.applyTheme(nightMode, 17);
		this.postButton.applyTheme(nightMode, 21);
		this.pageMenuButton.applyTheme(nightMode, 19);
		this.backButton.applyTheme(nightMode, 16);
		this.firstPageButton.applyStyle(nightMode, 6);
		this.prevPageButton.applyStyle(nightMode, 7);
		this.pageIndicatorTop.applyStyle(nightMode, 8);
		this.nextPageButton.applyStyle(nightMode, 9);
		this.lastPageButton.applyStyle(nightMode, 10);
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected void changeTypeface() {
		this.pageIndicatorTop.applyFont();
		this.pageIndicator.applyFont();
		this.titleText.applyFont();
	}

	@Override
	protected void doComplete(int requestCode, String responseCode, Object result) {
		// Non-zero codes other than U400 are ignored and leave the screen unchanged.
		if (!"0".equalsIgnoreCase(responseCode)) {
			if ("U400".equalsIgnoreCase(responseCode)) {
				postsHandler.sendEmptyMessage(3);
			}
		} else {
			// For request 10, hashtime is stored, plus categories and needTypeId when data came
			// back, and message 10 is posted. The thread list is left unchanged.
			if (requestCode == REQUEST_REPLY) {
				app.tempCache.put("hashtime", hashtime);
				if (result != null) {
					app.tempCache.put("categories", result);
					app.tempCache.put("needTypeId", needTypeId);
				}
				postsHandler.sendEmptyMessage(10);
				return;
			}
			// Only a non-empty list replaces the rows; an empty page keeps the old rows but still
			// runs the clamping and button updates below.
			ArrayList items = (ArrayList) result;
			if ((items != null) && (items.size() > 0)) {
				this.postList.clear();
				this.postList.addAll(items);
				this.adapter.notifyDataSetChanged();
				// Each new page starts scrolled to its first row.
				this.listView.setSelection(0);
				UserInfo postInfo = (UserInfo) items.get(0);
				this.currentPage = postInfo.getPage();
				// The page count comes from the first item; example: page 3 with pages "7" shows
				// 3/7 with all four page buttons enabled.
				this.totalPages = Integer.parseInt(postInfo.getPages());
			}
			// Only zero is corrected here; example: a response with page 9 and pages "0" becomes
			// totalPages 1, then currentPage 1, shown as 1/1.
			if (this.currentPage == 0) {
				this.currentPage = 1;
			}
			if (this.totalPages == 0) {
				this.totalPages = 1;
			}
			if (this.currentPage > this.totalPages) {
				this.currentPage = this.totalPages;
			}
			if (this.currentPage == 1) {
				this.prevPageButton.setEnabled(false);
				this.firstPageButton.setEnabled(false);
			} else {
				this.prevPageButton.setEnabled(true);
				this.firstPageButton.setEnabled(true);
			}
			if (this.totalPages == this.currentPage) {
				this.nextPageButton.setEnabled(false);
				this.lastPageButton.setEnabled(false);
			} else {
				this.nextPageButton.setEnabled(true);
				this.lastPageButton.setEnabled(true);
			}
			// Any successful list load closes the jump panel, whether it came from a jump, a page
			// button or a refresh.
			this.jumpPanel.setVisibility(View.GONE);
			this.pageIndicator.setText(this.currentPage + "/" + this.totalPages);
		}
	}

	Handler postsHandler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, and 100 equals editRequestCode's value. Only a result whose
		// "success" extra is 1 reloads page 1 with the unfiltered parameters and the page size
		// reset to 10.
		switch (resultCode) {
		case 100:
			if (data != null && data.getIntExtra("success", 0) == 1) {
				this.pageSize = "10";
				getListsData(ACTION_POST, 1, false,
						RequestParams.getInstance().threadListParams("14", "1", forumInfo.getTitle(), pageSize));
			}
			break;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_post:
			if (!AppHelper.isLogined(this)) {
				Toast.makeText(getApplicationContext(), R.string.tips_should_login, Toast.LENGTH_SHORT).show();
			} else {
				// REQUEST_REPLY is passed as the request code so doComplete takes the caching
				// branch instead of reading the result as a thread list.
				getListsData(ACTION_POST, REQUEST_REPLY, false, RequestParams.getInstance().replyPageParams("01", forumInfo.getTitle(), null));
			}
			break;
		case R.id.btn_posts_back:
			finish();
			break;
		case R.id.btn_page:
			// Places the filter dialog at the button's bottom-right corner: with TOP|LEFT gravity,
			// x and y are offsets from the top-left of the screen. Example: a button at left 20
			// and top 0, 40 wide and 50 high, gives x 60 and y 50. getLeft and getTop are measured
			// from the button's parent.
			Window window = this.pageMenu.getWindow();
			window.setGravity(Gravity.TOP | Gravity.LEFT);
			WindowManager.LayoutParams wl = window.getAttributes();
			int left = view.getLeft();
			int top = view.getTop();
			int width = view.getWidth();
			int height = view.getHeight();
			wl.x = (left + width);
			wl.y = (top + height);
			window.setAttributes(wl);
			this.pageMenu.setCanceledOnTouchOutside(true);
			this.pageMenu.show();
			break;
		case R.id.btn_first:
			// Each page button sends the target page both in the parameters and as the last
			// argument; doComplete disables prev and first on page 1 and next and last on the
			// final page.
			getListsData(ACTION_POST, 1, true,
					RequestParams.getInstance().threadListFilteredParams("14", "1", forumInfo.getTitle(), pageSize,
							digest), 1);
			break;
		case R.id.btn_prev:
			getListsData(ACTION_POST, 1, true,
					RequestParams.getInstance().threadListFilteredParams("14", (this.currentPage - 1) + "",
							forumInfo.getTitle(), this.pageSize, this.digest), this.currentPage - 1);
			break;
		case R.id.btn_next:
			getListsData(ACTION_POST, 1, true,
					RequestParams.getInstance().threadListFilteredParams("14", (this.currentPage + 1) + "",
							forumInfo.getTitle(), this.pageSize, this.digest), this.currentPage + 1);
			break;
		case R.id.btn_last:
			getListsData(ACTION_POST, 1, true,
					RequestParams.getInstance().threadListFilteredParams("14", this.totalPages + "",
							forumInfo.getTitle(), this.pageSize, this.digest), this.totalPages);
			break;
		case R.id.btn_posts_refresh:
			// After a refresh, refreshAllowed is cleared and refreshResetTask is posted 8000 ms
			// later. A click before then shows dialog 1 and posts timeoutTask after 1000 ms.
			if (this.refreshAllowed) {
				getListsData(ACTION_POST, 1, false,
						RequestParams.getInstance().threadListFilteredParams("14", this.currentPage + "",
								forumInfo.getTitle(), this.pageSize, this.digest));
				this.refreshAllowed = false;
				this.handler.postDelayed(this.refreshResetTask, refreshDelay);
				this.jumpPanel.setVisibility(View.GONE);
			} else {
				showDialog(DIALOF_ID_LOADIND);
				this.handler.postDelayed(this.timeoutTask, 1000L);
				this.jumpPanel.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_dismiss:
			jumpPanel.setVisibility(View.GONE);
			break;
		case R.id.btn_ok:
			// A parsed value of 0 or less, or the page already shown, only closes the panel;
			// example: input "4" while on page 2 requests page 4.
			int page = AppHelper.parseIntSafe(pageInput.getText().toString().trim());
			if (page > 0 && currentPage != page) {
				getListsData(
						ACTION_POST,
						1,
						true,
						RequestParams.getInstance().threadListFilteredParams("14", page + "", forumInfo.getTitle(),
								pageSize, digest), page);
			} else {
				jumpPanel.setVisibility(View.GONE);
			}
			break;
		case R.id.txt_indicator:
			// The wheel shows pages 1..totalPages, but its items are 0-based, so page 3 is item 2;
			// updatePageInput adds the 1 back.
			wheelView.setAdapter(new NumericWheelAdapter(1, this.totalPages));
			wheelView.setCurrentItem(this.currentPage - 1);
			pageInput.setText(this.currentPage + "");
			jumpPanel.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.posts);
		this.pageMenu = new PostsFilterDialog(this, this);
		this.forumInfo = ((ThreadItem) getIntent().getSerializableExtra("info"));
		if (forumInfo != null) {
			this.mForumId = forumInfo.getTitle();
		}
		this.topBar = ((EnhancedRelativeLayout) findViewById(R.id.layout_posts_header));
		this.bottomBar = ((EnhancedRelativeLayout) findViewById(R.id.layout_tool_bar));
		this.titleText = ((EnhancedTextView) findViewById(R.id.txt_posts_title));
		// The intent must carry a ThreadItem under "info": this line and every request below read
		// forumInfo.
		this.titleText.setText(this.forumInfo.getAuthor());
		this.backButton = ((EnhancedButton) findViewById(R.id.btn_posts_back));
		this.refreshButton = ((EnhancedButton) findViewById(R.id.btn_posts_refresh));
		this.postButton = ((EnhancedButton) findViewById(R.id.btn_post));
		this.pageMenuButton = ((EnhancedButton) findViewById(R.id.btn_page));

		this.firstPageButton = ((EnhancedTextView) findViewById(R.id.btn_first));
		this.prevPageButton = ((EnhancedTextView) findViewById(R.id.btn_prev));
		this.lastPageButton = ((EnhancedTextView) findViewById(R.id.btn_last));
		this.nextPageButton = ((EnhancedTextView) findViewById(R.id.btn_next));
		this.pageIndicatorTop = ((EnhancedTextView) findViewById(R.id.txt_indicator));
		this.firstPageButton.setBackgroundResource(R.drawable.arrow_page_first_night);
		this.lastPageButton.setBackgroundResource(R.drawable.arrow_page_last_night);
		this.jumpPanel = ((LinearLayout) findViewById(R.id.layout_jump_panel));
		this.pageIndicator = ((EnhancedTextView) findViewById(R.id.txt_indicator));
		this.pageInput = ((EnhancedTextView) findViewById(R.id.txt_jump_input));
		this.wheelView = ((WheelView) findViewById(R.id.jump_wheel));
		// Both listeners were created in the constructor with this activity.
		this.wheelView.addChangingListener(this.wheelPageListener);
		this.wheelView.addScrollingListener(this.wheelScrollListener);
		this.wheelView.setCyclic();
		this.wheelView.setInterpolator(new AnticipateOvershootInterpolator());
		this.listView = ((ListView) findViewById(R.id.list_posts));
		this.adapter = new PostListAdapter(this, this, this.postList);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);
	}

	// Shows the page the wheel points at in the jump input.
	final void updatePageInput() {
		pageInput.setText((wheelView.getCurrentItem() + 1) + "");
	}

	// Clears the list before a filtered reload.
	final void resetPostList() {
		postList.clear();
		adapter.notifyDataSetChanged();
	}

	// Posted refreshDelay after a refresh: the refresh button works again.
	final void enableRefresh() {
		refreshAllowed = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped thread is passed to BbsPostsContent as the "info" extra.
		UserInfo post = (UserInfo) this.postList.get(position);
		Intent intent = new Intent(this, BbsPostsContent.class);
		intent.putExtra("info", post);
		// An existing BbsPostsContent in the task is reused, and the activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads page 1 with the unfiltered parameters, so coming back to this
		// screen shows page 1 again without the digest filter.
		getListsData(ACTION_POST, 1, true,
				RequestParams.getInstance().threadListParams("14", "1", forumInfo.getTitle(), pageSize));
		changeTypeface();
		changeNightMode(AppHelper.isNightMode(this));
	}

}
