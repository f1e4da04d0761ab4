package com.school.reader.scheduler;

/**
 * A unit of work for the reader's rendering and pagination loops: show a page (Blank), move to the
 * next or previous chapter, re-apply the render settings, paginate or cache a chapter, or stop the
 * loop (Kill).
 */
public class PendingTask implements Comparable<PendingTask>
{
    /** Declared in order of urgency: a queue hands out the earlier types first. */
    public enum PendingTaskType
    {
        Kill, Blank, NextChapter, PreviousChapter, ApplyRuntimeSetting, Paginating, Cache
    };

    public PendingTaskType type;
    public int chapterIndex;
    public int pageIndex;
    public String chapterHref;
    private final long when;

    public PendingTask(PendingTaskType _type)
    {
        when = System.nanoTime();
        type = _type;
    }

    @Override
    public int compareTo(PendingTask another)
    {
        int byType = type.compareTo(another.type);
        if (byType != 0)
            return byType;
        // Like the other task types, a newer task of the same kind comes out first.
        return Long.valueOf(another.when).compareTo(when);
    }

    @Override
    public String toString()
    {
        return "PendingTask [type=" + type + ", chapterIndex=" + chapterIndex + ", pageIndex=" + pageIndex + ", chapterHref=" + chapterHref + "]";
    }
}
