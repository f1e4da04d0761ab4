/*
 * Callbacks for taps and for links, images, audio, video and iframes, each given an index, chapter
 * offset and source. ignoreLink returns a boolean per link, and FixedWebView calls onClick with a
 * tap's touch-down point.
 */
package android.support.xhtml;

public interface ClickListener {
    boolean ignoreLink(int divLevel, int offsetInChapter, String href);
    void onAudioClicked(int index, int offsetInChapter, String src);
    void onClick(int offsetX, int offsetY);
    void onIFrameClicked(int index, int offsetInChapter, String src);
    void onImageClicked(int index, int offsetInChapter, String src);
    void onLinkClicked(int index, int offsetInChapter, String href);
    void onLinkForLinearNoClicked(int offsetX, int offsetY, String href);
    void onVideoClicked(int index, int offsetInChapter, String src);
}
