/*
 * A PageControl subclass whose overrides each only call the same PageControl method, so their
 * behaviour is entirely PageControl's. setBaseDirectory and setBookName assign the inherited
 * fields directly. gotoNextPage, gotoPrevPage, gotoPage, getPageCount and getPageIndex are new
 * names for moveToNextPage, moveToPrevPage, moveToPage, countPages and currentPageIndex. The four
 * constructors pass the bar heights straight to the PageControl constructor with the same
 * parameters.
 */
package android.support.xhtml;

import android.content.Context;
import android.graphics.Bitmap;

public class FixedControl extends PageControl {
    public FixedControl(Context context) {
        super(context);
    }

    /**
     * actionBarHeight, narrationControlHeight and statusBarHeight reach PageControl unchanged;
     * this class stores none of them itself.
     */
    public FixedControl(Context context, int actionBarHeight) {
        super(context, actionBarHeight);
    }

    public FixedControl(Context context, int actionBarHeight, int narrationControlHeight) {
        super(context, actionBarHeight, narrationControlHeight);
    }

    public FixedControl(Context context, int actionBarHeight, int narrationControlHeight, int statusBarHeight) {
        super(context, actionBarHeight, narrationControlHeight, statusBarHeight);
    }

    @Override
    public void setClickListener(ClickListener clickListener) {
        super.setClickListener(clickListener);
    }

    @Override
    public void changeElementColor(String elementId, String color, int bodyTextColor) {
        super.changeElementColor(elementId, color, bodyTextColor);
    }

    @Override
    public void restoreElementColor() {
        super.restoreElementColor();
    }

    @Override
    public void setPagesStackImage(Bitmap background) {
        super.setPagesStackImage(background);
    }

    @Override
    public void setPagesCenterImage(Bitmap divider) {
        super.setPagesCenterImage(divider);
    }

    @Override
    public void setContentListener(ContentListener contentListener) {
        super.setContentListener(contentListener);
    }

    /**
     * Assigns the inherited field directly; no other state is updated and no server or view is
     * reloaded here.
     */
    public void setBaseDirectory(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * The parallel playback and media overlay methods below only delegate, so overriding them adds
     * no behaviour of their own.
     */
    @Override
    public void stopPlayingParallel() {
        super.stopPlayingParallel();
    }

    @Override
    public void pausePlayingParallel() {
        super.pausePlayingParallel();
    }

    @Override
    public void resumePlayingParallel() {
        super.resumePlayingParallel();
    }

    @Override
    public boolean isPlayingStarted() {
        return super.isPlayingStarted();
    }

    @Override
    public boolean isPlayingPaused() {
        return super.isPlayingPaused();
    }

    @Override
    public int parallelCount() {
        return super.parallelCount();
    }

    @Override
    public Parallel getParallelByIndex(int index) {
        return super.getParallelByIndex(index);
    }

    @Override
    public void playParallelByIndex(int index) {
        super.playParallelByIndex(index);
    }

    @Override
    public void playParallel(Parallel pl) {
        super.playParallel(pl);
    }

    @Override
    public void playNextParallel() {
        super.playNextParallel();
    }

    @Override
    public void playPrevParallel() {
        super.playPrevParallel();
    }

    @Override
    public void playFirstParallel() {
        super.playFirstParallel();
    }

    @Override
    public boolean isMediaOverlayAvailable() {
        return super.isMediaOverlayAvailable();
    }

    @Override
    public void setSequenceBasedForMediaOverlay(boolean sequenceBased) {
        super.setSequenceBasedForMediaOverlay(sequenceBased);
    }

    @Override
    public void setStartPageIndex(int startPageIndex) {
        super.setStartPageIndex(startPageIndex);
    }

    @Override
    public void setPageMovedListener(PageMovedListener pageMovedListener) {
        super.setPageMovedListener(pageMovedListener);
    }

    public void removeCaches() { }
    
    /**
     * gotoNextPage, gotoPrevPage and gotoPage call PageControl's moveTo methods with no extra
     * checks or bounds handling.
     */
    public void gotoNextPage() {
        super.moveToNextPage();
    }

    public void gotoPrevPage() {
        super.moveToPrevPage();
    }

    public void gotoPage(int pageIndex) {
        super.moveToPage(pageIndex);
    }

    /**
     * getPageCount and getPageIndex return countPages and currentPageIndex under other names.
     */
    public int getPageCount() {
        return super.countPages();
    }

    public int getPageIndex() {
        return super.currentPageIndex();
    }
    
}
