/*
 * Works out how far to shift the view on each axis so that a found match's rectangle lies inside
 * the viewport minus its margins. delta builds an allowed window for each axis and asks axisDelta
 * for the shift. The object holds no state and is reached through INSTANCE.
 */
package com.sysafen.ezteditor.feature.editor;

import logging.Logger2;

public final class FindRevealPolicy {
    public static final FindRevealPolicy INSTANCE = new FindRevealPolicy();

    private FindRevealPolicy() {
    }

    // Offset that brings [start, end] into [visibleStart, visibleEnd]; a range too large to fit is aligned to its start.
    private final float axisDelta(float start, float end, float visibleStart, float visibleEnd) {
        // The start lies before the window, so the shift is negative and aligns the start to the
        // window's start.
        if (start < visibleStart) {
            return start - visibleStart;
        }
        // With window [16, 84] and range [70, 90], the range is 20 wide and the window 68, so it
        // fits and the result is 90 - 84 = 6.
        if (end <= visibleEnd || end - start <= visibleEnd - visibleStart) {
            if (end > visibleEnd) {
                return end - visibleEnd;
            }
            return 0.0f;
        }
        // Reached only when the end overflows and the range is wider than the window. For window
        // [16, 84] and range [20, 120], the result is 4, which puts the start at the window's
        // start.
        return start - visibleStart;
    }

    public final FindRevealDelta delta(float left, float top, float right, float bottom, float viewportWidth, float viewportHeight, float horizontalMargin, float topMargin, float bottomMargin) {
        // A viewport with no size gives no shift at all instead of a window with a negative size.
        if (viewportWidth <= 0.0f || viewportHeight <= 0.0f) {
            return new FindRevealDelta(0.0f, 0.0f);
        }
        float minX = Logger2.clamp(horizontalMargin, 0.0f, viewportWidth / 2.0f);
        // The lower bound is clamped to half the viewport but the upper bound is not. For example,
        // width 100 with margin 70 gives min 50 and max 30, and max is raised to 50, which leaves
        // a zero-width window.
        float maxX = viewportWidth - horizontalMargin;
        if (maxX < minX) {
            maxX = minX;
        }
        float minY = Logger2.clamp(topMargin, 0.0f, viewportHeight / 2.0f);
        float maxY = viewportHeight - bottomMargin;
        if (maxY < minY) {
            maxY = minY;
        }
        return new FindRevealDelta(axisDelta(left, right, minX, maxX), axisDelta(top, bottom, minY, maxY));
    }
}
