/*
 * Records a jump either to a page index or to a fractional position, stamped with its creation
 * time so that newer requests order before older ones.
 */
package com.school.reader.scheduler;

public class CommandingTask implements Comparable<CommandingTask>
{
    public enum CommandingTaskType
    {
        JumpPage, JumpRatio
    };

    public CommandingTaskType type = CommandingTaskType.JumpPage;
    public int pageIndex;
    public float ratio;
    private final long when;

    /**
     * Only ratio is set here, so pageIndex stays 0, and the type is not checked against the chosen
     * overload.
     */
    public CommandingTask(CommandingTaskType _type, float _ratio)
    {
        when = System.nanoTime();
        type = _type;
        ratio = _ratio;
    }

    public CommandingTask(CommandingTaskType _type, int _pageIndex)
    {
        when = System.nanoTime();
        type = _type;
        pageIndex = _pageIndex;
    }

    @Override
    public int compareTo(CommandingTask another)
    {
        // The arguments are reversed for newest-first order: a task stamped 10 compared with one
        // stamped 20 returns 1, which places it after.
        return Long.valueOf(another.when).compareTo(when);
    }

    @Override
    public String toString()
    {
        return "CommandingTask [type=" + type + ", pageIndex=" + pageIndex + ", ratio=" + ratio + ", when=" + when + "]";
    }
}
