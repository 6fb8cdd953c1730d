/*
 * Shows the recently viewed posts as a paged list of 15 rows, with first, previous, next and last
 * controls and a button that asks before deleting every entry. The full history sits in allItems
 * and the visible page in pageItems, which is the same list the adapter shows, so each page change
 * refills pageItems in place and calls notifyDataSetChanged. onResume starts HistoryLoadRunnable
 * on a new thread each time the screen comes back, then reapplies fonts and the day or night
 * theme. After every click, onClick clamps currentPage into 1..totalPages and enables or disables
 * the four paging controls to match.
 */
package com.zaltenor.bbs;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalrelia.adapter.PostListAdapter;
import com.jalrelia.cache.AppHelper;
import com.jalrelia.db.DatabaseManager;
import com.jalrelia.layout.EnhancedButton;
import com.jalrelia.layout.EnhancedRelativeLayout;
import com.jalrelia.layout.EnhancedTextView;
import com.jalrelia.model.UserInfo;

import java.util.ArrayList;

/**
 * 最近浏览
 **/

public class BbsHistory extends AbsNetworkActivity implements AdapterView.OnItemClickListener {

    private EnhancedButton backButton, menuButton;

    private EnhancedRelativeLayout headerLayout, pagerLayout;

    EnhancedTextView firstPageView, prevPageView, lastPageView, nextPageView,
            pageIndicator;

    private EnhancedTextView titleText, hintText;

    private ListView historyList;

    LinearLayout listContainer;

    PostListAdapter historyAdapter;

    DatabaseManager dbHelper;

    private final int pageSize = 15; // 一页显示15条

    private final int firstPageNumber = 1;

    /**
     * Backing list of historyAdapter; it is cleared and refilled rather than replaced, so the
     * adapter keeps seeing the current page.
     */
    ArrayList pageItems = new ArrayList();

    /**
     * Every history entry; page contents are sliced from this list by index.
     */
    ArrayList allItems = new ArrayList();

    int totalPages = 1, currentPage = firstPageNumber;

    /**
     * Built with this activity at field initialisation, so it is in place before onCreate or any
     * loading thread runs.
     */
    Handler handler = new HistoryHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_history);

        dbHelper = new DatabaseManager(this);

        headerLayout = (EnhancedRelativeLayout) findViewById(R.id.histcollect_topbar);
        pagerLayout = (EnhancedRelativeLayout) findViewById(R.id.pager_layout);

        backButton = (EnhancedButton) findViewById(R.id.top_title_bar1_goback);
        menuButton = (EnhancedButton) findViewById(R.id.top_title_bar1_rightbtn);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setBackgroundResource(R.drawable.btn_topbar_delall_day_dw);

        listContainer = (LinearLayout) findViewById(R.id.data_layout);
        hintText = (EnhancedTextView) findViewById(R.id.hint_text);
        titleText = (EnhancedTextView) findViewById(R.id.title_text);
        hintText.setText(R.string.sug_his_none_text);
        titleText.setText(R.string.title_history);

        firstPageView = (EnhancedTextView) findViewById(R.id.first_page);
        prevPageView = (EnhancedTextView) findViewById(R.id.prev_page);
        lastPageView = (EnhancedTextView) findViewById(R.id.last_page);
        nextPageView = (EnhancedTextView) findViewById(R.id.next_page);
        pageIndicator = (EnhancedTextView) findViewById(R.id.page_num);

        firstPageView.setBackgroundResource(R.drawable.btn_btmbar_first_day_dw);
        lastPageView.setBackgroundResource(R.drawable.btn_btmbar_last_day_dw);

        pageIndicator.setText(currentPage + "/" + totalPages);

        // pageItems is handed to the adapter here, which is why the paging code must mutate that
        // list rather than assign a new one.
        historyAdapter = new PostListAdapter(this, pageItems);

        historyList = (ListView) findViewById(R.id.histcollect_listview);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(this);
        if (totalPages > 1) {
            nextPageView.setEnabled(true);
            lastPageView.setEnabled(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Guards against a position beyond the current page, for example a stale click after the
        // page was refilled.
        if (pageItems.size() > position) {
            UserInfo user = (UserInfo) pageItems.get(position);
            Intent it = new Intent(this, BbsPostsContent.class);
            // The UserInfo travels as the "info" extra, so it must satisfy one of the putExtra
            // overloads (Parcelable or Serializable).
            it.putExtra("info", user);
            startActivity(it);
        }
    }

    /**
     * Handles the top bar, delete-all and paging clicks, then runs the shared clamping and
     * button-state logic below the switch whatever view was clicked.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_title_bar1_rightbtn:
                // The dialog is built before the size check but only shown when there is history
                // to delete; an empty history gets a short no_data toast instead.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(R.string.dialog_title_deleteall);
                dialog.setPositiveButton(R.string.sure,
                        new HistoryDeleteConfirmListener(this));
                dialog.setNegativeButton(R.string.cancel,
                        new HistoryCancelListener(this));
                if (allItems.size() > 0) {
                    dialog.create().show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.no_data, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.top_title_bar1_goback:
                finish();
                break;

            case R.id.first_page: // 首页
                currentPage = firstPageNumber;
                pageItems.clear();
                for (int i = 0; i < pageSize; i++) {
                    pageItems.add(allItems.get(i));
                }
                historyAdapter.notifyDataSetChanged();
                break;

            case R.id.prev_page: // 上一页
                // Slice for page p is [(p-1)*15, min((p-1)*15+15, size)); e.g. moving back from
                // page 4 with 40 items gives page 3, startIndex 30, endIndex 40, so 10 rows.
                --currentPage;
                int startIndex = (currentPage - 1) * pageSize;
                int count = allItems.size();
                int endIndex = count >= startIndex + pageSize ? startIndex
                        + pageSize : count;
                pageItems.clear();
                for (int i = startIndex; i < endIndex; i++) {
                    pageItems.add(allItems.get(i));
                }
                historyAdapter.notifyDataSetChanged();
                break;

            case R.id.next_page: // 下一页
                ++currentPage;
                // Same slice rule as the previous-page case; e.g. going from page 1 to page 2 with
                // 20 items gives startIndex 15 and endIndex 20, so 5 rows.
                startIndex = (currentPage - 1) * pageSize;
                count = allItems.size();
                endIndex = count >= startIndex + pageSize ? startIndex + pageSize
                        : count;
                pageItems.clear();
                for (int i = startIndex; i < endIndex; i++) {
                    pageItems.add(allItems.get(i));
                }

                historyAdapter.notifyDataSetChanged();
                break;

            case R.id.last_page: // 尾页

                currentPage = totalPages;
                pageItems.clear();
                startIndex = (currentPage - 1) * pageSize;
                // The last page runs to the end of allItems, with no pageSize cap.
                for (int i = startIndex; i < allItems.size(); i++) {
                    pageItems.add(allItems.get(i));
                }

                historyAdapter.notifyDataSetChanged();
                break;
        }

        // These checks run after the switch, so they only adjust the counters and button states,
        // not the rows already copied; a zero page or page count becomes 1, and a page past the
        // end becomes the last page.
        if (currentPage == 0)
            currentPage = firstPageNumber;
        if (totalPages == 0)
            totalPages = firstPageNumber;
        if (currentPage > totalPages)
            currentPage = totalPages;
        // On page 1 the first and previous controls are disabled, and on the last page the next
        // and last controls are disabled; with a single page all four end up disabled.
        if (currentPage == firstPageNumber) {
            firstPageView.setEnabled(false);
            prevPageView.setEnabled(false);
        } else {
            firstPageView.setEnabled(true);
            prevPageView.setEnabled(true);
        }
        if (currentPage == totalPages) {
            lastPageView.setEnabled(false);
            nextPageView.setEnabled(false);
        } else {
            lastPageView.setEnabled(true);
            nextPageView.setEnabled(true);
        }
        pageIndicator.setText(currentPage + "/" + totalPages);
    }

    @Override
    protected void onResume() {
        // A new loader thread is started on every resume, so returning to this screen reloads the
        // history rather than reusing the earlier load.
        new Thread(new HistoryLoadRunnable(this)).start();
        changeTypeface();
        changeNightMode(AppHelper.isNightMode(this));
        super.onResume();
    }

    @Override
    protected void changeNightMode(boolean isNightMode) {
        if (isNightMode) {
            getWindow().setBackgroundDrawableResource(R.drawable.window_background_nit);
        } else {
            getWindow().setBackgroundDrawableResource(R.drawable.window_background_day);
        }
        // The number passed with each view selects a style in the custom view classes; the same
        // numbers appear for the matching views on the other screens.
        headerLayout.applyTheme(isNightMode, 12);
        pagerLayout.applyTheme(isNightMode, 13);

        backButton.applyTheme(isNightMode, 16);
        menuButton.applyTheme(isNightMode, 18);

        hintText.applyStyle(isNightMode, 0);
        titleText.applyStyle(isNightMode, 2);

        firstPageView.applyStyle(isNightMode, 24);
        prevPageView.applyStyle(isNightMode, 25);
        lastPageView.applyStyle(isNightMode, 28);
        nextPageView.applyStyle(isNightMode, 27);
        pageIndicator.applyStyle(isNightMode, 26);

        // Redraws the rows so the list items pick up the new theme as well.
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    protected void changeTypeface() {
        titleText.applyFont();
        pageIndicator.applyFont();
        hintText.applyFont();
    }

    @Override
    protected void doComplete(int tag, String key, Object data) {
    }
}
