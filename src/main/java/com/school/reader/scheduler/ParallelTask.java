package com.school.reader.scheduler;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * A background task like {@link AsyncTask} whose instances run side by side on the thread pool
 * instead of one after another, so the reader's long-running loops (rendering, pagination,
 * content) do not block each other.
 */
public abstract class ParallelTask<Params, Progress, Result>
{
    public enum Status
    {
        PENDING, RUNNING, FINISHED
    }

    private static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    private final AsyncTask<Params, Progress, Result> mTask = new AsyncTask<Params, Progress, Result>()
    {
        @Override
        protected void onPreExecute()
        {
            ParallelTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params)
        {
            return ParallelTask.this.doInBackground(params);
        }


        @Override
        protected void onPostExecute(Result result)
        {
            ParallelTask.this.onPostExecute(result);
        }

    };

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute()
    {
    }

    protected void onPostExecute(Result result)
    {
    }

    @SafeVarargs
    public final ParallelTask<Params, Progress, Result> execute(Params... params)
    {
        mTask.executeOnExecutor(EXECUTOR, params);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning)
    {
        return mTask.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled()
    {
        return mTask.isCancelled();
    }

    public final Status getStatus()
    {
        switch (mTask.getStatus())
        {
        case PENDING:
            return Status.PENDING;
        case RUNNING:
            return Status.RUNNING;
        default:
            return Status.FINISHED;
        }
    }
}
