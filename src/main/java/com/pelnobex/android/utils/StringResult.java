package com.pelnobex.android.utils;

/** Receives the text a dialog or lookup produced. */
public interface StringResult {
    void onResult(String result);
}
