/*
 * Lets a listener say whether a forward or backward flip is allowed.
 */
package com.school.reader.pagecurl;

public interface OnPageFlipListener {

    public boolean canFlipForward();
    public boolean canFlipBackward();

}// OnPageFlipListener
