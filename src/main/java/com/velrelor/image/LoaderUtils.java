/*
 * Holds a ThreadFactory whose threads are daemons and run each task at background priority.
 */
package com.velrelor.image;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers shared by the loader classes.
 */
final class LoaderUtils {

    private LoaderUtils() {
    }

    /**
     * Makes background-priority daemon threads named ImageLoader-1, ImageLoader-2, ...
     */
    static class LoaderThreadFactory implements ThreadFactory {

        /**
         * Shared by every call, so each new thread takes the next number starting at 1, even when
         * threads are made concurrently.
         */
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(final Runnable runnable) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Set inside the new thread because setThreadPriority applies to the calling
                    // thread, so it must run before the task.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }
            }, "ImageLoader-" + count.incrementAndGet());
            // Daemon threads do not keep the process's JVM alive on their own.
            thread.setDaemon(true);
            return thread;
        }
    }
}
