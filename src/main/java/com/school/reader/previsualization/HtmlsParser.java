/*
 * Reads each listed file fully into memory and wraps the bytes as a ChapterInfo with placeholder
 * page count and title. HtmlsParse must run before getmChapterInfoList returns a list. Files that
 * cannot be read are skipped, so list positions can differ from the source list.
 * resetChapterListInfo restores per-chapter counters, and setGlobalParams only stores two public
 * fields.
 */
package com.school.reader.previsualization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.util.IOUtil;

public class HtmlsParser {

    private List<ChapterInfo> mChapterInfoList = null;
    public int totalPageCount = 0;
    public int currentPageIndex = 0;
    private List<String> mHtmlsSourceList;

    public HtmlsParser(List<String> htmlList) {
        this.mHtmlsSourceList = htmlList;
    }

    /**
     * Returns the whole file as bytes, or null if the file is missing or unreadable. The stream is
     * closed in every case.
     */
    public byte[] htmlParseData(File file) {
        InputStream src = null;
        try {
            src = new FileInputStream(file);
            return IOUtil.toByteArray(src);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Builds a fresh list on each call, replacing any earlier result. Every chapter starts
     * unbuffered with one page.
     */
    public void HtmlsParse() {
        mChapterInfoList = new ArrayList<ChapterInfo>();

        for (String s : mHtmlsSourceList) {
            File file = new File(s);
            byte[] data = htmlParseData(file);
            if (data != null) {
                ChapterInfo ci = new ChapterInfo();
                ci.setBuffered(false);
                ci.setData(data);
                ci.setHref(s);
                ci.setPageCount(1);
                ci.setTitle("???");
                mChapterInfoList.add(ci);
            }
        }
    }

    public List<ChapterInfo> getmChapterInfoList() {
        return mChapterInfoList;
    }

    /**
     * Does nothing before HtmlsParse. Afterwards it clears the buffered state and counters and
     * blanks each title.
     */
    public void resetChapterListInfo() {
        if (mChapterInfoList != null) {
            for (ChapterInfo c : mChapterInfoList) {
                c.setBuffered(false);
                c.setPageCount(1);
                c.setPrePageCount(0);
                c.setTitle("");
            }
        }
    }

    public void setGlobalParams(int pageCount, int chapterIndex) {
        totalPageCount = pageCount;
        // chapterIndex is stored in currentPageIndex.
        currentPageIndex = chapterIndex;
    }
}
