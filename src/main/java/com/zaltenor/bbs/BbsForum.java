/*
 * A two-tab forum screen: a thread list loaded page by page from the server, and a follow list of
 * threads stored in the local database. threadCache is shared by both FavoriteAdapters. onPause
 * writes its entries to DatabaseManager, and onResume refills it from the database when it is
 * empty. doComplete either replaces the thread list or appends to it, depending on loadingMore,
 * and then clamps the paging and footer. Manual refresh is gated by the inherited canRefresh flag
 * and timer.
 */
package com.zaltenor.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.jalrelia.adapter.FavoriteAdapter;
import com.jalrelia.adapter.ViewPagerAdapter;
import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.layout.DialogActionListener;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedRadioButton;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.OrderedEntryMap;
import com.jalrelia.layout.RefreshListView;
import com.jalrelia.model.ThreadItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BbsForum extends AbsNetworkActivity
        implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
        DialogActionListener {

    private EnhancedRelativeLayout topBar;
    EnhancedRadioButton threadTab;
    EnhancedRadioButton followTab;
    private EnhancedButton backBtn;
    EnhancedButton refreshBtn;
    private ViewPager pager;
    private ViewPagerAdapter pagerAdapter;
    private RefreshListView threadList;
    private RefreshListView followList;
    FavoriteAdapter threadAdapter;
    FavoriteAdapter followAdapter;
    private DatabaseManager dbHelper;
    private LayoutInflater inflater;
    private final int tabThreads = 0;
    private final int tabFollows = 1;
    private final int tabOther = 2;
    /**
     * Milliseconds before the inherited timer runs after a manual refresh.
     */
    private final int refreshDelay = 8000;
    private ArrayList pageViews = new ArrayList();
    List threads = new ArrayList();
    List follows = new ArrayList();
    /**
     * Both values come from the first item of each server page; doComplete keeps them at 1 or
     * more.
     */
    private int currentPage = 1;
    private int pageCount = 1;
    /**
     * True while a next-page request is outstanding, so doComplete appends instead of replacing,
     * and then resets the flag.
     */
    private boolean loadingMore = false;
    /**
     * onResume adds entries with the thread title as the key, and onPause passes that key to
     * isForumExists.
     */
    OrderedEntryMap threadCache = new OrderedEntryMap();
    /**
     * Taken from the intent's "tab" extra; onItemClick picks the list by it.
     */
    int tabIndex = 0;

    @Override
    public final void onPositive() {
    }

    /**
     * Requests the page after currentPage and sets loadingMore first, so the response is appended
     * to threads.
     */
    @Override
    public final void onNegative() {
        loadingMore = true;
        RequestParams.getInstance();
        this.getListsData(ACTION_FORUM, tabThreads, false,
                RequestParams.threadListParams("20", (currentPage + 1) + "", null, null));
    }

    /**
     * Posted after one second when refresh is pressed while refreshing is blocked.
     */
    private Runnable pollTask = new ForumRefreshRunnable(this);
    Handler pollHandler = new ForumHandler(this);

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.top_title_bar2_first:
                    pager.setCurrentItem(0);
                    break;

                case R.id.top_title_bar2_second:
                    pager.setCurrentItem(1);
                    break;

                default:
                    break;
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                this.finish();
                break;

            case R.id.refreshBtn:
                // Allowed: requests page 1, blocks further refreshes and posts timer after
                // refreshDelay. Blocked: shows the loading dialog and posts pollTask one second
                // later.
                if (canRefresh) {
                    RequestParams.getInstance();
                    this.getListsData(ACTION_FORUM, tabThreads, false,
                            RequestParams.threadListParams("20", "1", null, null));
                    canRefresh = false;
                    timerHandler.postDelayed(timer, refreshDelay);
                } else {
                    showDialog(DIALOF_ID_LOADIND);
                    timerHandler.postDelayed(pollTask, 1000);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Each cached entry is written before super.onPause. A new row is inserted when its key is
        // not stored yet; otherwise the stored row is marked collected through updateForumCollect
        // with its title and category.
        if (threadCache.size() > 0) {
            for (Map.Entry entry : (Set<Map.Entry>) threadCache.entrySet()) {
                String id = (String) entry.getKey();
                ThreadItem item = (ThreadItem) entry.getValue();
                String fid = item.getCategory();
                if (!dbHelper.isForumExists(id)) {
                    dbHelper.insertForum(item.getThreadId(), item.getTitle(), item.getAuthor(),
                            item.getDate(), item.getContent(), item.getSource(), fid + "");
                } else {
                    dbHelper.updateForumCollect(item.getTitle(), true, fid + "");
                }
            }
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuz_forum);
        tabIndex = this.getIntent().getIntExtra("tab", tabThreads);
        inflater = this.getLayoutInflater();
        dbHelper = new DatabaseManager(this);
        topBar = (EnhancedRelativeLayout) this.findViewById(R.id.forum_topbar);
        threadTab = (EnhancedRadioButton) this.findViewById(R.id.top_title_bar2_first);
        followTab = (EnhancedRadioButton) this.findViewById(R.id.top_title_bar2_second);
        threadTab.setText(R.string.txt_thread);
        followTab.setText(R.string.txt_follow);
        threadTab.setOnCheckedChangeListener(this);
        followTab.setOnCheckedChangeListener(this);
        backBtn = (EnhancedButton) this.findViewById(R.id.backBtn);
        refreshBtn = (EnhancedButton) this.findViewById(R.id.refreshBtn);
        pager = (ViewPager) this.findViewById(R.id.bbs_pager);
        View thread = inflater.inflate(R.layout.include_refresh_listview, null);
        View follow = inflater.inflate(R.layout.include_refresh_listview, null);
        // The footer stays hidden until doComplete finds more pages, and pull-to-refresh is turned
        // off on both lists.
        threadList = (RefreshListView) thread.findViewById(R.id.refresh_listview);
        threadList.getFooterView().setVisibility(View.GONE);
        threadList.setOnItemClickListener(this);
        threadList.disablePull();
        followList = (RefreshListView) follow.findViewById(R.id.refresh_listview);
        followList.getFooterView().setVisibility(View.GONE);
        followList.setOnItemClickListener(this);
        followList.disablePull();
        // Both adapters get the same threadCache, so they see the same cached entries.
        threadAdapter = new FavoriteAdapter(this, threads, threadCache, tabThreads);
        followAdapter = new FavoriteAdapter(this, follows, threadCache, tabFollows);
        threadList.setAdapter(threadAdapter);
        threadList.setRefreshListener(this);
        followList.setAdapter(followAdapter);
        pageViews.add(thread);
        pageViews.add(follow);

        pagerAdapter = new ViewPagerAdapter(pageViews);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ForumPageListener(this));
        if (tabIndex == tabFollows) {
            followTab.setChecked(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by one row, so position 1 maps to list index 0.
        Intent intent = new Intent(this, BbsPosts.class);
        switch (tabIndex) {
            case tabThreads:
                if (threads.size() > position - 1) {
                    ThreadItem thread = (ThreadItem) threads.get(position - 1);
                    intent.putExtra("info", thread);
                    // With CLEAR_TOP, an existing BbsPosts in the task is brought forward and the
                    // activities above it are finished.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;

            case tabFollows:
                if (follows.size() > position - 1) {
                    ThreadItem thread = (ThreadItem) follows.get(position - 1);
                    intent.putExtra("info", thread);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RequestParams.getInstance();
        this.getListsData(ACTION_FORUM, tabThreads, true,
                RequestParams.threadListParams("20", currentPage + "", null, null));
        if (threadCache.size() == 0) {
            ArrayList collected = dbHelper.getCollectedForums();
            if (collected != null && collected.size() > 0) {
                int size = collected.size();
                follows.clear();
                threadCache.getEntries().clear();
                follows.addAll(collected);
                // Cache entries are added from the last collected item to the first, keyed by
                // title, and pollHandler is then sent what 1.
                for (int i = size - 1; i >= 0; i--) {
                    ThreadItem item = (ThreadItem) collected.get(i);
                    threadCache.addEntry(item.getTitle(), item);
                }
                pollHandler.sendEmptyMessage(1);
            }
        }
        changeTypeface();
        changeNightMode(AppHelper.isNightMode(this));
    }

    @Override
    protected void changeTypeface() {
        threadTab.applyFont();
        followTab.applyFont();
    }

    @Override
    protected void changeNightMode(boolean isNightMode) {
        if (!isNightMode) {
            this.getWindow().setBackgroundDrawableResource(R.drawable.g_menu);
        } else {
            this.getWindow().setBackgroundDrawableResource(R.drawable.g_menu_night);
        }
        topBar.applyTheme(isNightMode, 12);
        threadTab.applyTextStyle(isNightMode);
        followTab.applyTextStyle(isNightMode);

        backBtn.applyTheme(isNightMode, 16);
        refreshBtn.applyTheme(isNightMode, 17);
        followAdapter.notifyDataSetChanged();
        threadAdapter.notifyDataSetChanged();
    }

    @Override
    protected void doComplete(int requestCode, String responseCode, Object result) {
        // Only response code "0" updates the list. The first item carries the total page count as
        // a string, which is parsed, and the current page number.
        if (responseCode.equals("0")) {
            ArrayList data = (ArrayList) result;
            if (data != null && data.size() > 0) {
                String count = ((ThreadItem) data.get(0)).getPages();
                pageCount = Integer.parseInt(count);
                currentPage = ((ThreadItem) data.get(0)).getPage();
                // A normal load replaces threads, while a load-more appends, so page 2 follows
                // page 1 in the same list.
                if (!loadingMore) {
                    threads.clear();
                }
                threads.addAll(data);
                threadAdapter.notifyDataSetChanged();
            }
        }
        // The same clamping as the collection screen: a 0 page or count becomes 1, and the page
        // never exceeds the count.
        if (currentPage == 0) {
            currentPage = 1;
        }
        if (pageCount == 0) {
            pageCount = 1;
        }
        if (currentPage > pageCount) {
            currentPage = pageCount;
        }
        if (loadingMore) {
            threadList.hideFooter();
        }
        // The footer stays visible while pages remain: page 2 of 5 shows it, and page 5 of 5 hides
        // it.
        if (currentPage == pageCount) {
            threadList.getFooterView().setVisibility(View.GONE);
        } else {
            threadList.getFooterView().setVisibility(View.VISIBLE);
        }
        loadingMore = false;
    }

}
