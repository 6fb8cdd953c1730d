/*
 * Shows two swipeable list pages, a collection list and a reply list, behind radio tabs and one
 * shared paging footer. The collection tab pages in memory: allCollections holds every item, and
 * visibleCollections holds the 15-item slice that the adapter draws. The reply tab instead asks
 * the server for the page it needs through getListsData. The result comes back in doComplete,
 * which forwards it to uiHandler. The static updateCollectionPaging and updateReplyPaging methods
 * redraw the footer, and currentTab decides which of them acts. onCreate also starts
 * BbsCollectionLoadTask on its own thread next to the first reply request.
 */
package com.zaltenor.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.jalrelia.adapter.ViewPagerAdapter;
import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedRadioButton;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.layout.MyLinearLayout;
import com.jalrelia.model.UserInfo;

import java.util.ArrayList;

public class BbsCollection extends AbsNetworkActivity
        implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private EnhancedRelativeLayout topBar;
    private EnhancedRelativeLayout tabBar;
    private EnhancedButton backBtn;
    EnhancedButton refreshBtn;
    EnhancedRadioButton collectionTab;
    EnhancedRadioButton replyTab;
    private ViewPager pager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * The two inflated pages in pager order: the collection page at index 0 and the reply page at
     * index 1, as added in onCreate.
     */
    private ArrayList pageViews = new ArrayList();
    private LayoutInflater inflater;

    // pagers
    MyLinearLayout replyEmptyView;
    MyLinearLayout collectionEmptyView;
    EnhancedTextView replyEmptyText;
    EnhancedTextView collectionEmptyText;
    private ListView replyList;
    private ListView collectionList;
    /**
     * The slice of allCollections on screen. collectionAdapter was built with this list object,
     * and every page change clears and refills it in place, then notifies the adapter.
     */
    ArrayList visibleCollections = new ArrayList();
    /**
     * Every collection item; the local paging code copies from it by index.
     */
    ArrayList allCollections = new ArrayList();
    /**
     * Items of the reply page last loaded; replyAdapter was built with this list object.
     */
    ArrayList replyItems = new ArrayList();
    BbsCollectionAdapter collectionAdapter;
    BbsCollectionAdapter replyAdapter;
    /**
     * 0 selects the collection behaviour in onClick and the static updaters; onItemClick opens
     * reply items only when this is 1.
     */
    int currentTab = 0;

    // page_foot
    EnhancedTextView firstPageBtn;
    EnhancedTextView prevPageBtn;
    EnhancedTextView nextPageBtn;
    EnhancedTextView lastPageBtn;
    EnhancedTextView pageIndicator;
    /**
     * Rows per local collection page; page n covers indices (n-1)*15 to n*15-1, so page 3 is
     * indices 30 to 44.
     */
    private final int pageSize = 15;
    /**
     * Reply page numbers are 1-based and are only sent to the server; collectionPage and
     * collectionPageCount pick the local slice.
     */
    int replyPageCount = 1;
    int replyPage = 1;
    int collectionPageCount = 1;
    int collectionPage = 1;
    private final int unsetValue = -1;

    /**
     * modeCollection and modeReply tell each BbsCollectionAdapter which list it draws, and
     * modeReply is also the request code passed to getListsData.
     */
    private final int modeCollection = 0;
    private final int modeReply = 1;
    private final int modeThree = 3;
    private final int modeFour = 4;
    private final int modeFive = 5;

    DatabaseManager dbHelper;

    /**
     * Receives doComplete's results as what 1 messages. It is created with the activity, so it
     * runs on the main thread's looper.
     */
    Handler uiHandler = new BbsCollectionHandler(this);

    // refreshes the empty view and the page controls of the collection tab
    static void updateCollectionPaging(BbsCollection collection) {
        // Does nothing unless the collection tab is current.
        if (collection.currentTab == 0) {
            collection.pageIndicator.setText(collection.collectionPage + "/" + collection.collectionPageCount);
            // The empty view stays visible unless both the full list and the current slice have
            // items.
            if (collection.allCollections.size() != 0 && collection.visibleCollections.size() != 0) {
                collection.collectionEmptyView.setVisibility(View.GONE);
            } else {
                collection.collectionEmptyView.setVisibility(View.VISIBLE);
                collection.collectionEmptyText.setText(R.string.sug_loc_fav_none_text);
            }
            // First and previous are enabled only away from page 1. Next and last are enabled only
            // while pages remain, so page 2 of 2 enables first and previous and disables next and
            // last.
            if (collection.collectionPage != 1) {
                collection.firstPageBtn.setEnabled(true);
                collection.prevPageBtn.setEnabled(true);
            } else {
                collection.firstPageBtn.setEnabled(false);
                collection.prevPageBtn.setEnabled(false);
            }
            if (collection.collectionPage < collection.collectionPageCount) {
                collection.lastPageBtn.setEnabled(true);
                collection.nextPageBtn.setEnabled(true);
            } else {
                collection.lastPageBtn.setEnabled(false);
                collection.nextPageBtn.setEnabled(false);
            }
        }
    }

    // refreshes the empty view and the page controls of the reply tab
    static void updateReplyPaging(BbsCollection collection) {
        // Acts for any tab other than 0, the mirror of the collection check above.
        if (collection.currentTab != 0) {
            collection.pageIndicator.setText(collection.replyPage + "/" + collection.replyPageCount);
            // Only the loaded reply page is checked here, because reply items are not kept across
            // pages.
            if (collection.replyItems.size() == 0) {
                collection.replyEmptyView.setVisibility(View.VISIBLE);
                collection.replyEmptyText.setText(R.string.sug_sev_fav_none_text);
            } else {
                collection.replyEmptyView.setVisibility(View.GONE);
            }
            if (collection.replyPage != 1) {
                collection.firstPageBtn.setEnabled(true);
                collection.prevPageBtn.setEnabled(true);
            } else {
                collection.firstPageBtn.setEnabled(false);
                collection.prevPageBtn.setEnabled(false);
            }
            if (collection.replyPage < collection.replyPageCount) {
                collection.lastPageBtn.setEnabled(true);
                collection.nextPageBtn.setEnabled(true);
            } else {
                collection.lastPageBtn.setEnabled(false);
                collection.nextPageBtn.setEnabled(false);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The unchecking callback is ignored, so each tab switch moves the pager only once.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.collection_tab:
                    pager.setCurrentItem(0);
                    break;

                case R.id.reply_tab:
                    pager.setCurrentItem(1);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Dispatches by view id. On the collection tab, paging rebuilds the slice locally. On the
     * reply tab, it requests the target page from the server with request code modeReply. In both
     * cases the code after the switch clamps the collection footer.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                this.finish();
                break;

            case R.id.refreshBtn:
                // get data from remote
                RequestParams.getInstance();
                // Requests the current reply page again, whichever tab is showing.
                this.getListsData(ACTION_FAVORITE, modeReply, false,
                        RequestParams.favoriteParams("10", replyPage + "", "10"));
                break;

            case R.id.first_page:
                if (currentTab == 0) {
                    // The first page is indices 0 to 14.
                    collectionPage = 1;
                    visibleCollections.clear();
                    for (int i = 0; i < pageSize; i++) {
                        visibleCollections.add(allCollections.get(i));
                    }
                    collectionAdapter.notifyDataSetChanged();
                } else {
                    // get data from remote
                    RequestParams.getInstance();
                    this.getListsData(ACTION_FAVORITE, modeReply, false,
                            RequestParams.favoriteParams("10", "1", "10"));
                }
                break;

            case R.id.prev_page:

                if (currentTab == 0) {
                    // The page is decremented before the start is computed. Going from page 3 to 2
                    // with 40 items gives start 15 and end 30.
                    collectionPage--;
                    int startIndex = (collectionPage - 1) * pageSize;
                    int size = allCollections.size();
                    // The end is capped at the page boundary only when the list reaches that far;
                    // otherwise it stays at the list size.
                    if (size >= startIndex + pageSize) {
                        size = startIndex + pageSize;
                    }
                    visibleCollections.clear();
                    for (int i = startIndex; i < size; i++) {
                        visibleCollections.add(allCollections.get(i));
                    }
                    collectionAdapter.notifyDataSetChanged();
                } else {
                    // get data from remote
                    RequestParams.getInstance();
                    // replyPage itself is not changed here; only the requested page number is one
                    // less.
                    this.getListsData(ACTION_FAVORITE, modeReply, false,
                            RequestParams.favoriteParams("10", (replyPage - 1) + "", "10"));
                }
                break;
            case R.id.next_page:
                if (currentTab == 0) {
                    // The page is incremented first. Going from page 2 to 3 with 40 items gives
                    // start 30. Because 40 is less than 45, the end stays at 40, so the last page
                    // shows 10 rows.
                    collectionPage++;
                    int startIndex = (collectionPage - 1) * pageSize;
                    int size = allCollections.size();
                    if (size >= startIndex + pageSize) {
                        size = startIndex + pageSize;
                    }
                    visibleCollections.clear();
                    for (int i = startIndex; i < size; i++) {
                        visibleCollections.add(allCollections.get(i));
                    }
                    collectionAdapter.notifyDataSetChanged();
                } else {
                    // get data from remote
                    RequestParams.getInstance();
                    this.getListsData(ACTION_FAVORITE, modeReply, false,
                            RequestParams.favoriteParams("10", (replyPage + 1) + "", "10"));
                }
                break;
            case R.id.last_page:
                if (currentTab == 0) {
                    collectionPage = collectionPageCount;
                    visibleCollections.clear();
                    // The last page runs from (count-1)*15 to the end of the list; with a count of
                    // 3, it starts at index 30.
                    for (int i = (collectionPage - 1) * pageSize; i < allCollections.size(); i++) {
                        visibleCollections.add(allCollections.get(i));
                    }
                    collectionAdapter.notifyDataSetChanged();
                } else {
                    // get data from remote
                    RequestParams.getInstance();
                    this.getListsData(ACTION_FAVORITE, modeReply, false,
                            RequestParams.favoriteParams("10", replyPageCount + "", "10"));
                }
                break;
        }
        // After any click on the collection tab, the page is clamped into 1..count. A 0 page
        // becomes 1, a 0 count becomes 1, and a page above the count drops to the count. The
        // buttons and the indicator are then redrawn; for example, an empty list shows 1/1 with
        // all four buttons disabled.
        if (currentTab == 0) {
            if (collectionPage == 0) {
                collectionPage = 1;
            }
            if (collectionPageCount == 0) {
                collectionPageCount = 1;
            }
            if (collectionPage > collectionPageCount) {
                collectionPage = collectionPageCount;
            }

            if (collectionPage == 1) {
                firstPageBtn.setEnabled(false);
                prevPageBtn.setEnabled(false);
            } else {
                firstPageBtn.setEnabled(true);
                prevPageBtn.setEnabled(true);
            }

            if (collectionPage == collectionPageCount) {
                lastPageBtn.setEnabled(false);
                nextPageBtn.setEnabled(false);
            } else {
                lastPageBtn.setEnabled(true);
                nextPageBtn.setEnabled(true);
            }
            pageIndicator.setText(collectionPage + "/" + collectionPageCount);
        }
    }

    @Override
    protected void doComplete(int requestCode, String responseCode, Object result) {
        // Wraps only the result in a what 1 message for uiHandler. requestCode and responseCode
        // are not forwarded, so the handler cannot tell requests apart.
        Message msg = new Message();
        msg.obj = result;
        msg.what = 1;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked against the size of the current tab's list. The item, cast to
        // UserInfo, is opened in BbsPostsContent under the extra key "info".
        if (currentTab == 0 && visibleCollections.size() > position) {
            UserInfo thread = (UserInfo) visibleCollections.get(position);
            Intent intent = new Intent(this, BbsPostsContent.class);
            intent.putExtra("info", thread);
            startActivity(intent);
        } else if (currentTab == 1 && replyItems.size() > position) {
            UserInfo thread = (UserInfo) replyItems.get(position);
            Intent intent = new Intent(this, BbsPostsContent.class);
            intent.putExtra("info", thread);
            startActivity(intent);
        }
    }

    /**
     * The topic view is added to the pager first, so pager index 0 is the collection page. The
     * refresh button is hidden. When the intent's "tab" extra equals modeReply, checking the reply
     * tab moves the pager through onCheckedChanged. The screen then starts BbsCollectionLoadTask
     * and requests reply page 1.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuz_collection);
        dbHelper = new DatabaseManager(this);

        inflater = this.getLayoutInflater();

        // header
        topBar = (EnhancedRelativeLayout) this.findViewById(R.id.topbar);
        tabBar = (EnhancedRelativeLayout) this.findViewById(R.id.top_tab_bar);

        // top bar
        backBtn = (EnhancedButton) this.findViewById(R.id.backBtn);
        refreshBtn = (EnhancedButton) this.findViewById(R.id.refreshBtn);
        refreshBtn.setVisibility(View.GONE);

        collectionTab = (EnhancedRadioButton) this.findViewById(R.id.collection_tab);
        replyTab = (EnhancedRadioButton) this.findViewById(R.id.reply_tab);
        collectionTab.setText(R.string.txt_collect);
        replyTab.setText(R.string.txt_message);
        collectionTab.setOnCheckedChangeListener(this);
        replyTab.setOnCheckedChangeListener(this);

        pager = (ViewPager) this.findViewById(R.id.user_pager);
        View topic = inflater.inflate(R.layout.include_listview, null);
        View reply = inflater.inflate(R.layout.include_listview, null);

        replyList = (ListView) reply.findViewById(R.id.listView);
        collectionList = (ListView) topic.findViewById(R.id.listView);

        replyEmptyView = (MyLinearLayout) reply.findViewById(R.id.emptyView);
        collectionEmptyView = (MyLinearLayout) topic.findViewById(R.id.emptyView);

        replyEmptyText = (EnhancedTextView) reply.findViewById(R.id.emptyText);
        collectionEmptyText = (EnhancedTextView) topic.findViewById(R.id.emptyText);

        // A cache colour hint of 0 is transparent, and a null divider removes the row separators.
        replyList.setCacheColorHint(0);
        collectionList.setCacheColorHint(0);
        replyList.setDivider(null);
        collectionList.setDivider(null);
        replyList.setOnItemClickListener(this);
        collectionList.setOnItemClickListener(this);
        collectionAdapter = new BbsCollectionAdapter(this, this, visibleCollections, modeCollection);
        replyAdapter = new BbsCollectionAdapter(this, this, replyItems, modeReply);
        replyList.setAdapter(replyAdapter);
        collectionList.setAdapter(collectionAdapter);

        pageViews.add(topic);
        pageViews.add(reply);

        pagerAdapter = new ViewPagerAdapter(pageViews);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new CollectionPageListener(this));

        // bottom page foot
        firstPageBtn = (EnhancedTextView) this.findViewById(R.id.first_page);
        prevPageBtn = (EnhancedTextView) this.findViewById(R.id.prev_page);
        lastPageBtn = (EnhancedTextView) this.findViewById(R.id.last_page);
        nextPageBtn = (EnhancedTextView) this.findViewById(R.id.next_page);
        pageIndicator = (EnhancedTextView) this.findViewById(R.id.page);
        firstPageBtn.setBackgroundResource(R.drawable.g_btn_paging_first);
        lastPageBtn.setBackgroundResource(R.drawable.g_btn_paging_last);
        // The footer starts at 1/1 until data arrives.
        pageIndicator.setText(collectionPage + "/" + collectionPageCount);
        if (getIntent().getIntExtra("tab", modeCollection) == modeReply) {
            replyTab.setChecked(true);
        }

        new Thread(new BbsCollectionLoadTask(this)).start();

        // get data from remote
        RequestParams.getInstance();
        this.getListsData(ACTION_FAVORITE, modeReply, true, RequestParams.favoriteParams("10", "1", "10"));
    }

    /**
     * The font and theme are applied before super.onResume, so a night-mode change made elsewhere
     * shows on each return.
     */
    @Override
    protected void onResume() {
        this.changeTypeface();
        this.changeNightMode(AppHelper.isNightMode(this));
        super.onResume();
    }

    @Override
    protected void changeTypeface() {
        collectionTab.applyFont();
        replyTab.applyFont();
        pageIndicator.applyFont();
        replyEmptyText.applyFont();
        collectionEmptyText.applyFont();
    }

    @Override
    protected void changeNightMode(boolean isNightMode) {
        if (!isNightMode) {
            this.getWindow().setBackgroundDrawableResource(R.drawable.g_menu);
        } else {
            this.getWindow().setBackgroundDrawableResource(R.drawable.g_menu_night);
        }
        topBar.applyTheme(isNightMode, 12);
        tabBar.applyTheme(isNightMode, 13);

        backBtn.applyTheme(isNightMode, 16);

        firstPageBtn.applyStyle(isNightMode, 24);
        prevPageBtn.applyStyle(isNightMode, 25);
        lastPageBtn.applyStyle(isNightMode, 28);
        nextPageBtn.applyStyle(isNightMode, 27);
        pageIndicator.applyStyle(isNightMode, 26);

        collectionTab.applyTextStyle(isNightMode);
        replyTab.applyTextStyle(isNightMode);
        replyEmptyText.applyStyle(isNightMode, 0);
        collectionEmptyText.applyStyle(isNightMode, 0);
        // Both adapters are notified so their rows are rebuilt after the window and header
        // restyle.
        collectionAdapter.notifyDataSetChanged();
        replyAdapter.notifyDataSetChanged();
    }
}
