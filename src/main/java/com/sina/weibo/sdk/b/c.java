/*
 * Runs the abstract o() as a FutureTask and hands its result back on the main thread. Field S
 * wraps the callable R, which applies thread priority T to whichever thread runs it and then
 * returns o(). Handler x is bound to the main looper. It takes a message whose obj holds this task
 * and its results, calls onPostExecute with the first result, and moves state Q from its start
 * value Z to ab.
 */
package com.sina.weibo.sdk.b;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class c<Params, Progress, Result> {
	public static final class b {
	    public static final int Z = 1;
	    public static final int aa = 2;
	    public static final int ab = 3;
	    /**
	     * p() returns a clone, so callers cannot change this array.
	     */
	    private static final int[] ac = new int [] { Z, aa, ab };

	    public static int[] p() {
	        return (int[]) ac.clone();
	    }
	    
	    protected b() {
	    }
	}
	
    /**
     * 获取工作线程结果入口
     */
    protected abstract Result o();

    private static final class a<Data> {

        final c X;
        final Data[] Y;

        a(c task, Data... results) {
            this.X = task;
            this.Y = results;
        }
    }
    
    private abstract class c_2 extends FutureTask<Result> implements Comparable<Object> {
        int priority;

        public c_2(d callable) {
            super(callable);
            this.priority = callable.priority;
        }
    }
    
    private abstract static class d<Params, Result> implements Callable<Result> {
        Params[] ad;
        int priority = 10;

        private d() {
        }
    }
    
	Params[] U;
	
	volatile int Q = b.Z;
	
	int T = 5;
		
	Handler x = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            // obj is cast before what is checked, so any message sent to x must carry an a or
            // null.
            c.a holder = (c.a) msg.obj;
            if (msg.what == 1) {
                holder.X.onPostExecute(holder.Y[0]);
                holder.X.Q = c.b.ab;
                msg.obj = null;
            }
        }
    };
    
    protected void onPostExecute(Result result){
    	
    }
    
    /**
     * R must be declared before S. Fields initialize in order and c_2 reads R's priority, so a
     * null R would throw there.
     */
    final d<Params, Result> R = new d<Params, Result>() {
        @Override
        public final Result call() {
            android.os.Process.setThreadPriority(T);
            return o();
        }
    };
    
    public final FutureTask<Result> S = new c_2(R) {
        @Override
        public int compareTo(Object another) {
            // Every instance compares as equal to any object, so the copied priority plays no part
            // in ordering.
            return 0;
        }
    };
}
