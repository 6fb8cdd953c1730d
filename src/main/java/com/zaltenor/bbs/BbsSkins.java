/*
 * Shows skins in a two-page ViewPager: page 0 lists locally stored skins, paged six at a time from
 * allSkins, and page 1 lists online skins, fetched from the server one page at a time. onCreate
 * seeds the local lists with a default item whose name is empty, gives each grid its own
 * SkinListAdapter, and starts loadSkins on the thread pool. The mode field decides which list the
 * paging buttons, the menu button and grid taps act on, and each paging update returns early
 * unless its own mode is active. Online results arrive in doComplete. Tapping an online skin
 * starts a DownloadSkinTask, tapping a local skin applies it, and long-pressing a local skin
 * offers to delete it.
 */
package com.zaltenor.bbs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.jalrelia.adapter.ViewPagerAdapter;
import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.ThreadPool;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedRadioButton;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.layout.MyLinearLayout;
import com.jalrelia.model.ForumItem;

import java.util.ArrayList;
import java.util.HashMap;

public class BbsSkins extends AbsNetworkActivity implements
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Static map, so it is shared by every instance of this activity; onDestroy clears it.
	 */
	public static HashMap sDownloadTasks = new HashMap();
	ForumItem defaultSkin;
	private ViewPager pager;
	private ViewPagerAdapter pagerAdapter;
	private LayoutInflater layoutInflater;
	private GridView onlineGrid;
	private GridView skinGrid;
	SkinListAdapter skinAdapter;
	SkinListAdapter onlineAdapter;
	EnhancedRadioButton skinTabRadio;
	EnhancedRadioButton onlineTabRadio;
	private EnhancedButton menuButton;
	private EnhancedButton closeButton;
	EnhancedTextView firstPageButton;
	EnhancedTextView prevPageButton;
	EnhancedTextView lastPageButton;
	EnhancedTextView nextPageButton;
	EnhancedTextView pageIndicator;
	private MyLinearLayout emptyView;
	private EnhancedTextView emptyText;

	private EnhancedRelativeLayout headerLayout;
	private EnhancedRelativeLayout footerLayout;

	/**
	 * Sets the size of each local page: page n covers allSkins indices (n-1)*6 up to (n-1)*6+5, so
	 * page 2 is indices 6 to 11.
	 */
	private final int pageSize = 6;// 每页显示条目
	private final int modeSkin = 0;// 模式-1：离线皮肤
	private final int modeOnline = 1;// 模式-2：在线皮肤
	private final int modeReserved2 = 2;// 模式-3：预留
	private final int modeReserved3 = 3;// 模式-4：预留

	/**
	 * The order of these views matters: onCheckedChanged selects pager item 0 for the local tab
	 * and item 1 for the online tab.
	 */
	private ArrayList pageViews = new ArrayList(); // 分页视图数组[0]离线视图,[1]在线视图

	ArrayList onlineSkins = new ArrayList(); // 在线皮肤

	/**
	 * The slice of allSkins for the current local page, and the list that skinAdapter draws, so
	 * grid positions in onItemClick and onItemLongClick index into this list.
	 */
	ArrayList visibleSkins = new ArrayList();// 离线皮肤

	/**
	 * Every local skin, with the default skin added first at index 0 in onCreate.
	 */
	ArrayList allSkins = new ArrayList();// 离线皮肤
	int mode = modeSkin;
	private int onlinePageCount = 1;// 在线皮肤页数
	private int onlineCurrentPage = 1;// 在线皮肤当前页数
	int skinPageCount = 1;// 离线皮肤页数
	int skinCurrentPage = 1;// 离线皮肤当前页数

	/**
	 * Keyed by skin name, so tapping the same online skin again while its task is stored does not
	 * start a second download.
	 */
	HashMap downloadTasks = new HashMap();
	Handler handler = new SkinsMessageHandler(this);

	/**
	 * Always asks for page 1; the response is handled in doComplete.
	 */
	final void loadOnlineList() {
		getListsData(ACTION_SKINS, 1, null);
	}

	final void loadSkins(Context context) {
		ThreadPool.execute(new LoadSkinsRunnable(this, context));
	}

	/**
	 * Online-mode paging: shows "current/total", shows the empty view when onlineSkins is empty,
	 * and enables first/prev only away from page 1 and last/next only before the last page. For
	 * example, page 3 of 3 enables first/prev and disables last/next.
	 */
	final void updatePagingControls() {
		if (mode == modeSkin)
			return;

		pageIndicator.setText(onlineCurrentPage + "/" + onlinePageCount);

		if (onlineSkins.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			emptyText.setText(R.string.load_skins_failed);
		} else {
			emptyView.setVisibility(View.GONE);
		}

		if (onlineCurrentPage != 1) {
			firstPageButton.setEnabled(true);
			prevPageButton.setEnabled(true);
		} else {
			firstPageButton.setEnabled(false);
			prevPageButton.setEnabled(false);
		}

		if (onlineCurrentPage < onlinePageCount) {
			lastPageButton.setEnabled(true);
			nextPageButton.setEnabled(true);
		} else {
			lastPageButton.setEnabled(false);
			nextPageButton.setEnabled(false);
		}
	}

	// 离线皮肤分页按钮状态
	final void updateSkinPagingControls() {
		// Same button rules as updatePagingControls, applied to the local page counters.
		if (mode != modeSkin)
			return;

		pageIndicator.setText(skinCurrentPage + "/" + skinPageCount);

		if (skinCurrentPage != 1) {
			firstPageButton.setEnabled(true);
			prevPageButton.setEnabled(true);
		} else {
			firstPageButton.setEnabled(false);
			prevPageButton.setEnabled(false);
		}

		if (skinCurrentPage < skinPageCount) {
			lastPageButton.setEnabled(true);
			nextPageButton.setEnabled(true);
		} else {
			lastPageButton.setEnabled(false);
			nextPageButton.setEnabled(false);
		}
	}

	@Override
	protected void changeNightMode(boolean nightMode) {
		if (nightMode)
			getWindow().setBackgroundDrawableResource(R.drawable.main_bg_night);
		else
			getWindow().setBackgroundDrawableResource(R.drawable.main_bg);

		headerLayout.applyTheme(nightMode, 12);
		footerLayout.applyTheme(nightMode, 13);

		skinTabRadio.applyTextStyle(nightMode);
		onlineTabRadio.applyTextStyle(nightMode);
		closeButton.applyTheme(nightMode, 16);
		menuButton.applyTheme(nightMode, 17);

		// Both adapters are notified so that their grid cells redraw in the new theme.
		skinAdapter.notifyDataSetChanged();
		onlineAdapter.notifyDataSetChanged();
	}

	@Override
	protected void changeTypeface() {
	}

	@Override
	protected void doComplete(int request, String rsp, Object obj) {
		// A null or empty result keeps the previous list and page numbers; the clamping below
		// still runs on them.
		final ArrayList items = (ArrayList) obj;
		if (items != null && items.size() > 0) {
			onlineSkins.clear();
			onlineSkins.addAll(items);
			onlineAdapter.notifyDataSetChanged();

			// The first item carries the paging data: page is the current page and pages is
			// the page count as text.
			onlineCurrentPage = ((ForumItem) items.get(0)).getPage();
			onlinePageCount = AppHelper
					.parseIntSafe(((ForumItem) items.get(0)).getPages());
		}

		// 修正
		if (onlineCurrentPage <= 0) {
			onlineCurrentPage = 1;
		}
		if (onlinePageCount <= 0) {
			onlinePageCount = 1;
		}
		if (onlineCurrentPage > onlinePageCount) {
			onlineCurrentPage = onlinePageCount;
		}

		updatePagingControls();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a radio button also calls this method, so only the newly checked tab moves
		// the pager.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.skins_tab_offline:
				pager.setCurrentItem(0);
				break;
			case R.id.skins_tab_online:
				pager.setCurrentItem(1);
				break;
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_button:
			finish();
			break;
		case R.id.menu_button:
			// The menu button reloads whichever list the current mode shows.
			switch (mode) {
			case modeSkin:
				loadSkins(this);
				break;
			case modeOnline: {
				loadOnlineList();
				break;
			}
			}
			break;
		case R.id.skin_next_button:
			if (mode == modeSkin) {
				skinCurrentPage++;
				// Slices the next page. Moving from page 1 to page 2 with 8 local skins gives
				// first = 6 and last = min(12, 8) = 8, so indices 6 and 7 are shown.
				int first = (skinCurrentPage - 1) * pageSize;
				int last = 0;
				int size = allSkins.size();
				if (size >= first + pageSize) {
					last = first + pageSize;
				} else {
					last = size;
				}
				visibleSkins.clear();
				for (int i = first; i < last; i++) {
					ForumItem item = (ForumItem) allSkins.get(i);
					// The item whose name equals the stored skin name is flagged visible.
					// onItemClick treats this flag as "already applied" and ignores taps on that
					// item.
					if (AppHelper.getSkins(this).equals((item.getName()))) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
					visibleSkins.add(item);
				}
				skinAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.skins_prev_button:
			if (mode == modeSkin) {
				skinCurrentPage--;

				// Mirrors the next-page branch after stepping the page back by one.
				int first = (skinCurrentPage - 1) * pageSize;
				int last = 0;
				int size = allSkins.size();
				if (size >= first + pageSize) {
					last = first + pageSize;
				} else {
					last = size;
				}

				visibleSkins.clear();
				for (int i = first; i < last; i++) {
					ForumItem item = (ForumItem) allSkins.get(i);
					if (AppHelper.getSkins(this).equals((item.getName()))) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
					visibleSkins.add(item);
				}
				skinAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.skins_last_button:
			if (mode == modeSkin) {
				skinCurrentPage = skinPageCount;
				visibleSkins.clear();

				// The last page runs from (skinPageCount-1)*6 to the end of allSkins, so it may
				// hold fewer than six items.
				int first = (skinCurrentPage - 1) * pageSize;
				for (int i = first; i < allSkins.size(); i++) {
					ForumItem item = (ForumItem) allSkins.get(i);
					item.setVisible(AppHelper.getSkins(this).equals(item.getName()));
					visibleSkins.add(item);
				}
				skinAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.skins_first_button:
			if (mode == modeSkin) {
				skinCurrentPage = 1;
				visibleSkins.clear();
				// Rebuilds page 1 from indices 0 to 5.
				for (int i = 0; i < pageSize; i++) {
					ForumItem item = (ForumItem) allSkins.get(i);
					if (AppHelper.getSkins(this).equals((item.getName()))) {
						item.setVisible(true);
					} else {
						item.setVisible(false);
					}
					visibleSkins.add(item);
				}
				skinAdapter.notifyDataSetChanged();
			}
			break;
		}

		// After any click in local mode, the page number is clamped and the buttons and indicator
		// are set again. For example, a page of 0 becomes 1, and on page 1 of 1 all four buttons
		// end up disabled.
		if (mode == modeSkin) {
			if (skinCurrentPage == 0) {
				skinCurrentPage = 1;
			}
			if (skinPageCount == 0) {
				skinPageCount = 1;
			}
			if (skinCurrentPage > skinPageCount) {
				skinCurrentPage = skinPageCount;
			}
			if (skinCurrentPage == 1) {
				firstPageButton.setEnabled(false);
				prevPageButton.setEnabled(false);
			} else {
				firstPageButton.setEnabled(true);
				prevPageButton.setEnabled(true);
			}
			if (skinCurrentPage == skinPageCount) {
				lastPageButton.setEnabled(false);
				nextPageButton.setEnabled(false);
			} else {
				lastPageButton.setEnabled(true);
				nextPageButton.setEnabled(true);
			}
			pageIndicator.setText(skinCurrentPage + "/" + skinPageCount);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = getLayoutInflater();
		setContentView(R.layout.skins);

		// The default skin has an empty name, which stands for having no skin applied. It is
		// flagged visible when the stored skin name is also empty.
		defaultSkin = new ForumItem();
		defaultSkin.setIcon(getResources().getDrawable(
				R.drawable.default_avataro));
		defaultSkin.setTag(getResources().getString(R.string.default_skin));
		defaultSkin.setName("");
		if (AppHelper.getSkins(this).equals("")) {
			defaultSkin.setVisible(true);
		}

		allSkins.clear();
		allSkins.add(defaultSkin);
		// The first local page shows the default item from the start.
		visibleSkins.add(defaultSkin);
		headerLayout = (EnhancedRelativeLayout) findViewById(R.id.header_layout);
		footerLayout = (EnhancedRelativeLayout) findViewById(R.id.footer_layout);
		closeButton = (EnhancedButton) findViewById(R.id.close_button);
		menuButton = (EnhancedButton) findViewById(R.id.menu_button);
		skinTabRadio = (EnhancedRadioButton) findViewById(R.id.skins_tab_offline);
		onlineTabRadio = (EnhancedRadioButton) findViewById(R.id.skins_tab_online);
		skinTabRadio.setText(R.string.grid_dashboard_skins);
		onlineTabRadio.setText(R.string.online_skins);
		skinTabRadio.setOnCheckedChangeListener(this);
		onlineTabRadio.setOnCheckedChangeListener(this);

		pager = (ViewPager) findViewById(R.id.tabpages);
		// The same layout is inflated twice, giving each tab its own view tree and grid; the empty
		// view is looked up only in the online tree.
		View skinView = layoutInflater.inflate(R.layout.skin_list_view, null);

		View onlineView = layoutInflater
				.inflate(R.layout.skin_list_view, null);

		skinGrid = (GridView) skinView.findViewById(R.id.grid);
		onlineGrid = (GridView) onlineView.findViewById(R.id.grid);

		emptyView = (MyLinearLayout) onlineView.findViewById(R.id.empty_layout);
		emptyText = (EnhancedTextView) onlineView
				.findViewById(R.id.empty_textview);
		emptyText.setText(R.string.load_skins_failed);
		skinAdapter = new SkinListAdapter(this, this, visibleSkins, modeSkin);
		onlineAdapter = new SkinListAdapter(this, this, onlineSkins, modeOnline);
		skinGrid.setAdapter(skinAdapter);
		skinGrid.setOnItemClickListener(this);
		// Only the local grid gets a long-click listener, so deletion is offered only for local
		// skins.
		skinGrid.setOnItemLongClickListener(this);
		onlineGrid.setAdapter(onlineAdapter);
		onlineGrid.setOnItemClickListener(this);
		pageViews.add(skinView);
		pageViews.add(onlineView);
		pagerAdapter = new ViewPagerAdapter(pageViews);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new SkinPageChangeListener(this));
		firstPageButton = (EnhancedTextView) findViewById(R.id.skins_first_button);
		prevPageButton = (EnhancedTextView) findViewById(R.id.skins_prev_button);
		lastPageButton = (EnhancedTextView) findViewById(R.id.skins_last_button);
		nextPageButton = (EnhancedTextView) findViewById(R.id.skin_next_button);
		pageIndicator = (EnhancedTextView) findViewById(R.id.skins_page_indicator_label);
		firstPageButton.setBackgroundResource(R.drawable.asset_previous_up);
		lastPageButton.setBackgroundResource(R.drawable.asset_next_up);
		pageIndicator.setText(skinCurrentPage + "/" + skinPageCount);

		loadSkins(this);

	}

	@Override
	protected void onDestroy() {
		// Only the static map is cleared here; the instance map downloadTasks is left as it is.
		sDownloadTasks.clear();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView gridView, View v, int position, long id) {
		ForumItem skin = null;
		switch (mode) {
		case modeSkin:
			skin = (ForumItem) visibleSkins.get(position);
			// The visible flag marks the applied skin, so tapping it again does nothing. Otherwise
			// the flags on the current page are cleared. The empty-named default is then applied
			// at once on the UI thread: the name is stored, the item is flagged and the theme is
			// reapplied. Named skins go to ApplySkinRunnable on a new thread instead.
			if (!skin.isVisible()) {
				for (int i = 0; i < visibleSkins.size(); i++) {
					((ForumItem) visibleSkins.get(i)).setVisible(false);
				}
				// 应用皮肤
				String skinName = skin.getName();
				if (skinName.equals("")) {
					AppHelper.setSkins(this, skinName);
					skin.setVisible(true);
					changeNightMode(AppHelper.isNightMode(getApplicationContext()));
					skinAdapter.notifyDataSetChanged();
				} else {
					new Thread(new ApplySkinRunnable(this, skin)).start();
				}
			}
			break;
		case modeOnline:
			skin = (ForumItem) onlineSkins.get(position);
			// A download starts only for items whose enabled flag is false. setSelected(true) runs
			// before the duplicate check, and the item's summary is passed to the task together
			// with the item.
			if (!skin.isEnabled()) {
				skin.setSelected(true);
				// 加入下载队列，下载皮肤
				if (!downloadTasks.containsKey(skin.getName())) {
					final DownloadSkinTask task = new DownloadSkinTask(this,
							skin.getSummary(), skin);
					downloadTasks.put(skin.getName(), task);
					task.execute();
				}
			}
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView gridView, View v, int position,
			long id) {
		switch (mode) {
		case modeSkin:
			final ForumItem skin = (ForumItem) visibleSkins.get(position);
			// The default skin, whose name is empty, cannot be deleted. Returning true consumes
			// the long press in every mode.
			if (!skin.getName().equals("")) {
				// 删除皮肤
				AlertDialog.Builder delSkinDialog = new AlertDialog.Builder(this);
				delSkinDialog.setMessage(R.string.del_skin_question);
				delSkinDialog.setPositiveButton(R.string.positive_button_title,
						new DeleteSkinListener(this, skin));
				delSkinDialog.setNegativeButton(R.string.negative_button_title,
						new SkinCancelListener(this));
				delSkinDialog.create().show();
			}
			break;

		}
		return true;
	}

	@Override
	protected void onResume() {
		// The theme is reapplied on every resume, before the superclass's own resume logic runs.
		changeNightMode(AppHelper.isNightMode(this));
		super.onResume();
	}
}
