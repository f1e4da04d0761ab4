/*
 * Callback pair for a left and a right click action.
 */
package com.alrovia.util;

public interface ClickCallback {
void leftClick();
void rightClick();
}
