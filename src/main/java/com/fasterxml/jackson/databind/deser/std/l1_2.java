package com.fasterxml.jackson.databind.deser.std;

import java.util.function.Predicate;

/**
 * A string test, told apart by kind. Kind 1 (ViewDragUtils.joinPaths) keeps the non-empty path
 * parts, so "a//b" joins as "a/b".
 */
public final class l1_2 implements Predicate<String> {
    public final int kind;

    public l1_2(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(String s) {
        if (kind == 1) {
            return s != null && !s.isEmpty();
        }
        throw new IllegalStateException("l1_2: no test of kind " + kind);
    }
}
