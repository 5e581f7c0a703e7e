package com.pelnobex.android.utils;

/** Receives one result from a dialog or a background job; true when it was taken. */
public interface ResultResponse<T> {
    boolean onResultRecive(T result);
}
