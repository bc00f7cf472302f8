package com.raltatia.datacollection.threading;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads that all run at the given priority.
 */
public class PriorityThreadFactory implements ThreadFactory {

    public final int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setPriority(priority);
        return thread;
    }
}
