package com.vk.im.engine.utils.collection;

import java.util.Arrays;

/** A growing list of ints, without boxing. */
public class IntArrayList {
    /**
     * Starts at 8 slots, so doubling never stays stuck at zero.
     */
    private int[] values = new int[8];
    private int size;

    public void add(int value) {
        // When full, the array doubles (8, 16, 32), so each add costs constant time on average.
        if (size == values.length) values = Arrays.copyOf(values, size * 2);
        values[size++] = value;
    }

    public int size() {
        return size;
    }

    /** Hands each value, in order, to the consumer. */
    public void forEach(IntCollectionConsumer consumer) {
        for (int i = 0; i < size; i++) consumer.accept(values[i]);
    }
}
