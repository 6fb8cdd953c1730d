/*
 * Dialog with two radio options that changes the order of posts in a thread. Checking an option
 * sets the sort action code and header text, goes back to page 1, reloads the thread with the new
 * order and closes the dialog. The buttons and listeners are wired in onCreate, so the dialog
 * reacts only once it has been shown.
 */
package com.zaltenor.bbs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.jalrelia.cache.RequestParams;

final class PostSortDialog extends AlertDialog
    implements android.widget.CompoundButton.OnCheckedChangeListener
{
    private RadioButton firstOptionButton;
    private RadioButton secondOptionButton;
    final BbsPostsContent postsContent;

    public PostSortDialog(BbsPostsContent activity, Context context)
    {
        super(context, R.style.MyDialogStyle);
        postsContent = activity;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The callback also fires for the button being unchecked. Only the newly checked one is
        // handled, so a switch reloads the thread once.
        if (isChecked)
        {
            switch (buttonView.getId())
            {
            case R.id.first_option:
                postsContent.sortAction = "10";
                postsContent.headerText.setText(R.string.menu_item_sort);
                break;

            case R.id.second_option:
                postsContent.sortAction = "11";
                postsContent.headerText.setText(R.string.menu_item_rsort);
                break;
            }
            // Paging restarts at 1 because the new order changes which posts fall on each page.
            // The same page is passed to the request params as the string "1".
            postsContent.mCurrentPage = 1;
            postsContent.getListsData(postsContent.ACTION_POST_CONTENT, 1, RequestParams.getInstance().threadViewParams(postsContent.mPostInfo.getId(), postsContent.mPostInfo.getName(), postsContent.sortAction, (new StringBuilder()).append(postsContent.mCurrentPage).append("").toString()));
            cancel();
        }
    }

    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_selector);
        firstOptionButton = (RadioButton)findViewById(R.id.first_option);
        secondOptionButton = (RadioButton)findViewById(R.id.second_option);
        firstOptionButton.setOnCheckedChangeListener(this);
        secondOptionButton.setOnCheckedChangeListener(this);
    }
}
