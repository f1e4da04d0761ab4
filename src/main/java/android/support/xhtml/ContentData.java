/*
 * One content item: an input stream plus its last-modified time, length and path.
 */
package android.support.xhtml;

import java.io.InputStream;

public class ContentData {
    public InputStream inputStream;
    public long lastModified;
    public long contentLength;
    public String contentPath;
}
