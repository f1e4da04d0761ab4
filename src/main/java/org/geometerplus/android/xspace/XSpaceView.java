/*
 * Base RelativeLayout that holds an id string, a background color int and a page number for its
 * subclasses. Only the three-argument constructor sets Uuid and Background. The attribute-set
 * constructors leave Uuid null and Background 0, and pageid changes only through setPageid.
 */
package org.geometerplus.android.xspace;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class XSpaceView extends RelativeLayout {
    protected String Uuid;
    protected int Background;
    protected int pageid;
    
    public int getPageid() {
        return pageid;
    }

    public void setPageid(int pageid) {
        this.pageid = pageid;
    }

    public String getUuid() {
        return Uuid;
    }

    public XSpaceView(Context context, String Uuid, int Background) {
        super(context);
        this.Uuid = Uuid;
        this.Background = Background;
    }

    public XSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XSpaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
