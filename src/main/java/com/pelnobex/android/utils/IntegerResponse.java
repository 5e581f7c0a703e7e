package com.pelnobex.android.utils;

/** Receives a number picked in a dialog; true when it was taken. */
public interface IntegerResponse {
    boolean onResultRecive(int result);
}
