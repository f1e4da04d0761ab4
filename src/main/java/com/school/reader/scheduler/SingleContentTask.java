/*
 * Describes a request to get or kill the content of a chapter's page range, stamped at creation so
 * that newer requests order first.
 */
package com.school.reader.scheduler;

public class SingleContentTask implements Comparable<SingleContentTask>
{
    public enum SingleContentTaskType
    {
        Get, Kill
    };

    public int chapterIndex;
    public int pageIndex;
    public int pageCount;
    public SingleContentTaskType type;
    private final long when;

    public SingleContentTask(int _chapterIndex, int _pageIndex, int _pageCount, SingleContentTaskType _type)
    {
        when = System.nanoTime();
        chapterIndex = _chapterIndex;
        pageIndex = _pageIndex;
        pageCount = _pageCount;
        type = _type;
    }

    @Override
    public int compareTo(SingleContentTask another)
    {
        // The reversed comparison makes the larger nanoTime stamp, the newer task, compare as
        // smaller; two tasks with the same stamp compare as 0.
        return Long.valueOf(another.when).compareTo(when);
    }

    @Override
    public String toString()
    {
        return "SingleContentTask [chapterIndex=" + chapterIndex + ", pageIndex=" + pageIndex + ", pageCount=" + pageCount + ", type=" + type + ", when=" + when + "]";
    }
}
