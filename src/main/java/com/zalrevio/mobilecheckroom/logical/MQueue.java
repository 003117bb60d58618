package com.zalrevio.mobilecheckroom.logical;

import java.util.LinkedList;
import java.util.List;

/**
 * 线程安全的队列
 *
 * @param <T>
 */
public class MQueue<T> {
    private static final int RUNNING_LIMIT = 4;
    private LinkedList<T> beans = new LinkedList<T>();
    private int current;
    private volatile int size = 0;
    private boolean quit = false;
    private int runningCount;
    private int runningLimit = RUNNING_LIMIT;

    public MQueue(List<T> beans, int runningLimit) {
        this.beans.addAll(beans);
        size = beans.size();
        this.runningLimit = runningLimit;
    }

    public MQueue(List<T> beans) {
        this(beans, RUNNING_LIMIT);
    }

    public int size() {
        return size;
    }

    public synchronized int current() {
        return current;
    }

    public synchronized T poll() {
        // Waits while runningLimit items are out, so at most runningLimit run at once: 4 by
        // default.
        while (runningCount >= runningLimit && !quit) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        T data = beans.pollFirst();
        if (data != null) {
            ++runningCount;
        }
        return data;
    }

    /**
     * Every polled item must be acknowledged here exactly once, or quit(false) and poll wait until
     * a forced quit.
     */
    public synchronized void next() {
        ++current;
        --runningCount;
        notifyAll();
    }

    /**
     * @return false when the queue was already quit, or a forced quit came while this call waited
     */
    public synchronized boolean quit(boolean force) {
        // Only the first call has any effect.
        if (!quit) {
            if (!force) {
                while (current < size && !quit) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (quit) {
                    return false;
                }
            }
            beans.clear();
            quit = true;
            notifyAll();
            return true;
        }
        return false;
    }

    public synchronized boolean isQuited() {
        return quit;
    }
}
