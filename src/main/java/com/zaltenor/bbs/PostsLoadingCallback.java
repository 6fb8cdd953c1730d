/*
 * Toggle callback that marks the posts screen as scrolling while selected. On deselect it clears
 * that flag and refreshes the page number, which covers the update the retry callback skips while
 * scrolling.
 */
package com.zaltenor.bbs;

import com.jalrelia.adapter.ToggleCallback;

final class PostsLoadingCallback
    implements ToggleCallback
{
    final BbsPostsContent postsContent;

    PostsLoadingCallback(BbsPostsContent activity)
    {
        postsContent = activity;
    }

    @Override
    public final void select()
    {
        postsContent.wheelScrolling = true;
    }

    @Override
    public final void deselect()
    {
        postsContent.wheelScrolling = false;
        BbsPostsContent.updatePageNumber(postsContent);
    }
}
