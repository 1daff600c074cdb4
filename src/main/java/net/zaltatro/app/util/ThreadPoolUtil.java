/*
 * Runs tasks on one shared fixed-size pool with one thread per available processor, created when
 * the class loads. Tasks submitted while every thread is busy wait in the pool's queue.
 */
package net.zaltatro.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil
{
    private static ExecutorService threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), Executors.defaultThreadFactory());

    public static void execute(Runnable runnable) {
        if (threadPool != null) {
            threadPool.execute(runnable);
        }
    }

}
