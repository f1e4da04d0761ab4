/*
 * Callbacks for page-image caching by page index: existence checks, start and end, and each cached
 * bitmap with an opacity.
 */
package android.support.xhtml;

import android.graphics.Bitmap;

public interface CacheListener {
    public boolean cacheExist(int pageIndex);
    public void onCached(int pageIndex, Bitmap currentPageImage, double opacity);
    public void onCachingFinished(int pageIndex);
    public void onCachingStarted(int pageIndex);
}
