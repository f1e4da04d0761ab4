/*
 * Holds one book's download state: its id, progress (starting at 1), volume index and pause flag.
 */
package com.alrovia.downloder;

/**
 * 书籍模型
 */
public class BookModel {
    // 书籍id
    public String bookId;
    // 进度
    public float progress;
    // 第几卷
    public int chapIndex;
    // 暂停开始的标识
    public boolean pause;

    public BookModel(String bookId) {
        progress = 1;
        this.bookId = bookId;
    }
}
