package com.artifex.mupdfdemo;

/**
 * The reader's background task: {@link android.os.AsyncTask} under the name the reader classes use.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
