/*
 * A record of public mutable fields; the ints default to zero and the strings to null.
 */
package org.geometerplus.android.xspace;

public class XSpaceEvent {
    public int X;
    public int Y;
    public int Width;
    public int Height;
    public String Uuid;
    public String Href;
    public String Category;
    public int Index;
}
