/*
 * Generic LRU cache of rows keyed by row ID; LruCache.get calls create on a miss and evicts the
 * least recently used entries beyond maxSize.
 */
package com.belvofen.fulcrum.data;

import android.util.LruCache;

/**
 * Keeps the most recently used rows of a table by their _id. Subclasses load a missing row in
 * create, which may return null when no row has that _id (nothing is cached then).
 */
public abstract class RowCache<T> extends LruCache<Long, T> {

    public RowCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected abstract T create(Long rowID);
}
