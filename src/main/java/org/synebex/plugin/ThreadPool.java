/*
 * Lazily creates one shared fixed-size executor on the first execute call and runs every later
 * task on it.
 */
package org.synebex.plugin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static ExecutorService executor;
    /**
     * Read only when the executor is created, so changing it after the first execute has no
     * effect.
     */
    public static int threadCount = 4;
    public static synchronized void execute(Runnable runnable){
        if(executor==null){
            executor = Executors.newFixedThreadPool(threadCount);

        }
        executor.execute(runnable);
    }
}
