/*
 * Stand-in for the gg.reader API's ThreadPoolUtils (serial UHF reader; not served by Maven
 * Central), written from this project's calls: runs blocking reader work off the caller's thread.
 */
package com.gg.reader.api.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPoolUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "reader-pool");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void run(Runnable runnable) {
        POOL.execute(runnable);
    }
}
