/*
 * Stand-in for RunDo's FixedSizeArrayDeque (RunDo is not served here): a deque that drops its oldest
 * entries beyond its size.
 */
package com.werdpressed.partisan.rundo;

import java.util.ArrayDeque;

public class FixedSizeArrayDeque<T> extends ArrayDeque<T> {

    private int maxSize;

    public FixedSizeArrayDeque(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        trim();
    }

    /** push() adds here: the newest entry is first, the oldest last. */
    @Override
    public void addFirst(T t) {
        super.addFirst(t);
        trim();
    }

    private void trim() {
        while (size() > maxSize) {
            removeLast();
        }
    }
}
