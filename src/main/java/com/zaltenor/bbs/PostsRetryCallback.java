/*
 * Refresh callback that updates the posts page number unless a scroll is in progress. In that case
 * the loading toggle's deselect does the update instead.
 */
package com.zaltenor.bbs;

import com.jalrelia.adapter.Refreshable;

final class PostsRetryCallback
    implements Refreshable
{
    final BbsPostsContent postsContent;

    PostsRetryCallback(BbsPostsContent activity)
    {
        postsContent = activity;
    }

    @Override
    public final void refresh()
    {
        if (!postsContent.wheelScrolling)
        {
            BbsPostsContent.updatePageNumber(postsContent);
        }
    }
}
