/*
 * Callbacks for bookmarks on a page: whether it is bookmarked, a bookmark hit, and the bitmap and
 * rectangle for either state.
 */
package android.support.xhtml;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface BookmarkListener {
    public boolean isBookmarked(PageInformation pageInfo);
    public void onBookmarkHit(PageInformation pageInfo, boolean touchBookmark);
    public Bitmap getBookmarkBitmap(boolean bookmarked);
    public Rect getBookmarkRect(boolean bookmarked);
}
