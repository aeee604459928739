/*
 * Takes one unboxed int per call, as IntArrayList.forEach hands values.
 */
package com.vk.im.engine.utils.collection;

public interface IntCollectionConsumer {
    void accept(int value);
}
