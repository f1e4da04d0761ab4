/*
 * Declares one callback reporting a touch-scroll action string, a roll count and direction.
 */
package com.sc.tk2.actionlistenner;

public interface TitleGalleryTouchListener {
    void onGalleryTouchScrolling(String action,int leftRolls,boolean isLeftRoll);
}
