package com.school.reader.interfacer;

/**
 * 任务
 */
public interface ITask {
    /**
     * 任务执行
     */
    void execute();
}
