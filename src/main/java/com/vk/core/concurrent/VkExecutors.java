package com.vk.core.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's shared thread pool for background work. */
public class VkExecutors {
    /**
     * Unbounded: a new thread when none is idle; idle threads end after 60 s.
     */
    public static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();
}
