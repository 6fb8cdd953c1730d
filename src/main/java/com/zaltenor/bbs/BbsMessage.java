/*
 * Presents two tabs in a ViewPager: private message threads (tab 0) and a friend list (tab 1),
 * each a RefreshListView with its own adapter and refresh listener. loadMessages requests both
 * lists with tags 0 and 1. doComplete either shows the "module closed" view for that tab or hands
 * the data to MessageHandler with what set from the tag. The radio buttons move the pager, and
 * tabMode decides which list the refresh button reloads and how a row click builds the chat
 * intent. Chats open for result, and a result reporting a change reloads the message list.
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

import com.jalrelia.adapter.ViewPagerAdapter;
import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedRadioButton;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.layout.MyLinearLayout;
import com.jalrelia.layout.RefreshListView;
import com.jalrelia.model.UserProfile;
import com.jalrelia.model.ValueEntry;

import java.util.ArrayList;
import java.util.HashMap;

// 私信
public class BbsMessage extends AbsNetworkActivity implements
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    private EnhancedButton backButton, refreshButton;

    private EnhancedRelativeLayout topLayout;

    /**
     * tab0_button and tab1_button map to pager pages 0 and 1 in onCheckedChanged.
     */
    EnhancedRadioButton messageTab, noticeTab;

    private ViewPager pager;

    private ViewPagerAdapter pagerAdapter;

    MyLinearLayout emptyLayout1, emptyLayout2;

    EnhancedTextView emptyText1, emptyText2;

    RefreshListView messageList, noticeList;

    MessageListAdapter messageAdapter, noticeAdapter;

    private MessageRefreshListener messageScroll, noticeScroll;

    private final int modeMessage = 0, modeNotice = 1, modeThree = 2, modeFour = 4;

    /**
     * Page views in pager order: index 0 is the message list, index 1 the friend list.
     */
    private ArrayList pageViews = new ArrayList();

    ArrayList messageItems = new ArrayList();

    ArrayList noticeItems = new ArrayList();

    /**
     * Read by onClick and onItemClick to choose between the message and friend branches; nothing
     * shown in this class writes it after initialisation.
     */
    int tabMode = modeMessage;

    boolean messageLoadingMore = false, noticeLoadingMore = false, messageRefreshing = false, noticeRefreshing = false;

    int messagePage = 1, messagePageCount = 1, noticePage = 1,
            noticePageCount = 1;

    /**
     * Maps a friend's uid to a plid; onItemClick adds the plid to the chat extras only when this
     * map has an entry.
     */
    HashMap plidByUid = new HashMap();

    /**
     * Static, so one map is shared by every instance of this screen.
     */
    public static HashMap chatCache = new HashMap();

    LayoutInflater inflater;

    Handler handler = new MessageHandler(this);

    Runnable retryTask = new MessageRefreshRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The forum layout is reused; its two radio buttons are relabelled below for messages and
        // friends.
        setContentView(R.layout.layout_forum);

        inflater = getLayoutInflater();

        topLayout = (EnhancedRelativeLayout) findViewById(R.id.forum_topbar);
        backButton = (EnhancedButton) findViewById(R.id.top_title_bar2_goback);
        refreshButton = (EnhancedButton) findViewById(R.id.top_title_bar2_rightbtn);
        messageTab = (EnhancedRadioButton) findViewById(R.id.tab0_button);
        noticeTab = (EnhancedRadioButton) findViewById(R.id.tab1_button);

        messageTab.setText(R.string.title_msg);
        noticeTab.setText(R.string.title_friend);

        messageTab.setOnCheckedChangeListener(this);
        noticeTab.setOnCheckedChangeListener(this);

        pager = (ViewPager) findViewById(R.id.view_pager);

        // Both pages come from the same layout, so their views are looked up on each inflated page
        // rather than on the activity.
        View pageView = inflater.inflate(R.layout.refresh_listview, null);
        View noticePageView = inflater.inflate(R.layout.refresh_listview, null);
        emptyLayout1 = (MyLinearLayout) pageView.findViewById(R.id.empty_data);
        emptyText1 = (EnhancedTextView) pageView.findViewById(R.id.empty_text);

        messageList = (RefreshListView) pageView.findViewById(R.id.refresh_listview);
        messageList.enableOverScroll();
        // The load-more footer is hidden on both lists.
        messageList.getFooterView().setVisibility(View.GONE);
        messageList.setOnItemClickListener(this);
        messageAdapter = new MessageListAdapter(this, messageItems, 0);
        messageList.setAdapter(messageAdapter);
        // The 0 or 1 given to each adapter and refresh listener tells it which tab it serves.
        messageScroll = new MessageRefreshListener(this, 0);

        messageList.setRefreshListener(messageScroll);

        emptyLayout2 = (MyLinearLayout) noticePageView.findViewById(R.id.empty_data);
        emptyText2 = (EnhancedTextView) noticePageView.findViewById(R.id.empty_text);

        noticeList = (RefreshListView) noticePageView.findViewById(R.id.refresh_listview);
        noticeList.enableOverScroll();
        noticeList.getFooterView().setVisibility(View.GONE);
        noticeAdapter = new MessageListAdapter(this, noticeItems, 1);
        noticeList.setAdapter(noticeAdapter);
        noticeList.setOnItemClickListener(this);
        noticeScroll = new MessageRefreshListener(this, 1);

        noticeList.setRefreshListener(noticeScroll);

        pageViews.add(pageView);
        pageViews.add(noticePageView);

        pagerAdapter = new ViewPagerAdapter(pageViews);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new MessagePageChangeListener(this));

        // Runs last, after both adapters exist, because the results are delivered through the
        // handler into these lists.
        loadMessages();
    }

    private void loadMessages() {
        // Both requests use "10" and "1" as their first arguments; the refresh button sends "12"
        // for the message list instead.
        getListsData(ACTION_MESSAGE, 0, true,
                RequestParams.getInstance().privateMessageParams("10", "1", null, null, null));

        getListsData(ACTION_MESSAGE, 1, true,
                RequestParams.getInstance().friendParams("10", "1", "10"));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_bar2_goback:
                finish();
                break;
            case R.id.top_title_bar2_rightbtn:
                // Both tabs use the same throttle: when canRefresh is true, one request is sent,
                // canRefresh is cleared and the timer is posted after TIME_LIMIT_REFRESH.
                // Otherwise the loading dialog is shown and retryTask is posted after 1000 ms.
                switch (tabMode) {
                    case modeMessage:
                        if (canRefresh) {
                            getListsData(ACTION_MESSAGE, 0, false,
                                    RequestParams.getInstance().privateMessageParams("12",
                                            "1", null, null, null));
                            canRefresh = false;
                            timerHandler.postDelayed(timer, TIME_LIMIT_REFRESH);
                        } else {
                            showDialog(DIALOF_ID_LOADIND);
                            timerHandler.postDelayed(retryTask, 1000L);
                        }
                        break;
                    case modeNotice:
                        // The friend tab needs a login; without one, message 4 goes to the handler
                        // and no request is sent.
                        if (!AppHelper.isLogined(getApplicationContext())) {
                            handler.sendEmptyMessage(4);
                            break;
                        }
                        if (canRefresh) {
                            getListsData(ACTION_MESSAGE, 1, false,
                                    RequestParams.getInstance().friendParams("10", "1",
                                            "10"));
                            canRefresh = false;
                            timerHandler.postDelayed(timer, TIME_LIMIT_REFRESH);
                        } else {
                            showDialog(DIALOF_ID_LOADIND);
                            timerHandler.postDelayed(retryTask, 1000L);
                        }
                        break;

                }

                break;
        }
    }

    @Override
    protected void changeNightMode(boolean isNightMode) {

        if (isNightMode) {
            getWindow().setBackgroundDrawableResource(R.drawable.window_background_nit);
        } else {
            getWindow().setBackgroundDrawableResource(R.drawable.window_background_day);
        }
        topLayout.applyTheme(isNightMode, 12);
        messageTab.applyTextStyle(isNightMode);
        noticeTab.applyTextStyle(isNightMode);
        backButton.applyTheme(isNightMode, 16);
        refreshButton.applyTheme(isNightMode, 17);

        emptyText1.applyStyle(isNightMode, 0);
        emptyText2.applyStyle(isNightMode, 0);

        messageAdapter.notifyDataSetChanged();
        noticeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void changeTypeface() {

        messageTab.applyFont();
        noticeTab.applyFont();
    }

    @Override
    protected void doComplete(int tag, String responseCode, Object data) {

        // Code "104" only shows the empty view of the tab given by tag. No data is forwarded.
        if (responseCode.equalsIgnoreCase("104")) {

            switch (tag) {
                case 0:
                    emptyLayout1.setVisibility(View.VISIBLE);
                    emptyText1.setText(R.string.e_module_closed);
                    break;
                case 1:
                    emptyLayout2.setVisibility(View.VISIBLE);
                    emptyText2.setText(R.string.e_module_closed);
                    break;
            }
        } else {
            // A "U400" code on the message tag also sends message 4, and the data is still
            // forwarded below.
            if ("U400".equalsIgnoreCase(responseCode) && tag == 0) {
                handler.sendEmptyMessage(4);
            }
            Message msg = new Message();
            msg.obj = data;
            // Tags 0 and 2 both reach the handler as what 0 and tag 1 as what 1; any other tag is
            // dropped.
            switch (tag) {
                case 0:
                case 2:
                    msg.what = 0;
                    handler.sendMessage(msg);
                    break;
                case 1:
                    msg.what = 1;
                    handler.sendMessage(msg);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode rather than requestCode. Result 100 reloads only the message
        // list, and only when the "haschange" extra is true; a null intent counts as no change.
        // RESULT_LOGIN reloads both lists.
        switch (resultCode) {
            case 100:
                boolean refresh = data != null ? data.getBooleanExtra(
                        "haschange", false) : false;
                if (refresh) {
                    getListsData(ACTION_MESSAGE, 0, false,
                            RequestParams.getInstance().privateMessageParams("10", "1", null,
                                    null, null));
                }
                break;
            case RESULT_LOGIN:
                loadMessages();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Font and theme are applied before the base onResume.
        changeTypeface();
        changeNightMode(AppHelper.isNightMode(this));
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position,
                            long id) {
        switch (tabMode) {
            case modeMessage:
                // List positions are one ahead of the item lists, so the position is decremented
                // first; position 1 opens item 0, and position 0 is ignored by the range check.
                position--;
                if (position >= 0 && position < messageItems.size()) {
                    UserProfile item = (UserProfile) messageItems
                            .get(position);
                    Intent it = new Intent(this, BbsChat.class);
                    String uid;
                    String username;
                    Bundle bundle = new Bundle();

                    // The chat partner is whichever side of the thread is not the current user: if
                    // getName differs from the stored user value it is getName and getUrl,
                    // otherwise getAvatarUrl and getEmail.
                    if (!item.getName().equals(app.getUserStore().getValue())) {
                        uid = item.getName();
                        username = item.getUrl();

                    } else {
                        uid = item.getAvatarUrl();
                        username = item.getEmail();

                    }

                    bundle.putString("uid", uid);
                    bundle.putString("un", username);
                    bundle.putString("plid", item.getId());
                    bundle.putString("lastdate", item.getCategory());
                    it.putExtras(bundle);
                    // An enabled item is disabled and redrawn before the chat opens, so the row
                    // changes state right away.
                    if (item.isEnabled()) {
                        item.setEnabled(false);
                        messageAdapter.notifyDataSetChanged();
                    }
                    // Request code 100 matches the result code handled in onActivityResult.
                    startActivityForResult(it, 100);
                }
                break;
            case modeNotice:
                position--;
                if (position >= 0 && position < noticeItems.size()) {
                    // Friend rows carry the uid in getValue and the display name in getKey.
                    ValueEntry item = (ValueEntry) noticeItems.get(position);
                    Intent it = new Intent(this, BbsChat.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", item.getValue());
                    bundle.putString("un", item.getKey());
                    if (plidByUid.containsKey(item.getValue()))
                        bundle.putString("plid", (String) plidByUid.get(item.getValue()));

                    it.putExtras(bundle);
                    startActivityForResult(it, 100);
                }
                break;
        }
    }

    @Override
    public void onLoginFinish() {
        // Both lists are reloaded once a login completes, before the base class handles it.
        loadMessages();
        super.onLoginFinish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button moves the pager; the one that becomes unchecked is
        // ignored.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.tab0_button:
                    pager.setCurrentItem(0);
                    break;
                case R.id.tab1_button:
                    pager.setCurrentItem(1);
                    break;
            }

        }
    }

}
