/*
 * Runs the forum home screen: a grid of eight navigation entries and a pull-to-refresh list of
 * posts. Each resume shows the saved update time, puts the list header into its refreshing state
 * and requests the home list. doComplete then replaces the rows, upserts every post into mDao by
 * name and records a new update time. Until loadHome sets hasLoaded, each completed request posts
 * pollTask again after 100 ms. Manual pull-to-refresh goes through onPositive and is throttled by
 * the inherited canRefresh flag and timer. The back key asks for confirmation before leaving.
 */
package com.zaltenor.bbs;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.jalrelia.cache.AppHelper;
import com.jalrelia.cache.CacheManager;
import com.jalrelia.cache.RequestParams;
import com.jalrelia.layout.BottomPopupMenu;
import com.jalrelia.layout.DialogActionListener;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.layout.RefreshListView;
import com.jalrelia.model.UserInfo;

import java.util.ArrayList;

/**
 * 论坛首页
 **/
public class BbsHome extends AbsNetworkActivity implements
        AdapterView.OnItemClickListener, DialogActionListener {
    private GridView menuGrid;
    RefreshListView refreshList;
    private EnhancedTextView titleText, nameText;
    private HomeNavAdapter gridAdapter;
    PostListAdapter listAdapter;
    private final int gridType = 1, listType = 2;
    /**
     * Shared with listAdapter; doComplete replaces its contents in place so the adapter sees them.
     */
    ArrayList items = new ArrayList();
    /**
     * Formatted last-update text shown in the list header; it is refreshed from AppHelper on
     * resume and after each successful load.
     */
    private String updateTime = "";
    /**
     * isRefreshing is true only while a user-started refresh is pending; hasLoaded stops the
     * repeated pollTask scheduling in doComplete.
     */
    boolean isRefreshing = false, hasLoaded = false;
    Handler pollHandler = new HomeHandler(this);
    Runnable pollTask = new HomeInitPollRunnable(this);

    /**
     * List rows use this separate listener, while grid cells go to this activity's onItemClick.
     */
    private OnItemClickListener itemClickListener = new HomeItemClickListener(
            this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home);

        titleText = ((EnhancedTextView) findViewById(R.id.home_name_text));
        nameText = (EnhancedTextView) findViewById(R.id.home_title_text);

        menuGrid = (GridView) findViewById(R.id.home_grid);
        gridAdapter = new HomeNavAdapter(this, this);
        menuGrid.setAdapter(gridAdapter);
        // Grid clicks arrive at onItemClick with a position from 0 to 7, which selects the screen
        // to open.
        menuGrid.setOnItemClickListener(this);

        refreshList = (RefreshListView) findViewById(R.id.refresh_list);
        listAdapter = new PostListAdapter(this, this, items);
        refreshList.setAdapter(listAdapter);
        refreshList.setRefreshListener(this);

        refreshList.enableOverScroll();
        // Takes the footer off the list, so the home list has only the pull-down header.
        refreshList.removeFooterView(refreshList.getFooterView());
        refreshList.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onDestroy() {
        // Frees the shared popup menu and the app-level cache before the base class tears down.
        BottomPopupMenu.getInstance(this).release();
        app.clearCache();
        super.onDestroy();
    }

    // Called once the remote config is applied: stops the update poll and shows the config's labels.
    static void loadHome(BbsHome home) {
        home.hasLoaded = true;
        home.gridAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onPositive() {
        // Shows the stored update time in the header before deciding whether a new request is
        // allowed.
        refreshList.setUpdateTime(updateTime);

        // When canRefresh is true, one request is sent, canRefresh is cleared and the inherited
        // timer is posted after TIME_LIMIT_REFRESH. Otherwise retryTask is posted after 1500 ms
        // instead.
        if (canRefresh) {
            isRefreshing = true;
            getListsData(ACTION_HOME, 1, false, RequestParams.getInstance().homeParams());
            canRefresh = false;
            timerHandler.postDelayed(timer, TIME_LIMIT_REFRESH);
        } else {
            isRefreshing = false;
            timerHandler.postDelayed(retryTask, 1500);
        }
    }

    @Override
    public final void onNegative() {

    }

    @Override
    protected void changeNightMode(boolean isNightMode) {
        // True when the stored skin setting is an empty string; only then does day mode use the
        // bundled nav background.
        boolean defaultSkin = AppHelper.getSkins(this).equals("");
        if (isNightMode) {
            getWindow().setBackgroundDrawableResource(R.drawable.window_background_nit);
            // Night mode always uses the bundled night drawable, whatever skin is set.
            menuGrid.setBackgroundResource(R.drawable.bg_nav_nit);
        } else {
            getWindow().setBackgroundDrawableResource(R.drawable.window_background_day);
            if (defaultSkin) {
                menuGrid.setBackgroundResource(R.drawable.bg_nav_day);
            } else {
                menuGrid.setBackgroundDrawable(CacheManager.getInstance()
                        .loadDrawable(this, app.getSkinsPath(), "bg_nav_day", R.drawable.bg_nav_day));
            }
        }

        nameText.applyStyle(isNightMode, 0);
        titleText.applyStyle(isNightMode, 0);

        listAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void changeTypeface() {
        titleText.applyFont();
        nameText.applyFont();
        // When either notify flag is set, the adapters are not redrawn here; otherwise both are
        // refreshed so their rows take the new font.
        if (canNitNotify || canSkinNotify) {

        } else {
            listAdapter.notifyDataSetChanged();
            gridAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void doComplete(int tag, String key, Object data) {
        // The header is reset on every completion, success or not, so a failed load does not leave
        // it spinning.
        refreshList.resetHeader();
        // Only key "0", in any case, is treated as success; other keys and empty or null data
        // leave the current rows untouched.
        if (key != null && key.equalsIgnoreCase("0")) {
            ArrayList<UserInfo> datas = (ArrayList<UserInfo>) data;
            if (datas != null && datas.size() > 0) {
                items.clear();
                items.addAll(datas);
                listAdapter.notifyDataSetChanged();
                final int size = datas.size();
                for (int i = 0; i < size; i++) {
                    UserInfo info = datas.get(i);
                    // Posts are matched by name: an existing record gets its url, sign, level and
                    // credit updated, and a new one is inserted with the full field set and fixed
                    // false or null values for the remaining columns.
                    if (mDao.isPostExists(info.getName())) {
                        mDao.updatePostStats(info.getName(), info.getUrl(),
                                info.getSign(), info.getLevel(),
                                info.getCredit());
                    } else {
                        mDao.insertPost(info.getId(), info.getName(),
                                info.getUrl(), info.getAvatar(),
                                info.getEmail(), info.getSign(),
                                info.getLevel(), info.getGroup(),
                                info.getCredit(), info.getPosts(), false, null,
                                false, null, null, info.getPages());
                    }
                }
                // Stores the current time in seconds as a string, then rebuilds updateTime from it
                // for the next header display.
                AppHelper.setUpdatedNewest(this, AppHelper.currentTimeSeconds()
                        + "");
                updateTime = AppHelper.getFormattedUpdateTime(this);
            }
        }
        if (isRefreshing) {
            isRefreshing = false;
            refreshList.resetHeader();
        }
        // Keeps scheduling pollTask on timerHandler, 100 ms after each completed request, until
        // hasLoaded is set.
        if (!hasLoaded)
            timerHandler.postDelayed(pollTask, 100L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.updateTime = AppHelper.getFormattedUpdateTime(this);
        refreshList.setUpdateTime(updateTime);
        // The header is shown refreshing before the request starts; doComplete resets it when the
        // result comes back.
        refreshList.setHeaderRefreshing();
        getListsData(ACTION_HOME, 1, true, RequestParams.getInstance().homeParams());
        // A welcome line is shown only when the login flag is set and the stored user key is
        // neither null nor empty. In any other case the name is cleared and the login flag is
        // reset to false.
        if (AppHelper.isLogined(this)
                && app.getUserStore().getKey() != null
                && !app.getUserStore().getKey().equals(
                "")) {
            nameText.setText(sResources.getString(R.string.part_welcome)
                    + app.getUserStore().getKey());
        } else {
            nameText.setText("");
            AppHelper.setLogined(getApplicationContext(), false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent it = new Intent();
        Bundle data = new Bundle();
        // Positions match the grid order; the forum and collection screens also receive a "tab"
        // extra (0 and 1), and the custom screen gets its title and url from AppHelper.
        switch (position) {
            case 0:
                it.setClass(this, BbsForum.class);
                data.putInt("tab", 0);
                break;
            case 1:
                it.setClass(this, BbsMessage.class);
                break;
            case 2:
                it.setClass(this, BbsNearby.class);
                break;
            case 3:
                it.setClass(this, BbsAccount.class);
                break;
            case 4:
                it.setClass(this, BbsHistory.class);
                break;
            case 5:
                it.setClass(this, BbsCollection.class);
                data.putInt("tab", 1);
                break;

            case 6:
                String title = AppHelper.getCustomModeName(this);
                String url = AppHelper.getCustomModeUrl(this);
                it.putExtra("title", title);
                it.putExtra("url", url);
                it.setClass(this, BbsCustom.class);
                break;

            case 7:
                it.setClass(this, BbsSetting.class);
                break;

        }
        // The bundle is added in every case, even when it holds nothing.
        it.putExtras(data);
        startActivity(it);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with a repeat count of 0, opens the quit dialog; held-key
        // repeats and all other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.dialog_title_quit);
            dialog.setPositiveButton(R.string.sure,
                    new HomeExitListener(this));
            dialog.setNegativeButton(R.string.cancel,
                    new HomeCancelListener(this));
            dialog.create().show();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Posted by onPositive when a refresh is requested while canRefresh is false.
     */
    Runnable retryTask = new HomeRefreshRunnable(this);
}
