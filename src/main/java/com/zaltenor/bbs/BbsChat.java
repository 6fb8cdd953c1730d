/*
 * Runs a private-message conversation with one other user, identified by the "un", "uid", "plid"
 * and "lastdate" extras. Messages sit in one list shared with a PostAdapter. At creation, up to 10
 * come from BbsMessage.chatCache, and onPause writes the last 10 back under the same key. Requests
 * go through getListsData with RequestParams.privateMessageParams: code "11" with a page number
 * and the plid for loads, and "20" with the plid or "21" with the uid, each with the text, for
 * sends. doComplete turns a successful reply into handler message 1 or 2 according to the request
 * mode. Leaving by the back button or back key returns result code 100 with a "haschange" flag.
 */
package com.zaltenor.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.jalrelia.adapter.PostAdapter;
import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.layout.ChangeCallback;
import com.jalrelia.layout.ChatListView;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedEditText;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.model.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class BbsChat extends AbsNetworkActivity implements ChangeCallback {

	private String username;
	private String uid;

	private EnhancedTextView chatTitle;
	private EnhancedTextView sendText;
	private EnhancedButton refreshButton;
	private EnhancedButton backButton;
	private EnhancedRelativeLayout headerLayout;
	private EnhancedRelativeLayout footerLayout;

	String lastDate;
	/**
	 * Request modes passed to getListsData and handed back to doComplete as requestCode.
	 * modeInitial selects handler message 1; any other value selects message 2.
	 */
	private final int modeInitial = 1;
	private final int modeRefresh = 2;
	List messages = new ArrayList();
	private EnhancedEditText messageInput;
	PostAdapter chatAdapter;

	ChatListView chatList;
	private boolean refreshEnabled = true;
	boolean hasCachedMessages = false;// 判断是否读取缓存数据
	boolean hasChanged = false;// 判断是否有新消息

	/**
	 * onTriggered asks for currentPage + 1, so at page 1 it requests page 2.
	 */
	int currentPage = 1;
	int totalPages = 1;
	boolean loading = false;
	private Runnable refreshTask = new BbsChatRunnable(this);
	private Handler messageHandler = new BbsChatHandler(this);

	/**
	 * Marks the chat as changed, which both back paths report as "haschange". It returns true in
	 * every case.
	 */
	static boolean setChanged(BbsChat chat) {
		chat.hasChanged = true;
		return true;
	}

	@Override
	public final void onTriggered() {
		// Called by the chat list through ChangeCallback. The literal 1 equals modeInitial, so a
		// successful reply becomes handler message 1. Integer addition runs before the string
		// concatenation, so page 1 yields "2", not "11".
		loading = true;
		RequestParams params = RequestParams.getInstance();
		this.getListsData(ACTION_CHAT, 1, false, params.privateMessageParams("11",
				currentPage + 1 + "", plid, null, null));
	}

	@Override
	protected void changeNightMode(boolean night) {
		if (night) {
			this.getWindow().setBackgroundDrawableResource(R.drawable.window_background_nit);
		} else
			this.getWindow().setBackgroundDrawableResource(R.drawable.window_background_day);
		headerLayout.applyTheme(night, 12);
		footerLayout.applyTheme(night, 13);
		backButton.applyTheme(night, 16);
		refreshButton.applyTheme(night, 17);
		this.chatTitle.applyStyle(night, 2);
		this.messageInput.applyTextStyle(night);
		this.sendText.applyStyle(night, 11);
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	protected void changeTypeface() {
		this.chatTitle.applyFont();
		this.messageInput.applyFont();
		this.sendText.applyFont();
	}

	@Override
	protected void doComplete(int requestCode, String responseCode, Object result) {
		// Code "0" is success. Any failure, including a failed page load, shows the send-failed
		// toast.
		if ("0".equalsIgnoreCase(responseCode)) {
			// The Message carries the raw result. Which message number it gets depends only on
			// whether requestCode equals modeInitial.
			Message msg = new Message();
			msg.obj = result;
			if (requestCode == modeInitial) {
				msg.what = 1;
				messageHandler.sendMessage(msg);
			} else {
				msg.what = 2;
				messageHandler.sendMessage(msg);
			}
		} else {
			Toast.makeText(this.getApplicationContext(),
					R.string.success_send_failed, Toast.LENGTH_SHORT).show();
		}
	}

	public void onClick(View v) {
		RequestParams params;
		switch (v.getId()) {
		case R.id.chat_back_button:
			// Same result as the back key (code 100 plus the haschange extra), so the caller gets
			// the flag either way.
			Intent back = new Intent();
			back.putExtra("haschange", hasChanged);
			setResult(100, back);
			finish();
			break;
		case R.id.chat_refresh_button:
			// Each refresh clears canRefresh and posts the timer for 8000 ms. Taps in the
			// meantime only show a toast.
			if (canRefresh) {
				params = RequestParams.getInstance();
				// Refresh asks for page "0" in modeInitial, so its reply is handled as message 1.
				this.getListsData(ACTION_CHAT, modeInitial, false,
						params.privateMessageParams("11", "0", plid, null, null));
				canRefresh = false;
				timerHandler.postDelayed(timer, TIME_LIMIT_REFRESH);
			} else {
				Toast.makeText(this.getApplicationContext(),
						R.string.has_quick_refresh_list, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.send_text:
			String content = messageInput.getText().toString();
			// Empty input sends nothing. The text is not trimmed, so whitespace alone is still
			// sent.
			if (content.length() > 0) {
				// Newlines become <br> only in the local copy shown in the list; the request gets
				// the original content.
				String displayContent = content.replace("\n", "<br>");
				// The message is added to the list before the server answers, so it shows at once.
				// Its title holds the current time in seconds, and its key and value come from the
				// user store.
				MenuItem chat = new MenuItem();
				chat.setTitle(AppHelper.currentTimeSeconds() + "");
				chat.setValue(app.getUserStore().getValue());
				chat.setKey(app.getUserStore().getKey());
				chat.setEnabled(false);
				chat.setSubtitle(displayContent);
				chat.setPosition(1);
				messages.add(chat);
				chatAdapter.notifyDataSetChanged();
				//clear and hide input
				messageInput.setText("");
				AppHelper.hideKeyboard(this.getApplicationContext(),
						messageInput);
				chatList.setSelection(chatList.getCount() - 1);
				// With a plid the text goes with code "20" and the plid; without one it goes with
				// code "21" and the uid. Both use modeRefresh, so a success becomes handler
				// message 2.
				if (plid != null && !plid.equals("")) {
					params = RequestParams.getInstance();
					this.getListsData(ACTION_CHAT, modeRefresh, false,
							params.privateMessageParams("20", null, plid,
									content, null));
				} else {
					params = RequestParams.getInstance();
					this.getListsData(
							ACTION_CHAT,
							modeRefresh,
							false,
							params.privateMessageParams("21", null, null,
									content, uid));
				}

				chatList.setSelection(chatList.getCount() - 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Intent intent = this.getIntent();
		username = intent.getStringExtra("un");
		uid = intent.getStringExtra("uid");
		plid = intent.getStringExtra("plid");
		lastDate = intent.getStringExtra("lastdate");
		// cacheKey reads plid, so plid must be assigned above first. The cached messages are
		// copied so they show before any network reply, and at most the first 10 are taken.
		if (BbsMessage.chatCache.containsKey(cacheKey())) {
			hasCachedMessages = true;
			List cached = (List) BbsMessage.chatCache.get(cacheKey());
			int size = cached.size();
			if (size > 10) {
				size = 10;
			}
			for (int i = 0; i < size; i++) {
				this.messages.add(cached.get(i));
			}
		}
		headerLayout = (EnhancedRelativeLayout) this
				.findViewById(R.id.chat_header);
		footerLayout = (EnhancedRelativeLayout) this
				.findViewById(R.id.chat_footer_layout);
		chatTitle = (EnhancedTextView) this.findViewById(R.id.chat_title);
		refreshButton = (EnhancedButton) this
				.findViewById(R.id.chat_refresh_button);
		backButton = (EnhancedButton) this.findViewById(R.id.chat_back_button);
		chatTitle.setText(username + "");
		sendText = (EnhancedTextView) this.findViewById(R.id.send_text);
		chatList = (ChatListView) this.findViewById(R.id.chat_list_view);
		messageInput = (EnhancedEditText) this
				.findViewById(R.id.chat_edit_text);
		chatAdapter = new PostAdapter(this, this.messages);
		chatList.getHeaderView().setVisibility(View.GONE);
		chatList.setAdapter(chatAdapter);
		chatList.setListener(this);
		chatList.setSelection(chatList.getCount() - 1);
		AppHelper.toggleKeyboard(messageInput);// 软键盘的切换
		RequestParams params;
		// A first page load runs only when a plid is known. A chat opened with only a uid shows
		// the cached messages until the user sends one.
		if (plid != null && !plid.equals("")) {
			params = RequestParams.getInstance();
			this.getListsData(ACTION_CHAT, modeInitial, true,
					params.privateMessageParams("11", "1", plid, null, null));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key finishes the activity. Returning false reports the
		// event as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("haschange", hasChanged);
			setResult(100, intent);
			finish();
		}
		return false;
	}

	@Override
	protected void onPause() {
		// 保存最近10条
		ArrayList keep = new ArrayList();
		// Keeps the last 10 messages: with 25 messages, indices 15 to 24 are stored under cacheKey.
		int length = messages.size();
		int start = 0;
		if (length > 10) {
			start = length - 10;
		}
		for (int i = start; i < length; i++) {
			keep.add(messages.get(i));
		}
		// The list is stored even when empty and replaces any earlier list under the key.
		BbsMessage.chatCache.put(cacheKey(), keep);
		super.onPause();
	}

	/** The chat cache's key: the conversation's plid, or the other user's uid while there is none yet. */
	private String cacheKey() {
		// For example, no plid and uid "42" give the key "uid42".
		return (plid != null && !plid.equals("")) ? plid : "uid" + uid;
	}

	@Override
	protected void onResume() {
		// Fonts and night mode are applied again on every resume, so a change made elsewhere shows
		// up on return.
		changeTypeface();
		changeNightMode(AppHelper.isNightMode(this));
		super.onResume();
	}

}
