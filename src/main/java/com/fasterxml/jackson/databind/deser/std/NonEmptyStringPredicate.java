package com.fasterxml.jackson.databind.deser.std;

import java.util.function.Predicate;

/**
 * A string test, told apart by kind. Kind 1 (ViewDragUtils.joinPaths) keeps the non-empty path
 * parts, so "a//b" joins as "a/b".
 */
public final class NonEmptyStringPredicate implements Predicate<String> {
    public final int kind;

    public NonEmptyStringPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(String s) {
        if (kind == 1) {
            return s != null && !s.isEmpty();
        }
        throw new IllegalStateException("NonEmptyStringPredicate: no test of kind " + kind);
    }
}
