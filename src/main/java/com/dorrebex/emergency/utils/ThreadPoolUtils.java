/*
 * Lazily creates one shared ThreadPoolExecutor and runs tasks on it, using plain unnamed threads
 * from a single reused factory.
 */
package com.dorrebex.emergency.utils;

import android.support.annotation.NonNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils {

    private static ThreadPoolExecutor executor;

    private static ThreadFactory threadFactory;

    public static ThreadPoolExecutor getExecutorInstance() {

        if (executor == null) {
            // Five core threads run first, the next five tasks wait in the queue, and then extra
            // threads up to ten start. Extra threads end after 200 ms idle. A sixteenth task
            // running at once is rejected with RejectedExecutionException under the default
            // policy.
            executor = new ThreadPoolExecutor
                    (5, 10, 200, TimeUnit.MILLISECONDS,
                            new ArrayBlockingQueue<Runnable>(5),
                            getThreadFactory());
        }
        return executor;
    }

    @NonNull
    private static ThreadFactory getThreadFactory() {
        if (threadFactory == null)
            threadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r);
                }
            };
        return threadFactory;
    }
    public static void runExecutor(Runnable task){
        getExecutorInstance().execute(task);
    }
}
