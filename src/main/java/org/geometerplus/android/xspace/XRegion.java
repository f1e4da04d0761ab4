/*
 * Holds a URL, a list of points that starts empty and a pressed flag.
 */
package org.geometerplus.android.xspace;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class XRegion {
    public String url;
    public List<Point> points = new ArrayList<Point>();
    public boolean downStatus=false;
}
