/*
 * Shows one forum thread page by page in a WebView. onCreate reads an HTML template from assets,
 * takes the thread from the "info" intent extra and requests the current page. doComplete turns
 * each successful response into a handler message, and buildHtml fills the template with posts
 * markup made of buildItemHtml pieces. mCurrentPage, totalPages, sortAction and contentHtml are
 * shared by the click handler, the page wheel, the theme and font refreshes and the favorites
 * store. onPause writes the thread and its page into DatabaseManager, inserting a row the first
 * time and updating it afterwards.
 */
package com.zaltenor.bbs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelia.adapter.NumericWheelAdapter;
import com.jalrelia.adapter.Refreshable;
import com.jalrelia.adapter.ToggleCallback;
import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.layout.BottomPopupMenu;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedCheckBox;
import com.jalrelia.layout.EnhancedEditText;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.layout.MyLinearLayout;
import com.jalrelia.layout.WheelView;
import com.jalrelia.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Also acts as the favorite checkbox listener, so checking or unchecking writes straight to
 * favoriteStore.
 */
public class BbsPostsContent extends AbsNetworkActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Rows are keyed by mPostInfo.getName(), which serves as the thread id throughout this class.
	 */
	private DatabaseManager favoriteStore;
	private PostSortDialog popupMenu;
	/**
	 * Text of assets/content.html with #name# placeholders for buildHtml; it stays null if reading
	 * the asset throws.
	 */
	private String htmlTemplate;
	private final int requestReply = 100;
	/**
	 * msgPageLoaded carries the response in Message.obj, and msgRefresh doubles as the request
	 * code for sending a reply, which lets doComplete tell the two apart.
	 */
	private final int msgPageLoaded = 1,
			msgRefresh = 3,
			msgLoginNeeded = 4;
	/**
	 * Base URL for loadDataWithBaseURL, so relative paths and fonts/kaishu.ttf in the template
	 * resolve against the app's assets.
	 */
	private final String assetBaseUrl = "file:///android_asset/";
	
	WebView webView;
	WebSettings webSettings;
	private final int msgSent = 5;
    /**
     * Upper bound of the page wheel's adapter; it starts at 1 so the wheel always offers at least
     * one page.
     */
    int totalPages = 1;
	
	String title, views, replies;
	ArrayList items = new ArrayList();
	boolean wheelScrolling = false;
	int totalPosts = 0;
	/**
	 * sortAction goes into every threadViewParams call. contentHtml keeps the last posts markup so
	 * that theme and font changes can rebuild the page without a request.
	 */
	String sortAction = "10",
			contentHtml = null;

	private EnhancedRelativeLayout topBar,headerLayout;
	private EnhancedButton backButton, refreshButton, moreButton;
	
	EnhancedTextView headerText,
				prevPageView,
				nextPageView,
				pageSelectView;
	TextView pageNumberView;
	private EnhancedTextView sendView,
							shareView,
							replyView,
							postReplyView;
	EnhancedEditText replyEdit;
	private EnhancedCheckBox favoriteCheckBox;
	private MyLinearLayout bottomBar;
	MyLinearLayout replyLayout;
	private LinearLayout pagerPanel;
	WheelView pageWheel;
	private boolean wasNightMode = false;
	private boolean firstResume = true;
	private String lastTypeface = "";
	/**
	 * Kept false while onCreate restores the checkbox, so restoring a saved favorite shows no
	 * toast.
	 */
	private boolean notifyFavorite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_posts_content);

        favoriteStore = new DatabaseManager(BbsPostsContent.this);
        popupMenu = new PostSortDialog(this, this);

        // 模板
		try {
			// Copies the asset into memory in 4096-byte chunks; toString() then decodes the bytes
			// with the platform default charset.
			InputStream is = getAssets().open("content.html");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] temp = new byte[4096];
			for (int n = -1; (n = is.read(temp)) != -1;) {
				out.write(temp, 0, n);
			}
			is.close();
			htmlTemplate = out.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

        Intent intent = getIntent();
        // 从上层得到基本信息
        mPostInfo = (UserInfo) (intent.getSerializableExtra("info"));
        if(null != mPostInfo) {
            mThreadId = mPostInfo.getName();
            if (mPostInfo.getRegDate() != null)
                mCurrentPage = Integer.parseInt(mPostInfo.getRegDate());
        }

        topBar = (EnhancedRelativeLayout) findViewById(R.id.top);
        headerLayout = (EnhancedRelativeLayout) findViewById(R.id.header);
        headerText = (EnhancedTextView) findViewById(R.id.headerLogo);
        headerText.setText(R.string.title_posts_content);
		refreshButton = (EnhancedButton) findViewById(R.id.refresh);
		moreButton = (EnhancedButton) findViewById(R.id.more);
		backButton = (EnhancedButton) findViewById(R.id.back);

		prevPageView = (EnhancedTextView) findViewById(R.id.prev);
		nextPageView = (EnhancedTextView) findViewById(R.id.next);
		shareView = (EnhancedTextView) findViewById(R.id.shareText);
		replyView = (EnhancedTextView) findViewById(R.id.advertisedText);
		
		shareView.setText(R.string.title_share);
		replyView.setText(R.string.title_favorite);
		
		shareView.setEnabled(true);
		replyView.setEnabled(true);

        // checkbox
        favoriteCheckBox = (EnhancedCheckBox)findViewById(R.id.status);
		favoriteCheckBox.setOnCheckedChangeListener(this);

        // 回复
		replyEdit = (EnhancedEditText) findViewById(R.id.reply_word);
		sendView = (EnhancedTextView) findViewById(R.id.send);

		pagerPanel = (LinearLayout) findViewById(R.id.pagePicker);
		pageSelectView = (EnhancedTextView) findViewById(R.id.pageNumberText);
        pageNumberView = (TextView) findViewById(R.id.pageNumber);
        postReplyView = (EnhancedTextView) findViewById(R.id.addReplyTect);
		pageWheel = (WheelView) findViewById(R.id.page_picker);

        pageWheel.addChangingListener(wheelValueListener);
        pageWheel.addScrollingListener(wheelScrollListener);

        pageWheel.setCyclic();
        pageWheel.setInterpolator(new AnticipateOvershootInterpolator());
        
        replyLayout = (MyLinearLayout)findViewById(R.id.replayWord);
        bottomBar = (MyLinearLayout)findViewById(R.id.bottom_bar);

        webView = (WebView) findViewById(R.id.post_content_web);
		webView.setBackgroundColor(Color.TRANSPARENT);

		webSettings = webView.getSettings();
		// JavaScript is needed because each floor's markup calls APPLONG.onHeaderClick from an
		// onclick attribute.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 不加载图片
		webSettings.setBlockNetworkImage(true);

		webView.setWebViewClient(new PostContentWebViewClient(BbsPostsContent.this));
		webView.setWebChromeClient(new PostContentChromeClient(BbsPostsContent.this));
        // The name "APPLONG" must match the object that buildItemHtml's onclick markup calls.
        webView.addJavascriptInterface(new PostsJsBridge(this), "APPLONG");

        // 已经收藏
        if(favoriteStore.isPostCollected(mPostInfo.getName())) {
        	// Changing the state fires onCheckedChanged, which refreshes the stored row;
        	// notifyFavorite is still false, so no toast appears. setChecked(false) on an
        	// unchecked box fires nothing.
        	favoriteCheckBox.setChecked(true);
        }
        else {
        	favoriteCheckBox.setChecked(false);
        }
        // From here on, checkbox changes made by the user show the success toast.
        notifyFavorite = true;

        RequestParams rp = RequestParams.getInstance();
        // The first load asks for page mCurrentPage, which is 1 unless the "info" extra carried a
        // page, using the current sort.
        getListsData(ACTION_POST_CONTENT, 1,
						true,
						rp.threadViewParams(
								mPostInfo.getId(),
                                mPostInfo.getName(),
								sortAction,
								"" + mCurrentPage),
						1);
    }

    // 返回键先关闭回复框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press, with repeat count 0, is consumed to close an open reply box.
		// Any other key, or Back with the box hidden, goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& replyLayout.getVisibility() == View.VISIBLE)
		{
            replyLayout.setVisibility(View.GONE);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Dispatches on the clicked view's id. Every page change builds fresh threadViewParams with
	 * the target page as a decimal string and passes that same page as the last argument.
	 */
	public void onClick(View view) {
		RequestParams rp;
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.more:
			Window window = popupMenu.getWindow();
			// With LEFT|TOP gravity, wl.x and wl.y are offsets from the top-left corner. The
			// popup's corner lands at the button's bottom-right: a button at left 600, top 10 and
			// sized 80x60 gives x=680, y=70.
			window.setGravity(Gravity.LEFT | Gravity.TOP);
			WindowManager.LayoutParams wl = window.getAttributes();
			
			// 根据x，y坐标设置窗口需要显示的位置
			int left = view.getLeft();
			int top = view.getTop();
			int width = view.getWidth();
			int height = view.getHeight();
			wl.x = left + width;
			wl.y = top + height;

			window.setAttributes(wl);
			popupMenu.setCanceledOnTouchOutside(true);
			popupMenu.show();
			break;
		case R.id.refresh:
            rp = RequestParams.getInstance();
            getListsData(ACTION_POST_CONTENT, 1, false,
							rp.threadViewParams(
									mPostInfo.getId(),
                                    mPostInfo.getName(),
									sortAction,
									"" + mCurrentPage),
							mCurrentPage);
			break;
		case R.id.prev:
            // Asks for the page before mCurrentPage with the same sort.
            rp = RequestParams.getInstance();
            getListsData(ACTION_POST_CONTENT, 1,
							true,
							rp.threadViewParams(
									mPostInfo.getId(),
                                    mPostInfo.getName(),
									sortAction,
									"" + (mCurrentPage - 1)),
							mCurrentPage - 1);
			break;
		case R.id.next:
            rp = RequestParams.getInstance();
            getListsData(ACTION_POST_CONTENT, 1,
							true,
							rp.threadViewParams(
									mPostInfo.getId(),
                                    mPostInfo.getName(),
									sortAction,
									"" + (mCurrentPage + 1)),
							mCurrentPage + 1);

			break;
		case R.id.pageNumberText:
            // The adapter is rebuilt on every open so it covers 1..totalPages. Wheel items are
            // zero-based, so page 5 is item 4.
            pageWheel.setAdapter(new NumericWheelAdapter(1, totalPages));
			pageWheel.setCurrentItem(mCurrentPage - 1);
			pageNumberView.setText("" + mCurrentPage);
            pagerPanel.setVisibility(View.VISIBLE);
			break;
		case R.id.advertisedText:
			// Needs the push setting enabled, a network connection and a login, in that order. It
			// then requests the reply page, and doComplete turns a success into handler message
			// 10.
			if(app.getSettingsStore().isPushEnabled() == false)
			{
				Toast.makeText(getApplicationContext(), 
						R.string.applong_member_only, Toast.LENGTH_SHORT).show();
				return;
			}
			
            pagerPanel.setVisibility(View.GONE);
			
			if(!app.isNetworkAvailable())
			{
				// 提示登陆
				handler.sendEmptyMessage(NETWORK_DISCONNET);
			}
			else
			{
				if(AppHelper.isLogined(this))
				{
                    rp = RequestParams.getInstance();
                    getListsData(ACTION_POST_CONTENT, REQUEST_REPLY,
							rp.replyPageParams("02", mPostInfo.getId(), mPostInfo.getName()));
				}
				else
				{
					handler.sendEmptyMessage(this.msgLoginNeeded);
				}
			}
			
			break;
		case R.id.shareText:
			if(!app.isNetworkAvailable())
			{
				// 提示登陆
				handler.sendEmptyMessage(NETWORK_DISCONNET);
				return;
			}

            String shareSuffix = getResources().getString(R.string.share_suffix);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_threads));

            // The shared text is the title, then the configured thread URL filled with the thread
            // id, then the share suffix string.
            String url = AppHelper.fillTid(app.getSettingsStore().getThreadUrl(), mPostInfo.getName());

            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_TEXT, title + url
                    + shareSuffix);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_threads)));
			break;
		case R.id.cancelPageNumber:
            pagerPanel.setVisibility(View.GONE);
			break;
		case R.id.openPageNumber:
			// The text is kept at the wheel item plus one by updatePageNumber, so it always parses
			// to a page in 1..totalPages once the wheel has been used.
			int page = Integer.parseInt(pageNumberView.getText().toString());
			// Choosing the page already shown sends nothing; the panel is hidden either way.
			if (mCurrentPage != page) {
                rp = RequestParams.getInstance();
                getListsData(ACTION_POST_CONTENT, 1,
						true,
						rp.threadViewParams(
								mPostInfo.getId(),
                                mPostInfo.getName(),
								sortAction,
								"" + page),
						page);
			}
            pagerPanel.setVisibility(View.GONE);
			break;
		case R.id.addReplyTect:
			// formHash and hashtime come from the base activity and let the reply screen post. Its
			// result comes back through onActivityResult.
			Intent replyIntent = new Intent(this,BbsReplyPlate.class);
			replyIntent.putExtra("fid", mPostInfo.getId());
            replyIntent.putExtra("tid", mPostInfo.getName());
			replyIntent.putExtra("type", 1);
            replyIntent.putExtra("formhash", formHash);
            replyIntent.putExtra("hashtime", hashtime);
            replyIntent.putExtra("title", mPostInfo.getUrl());

			this.startActivityForResult(replyIntent, requestReply);

            replyLayout.setVisibility(View.GONE);
			break;
		case R.id.layout_cancel_reply:
            replyLayout.setVisibility(View.GONE);
            KeyBoardCancle();
			break;
		case R.id.send:
			// Trimming means whitespace-only input sends nothing; otherwise the signature string
			// is appended after four newlines.
			String content = replyEdit.getText().toString().trim();
			
			if (null != content && !content.equals("")) {
				// 加小尾巴
				content = content + "\n\n\n\n"
						+ getResources().getString(R.string.xiaowei);
                rp = RequestParams.getInstance();
                // Uses msgRefresh as the request code, so on success doComplete posts msgRefresh
                // to reload the thread.
                getListsData(
                        ACTION_POST_CONTENT,
                        msgRefresh,
                        rp.postThreadParams(
                                "12", mPostInfo.getId(), mPostInfo.getName(), null, formHash, "",
                                content, null, hashtime, null));
			}
			break;
		default:
			break;
		}
	}

    // 组装html
	final String buildHtml(String lists) {
        String typeface = "";
		File file = CacheManager.getInstance().getFontFile(AppHelper.getTypeface(getApplicationContext()));
		if (null != file && file.exists()) {
			typeface = "file:///" + file.getPath();
		}
		if (null == typeface) {
			typeface = "";
		}

		if(AppHelper.getTypeface(getApplicationContext()).equalsIgnoreCase("kaishu.ttf"))
			typeface = assetBaseUrl + "fonts/kaishu.ttf";
		
		String skinClass = "skinWhite";
		String noticeImg = "", noticeUrl = "";
		
		if(AppHelper.isNightMode(getApplicationContext()))
			skinClass = "skinBlack";
		
		// The notice image and URL are filled only while ads are not closed; otherwise both
		// placeholders become empty.
		if (!AppHelper.isAdvClosed(getApplicationContext())) {
			noticeImg = app.getSettingsStore().getNoticeImage();
			noticeUrl = app.getSettingsStore().getNoticeUrl();
		}

		// String.replace changes every occurrence, in this order. Because #lists# is replaced
		// before #tid#, #page# and the notice tokens, those tokens inside post content get
		// replaced too. Only the title is HTML-escaped here.
		return htmlTemplate.replace("#title#", TextUtils.htmlEncode(title))
				.replace("#views#", views).replace("#replies#", replies)
				.replace("#typeface#", typeface)
				.replace("#nightmode#", skinClass)
				.replace("#lists#", lists)
				.replace("#domain_url#", "http://bbs.forum.example")
				.replace("#tid#", mPostInfo.getName())
                .replace("#page#", "" + mCurrentPage)
				.replace("#notice_img#", noticeImg)
				.replace("#notice_url#", noticeUrl);
	}

	// 单个楼层的html
	static StringBuffer buildItemHtml(String uid, String avatar, String userName, String floor, String time,
			String content) {
		// The name is text: escaped for the script's string, then for the page.
		String nameInScript = TextUtils.htmlEncode(userName.replace("\\", "\\\\").replace("'", "\\'"));
		// Only userName is escaped; uid, avatar, time, floor and content are inserted as given.
		// For example, O'Brien becomes O\'Brien for the script, then O\&#39;Brien in the
		// attribute, which the page decodes back to O\'Brien.
		return new StringBuffer()
				.append("<div class=\"item\"> <dl class=\"user\" onclick=\"APPLONG.onHeaderClick('" + uid + "', '" + nameInScript + "');\">")
				.append("<dd class=\"avtar\"><img src=\"" + avatar + "\"></dd>")
				.append("<dt class=\"un\" id=\"un_" + uid + "\">" + TextUtils.htmlEncode(userName) + " :</dt>")
				.append("<dd class=\"time\">" + time + "</dd>").append("<dd class=\"floor\">" + floor + "</dd></dl>")
				.append("<div class=\"cont\">" + content + "</div></div>");
	}

	// 显示滚轮当前选中的页码
	static void updatePageNumber(BbsPostsContent content) {
		// Wheel items are zero-based, so item 0 shows page "1".
		content.pageNumberView.setText("" + (content.pageWheel.getCurrentItem() + 1));
	}

	@Override
	protected void doComplete(int requestCode, String responseCode, Object result) {

            // "0" means success. REQUEST_REPLY maps to message 10, msgRefresh (a sent reply) maps
            // to msgRefresh, and any other request code, including page loads, posts msgPageLoaded
            // with the result. "T404" closes the screen, and other codes are ignored here.
            if (responseCode.equalsIgnoreCase("0")) {
                if (requestCode == REQUEST_REPLY) {

                    handler.sendEmptyMessage(10);

                } else if (requestCode == msgRefresh) {

                    handler.sendEmptyMessage(msgRefresh);

                } else {

                    Message msg = new Message();
                    msg.what = msgPageLoaded;
                    msg.obj = result;
                    handler.sendMessage(msg);

                }
            } else if ("T404".equalsIgnoreCase(responseCode)){
                finish();
            }
	}

    /**
     * Created during construction, so it exists before onCreate runs; every message in this class
     * goes through it.
     */
    Handler handler = new PostsContentHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (resultCode) {
		case requestReply:
			// The reply screen reports success with the int extra "success" set to 1, which posts
			// a reload.
			if(null != data && data.getIntExtra("success", 0) == 1) {
				handler.sendEmptyMessage(msgRefresh);
			}
			break;
		}
	}

	Timer timer = new Timer();

	@Override
	protected void onDestroy() {
		// Cancelling stops the Timer's background thread so it does not outlive the activity.
		timer.cancel();
		super.onDestroy();
	}
	/**
	 * Built during construction with this activity, then attached to the wheel in onCreate.
	 */
	private Refreshable wheelValueListener = new PostsRetryCallback(this);
	private ToggleCallback wheelScrollListener = new PostsLoadingCallback(this);

	// 切换样式
	@Override
	protected void changeNightMode(boolean night) {
        if(night){
            this.getWindow().setBackgroundDrawableResource(R.drawable.background_black);
        }else{
            this.getWindow().setBackgroundDrawableResource(R.drawable.background_default);
        }

        // Re-rendering the cached markup lets the template's #nightmode# class switch skins
        // without a new request. The numbers passed to the widgets below pick per-widget styles
        // inside the layout classes.
        if(null != contentHtml && !contentHtml.equals("")) {
			String html = buildHtml(contentHtml);
			webView.loadDataWithBaseURL(assetBaseUrl, html, "text/html",
					"utf-8", null);
		}

        topBar.applyTheme(night, 12);
        headerLayout.applyTheme(night, 13);

        replyView.applyStyle(night, 11);
        prevPageView.applyStyle(night, 7);
        nextPageView.applyStyle(night, 9);
        pageSelectView.applyStyle(night, 8);
        shareView.applyStyle(night, 5);

        headerText.applyStyle(night, 2);
        backButton.applyTheme(night, 16);
        moreButton.applyTheme(night, 19);
        refreshButton.applyTheme(night, 17);
        favoriteCheckBox.applyTheme(night);
        
        sendView.applyStyle(night, 11);
        replyEdit.applyTextStyle(night);
        
        bottomBar.setHighlight(night);
        
        postReplyView.applyStyle(night, 31);
	}
	
	@Override
	protected void changeTypeface() {
        // Re-fonts the native text views and then rebuilds the HTML, so #typeface# picks up the
        // new font file.
        headerText.applyFont();
		
		replyView.applyFont();
		shareView.applyFont();
		
		pageSelectView.applyFont();
		
		replyEdit.applyFont();
		sendView.applyFont();

        if(null != contentHtml && !contentHtml.equals("")) {
			String html = buildHtml(contentHtml);
			webView.loadDataWithBaseURL(assetBaseUrl, html, "text/html",
					"utf-8", null);
		}
	}

    // checkbox的监听
    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // When checked, an existing row is updated as favorited with the current time in seconds,
        // page, URL and page count. A new row is inserted with both boolean flags true and the
        // same timestamp, and a tip popup is shown.
        if(isChecked) {
            long time = AppHelper.currentTimeSeconds();

            if (favoriteStore.isPostExists(mPostInfo.getName())) {
                favoriteStore.updatePostState(
                        0,
                        mPostInfo.getName(),
                        true,
						"" + time,
						"" + mCurrentPage,
                        mPostInfo.getUrl(),
						"" + totalPages);
            }
            else {
                BottomPopupMenu.showTip(this);
                favoriteStore.insertPost(
                        mPostInfo.getId(),
                        mPostInfo.getName(),
                        title,
                        mPostInfo.getAvatar(),
                        mPostInfo.getEmail(),
                        views,
                        replies,
                        mPostInfo.getGroup(),
                        mPostInfo.getCredit(),
                        mPostInfo.getPosts(),
                        true,
						"" + time,
                        true,
						"" + time,
						"" + mCurrentPage,
						"" + totalPages);
            }

            if(notifyFavorite)
                Toast.makeText(this.getApplicationContext(), R.string.success_favorite, Toast.LENGTH_SHORT).show();
        }
        else {
            // Unchecking only updates a row that exists, clearing the time to null; if no row
            // exists, nothing is written.
            if (favoriteStore.isPostExists(mPostInfo.getName())) {
                favoriteStore.updatePostState(
                        0,
                        mPostInfo.getName(),
                        false,
						null,
						"" + mCurrentPage,
                        mPostInfo.getUrl(),
						"" + totalPages);
            }
        }
    }

	@Override
	protected void onPause() {
		// The settings are saved here so onResume can tell whether the font changed while away.
		wasNightMode = AppHelper.isNightMode(getApplicationContext());
		lastTypeface = AppHelper.getTypeface(getApplicationContext());
		
		// 收藏主题
		if(null != title && mPostInfo.getName() != null) {
			if(favoriteStore.isPostExists(mPostInfo.getName()))
				favoriteStore.updatePostState(1, mPostInfo.getName(), true, "" + AppHelper.currentTimeSeconds(),
						"" + mCurrentPage, mPostInfo.getUrl(), "" + totalPages);
			else {
				boolean  favorited = favoriteCheckBox.isChecked();
				
				favoriteStore.insertPost(mPostInfo.getId(), mPostInfo.getName(), mPostInfo.getUrl(),
						mPostInfo.getAvatar(), mPostInfo.getEmail(), mPostInfo.getSign(), mPostInfo.getLevel(),
						mPostInfo.getGroup(), mPostInfo.getCredit(), mPostInfo.getPosts(),
						favorited,
						"" + AppHelper.currentTimeSeconds(),
						true,
						"" + AppHelper.currentTimeSeconds(),
						"" + mCurrentPage, "" + totalPages);
			}
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		// The theme is applied only on the first resume, which also renders any cached markup.
		if(firstResume) {
			changeNightMode(AppHelper.isNightMode(this));
			firstResume = false;
		}
		
		// 夜间模式
		AppHelper.isNightMode(getApplicationContext());
		
		// 字体类型
		if(!lastTypeface.equalsIgnoreCase(AppHelper.getTypeface(getApplicationContext()))) {
			this.changeTypeface();
		}
		super.onResume();
	}
}
