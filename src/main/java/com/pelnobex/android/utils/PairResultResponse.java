package com.pelnobex.android.utils;

/** Receives a pair of results from a dialog; true when they were taken. */
public interface PairResultResponse<T, V> {
    boolean onResultRecive(T result1, V result2);
}
