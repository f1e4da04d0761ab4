package android.support.xhtml;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The reflowable reader: a WebView showing one chapter (spine item) of an EPUB at a time.
 *
 * The book is the unpacked EPUB folder baseDirectory/name-without-extension (an .epub file of
 * that name in baseDirectory is unpacked there on first open) and is read with Book in direct-read
 * mode (file:// paths). A chapter is laid out in CSS columns one view wide, so each column is a
 * page; the page script reports the number of columns, and where no script runs the count is
 * estimated from the chapter's text length, the view size and the font. Text positions (page
 * starts, highlights, bookmarks, search hits) are character offsets in the chapter's text (its
 * text nodes in document order). Highlights, the current selection and shown search hits are
 * wrapped into the chapter's HTML before it is loaded. Search runs over the chapter texts on a
 * worker thread and reports on the main thread. Media overlays are played with MediaPlayer.
 */
public class BaseReflowableControl extends RelativeLayout
{
  protected String baseDirectory = "";
  protected int bookCode;
  protected String bookName = "";

  protected Book book;
  protected WebView webView;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private boolean opened;

  private int chapterIndex = -1;
  private int pageIndex;
  private int pagesFromScript;
  private String chapterText = "";
  private Document chapterDoc;
  private final SparseArray<String> textCache = new SparseArray<String>();
  private double startPositionInBook;

  private String fontName = "";
  private int fontSize = 15;
  private int lineSpacing = 150;
  private int backgroundColor = Color.WHITE;
  private int foregroundColor = Color.BLACK;
  private int selectionColor = 0x660000FF;
  private int selectorColor = Color.BLUE;
  private double horizontalGapRatio = 0.05;
  private double verticalGapRatio = 0.05;
  private float navigationAreaWidthRatio = 0.3f;
  private boolean globalPagination;
  private boolean fingerTraction;
  private boolean rotationLocked;
  private boolean doublePagedForLandscape;
  private boolean immersiveMode;
  private boolean usingDOMForHighlight;
  private boolean sequenceBasedForMediaOverlay;
  private double curlQuality = 1.0;
  private PageTransition pageTransition = PageTransition.Slide;
  private String licenseKey;
  private Bitmap pagesCenterImage;
  private Bitmap pagesStackImage;
  private String coloredElement;

  private Highlight selection;
  private final ArrayList<SearchResult> shownSearchResults = new ArrayList<SearchResult>();
  private volatile boolean searchStopped;
  private volatile boolean searchPaused;
  private final Object searchLock = new Object();

  private ArrayList<Parallel> parallels = new ArrayList<Parallel>();
  private MediaPlayer mediaPlayer;
  private Parallel playingParallel;
  private boolean playingStarted;
  private boolean playingPaused;

  private BookmarkListener bookmarkListener;
  private ClickListener clickListener;
  private ContentListener contentListener;
  private HighlightListener highlightListener;
  private MediaOverlayListener mediaOverlayListener;
  private PageMovedListener pageMovedListener;
  private PagingListener pagingListener;
  private SearchListener searchListener;
  private SelectionListener selectionListener;
  private StateListener stateListener;

  public BaseReflowableControl(Context context)
  {
    this(context, 0);
  }

  public BaseReflowableControl(Context context, int animationStyle)
  {
    super(context);
    setWillNotDraw(false);
    this.webView = new WebView(context);
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.setVerticalScrollBarEnabled(false);
    this.webView.setHorizontalScrollBarEnabled(false);
    this.webView.addJavascriptInterface(new PageBridge(), "xhtmlControl");
    addView(this.webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /** Receives the page count from the chapter's page script. */
  private class PageBridge
  {
    @JavascriptInterface
    public void onPaged(final int pages)
    {
      handler.post(new Runnable() {
        public void run() {
          if (pages > 0 && pages != pagesFromScript) {
            pagesFromScript = pages;
            if (pageIndex > pages - 1) {
              pageIndex = pages - 1;
            }
            showPage();
          }
        }
      });
    }
  }

  // ------------------------------------------------------------------ opening

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    open();
  }

  private void open()
  {
    if (this.opened || this.bookName == null || this.bookName.length() == 0) {
      return;
    }
    this.opened = true;
    try {
      unpackIfNeeded();
      this.book = new Book(true);
      this.book.baseDirectory = this.baseDirectory;
      this.book.fileName = this.bookName;
      this.book.parseXML(0);
      this.book.parseNCX();
    } catch (Exception e) {
      Setting.debug("cannot open " + this.bookName + ": " + e);
      this.book = null;
      return;
    }
    if (this.globalPagination) {
      runPaging();
    }
    int count = getNumberOfChaptersInBook();
    double position = Math.max(0, Math.min(0.999999, this.startPositionInBook));
    int chapter = (int) (position * count);
    loadChapter(chapter, pageFromChapterPosition(chapter, position * count - chapter));
  }

  /** An .epub file named bookName in baseDirectory is unpacked into its folder once. */
  private void unpackIfNeeded() throws IOException
  {
    String pure = this.bookName.lastIndexOf('.') == -1 ? this.bookName : this.bookName.substring(0, this.bookName.lastIndexOf('.'));
    File dir = new File(this.baseDirectory, pure);
    File epub = new File(this.baseDirectory, this.bookName);
    if (dir.isDirectory() || !epub.isFile()) {
      return;
    }
    ZipInputStream zin = new ZipInputStream(new FileInputStream(epub));
    try {
      ZipEntry entry;
      byte[] buf = new byte[8192];
      while ((entry = zin.getNextEntry()) != null) {
        File out = new File(dir, entry.getName());
        if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
          continue;
        }
        if (entry.isDirectory()) {
          out.mkdirs();
          continue;
        }
        out.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(out);
        int n;
        while ((n = zin.read(buf)) > 0) {
          os.write(buf, 0, n);
        }
        os.close();
      }
    } finally {
      zin.close();
    }
  }

  // ------------------------------------------------------------------ chapter text

  private ItemRef itemRef(int index)
  {
    if (this.book == null || index < 0 || index >= this.book.spine.size()) {
      return null;
    }
    return (ItemRef) this.book.spine.get(index);
  }

  private String readChapterSource(int index)
  {
    ItemRef ref = itemRef(index);
    if (ref == null) {
      return "";
    }
    String path = localPath(ref.fullPath);
    try {
      InputStream in = null;
      if (this.contentListener != null) {
        String relative = path.startsWith(this.baseDirectory) ? path.substring(this.baseDirectory.length()) : path;
        if (this.contentListener.isExists(this.baseDirectory, relative)) {
          in = this.contentListener.getInputStream(this.baseDirectory, relative);
        }
      }
      if (in == null) {
        in = new FileInputStream(path);
      }
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) > 0) {
        bos.write(buf, 0, n);
      }
      in.close();
      return bos.toString("UTF-8");
    } catch (IOException e) {
      Setting.debug("cannot read chapter " + index + ": " + e);
      return "";
    }
  }

  /** The file of a "file:" path of the book (File.getParent leaves "file:/a/b"). */
  private static String localPath(String url)
  {
    String path = url.startsWith("file:") ? url.replaceFirst("^file:/*", "/") : url;
    try {
      return java.net.URLDecoder.decode(path, "UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      return path;
    }
  }

  private static List<TextNode> textNodes(Element root)
  {
    final List<TextNode> nodes = new ArrayList<TextNode>();
    NodeTraversor.traverse(new NodeVisitor() {
      public void head(Node node, int depth) {
        if (node instanceof TextNode) {
          nodes.add((TextNode) node);
        }
      }

      public void tail(Node node, int depth) {
      }
    }, root);
    return nodes;
  }

  private static String textOf(Document doc)
  {
    StringBuilder sb = new StringBuilder();
    for (TextNode node : textNodes(doc.body())) {
      sb.append(node.getWholeText());
    }
    return sb.toString();
  }

  /** The text of a chapter (cached). */
  String chapterTextOf(int index)
  {
    if (index == this.chapterIndex && this.chapterDoc != null) {
      return this.chapterText;
    }
    String text = this.textCache.get(index);
    if (text == null) {
      text = textOf(Jsoup.parse(readChapterSource(index)));
      this.textCache.put(index, text);
    }
    return text;
  }

  // ------------------------------------------------------------------ paging

  private int charactersPerPage()
  {
    int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    float fontPx = this.fontSize * getResources().getDisplayMetrics().scaledDensity;
    int columns = Math.max(1, (int) (width * (1 - 2 * this.horizontalGapRatio) / fontPx));
    int rows = Math.max(1, (int) (height * (1 - 2 * this.verticalGapRatio) / (fontPx * this.lineSpacing / 100f)));
    return Math.max(1, columns * rows);
  }

  private int estimatedPages(String text)
  {
    return Math.max(1, (int) Math.ceil(text.trim().length() / (double) charactersPerPage()));
  }

  private int pagesOf(int chapter)
  {
    if (chapter == this.chapterIndex && this.pagesFromScript > 0) {
      return this.pagesFromScript;
    }
    return estimatedPages(chapterTextOf(chapter));
  }

  private int pageOfOffset(int chapter, int offset)
  {
    int length = Math.max(1, chapterTextOf(chapter).length());
    int pages = pagesOf(chapter);
    return Math.max(0, Math.min(pages - 1, (int) ((long) offset * pages / length)));
  }

  private int pageFromChapterPosition(int chapter, double positionInChapter)
  {
    int pages = pagesOf(chapter);
    return Math.max(0, Math.min(pages - 1, (int) Math.round(positionInChapter * pages)));
  }

  private int startOffsetOfPage(int chapter, int page)
  {
    return (int) ((long) chapterTextOf(chapter).length() * page / pagesOf(chapter));
  }

  private static final int LAST_PAGE = Integer.MAX_VALUE;

  private void loadChapter(int index, int page)
  {
    if (this.book == null || index < 0 || index >= getNumberOfChaptersInBook()) {
      return;
    }
    if (this.stateListener != null) {
      this.stateListener.onStateChanged(StateListener.STATE_LOADING);
    }
    boolean changed = index != this.chapterIndex;
    if (changed) {
      stopPlayingParallel();
      this.chapterIndex = index;
      this.pagesFromScript = 0;
      this.chapterDoc = Jsoup.parse(readChapterSource(index));
      this.chapterText = textOf(this.chapterDoc);
      this.textCache.put(index, this.chapterText);
      this.parallels = readParallels(index);
    }
    int pages = pagesOf(index);
    this.pageIndex = page == LAST_PAGE ? pages - 1 : Math.max(0, Math.min(pages - 1, page));
    render();
    if (changed && this.pageMovedListener != null) {
      this.pageMovedListener.onChapterLoaded(index);
    }
    if (this.stateListener != null) {
      this.stateListener.onStateChanged(StateListener.STATE_READY);
    }
    showPage();
  }

  private static String hex(int color)
  {
    return String.format(Locale.US, "rgba(%d,%d,%d,%.2f)", Color.red(color), Color.green(color), Color.blue(color),
        (color >>> 24) == 0 ? 0.4f : Color.alpha(color) / 255f);
  }

  /** Builds the chapter's page (styles, marks, page script) and loads it into the WebView. */
  private void render()
  {
    if (this.chapterDoc == null) {
      return;
    }
    Document doc = this.chapterDoc.clone();
    List<int[]> marks = new ArrayList<int[]>();
    Highlights highlights = highlightsOfChapter();
    for (int i = 0; i < highlights.getSize(); i++) {
      Highlight h = highlights.getHighlight(i);
      marks.add(new int[] { h.startIndex, h.endIndex, h.color });
    }
    for (SearchResult sr : this.shownSearchResults) {
      if (sr.chapterIndex == this.chapterIndex) {
        marks.add(new int[] { sr.startOffset, sr.endOffset, 0x66FFFF00 });
      }
    }
    if (this.selection != null && this.selection.chapterIndex == this.chapterIndex) {
      marks.add(new int[] { this.selection.startIndex, this.selection.endIndex, this.selectionColor });
    }
    wrapMarks(doc, marks);
    int width = Math.max(1, (int) (getWidth() / getResources().getDisplayMetrics().density));
    int height = Math.max(1, (int) (getHeight() / getResources().getDisplayMetrics().density));
    StringBuilder css = new StringBuilder();
    css.append("html,body{margin:0;padding:0;}body{height:").append(height).append("px;")
        .append("-webkit-column-width:").append(width).append("px;column-width:").append(width).append("px;")
        .append("-webkit-column-gap:0;column-gap:0;overflow:hidden;box-sizing:border-box;")
        .append("padding:").append((int) (height * this.verticalGapRatio)).append("px ")
        .append((int) (width * this.horizontalGapRatio)).append("px;")
        .append("font-size:").append(this.fontSize).append("px;line-height:").append(this.lineSpacing).append("%;")
        .append("color:").append(hex(this.foregroundColor | 0xFF000000)).append(";background:")
        .append(hex(this.backgroundColor | 0xFF000000)).append(";");
    if (this.fontName != null && this.fontName.length() > 0) {
      css.append("font-family:'").append(this.fontName).append("';");
    }
    css.append("}img{max-width:100%;max-height:").append(height).append("px;}");
    doc.head().appendElement("style").appendText(css.toString());
    doc.body().appendElement("script").appendChild(new org.jsoup.nodes.DataNode(
        "window.addEventListener('load',function(){xhtmlControl.onPaged(Math.max(1,Math.round("
            + "document.body.scrollWidth/window.innerWidth)));});"));
    ItemRef ref = itemRef(this.chapterIndex);
    this.webView.loadDataWithBaseURL(ref == null ? null : "file://" + localPath(ref.fullPath), doc.outerHtml(), "text/html",
        "UTF-8", null);
  }

  /** Wraps each [start, end) text range of the marks into a coloured span. */
  private static void wrapMarks(Document doc, List<int[]> marks)
  {
    if (marks.isEmpty()) {
      return;
    }
    int offset = 0;
    for (TextNode node : textNodes(doc.body())) {
      String text = node.getWholeText();
      int nodeStart = offset;
      int nodeEnd = offset + text.length();
      offset = nodeEnd;
      java.util.TreeSet<Integer> cuts = new java.util.TreeSet<Integer>();
      cuts.add(0);
      cuts.add(text.length());
      boolean touched = false;
      for (int[] m : marks) {
        if (m[0] < nodeEnd && m[1] > nodeStart) {
          cuts.add(Math.max(0, m[0] - nodeStart));
          cuts.add(Math.min(text.length(), m[1] - nodeStart));
          touched = true;
        }
      }
      if (!touched) {
        continue;
      }
      Integer[] at = cuts.toArray(new Integer[0]);
      Node last = node;
      for (int i = 0; i + 1 < at.length; i++) {
        String part = text.substring(at[i], at[i + 1]);
        int colour = 0;
        boolean marked = false;
        for (int[] m : marks) {
          if (m[0] <= nodeStart + at[i] && m[1] >= nodeStart + at[i + 1]) {
            colour = m[2];
            marked = true;
          }
        }
        Node piece;
        if (marked) {
          Element span = new Element("span").attr("class", "xhtml-mark").attr("style", "background-color:" + hex(colour));
          span.appendChild(new TextNode(part));
          piece = span;
        } else {
          piece = new TextNode(part);
        }
        last.after(piece);
        last = piece;
      }
      node.remove();
    }
  }

  private void showPage()
  {
    int x = this.pageIndex * Math.max(1, (int) (getWidth() / getResources().getDisplayMetrics().density));
    this.webView.evaluateJavascript("window.scrollTo(" + x + ",0);", null);
    invalidate();
    if (this.pageMovedListener != null && this.book != null) {
      this.pageMovedListener.onPageMoved(getPageInformation());
    }
  }

  private Highlights highlightsOfChapter()
  {
    Highlights highlights = null;
    if (this.highlightListener != null) {
      highlights = this.highlightListener.getHighlightsForChapter(this.chapterIndex);
    }
    return highlights == null ? new Highlights() : highlights;
  }

  @Override
  protected void dispatchDraw(Canvas canvas)
  {
    super.dispatchDraw(canvas);
    if (this.bookmarkListener != null && this.book != null) {
      boolean marked = this.bookmarkListener.isBookmarked(getPageInformation());
      Bitmap bitmap = this.bookmarkListener.getBookmarkBitmap(marked);
      Rect rect = this.bookmarkListener.getBookmarkRect(marked);
      if (bitmap != null && rect != null) {
        canvas.drawBitmap(bitmap, null, rect, null);
      }
    }
  }

  // ------------------------------------------------------------------ touch entry points

  /**
   * A tap at (x, y): on the bookmark corner it tells the bookmark listener; else the side areas
   * turn the page and the middle goes to the click listener.
   */
  public void tap(int x, int y)
  {
    if (this.bookmarkListener != null && this.book != null) {
      boolean marked = this.bookmarkListener.isBookmarked(getPageInformation());
      Rect rect = this.bookmarkListener.getBookmarkRect(marked);
      if (rect != null && rect.contains(x, y)) {
        this.bookmarkListener.onBookmarkHit(getPageInformation(), marked);
        invalidate();
        return;
      }
    }
    int width = getWidth();
    if (x < width * this.navigationAreaWidthRatio) {
      gotoPrevPageInChapter();
    } else if (x > width * (1 - this.navigationAreaWidthRatio)) {
      gotoNextPageInChapter();
    } else if (this.clickListener != null) {
      this.clickListener.onClick(x, y);
    }
  }

  /**
   * A long press at (x, y): on a highlight it tells the highlight listener; else the sentence
   * there is selected and the selection listener hears of it.
   */
  public void selectAt(int x, int y)
  {
    if (this.chapterDoc == null || this.chapterText.length() == 0) {
      return;
    }
    int start = startOffsetOfPage(this.chapterIndex, this.pageIndex);
    int end = startOffsetOfPage(this.chapterIndex, this.pageIndex + 1);
    double share = getHeight() > 0 ? Math.max(0, Math.min(1, y / (double) getHeight())) : 0;
    int offset = Math.min(this.chapterText.length() - 1, start + (int) ((end - start) * share));
    Highlights highlights = highlightsOfChapter();
    for (int i = 0; i < highlights.getSize(); i++) {
      Highlight h = highlights.getHighlight(i);
      if (offset >= h.startIndex && offset < h.endIndex && this.highlightListener != null) {
        Rect rect = new Rect(x, y, x + 1, y + 1);
        this.highlightListener.onHighlightHit(h, x, y, rect, rect);
        return;
      }
    }
    String stops = "。！？!?.\n";
    int s = offset;
    while (s > 0 && stops.indexOf(this.chapterText.charAt(s - 1)) == -1) {
      s--;
    }
    int e = offset;
    while (e < this.chapterText.length() && stops.indexOf(this.chapterText.charAt(e)) == -1) {
      e++;
    }
    if (e < this.chapterText.length()) {
      e++;
    }
    while (s < e && Character.isWhitespace(this.chapterText.charAt(s))) {
      s++;
    }
    while (e > s && Character.isWhitespace(this.chapterText.charAt(e - 1))) {
      e--;
    }
    if (s >= e) {
      return;
    }
    Highlight h = new Highlight();
    h.bookCode = this.bookCode;
    h.chapterIndex = this.chapterIndex;
    h.startIndex = s;
    h.endIndex = e;
    h.text = this.chapterText.substring(s, e);
    h.color = this.selectionColor;
    h.pagePositionInChapter = this.pageIndex / (double) pagesOf(this.chapterIndex);
    h.pagePositionInBook = getPageInformation().pagePositionInBook;
    this.selection = h;
    render();
    if (this.selectionListener != null) {
      int line = (int) (this.fontSize * getResources().getDisplayMetrics().scaledDensity * this.lineSpacing / 100f);
      Rect startRect = new Rect(0, Math.max(0, y - line), x, y);
      Rect endRect = new Rect(x, y, Math.max(x + 1, getWidth()), y + line);
      this.selectionListener.selectionStarted(h, startRect, endRect);
      this.selectionListener.selectionEnded(h, startRect, endRect);
    }
  }

  /** Drops the current selection. */
  public void cancelSelection()
  {
    if (this.selection != null) {
      this.selection = null;
      render();
      if (this.selectionListener != null) {
        this.selectionListener.selectionCancelled();
      }
    }
  }

  // ------------------------------------------------------------------ highlights

  /** Makes the current selection a highlight with the colour and note given. */
  public void markSelection(int color, String note)
  {
    Highlight h = this.selection;
    if (h == null) {
      return;
    }
    this.selection = null;
    h.color = color;
    h.note = note;
    h.isNote = note != null && note.length() > 0;
    h.datetime = now();
    if (this.highlightListener != null) {
      this.highlightListener.onHighlightInserted(h);
    }
    render();
  }

  public void changeHighlightColor(Highlight highlight, int newColor)
  {
    highlight.color = newColor;
    if (this.highlightListener != null) {
      this.highlightListener.onHighlightUpdated(highlight);
    }
    render();
  }

  public void changeHighlightNote(Highlight highlight, String text)
  {
    highlight.note = text;
    highlight.isNote = text != null && text.length() > 0;
    if (this.highlightListener != null) {
      this.highlightListener.onHighlightUpdated(highlight);
    }
    render();
  }

  public void deleteHighlight(Highlight highlight)
  {
    if (this.highlightListener != null) {
      this.highlightListener.onHighlightDeleted(highlight);
    }
    render();
  }

  public Rect getStartRect(Highlight highlight)
  {
    return rectOf(highlight.chapterIndex, highlight.startIndex);
  }

  public Rect getEndRect(Highlight highlight)
  {
    return rectOf(highlight.chapterIndex, highlight.endIndex);
  }

  /** Where an offset of the shown page lies (by its share of the page's text). */
  private Rect rectOf(int chapter, int offset)
  {
    if (chapter != this.chapterIndex || getHeight() == 0) {
      return new Rect();
    }
    int start = startOffsetOfPage(chapter, this.pageIndex);
    int end = Math.max(start + 1, startOffsetOfPage(chapter, this.pageIndex + 1));
    int y = (int) (getHeight() * Math.max(0, Math.min(1, (offset - start) / (double) (end - start))));
    int line = (int) (this.fontSize * getResources().getDisplayMetrics().scaledDensity);
    return new Rect(0, y, getWidth(), y + line);
  }

  public void gotoPageByHighlight(Highlight highlight)
  {
    loadChapter(highlight.chapterIndex, pageOfOffset(highlight.chapterIndex, highlight.startIndex));
  }

  public void useDOMForHighlight(boolean isUsingDOMForHighlight)
  {
    this.usingDOMForHighlight = isUsingDOMForHighlight;
  }

  // ------------------------------------------------------------------ position

  public int getChapterIndex()
  {
    return this.chapterIndex;
  }

  public String getChapterTitle(int index)
  {
    if (this.book == null) {
      return "";
    }
    String title = this.book.getChapterTitle(index);
    if (title == null || title.length() == 0) {
      for (int i = 0; i < this.book.navMap.getSize(); i++) {
        NavPoint np = this.book.navMap.getNavPoint(i);
        if (np.chapterIndex == index) {
          return np.text;
        }
      }
    }
    return title;
  }

  public int getNumberOfChaptersInBook()
  {
    return this.book == null ? 0 : this.book.spine.size();
  }

  public int getNumberOfChapters()
  {
    return getNumberOfChaptersInBook();
  }

  public int getNumberOfPagesInChapter()
  {
    return this.chapterIndex < 0 ? 0 : pagesOf(this.chapterIndex);
  }

  public int pageCountInChapter()
  {
    return getNumberOfPagesInChapter();
  }

  public int getPageIndexInChapter()
  {
    return this.pageIndex;
  }

  public int pageIndexInChapter()
  {
    return this.pageIndex;
  }

  public int getNumberOfPagesInBook()
  {
    int pages = 0;
    for (int i = 0; i < getNumberOfChaptersInBook(); i++) {
      pages += pagesOf(i);
    }
    return pages;
  }

  public int getPageIndexInBook()
  {
    int pages = 0;
    for (int i = 0; i < this.chapterIndex; i++) {
      pages += pagesOf(i);
    }
    return pages + this.pageIndex;
  }

  public int getStartIndexInPage()
  {
    return this.chapterIndex < 0 ? 0 : startOffsetOfPage(this.chapterIndex, this.pageIndex);
  }

  public int getEndIndexInPage()
  {
    return this.chapterIndex < 0 ? 0 : startOffsetOfPage(this.chapterIndex, this.pageIndex + 1);
  }

  public PageInformation getPageInformation()
  {
    return pageInformation(this.chapterIndex, this.pageIndex);
  }

  public PageInformation getPageInformation(double pagePositionInBook)
  {
    int count = Math.max(1, getNumberOfChaptersInBook());
    double position = Math.max(0, Math.min(0.999999, pagePositionInBook)) * count;
    int chapter = (int) position;
    return pageInformation(chapter, pageFromChapterPosition(chapter, position - chapter));
  }

  public PageInformation getPageInformationByPageIndex(int pageIndexInBook)
  {
    int rest = pageIndexInBook;
    for (int i = 0; i < getNumberOfChaptersInBook(); i++) {
      int pages = pagesOf(i);
      if (rest < pages) {
        return pageInformation(i, rest);
      }
      rest -= pages;
    }
    return pageInformation(Math.max(0, getNumberOfChaptersInBook() - 1), LAST_PAGE);
  }

  private PageInformation pageInformation(int chapter, int page)
  {
    PageInformation pi = new PageInformation();
    pi.bookCode = this.bookCode;
    pi.chapterIndex = chapter;
    pi.numberOfChaptersInBook = getNumberOfChaptersInBook();
    if (chapter < 0 || this.book == null) {
      return pi;
    }
    int pages = pagesOf(chapter);
    page = Math.max(0, Math.min(pages - 1, page));
    String text = chapterTextOf(chapter);
    pi.chapterTitle = getChapterTitle(chapter);
    pi.pageIndex = page;
    pi.numberOfPagesInChapter = pages;
    pi.pagePositionInChapter = page / (double) pages;
    pi.pagePositionInBook = (chapter + pi.pagePositionInChapter) / Math.max(1, pi.numberOfChaptersInBook);
    pi.startIndex = startOffsetOfPage(chapter, page);
    pi.endIndex = startOffsetOfPage(chapter, page + 1);
    pi.firstCharacterOffsetInPage = pi.startIndex;
    pi.textLengthInPage = pi.endIndex - pi.startIndex;
    String pageText = text.substring(pi.startIndex, Math.max(pi.startIndex, Math.min(text.length(), pi.endIndex)))
        .replaceAll("\\s+", " ").trim();
    pi.pageDescription = pageText.length() > 100 ? pageText.substring(0, 100) : pageText;
    if (chapter == this.chapterIndex) {
      pi.pageIndexInBook = getPageIndexInBook() - this.pageIndex + page;
      Highlights inPage = new Highlights();
      Highlights all = highlightsOfChapter();
      for (int i = 0; i < all.getSize(); i++) {
        Highlight h = all.getHighlight(i);
        if (h.startIndex < pi.endIndex && h.endIndex > pi.startIndex) {
          inPage.addHighlight(h);
        }
      }
      pi.highlightsInPage = inPage;
    }
    return pi;
  }

  public void gotoNextPageInChapter()
  {
    if (this.chapterIndex < 0) {
      return;
    }
    if (this.pageIndex < pagesOf(this.chapterIndex) - 1) {
      this.pageIndex++;
      showPage();
    } else if (this.chapterIndex < getNumberOfChaptersInBook() - 1) {
      loadChapter(this.chapterIndex + 1, 0);
    }
  }

  public void gotoPrevPageInChapter()
  {
    if (this.chapterIndex < 0) {
      return;
    }
    if (this.pageIndex > 0) {
      this.pageIndex--;
      showPage();
    } else if (this.chapterIndex > 0) {
      loadChapter(this.chapterIndex - 1, LAST_PAGE);
    }
  }

  public void gotoPageInChapter(int pageIndex)
  {
    loadChapter(this.chapterIndex, pageIndex);
  }

  public void gotoPageByPosition(double pagePositionInBook)
  {
    PageInformation pi = getPageInformation(pagePositionInBook);
    loadChapter(pi.chapterIndex, pi.pageIndex);
  }

  public void setStartPositionInBook(double startPositionInBook)
  {
    this.startPositionInBook = startPositionInBook;
  }

  public NavPoints getNavPoints()
  {
    return this.book == null ? new NavPoints() : this.book.navMap;
  }

  public void gotoPageByNavPoint(NavPoint navPoint)
  {
    int page = 0;
    if (navPoint.hashLocation != null && navPoint.hashLocation.length() > 0) {
      if (navPoint.chapterIndex != this.chapterIndex) {
        loadChapter(navPoint.chapterIndex, 0);
      }
      Document copy = this.chapterDoc == null ? null : this.chapterDoc.clone();
      Element target = copy == null ? null : copy.getElementById(navPoint.hashLocation);
      if (target != null) {
        String marker = "\uE000xhtml-anchor\uE000";
        target.before(new TextNode(marker));
        page = pageOfOffset(navPoint.chapterIndex, Math.max(0, textOf(copy).indexOf(marker)));
      }
    }
    loadChapter(navPoint.chapterIndex, page);
  }

  public void gotoPageByNavPointIndex(int index)
  {
    NavPoint np = getNavPoints().getNavPoint(index);
    if (np != null) {
      gotoPageByNavPoint(np);
    }
  }

  // ------------------------------------------------------------------ search

  public void searchKey(final String key)
  {
    stopSearch();
    this.searchStopped = false;
    this.searchPaused = false;
    if (key == null || key.length() == 0 || this.book == null) {
      return;
    }
    final int count = getNumberOfChaptersInBook();
    final String[] texts = new String[count];
    for (int i = 0; i < count; i++) {
      texts[i] = chapterTextOf(i);
    }
    final int perPage = charactersPerPage();
    new Thread(new Runnable() {
      public void run() {
        int found = 0;
        String needle = key.toLowerCase(Locale.getDefault());
        for (int chapter = 0; chapter < count && !searchStopped; chapter++) {
          String text = texts[chapter];
          String hay = text.toLowerCase(Locale.getDefault());
          int pages = Math.max(1, (int) Math.ceil(text.trim().length() / (double) perPage));
          int inChapter = 0;
          int at = hay.indexOf(needle);
          while (at >= 0 && !searchStopped) {
            waitWhilePaused();
            found++;
            inChapter++;
            final SearchResult sr = result(chapter, texts, pages, at, at + key.length(), inChapter, found);
            handler.post(new Runnable() {
              public void run() {
                if (searchListener != null && !searchStopped) {
                  searchListener.onKeySearched(sr);
                }
              }
            });
            at = hay.indexOf(needle, at + needle.length());
          }
          final SearchResult end = result(chapter, texts, pages, -1, -1, inChapter, found);
          handler.post(new Runnable() {
            public void run() {
              if (searchListener != null && !searchStopped) {
                searchListener.onSearchFinishedForChapter(end);
              }
            }
          });
        }
        final SearchResult last = result(Math.max(0, count - 1), texts, 1, -1, -1, 0, found);
        handler.post(new Runnable() {
          public void run() {
            if (searchListener != null && !searchStopped) {
              searchListener.onSearchFinished(last);
            }
          }
        });
      }
    }, "xhtml-search").start();
  }

  private SearchResult result(int chapter, String[] texts, int pages, int start, int end, int inChapter, int found)
  {
    SearchResult sr = new SearchResult();
    sr.chapterIndex = chapter;
    sr.chapterTitle = this.book.getChapterTitle(chapter);
    sr.numberOfChaptersInBook = texts.length;
    sr.numberOfPagesInChapter = pages;
    sr.numberOfSearchedInChapter = inChapter;
    sr.numberOfSearched = found;
    sr.startOffset = start;
    sr.endOffset = end;
    sr.uniqueIndex = -1;
    if (start >= 0) {
      String text = texts[chapter];
      sr.pageIndex = Math.min(pages - 1, (int) ((long) start * pages / Math.max(1, text.length())));
      sr.pagePositionInChapter = sr.pageIndex / (double) pages;
      sr.pagePositionInBook = (chapter + sr.pagePositionInChapter) / Math.max(1, texts.length);
      sr.text = text.substring(Math.max(0, start - 20), Math.min(text.length(), end + 20)).replaceAll("\\s+", " ").trim();
    } else {
      sr.pageIndex = -1;
      sr.text = "";
    }
    return sr;
  }

  private void waitWhilePaused()
  {
    synchronized (this.searchLock) {
      while (this.searchPaused && !this.searchStopped) {
        try {
          this.searchLock.wait();
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }

  public void pauseSearch()
  {
    this.searchPaused = true;
  }

  public void searchMore()
  {
    synchronized (this.searchLock) {
      this.searchPaused = false;
      this.searchLock.notifyAll();
    }
  }

  public void stopSearch()
  {
    synchronized (this.searchLock) {
      this.searchStopped = true;
      this.searchPaused = false;
      this.searchLock.notifyAll();
    }
  }

  public void gotoPageBySearchResult(SearchResult searchResult)
  {
    gotoPageBySearchResult(searchResult, null, 0);
  }

  public void gotoPageBySearchResult(SearchResult searchResult, int index)
  {
    gotoPageBySearchResult(searchResult, null, index);
  }

  public void gotoPageBySearchResult(SearchResult searchResult, ArrayList params)
  {
    gotoPageBySearchResult(searchResult, params, 0);
  }

  /** Goes to the hit's page and marks the hit (and the other results given) in the text. */
  public void gotoPageBySearchResult(SearchResult searchResult, ArrayList params, int index)
  {
    this.shownSearchResults.clear();
    this.shownSearchResults.add(searchResult);
    if (params != null) {
      for (Object o : params) {
        if (o instanceof SearchResult) {
          this.shownSearchResults.add((SearchResult) o);
        }
      }
    }
    if (searchResult.chapterIndex == this.chapterIndex) {
      render();
    }
    loadChapter(searchResult.chapterIndex, pageOfOffset(searchResult.chapterIndex, Math.max(0, searchResult.startOffset)));
  }

  public boolean areHighlighsForSearchResultsDisplayed()
  {
    return !this.shownSearchResults.isEmpty();
  }

  public void clearHighlightsForSearchResults()
  {
    if (!this.shownSearchResults.isEmpty()) {
      this.shownSearchResults.clear();
      render();
    }
  }

  // ------------------------------------------------------------------ nodes of the chapter

  private Element node(int uniqueIndex)
  {
    if (this.chapterDoc == null) {
      return null;
    }
    org.jsoup.select.Elements all = this.chapterDoc.body().getAllElements();
    return uniqueIndex >= 0 && uniqueIndex < all.size() ? all.get(uniqueIndex) : null;
  }

  private static String abbreviate(String s, int length)
  {
    return s == null || length <= 0 || s.length() <= length ? s : s.substring(0, length);
  }

  public String getNodeName(int uniqueIndex, int abbreviateLength)
  {
    Element e = node(uniqueIndex);
    return e == null ? null : abbreviate(e.tagName(), abbreviateLength);
  }

  public String getNodeNameByUniqueIndex(int uniqueIndex)
  {
    return getNodeName(uniqueIndex, 0);
  }

  public String getNodeSource(int uniqueIndex, int abbreviateLength)
  {
    Element e = node(uniqueIndex);
    return e == null ? null : abbreviate(e.outerHtml(), abbreviateLength);
  }

  public String getNodeText(int uniqueIndex, int abbreviateLength)
  {
    Element e = node(uniqueIndex);
    return e == null ? null : abbreviate(e.text(), abbreviateLength);
  }

  public String getNodeTextByUniqueIndex(int uniqueIndex)
  {
    return getNodeText(uniqueIndex, 0);
  }

  public String execute(String statement)
  {
    this.webView.evaluateJavascript(statement, null);
    return null;
  }

  public void changeElementColor(String xpath, String clName)
  {
    this.coloredElement = xpath;
    execute("(function(){var r=document.evaluate(" + quote(xpath) + ",document,null,9,null).singleNodeValue;"
        + "if(r){r.setAttribute('data-xhtml-class',r.className);r.className+=' '+" + quote(clName) + ";}})();");
  }

  public void restoreElementColor()
  {
    if (this.coloredElement != null) {
      execute("(function(){var r=document.evaluate(" + quote(this.coloredElement) + ",document,null,9,null).singleNodeValue;"
          + "if(r){r.className=r.getAttribute('data-xhtml-class')||'';}})();");
      this.coloredElement = null;
    }
  }

  private static String quote(String s)
  {
    return "'" + (s == null ? "" : s.replace("\\", "\\\\").replace("'", "\\'")) + "'";
  }

  // ------------------------------------------------------------------ paging information

  public PagingInformation makePagingInformation(int chapterIndex)
  {
    PagingInformation pgi = new PagingInformation();
    pgi.bookCode = this.bookCode;
    pgi.chapterIndex = chapterIndex;
    pgi.fontName = this.fontName;
    pgi.fontSize = this.fontSize;
    pgi.lineSpacing = this.lineSpacing;
    pgi.verticalGapRatio = this.verticalGapRatio;
    pgi.horizontalGapRatio = this.horizontalGapRatio;
    pgi.isPortrait = getHeight() >= getWidth();
    pgi.isDoublePagedForLandscape = this.doublePagedForLandscape;
    pgi.width = getWidth();
    pgi.height = getHeight();
    pgi.numberOfPagesInChapter = this.book == null ? 0 : pagesOf(chapterIndex);
    return pgi;
  }

  private void runPaging()
  {
    if (this.pagingListener == null || this.book == null) {
      return;
    }
    this.pagingListener.onPagingStarted(this.bookCode);
    for (int i = 0; i < getNumberOfChaptersInBook(); i++) {
      this.pagingListener.onPaged(makePagingInformation(i));
    }
    this.pagingListener.onPagingFinished(this.bookCode);
  }

  public boolean isGlobalPagination()
  {
    return this.globalPagination;
  }

  public void setGlobalPagination(boolean isGlobalPagination)
  {
    this.globalPagination = isGlobalPagination;
    if (isGlobalPagination && this.opened) {
      runPaging();
    }
  }

  // ------------------------------------------------------------------ look

  private void relayout()
  {
    this.textCache.clear();
    if (this.chapterIndex >= 0) {
      double position = this.pageIndex / (double) pagesOf(this.chapterIndex);
      this.pagesFromScript = 0;
      this.pageIndex = pageFromChapterPosition(this.chapterIndex, position);
      render();
      showPage();
    }
  }

  public void setFont(String fontName, int fontSize)
  {
    this.fontName = fontName;
    this.fontSize = fontSize;
  }

  public void setFontName(String fontName)
  {
    this.fontName = fontName;
  }

  public void setFontSize(int fontSize)
  {
    this.fontSize = fontSize;
  }

  public void setLineSpacing(int spacing)
  {
    this.lineSpacing = spacing;
  }

  public void changeFont(String fontName, int fontSize)
  {
    setFont(fontName, fontSize);
    relayout();
  }

  public void changeFont(String fontName, int fontSize, int lineSpacing)
  {
    setFont(fontName, fontSize);
    this.lineSpacing = lineSpacing;
    relayout();
  }

  public void changeFontName(String fontName)
  {
    this.fontName = fontName;
    relayout();
  }

  public void changeFontSize(int fontSize)
  {
    this.fontSize = fontSize;
    relayout();
  }

  public void changeLineSpacing(int lineSpacing)
  {
    this.lineSpacing = lineSpacing;
    relayout();
  }

  @Override
  public void setBackgroundColor(int color)
  {
    this.backgroundColor = color;
    super.setBackgroundColor(color);
  }

  public void setForegroundColor(int color)
  {
    this.foregroundColor = color;
  }

  public void changeBackgroundColor(int color)
  {
    setBackgroundColor(color);
    render();
  }

  public void changeForegroundColor(int color)
  {
    this.foregroundColor = color;
    render();
  }

  public void setHorizontalGapRatio(double ratio)
  {
    this.horizontalGapRatio = ratio;
  }

  public void setVerticalGapRatio(double ratio)
  {
    this.verticalGapRatio = ratio;
  }

  public void setSelectionColor(int color)
  {
    this.selectionColor = color;
  }

  public void setSelectorColor(int color)
  {
    this.selectorColor = color;
  }

  public void setNavigationAreaWidthRatio(float ratio)
  {
    this.navigationAreaWidthRatio = ratio;
  }

  public void setBackgroundForLandscape(Bitmap bitmap, Rect exposedRect, Rect displayingRect)
  {
    if (getWidth() > getHeight() && bitmap != null) {
      setBackground(new BitmapDrawable(getResources(), bitmap));
    }
  }

  public void setBackgroundForPortrait(Bitmap bitmap, Rect exposedRect, Rect displayingRect)
  {
    if (getWidth() <= getHeight() && bitmap != null) {
      setBackground(new BitmapDrawable(getResources(), bitmap));
    }
  }

  public void setPagesCenterImage(Bitmap pagesCenterImage)
  {
    this.pagesCenterImage = pagesCenterImage;
  }

  public void setPagesStackImage(Bitmap pagesStackImage)
  {
    this.pagesStackImage = pagesStackImage;
  }

  public void setPageTransition(PageTransition pt)
  {
    this.pageTransition = pt;
  }

  public void setCurlQuality(double quality)
  {
    this.curlQuality = quality;
  }

  public void setDoublePagedForLandscape(boolean doublePaged)
  {
    this.doublePagedForLandscape = doublePaged;
  }

  public boolean isFingerTraction()
  {
    return this.fingerTraction;
  }

  public void setFingerTractionForSlide(boolean fingerTractionForSlide)
  {
    this.fingerTraction = fingerTractionForSlide;
  }

  public void setImmersiveMode(boolean isImmersiveMode)
  {
    this.immersiveMode = isImmersiveMode;
  }

  public void setRotationLocked(boolean isRotationLocked)
  {
    this.rotationLocked = isRotationLocked;
  }

  public void lockRotation()
  {
    this.rotationLocked = true;
  }

  public void unlockRotation()
  {
    this.rotationLocked = false;
  }

  public boolean isRTL()
  {
    return this.book != null && this.book.isRTL;
  }

  public boolean isVerticalWriting()
  {
    return this.book != null && this.book.isVerticalWriting;
  }

  public void reload()
  {
    int chapter = this.chapterIndex;
    int page = this.pageIndex;
    this.chapterIndex = -1;
    loadChapter(chapter, page);
  }

  public void repaint()
  {
    invalidate();
  }

  public void repaintAll()
  {
    render();
    showPage();
  }

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params)
  {
    super.setLayoutParams(params);
  }

  /** No licence server is reached: the control is never licensed. */
  public boolean isLicensed()
  {
    return false;
  }

  public void setLicenseKey(String key)
  {
    this.licenseKey = key;
  }

  public String getVersion()
  {
    return Setting.getVersion();
  }

  public void debug0(String text) { Setting.debug(text); }
  public void debug1(String text) { Setting.debug(text); }
  public void debug2(String text) { Setting.debug(text); }
  public void debug3(String text) { Setting.debug(text); }
  public void debug4(String text) { Setting.debug(text); }
  public void debug5(String text) { Setting.debug(text); }

  // ------------------------------------------------------------------ media overlay

  private ArrayList<Parallel> readParallels(int chapter)
  {
    ArrayList<Parallel> list = new ArrayList<Parallel>();
    ItemRef ref = itemRef(chapter);
    if (ref == null || !ref.hasMediaOverlay) {
      return list;
    }
    try {
      MediaSequence sequence = this.book.parseMediaOverlay(ref);
      if (sequence != null) {
        flatten(sequence, list);
      }
    } catch (Exception e) {
      Setting.debug("no media overlay: " + e.getMessage());
    }
    for (int i = 0; i < list.size(); i++) {
      list.get(i).parallelIndex = i;
    }
    return list;
  }

  private static void flatten(MediaSequence sequence, ArrayList<Parallel> list)
  {
    for (ParallelBase child : sequence.children) {
      if (child instanceof Parallel) {
        list.add((Parallel) child);
      } else if (child instanceof MediaSequence) {
        flatten((MediaSequence) child, list);
      }
    }
  }

  public boolean isMediaOverlayAvailable()
  {
    return !this.parallels.isEmpty();
  }

  public int parallelCountInChapter()
  {
    return this.parallels.size();
  }

  public Parallel getParallelByIndex(int parallelIndex)
  {
    return parallelIndex >= 0 && parallelIndex < this.parallels.size() ? this.parallels.get(parallelIndex) : null;
  }

  public void playParallelByIndex(int parallelIndex)
  {
    Parallel parallel = getParallelByIndex(parallelIndex);
    if (parallel != null) {
      playParallel(parallel);
    }
  }

  public void playFirstParallelInPage()
  {
    playParallelByIndex(0);
  }

  /** Plays the parallel's audio clip; its end starts the next one (or ends the overlay). */
  public void playParallel(final Parallel parallel)
  {
    stopPlayer();
    this.playingParallel = parallel;
    this.playingStarted = true;
    this.playingPaused = false;
    try {
      ItemRef ref = itemRef(this.chapterIndex);
      String dir = new File(localPath(ref.mediaOverlayPath)).getParent();
      this.mediaPlayer = new MediaPlayer();
      this.mediaPlayer.setDataSource(new File(dir, parallel.position.source).getPath());
      this.mediaPlayer.prepare();
      this.mediaPlayer.seekTo((int) (parallel.position.start * 1000));
      this.mediaPlayer.start();
    } catch (Exception e) {
      Setting.debug("cannot play " + parallel.position.source + ": " + e.getMessage());
    }
    if (this.mediaOverlayListener != null) {
      this.mediaOverlayListener.onParallelStarted(parallel);
    }
    long length = (long) Math.max(0, (parallel.position.end - parallel.position.start) * 1000);
    this.handler.postDelayed(this.parallelEnd, length);
  }

  private final Runnable parallelEnd = new Runnable() {
    public void run() {
      Parallel ended = playingParallel;
      if (ended == null) {
        return;
      }
      if (mediaOverlayListener != null) {
        mediaOverlayListener.onParallelEnded(ended);
      }
      playNextParallel();
    }
  };

  public void playNextParallel()
  {
    int next = this.playingParallel == null ? 0 : this.playingParallel.parallelIndex + 1;
    if (next < this.parallels.size()) {
      playParallelByIndex(next);
    } else {
      stopPlayingParallel();
      if (this.mediaOverlayListener != null) {
        this.mediaOverlayListener.onParallelsEnded();
      }
    }
  }

  public void playPrevParallel()
  {
    int prev = this.playingParallel == null ? 0 : this.playingParallel.parallelIndex - 1;
    playParallelByIndex(Math.max(0, prev));
  }

  public void pausePlayingParallel()
  {
    if (this.playingStarted && !this.playingPaused) {
      this.playingPaused = true;
      this.handler.removeCallbacks(this.parallelEnd);
      if (this.mediaPlayer != null) {
        this.mediaPlayer.pause();
      }
    }
  }

  public void resumePlayingParallel()
  {
    if (this.playingStarted && this.playingPaused && this.playingParallel != null) {
      playParallel(this.playingParallel);
    }
  }

  public void stopPlayingParallel()
  {
    stopPlayer();
    this.playingParallel = null;
    this.playingStarted = false;
    this.playingPaused = false;
  }

  private void stopPlayer()
  {
    this.handler.removeCallbacks(this.parallelEnd);
    if (this.mediaPlayer != null) {
      try {
        this.mediaPlayer.release();
      } catch (Exception e) {
        Setting.debug(e.getMessage());
      }
      this.mediaPlayer = null;
    }
  }

  public boolean isPlayingStarted()
  {
    return this.playingStarted;
  }

  public boolean isPlayingPaused()
  {
    return this.playingPaused;
  }

  public void setSequenceBasedForMediaOverlay(boolean isSequenceBasedForMediaOverlay)
  {
    this.sequenceBasedForMediaOverlay = isSequenceBasedForMediaOverlay;
  }

  // ------------------------------------------------------------------ listeners

  public void setBookmarkListener(BookmarkListener bookmarkListener) { this.bookmarkListener = bookmarkListener; }
  public void setClickListener(ClickListener clickListener) { this.clickListener = clickListener; }
  public void setContentListener(ContentListener contentListener) { this.contentListener = contentListener; }
  public void setHighlightListener(HighlightListener highlightListener) { this.highlightListener = highlightListener; }
  public void setMediaOverlayListener(MediaOverlayListener mediaOverlayListener) { this.mediaOverlayListener = mediaOverlayListener; }
  public void setPageMovedListener(PageMovedListener pageMovedListener) { this.pageMovedListener = pageMovedListener; }
  public void setPagingListener(PagingListener pagingListener) { this.pagingListener = pagingListener; }
  public void setSearchListener(SearchListener searchListener) { this.searchListener = searchListener; }
  public void setSelectionListener(SelectionListener selectionListener) { this.selectionListener = selectionListener; }
  public void setStateListener(StateListener stateListener) { this.stateListener = stateListener; }

  private static String now()
  {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
  }
}
