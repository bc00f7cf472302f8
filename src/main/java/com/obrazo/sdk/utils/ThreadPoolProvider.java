package com.obrazo.sdk.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Shared thread pool for the SDK's background work. The pool grows as needed, so a task that
 * holds its thread (such as a Looper loop) does not stop other tasks from running.
 */
public final class ThreadPoolProvider {

    private static final ThreadPoolProvider INSTANCE = new ThreadPoolProvider();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPoolProvider() {}

    public static ThreadPoolProvider getInstance() {
        return INSTANCE;
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }
}
