/*
 * Loads an EPUB's metadata and copies it into public fields. Each argument constructor runs
 * mainProcess, and so does makeInformation after the no-argument constructor and setters.
 * mainProcess picks a random port and starts a LocalServer over the base directory, which reads
 * files through a ContentListener or ContentProvider. It then starts a LoadTask and blocks,
 * polling book.parsed every 10 ms, before copying metadata, layout flags and the cover item out of
 * the Book. The server is then stopped, unless a cover item and a non-empty cover path exist; in
 * that case a CoverDownloadTask starts and the server stays up.
 */
package android.support.xhtml;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BookInformation {
    /**
     * Created as a MainHandler only by the ContentListener variant of mainProcess, and passed to
     * LocalServer by startServer.
     */
    private Handler handler;
    private LocalServer server;
    /**
     * Chosen in mainProcess before the server starts; the same value goes to the LocalServer and
     * to the Book parse calls in loadEpub2 and loadEpubXml.
     */
    int port;

    private Book book;
    
    /**
     * Read only by makeInformation; the argument constructors store their directory in
     * book.baseDirectory, not here.
     */
    private String baseDirectory = "";
    private String coverPath;
    
    /**
     * Both are set only through the setters below and read only by makeInformation, which uses the
     * listener when both are set.
     */
    private ContentListener contentListener;
    private ContentProvider contentProvider;

    /**
     * Creates only the Book; nothing is served or parsed until the setters have been called and
     * makeInformation runs.
     */
    public BookInformation() {
        this.book = new Book();
    }
    
    /**
     * The argument constructors all forward to mainProcess, with parseNavMapEnabled defaulting to
     * false and coverPath to null, and return only after the book has been parsed.
     */
    public BookInformation(String fileName, String baseDirectory, ContentListener contentListener) {
        mainProcess(fileName, baseDirectory, contentListener, false, null);
    }
    
    public BookInformation(String fileName, String baseDirectory, ContentListener contentListener, boolean parseNavMapEnabled) {
        mainProcess(fileName, baseDirectory, contentListener, parseNavMapEnabled, null);
    }
    
    public BookInformation(String fileName, String baseDirectory, ContentListener contentListener, String coverPath) {
        mainProcess(fileName, baseDirectory, contentListener, false, coverPath);
    }
    
    public BookInformation(String fileName, String baseDirectory, ContentListener contentListener, boolean parseNavMapEnabled, String coverPath) {
        mainProcess(fileName, baseDirectory, contentListener, parseNavMapEnabled, coverPath);
    }
    
    /**
     * The ContentProvider overloads mirror the ContentListener ones; only the source the local
     * server reads files from differs.
     */
    public BookInformation(String fileName, String baseDirectory, ContentProvider contentProvider) {
        mainProcess(fileName, baseDirectory, contentProvider, false, null);
    }
    
    public BookInformation(String fileName, String baseDirectory, ContentProvider contentProvider, boolean parseNavMapEnabled) {
        mainProcess(fileName, baseDirectory, contentProvider, parseNavMapEnabled, null);
    }
    
    public BookInformation(String fileName, String baseDirectory, ContentProvider contentProvider, String coverPath) {
        mainProcess(fileName, baseDirectory, contentProvider, false, coverPath);
    }
    
    public BookInformation(String fileName, String baseDirectory, ContentProvider contentProvider, boolean parseNavMapEnabled, String coverPath) {
        mainProcess(fileName, baseDirectory, contentProvider, parseNavMapEnabled, coverPath);
    }

    /**
     * Stored by mainProcess or its setter and passed back into mainProcess by makeInformation;
     * nothing else in this class reads it.
     */
    boolean parseNavMapEnabled = false;
    
    /**
     * Synchronized, so two runs on the same instance cannot interleave their port, server and Book
     * updates.
     */
    private synchronized void mainProcess(String fileName, String baseDirectory, ContentListener contentListener, boolean parseNavMapEnabled, String coverPath) {
        this.handler = new MainHandler(this);
        this.parseNavMapEnabled = parseNavMapEnabled;
        
        this.port = Setting.getRandomPort();
        this.fileName = fileName;
        // The argument constructors arrive here with book still null, because only the no-argument
        // constructor creates one; makeInformation reuses the existing Book.
        if (this.book == null)
            this.book = new Book();
        
        this.book.fileName = fileName;
        this.book.baseDirectory = baseDirectory;

        // startServer catches and logs its own failures, so loading continues even if no server
        // could be started.
        this.startServer(baseDirectory, contentListener);
        try {
            // Any exception from starting the task is discarded; the wait below runs either way.
            new LoadTask(this)
                .execute((Void)null, null, null);
        } catch (Exception e) { }
        // The calling thread sleeps in 10 ms steps until book.parsed becomes true, so the
        // constructor does not return before that; exceptions from sleep, interrupts included, are
        // ignored.
        while (this.book.parsed == false) {
            // Wait until loadTask is complete.
            try {
                Thread.sleep(10);
            } catch (Exception e) { }
        }

        // Copied only after parsing, so these fields hold their empty defaults until mainProcess
        // finishes.
        this.title = this.book.title;
        this.creator = this.book.creator;
        this.publisher = this.book.publisher;
        this.subject = this.book.subject;
        this.source = this.book.source;
        this.rights = this.book.rights;
        this.identifier = this.book.identifier;
        this.language = this.book.language;
        this.date = this.book.date;
        this.type = this.book.type;
        this.description = this.book.description;
        this.isFixedLayout = this.book.isFixedLayout;
        this.isRTL = this.book.isRTL;
        this.isVerticalWriting = this.book.isVerticalWriting;
        this.coverItem = this.book.coverItem;
        this.orientation = this.book.orientation;
        this.spread = this.book.spread;

        if (this.coverItem != null && coverPath != null && coverPath.length() != 0) {
            // The href is joined to the OPF directory, e.g. opfDir "OEBPS" and href
            // "images/cover.jpg" give "OEBPS/images/cover.jpg".
            this.donwloadCover(this.book.opfDir + "/" + this.coverItem.href, coverPath);
        } else {
            // Without a cover item or a non-empty cover path the server is stopped here; in the
            // other branch it stays up.
            this.stopServer();
        }
    }

    /**
     * Same steps as the ContentListener variant, except that it logs each step when debugging,
     * keeps coverPath in the field and creates no MainHandler.
     */
    private synchronized void mainProcess(String fileName, String baseDirectory, ContentProvider contentProvider, boolean parseNavMapEnabled, String coverPath) {
        this.logDebug("mainProcess for ContentProvider");

        this.parseNavMapEnabled = parseNavMapEnabled;
        
        this.port = Setting.getRandomPort();
        this.fileName = fileName;
        if (this.book == null)
            this.book = new Book();

        this.book.fileName = fileName;
        this.book.baseDirectory = baseDirectory;

        this.coverPath = coverPath;
        
        this.logDebug("startServer");
        this.startServer(baseDirectory, contentProvider);

        this.logDebug("LoadTask.execute()");
        
        try {
            new LoadTask(this)
                .execute((Void)null, null, null);
        } catch (Exception e) { }

        this.logDebug("LoadTask finished");

        this.logDebug("while started");
        
        while (this.book.parsed == false) {
            // Wait until loadTask is complete.
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }
        
        this.logDebug("while ended");

        this.title = this.book.title;
        this.creator = this.book.creator;
        this.publisher = this.book.publisher;
        this.subject = this.book.subject;
        this.source = this.book.source;
        this.rights = this.book.rights;
        this.identifier = this.book.identifier;
        this.language = this.book.language;
        this.date = this.book.date;
        this.type = this.book.type;
        this.description = this.book.description;
        this.isFixedLayout = this.book.isFixedLayout;
        this.isRTL = this.book.isRTL;
        this.isVerticalWriting = this.book.isVerticalWriting;
        this.coverItem = this.book.coverItem;
        this.orientation = this.book.orientation;
        this.spread = this.book.spread;

        this.logDebug("downloadCover");
        
        if (this.coverItem != null && coverPath != null && coverPath.length() != 0) {
            this.donwloadCover(this.book.opfDir + "/" + this.coverItem.href, coverPath);
        } else {
            this.stopServer();
        }
    }

    /**
     * Runs Book.parseCoreXML against the local server's port; a failure is logged with its stack
     * trace and rethrown unchanged.
     */
    final void loadEpub2()
            throws Exception
    {
        try {
            this.logDebug("loadEpub()");

            this.book.parseCoreXML(this.port);
        }
        catch (Exception e)
        {
            log("error in loadEpub " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Writes only when Setting.isDebug() is true, whereas log always writes; both use the tag
     * "EPub".
     */
    private void logDebug(String msg) {
        if (Setting.isDebug()) {
            Log.w("EPub", msg);
        }
    }

    /**
     * Same pattern as loadEpub2, but calls Book.parseXML.
     */
    final void loadEpubXml()
            throws Exception
    {
        try {
            this.logDebug("loadEpub2()");

            this.book.parseXML(this.port);
        }
        catch (Exception e)
        {
            log("error in loadEpub " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Downloads an image over HTTP with a 10 second connect timeout and returns it decoded, or
     * null when anything fails, since every exception is caught and printed.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        BufferedInputStream bis = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(10 * 1000);
            connection.connect();
            bis = new BufferedInputStream(connection.getInputStream());
            // The whole response body is read into memory, then decoded from a byte array wrapped
            // in StreamWrapper.
            byte[] data = StreamUtil.readAll(connection.getInputStream());
            ByteArrayInputStream is2 = new ByteArrayInputStream(data);
            InputStream is = new StreamWrapper(is2);
            // BitmapFactory.decodeStream returns null when the bytes cannot be decoded, so callers
            // must handle a null result.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) { }
            }
            if (connection != null) {
                // Runs in finally so the connection is released on both success and failure.
                connection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Hands the cover href and destination path to a CoverDownloadTask.
     */
    public void donwloadCover(String coverHref, String coverSavePath) {
        new CoverDownloadTask(this)
            .execute(coverHref, coverSavePath);
    }

    public Book getBook() {
        return this.book;
    }

    /**
     * Returns the nav-point objects of the book.
     */
    public NavPoints getNavPoints() {
        return this.book.navMap;
    }

    public void log(String msg) {
        Log.w("EPub", msg);
    }

    /**
     * Replays mainProcess with the values set through the setters, choosing the ContentListener
     * path when one is set, else the ContentProvider path, and doing nothing when neither is set.
     */
    public void makeInformation() {
        if (this.contentListener != null) {
            this.mainProcess(this.fileName, this.baseDirectory, this.contentListener, this.parseNavMapEnabled, this.coverPath);
        } else if (this.contentProvider != null) {
            this.mainProcess(this.fileName, this.baseDirectory, this.contentProvider, this.parseNavMapEnabled, this.coverPath);
        }
    }
    
    public void setBaseDirectory(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }
    
    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }
    
    public void setContentProvider(ContentProvider contentProvider) {
        this.contentProvider = contentProvider;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public void setParseNavMapEnabled(boolean parseNavMapEnabled) {
        this.parseNavMapEnabled = parseNavMapEnabled;
    }
    
    /**
     * Trims one trailing slash, e.g. "/sdcard/books/" becomes "/sdcard/books", then creates and
     * starts a LocalServer on the chosen port; any failure, including a null directory, is only
     * logged.
     */
    public void startServer(String baseDirectory, ContentListener contentListener) {
        try {
            if (baseDirectory.endsWith("/")) {
                baseDirectory = baseDirectory.substring(0, baseDirectory.length()-1);
            }

            this.server = new LocalServer(this.port, this.handler, baseDirectory, contentListener, null);
            this.server.start();
        } catch (Exception e) {
            Log.w("EPub", "error in startServer " + e.getMessage());
        }
    }
    
    /**
     * Same as the ContentListener overload, with the server reading through the ContentProvider.
     */
    public void startServer(String baseDirectory, ContentProvider contentProvider) {
        try {
            if (baseDirectory.endsWith("/")) {
                baseDirectory = baseDirectory.substring(0, baseDirectory.length()-1);
            }

            this.server = new LocalServer(this.port, this.handler, baseDirectory, contentProvider, null);
            this.server.start();
        } catch (Exception e) {
            Log.w("EPub", "error in startServer " + e.getMessage());
        }
    }
    
    /**
     * Requires that startServer created a server; if it never did, server is null and this throws
     * NullPointerException.
     */
    public void stopServer() {
        this.server.stop();
    }
    
    /**
     * Unique book code.
     */
    public int bookCode;
    
    /**
     * Book epub file path.
     */
    public String fileName = new String();

    /**
     * Filled from the parsed Book at the end of mainProcess.
     */
    public String title = new String();
    public String creator = new String();
    public String publisher = new String();
    public String subject = new String();
    public String source = new String();
    public String rights = new String();
    public String identifier = new String();
    public String language = new String();
    public String date = new String();
    public String type = new String();
    public String description = new String();

    /**
     * Apart from isFixedLayout, which mainProcess copies from the Book, the fields from here to
     * isRead keep the defaults shown; nothing in this class assigns them.
     */
    public int code;
    public int fileSize = -1;
    public boolean isDownloaded = false;
    public double position = 0.0;
    public boolean isFixedLayout = false;
    public double readPosition;

    public String url = new String();

    public String coverUrl = new String();
    public int downSize = -1;

    public boolean isRead = false;

    /**
     * isRTL and isVerticalWriting are copied from the Book; isGlobalPagination is not assigned in
     * this class.
     */
    public boolean isRTL = false;
    public boolean isVerticalWriting = false;
    public boolean isGlobalPagination = false;

    public String lastRead = new String();

    /**
     * Stays null when the Book has no cover item, and mainProcess then skips the cover download.
     */
    public Item coverItem = null;

    public int res0 = -1;
    public int res1 = -1;
    public int res2 = -1;
    public String etc = "";

    /**
     * orientation and spread are copied from the Book; the fields after them are not assigned in
     * this class.
     */
    public int orientation = 0;
    public int spread = 0;
    public String downloadId = "";
    public String free = "";
    public String userId = "";
    public String division = "";
    public String expiredate = "";
    public String categoryCode = "";
    public String categoryName = "";
    public int purchaseDate = 0;
    public String shelfCode = "";
}
