package com.school.reader.pagecurl;

public class Constants {

    // Page Mode
    public static final String PREF_PAGE_MODE = "PageMode";

    // Animation Duration
    public static final String PREF_DURATION = "Duration";
    /**
     * Each DEFAULT_ value pairs with the preference key above it.
     */
    public static final int DEFAULT_PREF_DURATION = 1500;

    // Mesh Pixels
    public static final String PREF_MESH_PIXELS = "MeshPixels";
    public static final int DEFAULT_PREF_MESH_PIXELS = 10;

    // Default Values
    public static final boolean DEFAULT_PREF_PAGE_MODE = false;

    // Width Ratio of clicking to flip a page
    public static final float WIDTH_RATIO_OF_CLICK_TO_FLIP = 0.3f;

}
