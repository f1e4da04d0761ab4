/*
 * Holds one book's reader display options (font, zoom, line height, alignment, margins, theme,
 * brightness, page transition) and the ranges and step sizes those options use. A new instance
 * starts from fixed defaults. restoreSetting overwrites them with what RendersettingEngine returns
 * for a book id, and storeSettings hands the current instance to the same engine. Restores and the
 * copy constructor both go through apply, so a field left out of apply would not survive either.
 */
package com.school.reader.settings;

import android.content.Context;
import android.text.TextUtils;

import com.school.reader.engine.RendersettingEngine;
import com.school.utils.DebugTagUtil;
import com.school.utils.LoggerUtil;

import java.util.List;

public class RenderSettings {

    public String bookid;

    public static final float MIN_FONT_SIZE = 10f;
    public static final float MAX_FONT_SIZE = 40f;
    /**
     * Font sizes run from 10 to 40 in steps of 2, sixteen settings in all, and new instances start
     * at the minimum.
     */
    public static final float FONT_SIZE_DELTA = 2f;

    public static final int MIN_BRIGHTNESS = 10;
    public static final int MAX_BRIGHTNESS = 255;
    /**
     * Brightness ranges from 10 to 255 and moves in steps of 5.
     */
    public static final int BRIGHTNESS_DELTA = 5;


    public static final int MIN_ZOOM_SIZE = 60;
    public static final int TEXT_SIZE_LITTLE = MIN_ZOOM_SIZE;
    public static final int TEXT_SIZE_SMALL = 90;
    public static final int TEXT_SIZE_DEFAULT = 120;
    public static final int TEXT_SIZE_BIG = 150;
    public static final int TEXT_SIZE_LARGE = 180;
    public static final int MAX_ZOOM_SIZE = TEXT_SIZE_LARGE;
    /**
     * Zoom forms five levels, 60, 90, 120, 150 and 180, each one delta of 30 apart, and the
     * default is the middle level.
     */
    public static final int TEXT_ZOOM_DELTA = 30;

    public static final int TEXT_SIZE = 4;

    public static final float MIN_LINE_HEIGHT = 1.1f;
    public static final float LINE_HEIGHT_LITTLE = MIN_LINE_HEIGHT;
    public static final float LINE_HEIGHT_SMALL = 1.3f;
    public static final float LINE_HEIGHT_DEFAULT = 1.5f;
    public static final float LINE_HEIGHT_BIG = 1.7f;
    public static final float LINE_HEIGHT_LARGE = 1.9f;
    public static final float MAX_LINE_HEIGHT = LINE_HEIGHT_LARGE;
    /**
     * Line heights form five levels from 1.1 to 1.9, 0.2 apart, with 1.5 the middle default.
     */
    public static final float LINE_HEIGHT_DELTA = 0.2f;

    public static final String TEXT_ORI_HORIZONTAL = "horizontal-tb";
    /**
     * Values of the CSS writing-mode property: horizontal lines stacked top to bottom, or vertical
     * lines read right to left.
     */
    public static final String TEXT_ORI_VERTICAL = "vertical-rl";

    public static final String TEXT_ALIGN_LEFT = "left";
    public static final String TEXT_ALIGN_CENTER = "center";
    public static final String TEXT_ALIGN_RIGHT = "right";
    /**
     * Values of the CSS text-align property; mTextAlign starts at left.
     */
    public static final String TEXT_ALIGN_JUSTIFY = "justify";

    public String mFontFamily;
    public String mFontUrl;

    public boolean isThemeNight;

    public int mTextZoom;
    public float mLineHeight;

    public String mTextAlign;
    public String writing_mode;

    public boolean mAutoAdjustBrightness;

    public boolean mVolumeKeysNavigation;
    public boolean mKeekReaderScreenOn;

    public PageTransition transitionType;

    public float mTextSize;

    public float mLeftMargin;
    public float mTopMargin;
    public float mRightMargin;
    public float mBottomMargin;


    /**
     * 1 column, 2 column
     */
    public int mColumnNums;

    public int mTheme;

    public boolean locked;

    /**
     * Page turning style; new instances use Slide.
     */
    public enum PageTransition {
        Scroll(),
        Slide(),
        Curl()
    }

    /**
     * this is chinese default
     */
    public String language;
    public int brightness;
    public int orientation;

    /**
     * These are the defaults kept when no stored settings exist for a book. bookid stays null
     * until apply copies one in.
     */
    public RenderSettings() {
        this.mFontFamily = "";
        this.mFontUrl = "";
        this.isThemeNight = false;
        this.mTextZoom = TEXT_SIZE_DEFAULT;
        this.mLineHeight = LINE_HEIGHT_DEFAULT;
        this.mTextAlign = TEXT_ALIGN_LEFT;
        this.writing_mode = TEXT_ORI_HORIZONTAL;
        this.mAutoAdjustBrightness = false;
        this.mVolumeKeysNavigation = false;
        this.mKeekReaderScreenOn = true;
        this.mTextSize = MIN_FONT_SIZE;
        this.mLeftMargin = 10;
        this.mTopMargin = 40;
        this.mRightMargin = 10;
        this.mBottomMargin = 40;
        this.mColumnNums = 1;
        this.mTheme = 14;
        this.locked = false;
        this.transitionType = PageTransition.Slide;
        this.language = "chinese";
        this.brightness = 122;
        this.orientation = 1;
    }

    /**
     * With a null argument apply does nothing, so every field keeps Java's null, zero or false
     * rather than the no-argument defaults.
     */
    public RenderSettings(RenderSettings s) {
        apply(s);
    }

    /**
     * Saves under the bookid argument, not the bookid field, and returns this so the call can be
     * chained.
     */
    public RenderSettings storeSettings(Context context, String bookid) {
        RendersettingEngine.getInstance(context, bookid).insertReaderSettings(this, bookid);
        return this;
    }

    public void restoreSetting(Context context, String bookid) {

        // An empty or null id is logged and the current values are kept.
        if (TextUtils.isEmpty(bookid)) {
            debug("出问题了亲: ？ 为什么 bookid 为空了 ? 快检查....................??????");
            return;
        }

        RenderSettings settings = RendersettingEngine.getInstance(context, bookid).
                fetchReaderSettings(bookid);
        // A missing row leaves the current values in place, so a fresh instance falls back to the
        // constructor defaults.
        if (null != settings) {
            apply(settings);
        }

    }

    /**
     * Logs at info level under the render-setting database tag.
     */
    private void debug(String s) {
        LoggerUtil.i(DebugTagUtil.TAG_DATABASE_RENDERSETTING, s);
    }

    /**
     * Copies every instance field from s, bookid included, and ignores a null s. Strings and enum
     * constants are immutable, so sharing the references is enough.
     */
    private void apply(RenderSettings s) {
        if (null != s) {
            this.bookid = s.bookid;
            this.mFontFamily = s.mFontFamily;
            this.mFontUrl = s.mFontUrl;
            this.isThemeNight = s.isThemeNight;
            this.mLineHeight = s.mLineHeight;
            this.mTextZoom = s.mTextZoom;
            this.mTextSize = s.mTextSize;
            this.mTextAlign = s.mTextAlign;
            this.mLeftMargin = s.mLeftMargin;
            this.mTopMargin = s.mTopMargin;
            this.mRightMargin = s.mRightMargin;
            this.mBottomMargin = s.mBottomMargin;
            this.mTheme = s.mTheme;
            this.mAutoAdjustBrightness = s.mAutoAdjustBrightness;
            this.mVolumeKeysNavigation = s.mVolumeKeysNavigation;
            this.mKeekReaderScreenOn = s.mKeekReaderScreenOn;
            this.mColumnNums = s.mColumnNums;
            this.writing_mode = s.writing_mode;
            this.locked = s.locked;
            this.transitionType = s.transitionType;
            this.language = s.language;
            this.brightness = s.brightness;
            this.orientation = s.orientation;
        }
    }

    @Override
    public String
    toString() {
        // Lists the fields in the same order apply copies them, for the log lines test writes.
        return "RenderSettings [bookid=" + this.bookid + ", mFontFamily=" + this.mFontFamily + ", mFontUrl=" + this.mFontUrl + ", isThemeNight=" + this.isThemeNight + ", mLineHeight=" + this.mLineHeight
                + ", mTextZoom=" + this.mTextZoom + ", mTextSize=" + this.mTextSize + ", mTextAlign=" + this.mTextAlign + ", mLeftMargin=" + this.mLeftMargin + ", mTopMargin=" + this.mTopMargin + ", mRightMargin="
                + this.mRightMargin + ", mBottomMargin=" + this.mBottomMargin + ", mTheme=" + this.mTheme + ", mAutoAdjustBrightness=" + this.mAutoAdjustBrightness + ", mVolumeKeysNavigation=" + this.mVolumeKeysNavigation
                + ", mKeekReaderScreenOn=" + this.mKeekReaderScreenOn + ", mColumnNums=" + this.mColumnNums + ", writing_mode=" + this.writing_mode + ", locked=" + this.locked + ", transitionType=" + this.transitionType
                + ", language=" + this.language + ", brightness=" + this.brightness + ", orientation=" + this.orientation + "]";
    }

    /**
     * Fetches every stored settings row through the no-argument overload and logs each one,
     * leaving this instance unchanged.
     */
    public void test(Context context, String bookid) {
        List<RenderSettings> settings = RendersettingEngine.getInstance(context, bookid).fetchReaderSettings();
        for (RenderSettings rs : settings) {
            debug("RenderSettings :: test :: " + rs.toString());
        }
    }

}
