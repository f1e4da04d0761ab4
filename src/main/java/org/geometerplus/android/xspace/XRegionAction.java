/*
 * Pairs a source bitmap path with an XRegion list that starts empty.
 */
package org.geometerplus.android.xspace;

import java.util.ArrayList;
import java.util.List;

public class XRegionAction {
    public String bmpSrcPath;
    public List<XRegion> xRegionList = new ArrayList<XRegion>();
}
