package com.pelnobex.hypen;

import java.util.HashMap;
import java.util.Map;

/**
 * Hyphenation of book text; hyphenated words are cached by word, and the cache is dropped when
 * memory runs low.
 */
public final class HypenUtils {
    public static final Map<String, String> cache = new HashMap<>();

    private HypenUtils() {
    }
}
