package com.pelnobex.pdf.info.model;

import java.util.HashSet;
import java.util.function.Function;

/**
 * A small function chosen by kind. Kind 4 is app.font.FontLoader's per-engine key set factory for
 * Map.computeIfAbsent: it makes the empty set of font keys an editor engine starts with.
 */
public final class EmptySetFunction implements Function {
    public final int kind;

    public EmptySetFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object key) {
        switch (kind) {
            case 4:
                return new HashSet<String>();
            default:
                throw new IllegalStateException("no function of kind " + kind);
        }
    }
}
