/*
 * Serializable holder of one text area's styling and content, with public fields and no behaviour.
 */
package com.alrovia.bookeditor;

import java.io.Serializable;

public class TextAreaBean implements Serializable {
    /**
     * A fixed id keeps serialized copies loadable after compatible class changes.
     */
    private static final long serialVersionUID = 556916163693033372L;
    public float scale;
    public boolean isVertical;
    public float sizeType;
    public String colorStr;
    public String transparent;
    public String familyName;
    public int alignType;
    public boolean isBold;
    public boolean isItalic;
    public boolean isUnderLine;
	
    public String text;
}
