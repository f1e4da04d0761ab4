/*
 * Mutable static fields sharing layout type, font size and a highlight flag process-wide.
 */
package com.school.reader.settings;

import com.school.reader.constants.GlobalConstants;

public class GlobalSettings {

    public static int EPUB_LAYOUT_TYPE = 100;
    public static int FONT_SIZE = GlobalConstants.MIN_FONT_SIZE;
    public static boolean HIGHLIGHT_S = false;

}
