/*
 * Converts between flat float arrays and quad or rectangle objects, packs and splits colors,
 * rotates rectangles by quarter turns, and builds a text layout from flat per-character and
 * per-line arrays. The layout builder walks each line's inclusive character range and turns each
 * character into an entry holding its quad. It then takes a direction, a normal and a height for
 * the line from those quads, falling back to the line's own values. Last, it splits the line's
 * text into word and grapheme ranges. All methods are static and share no state beyond the two
 * empty-array constants.
 */
package app.history;

import android.graphics.RectF;

import androidx.viewpager.widget.SortComparator;

import app.util3.CollectionUtils;

import com.bumptech.glide.e_2;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import annotation.AnnotQuad;
import annotation.TextLayout;
import annotations.AnnotEntry;
import annotations.TextRange;
import textlayout.TextEdge;

/**
 * Stateless helpers for text layout geometry, quads and colors.
 */
public abstract class TextLayoutUtils {

    // ---- static helpers -------------------------------------------------

    public static AnnotQuad[] floatsToQuads(float[] flat) {
        // Only lengths that are a non-zero multiple of 8 are accepted, so 16 floats give two
        // quads. A null, short or ragged array, such as one of 12 floats, yields the shared empty
        // array rather than a partial result.
        if (flat == null || flat.length < 8 || (flat.length % 8) != 0) return EMPTY_QUADS;
        int count = flat.length / 8;
        AnnotQuad[] quads = new AnnotQuad[count];
        for (int i = 0; i < count; i++) {
            // Quad i reads floats i*8 through i*8+7 as four x,y corner pairs, in order.
            int b = i * 8;
            quads[i] = new AnnotQuad(flat[b], flat[b+1], flat[b+2], flat[b+3],
                                     flat[b+4], flat[b+5], flat[b+6], flat[b+7]);
        }
        return quads;
    }

    // Flattens quads to 8 floats each; any null quad yields an empty result.
    public static float[] quadsToFloats(AnnotQuad[] quads) {
        // An empty input returns the shared constant, so the result may be that instance rather
        // than a new array.
        if (quads.length == 0) return EMPTY_FLOATS;
        float[] flat = new float[quads.length * 8];
        for (int i = 0; i < quads.length; i++) {
            AnnotQuad q = quads[i];
            if (q == null) return EMPTY_FLOATS;
            int b = i * 8;
            // The write order x0, y0, x1, y1 and so on mirrors the read order in floatsToQuads, so
            // the two methods round-trip.
            flat[b]     = q.x0;
            flat[b + 1] = q.y0;
            flat[b + 2] = q.x1;
            flat[b + 3] = q.y1;
            flat[b + 4] = q.x2;
            flat[b + 5] = q.y2;
            flat[b + 6] = q.x3;
            flat[b + 7] = q.y3;
        }
        return flat;
    }

    /**
     * These zero-length arrays hold no elements, so one shared instance serves every empty result.
     */
    public static final float[] EMPTY_FLOATS = new float[0];
    public static final AnnotQuad[] EMPTY_QUADS = new AnnotQuad[0];

    /**
     * v == v is false only for NaN, so this rejects NaN and both infinities.
     */
    public static boolean isFinite(float v) { return v == v && v != Float.POSITIVE_INFINITY && v != Float.NEGATIVE_INFINITY; }

    /**
     * Returns a new rectangle whose left and top are the smaller and whose right and bottom are
     * the larger of each pair, so (10, 5, 2, 1) becomes (2, 1, 10, 5). Null passes through as
     * null.
     */
    public static RectF normalizeRect(RectF r) {
        if (r == null) return null;
        return new RectF(Math.min(r.left, r.right), Math.min(r.top, r.bottom),
                         Math.max(r.left, r.right), Math.max(r.top, r.bottom));
    }

    public static int packColor(float[] c, float alpha) {
        int r = TextLayoutUtils.channelToByte(0, c);
        int g = TextLayoutUtils.channelToByte(1, c);
        int b = TextLayoutUtils.channelToByte(2, c);
        int a;
        // The negated test also catches NaN, so NaN, zero, negative values and values of 1 or more
        // all give full opacity. Only an alpha strictly between 0 and 1 is scaled, and 0.5 rounds
        // 127.5 up to 128.
        if (!(alpha > 0f) || alpha >= 1f) a = 0xFF;
        else a = Math.round(alpha * 255f);
        // Packs alpha, red, green and blue from high byte to low. For example, c = {1, 0, 0.5}
        // with alpha 0.5 gives r=255, g=0, b=128 and a=128, which packs to 0x80FF0080.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }


    /**
     * A channel missing from a short array, or a NaN channel, reads as 0. Other values are clamped
     * to [0, 1] before scaling, so -0.2 gives 0 and 1.7 gives 255.
     */
    public static int channelToByte(int idx, float[] c) {
        if (idx >= c.length || Float.isNaN(c[idx])) return 0;
        float v = Math.max(0f, Math.min(1f, c[idx]));
        return Math.round(v * 255f);
    }

    /**
     * Any value outside 1 through 7 falls to index 0. The pairs 3/4 and 6/7 map out of sequence,
     * to 5/3 and 7/6.
     */
    public static int mapFlagToIndex(int f) {
        switch (f) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 5;
            case 4: return 3;
            case 5: return 4;
            case 6: return 7;
            case 7: return 6;
            default: return 0;
        }
    }

    /**
     * Unlisted values, including 7, 8, 14 and 17 through 19, return -1, so callers must check for
     * it before using the result as an index. Values 1 to 12 shift down by one, while 13, 15 and
     * 16 map to themselves.
     */
    public static int mapRawToIndex(int raw) {
        switch (raw) {
            case 1:  return 0;
            case 2:  return 1;
            case 3:  return 2;
            case 4:  return 3;
            case 5:  return 4;
            case 6:  return 5;
            case 9:  return 8;
            case 10: return 9;
            case 11: return 10;
            case 12: return 11;
            case 13: return 13;
            case 15: return 15;
            case 16: return 16;
            case 20: return 21;
            default: return -1;
        }
    }

    public static float[] rectToFloats(RectF r) {
        // Normalizing first guarantees left ≤ right and top ≤ bottom in the returned {left, top,
        // right, bottom}.
        r = normalizeRect(r);
        return new float[]{ r.left, r.top, r.right, r.bottom };
    }

    // Splits an RGB int into red, green and blue components in [0, 1].
    public static float[] colorToFloats(int color) {
        // Alpha bits are ignored. For example, 0xFF8000 gives {1.0, about 0.502, 0}.
        return new float[]{ (color >>> 16 & 0xff) / 255f, (color >>> 8 & 0xff) / 255f, (color & 0xff) / 255f };
    }

    /**
     * Normalizes the corners, then maps the rectangle for a rotation counted in quarter turns,
     * using w and h as the extents it reflects against. The result is {left, top, right, bottom}.
     */
    public static float[] rotateRectBounds(float left, float top, float right, float bottom, int rotation, float w, float h) {
        float l = Math.min(left, right);
        float t = Math.min(top, bottom);
        float r = Math.max(left, right);
        float b = Math.max(top, bottom);
        // Java's % keeps the sign, so -1 stays -1 here and is lifted to 3, the 270 case. A
        // rotation of 5 reduces to 1.
        int rem = rotation % 4;
        if (rem < 0) rem += 4;
        float outL, outT, outR, outB;
        switch (rem) {
            case 1: // 90
                // With h = 100 and rect (10, 20, 30, 40), this gives (20, 70, 40, 90). The new x
                // span comes from the old y, and the new y span from h minus the old x.
                outL = t;
                outT = h - r;
                outR = b;
                outB = h - l;
                break;
            case 2: // 180
                // Both axes are mirrored. With w = 200, h = 100 and rect (10, 20, 30, 40), the
                // result is (170, 60, 190, 80).
                outL = w - r;
                outT = h - b;
                outR = w - l;
                outB = h - t;
                break;
            case 3: // 270
                // Here x comes from h minus the old y. The old x values become the y span after
                // subtracting w - h rather than being mirrored.
                float shift = w - h;
                outL = h - b;
                outT = l - shift;
                outR = h - t;
                outB = r - shift;
                break;
            default: // 0
                outL = l;
                outT = t;
                outR = r;
                outB = b;
                break;
        }
        return new float[]{outL, outT, outR, outB};
    }

    public static TextLayout buildTextLayout(
            float[] chars, int[] words, float[] lines, int blockIndex, long epoch) {

        // A missing input array still yields a layout carrying blockIndex and epoch, but with
        // three empty lists.
        if (chars == null || words == null || lines == null) {
            List<AnnotEntry> emptyF = Collections.emptyList();
            List<TextRange>     emptyW = Collections.emptyList();
            List<TextEdge>      emptyR = Collections.emptyList();
            return new TextLayout(blockIndex, epoch, emptyF, emptyW, emptyR);
        }

        // Each character uses 8 quad floats in chars and 3 ints in words: the code point first and
        // a right-to-left flag third. The character count is the smaller of the two, so 80 floats
        // with 27 ints gives 9. Lines take 6 floats each, and a trailing partial group is ignored.
        int charCount = Math.min(chars.length  / 8, words.length / 3);
        int lineCount = lines.length / 6;

        if (charCount <= 0 || lineCount <= 0) {
            List<AnnotEntry> emptyF = Collections.emptyList();
            List<TextRange>     emptyW = Collections.emptyList();
            List<TextEdge>      emptyR = Collections.emptyList();
            return new TextLayout(blockIndex, epoch, emptyF, emptyW, emptyR);
        }

        // 1. FRAGMENTS
        List<AnnotEntry> charsList = new ArrayList<>(charCount);
        // 3. ACTION WORDS
        List<TextRange> wordsList = new ArrayList<>();

        // 2. LAYOUT RUNS
        List<TextEdge> runsList = new ArrayList<>(lineCount);

        // Numbers the kept characters across all lines in output order. Characters of skipped
        // lines consume no numbers, so this can differ from the input position g.
        int globalCharIdx = 0;
        // counts only lines that produced fragments
        int runIndex = 0;

        for (int lineIdx = 0; lineIdx < lineCount; lineIdx++) {
            int lineOffset = lineIdx * 6;

            // Line fields 0 and 1 are the first and last character, inclusive, truncated from
            // float. Fields 2 and 3 are read below as baseline x and y, and fields 4 and 5 as
            // origin x and y.
            int c0 = (int) lines[lineOffset];
            int c1 = (int) lines[lineOffset + 1];
            // A line with a negative start, a reversed range or an end at or past charCount is
            // dropped whole. That keeps all array reads below in range, and runIndex does not
            // advance for it.
            if (c0 < 0 || c1 < c0 || c1 >= charCount) continue;

            List<AnnotEntry> lineFragments = new ArrayList<>(c1 - c0 + 1);
            for (int g = c0; g <= c1; g++) {

                // 1. Filling Fragments
                int cIdx = g * 3;
                int codepoint = words[cIdx];
                int cpLen     = Character.charCount(codepoint);

                // Any nonzero third int marks the character as right-to-left.
                boolean cRtl  = (words[cIdx + 2] != 0);
                int qOff      = g * 8;

                float x0 = chars[qOff + 0],  y0 = chars[qOff + 1];
                float x1 = chars[qOff + 2],  y1 = chars[qOff + 3];
                float x2 = chars[qOff + 4],  y2 = chars[qOff + 5];
                float x3 = chars[qOff + 6],  y3 = chars[qOff + 7];

                AnnotQuad q = new AnnotQuad(x0, y0, x1, y1, x2, y2, x3, y3);
                // The same entry object goes into the line-local list, used for geometry and words
                // below, and into the global list returned in the layout.
                AnnotEntry rc = new AnnotEntry(codepoint, globalCharIdx, runIndex, cRtl, q);

                lineFragments.add(rc);
                charsList.add(rc);
                globalCharIdx++;
            }

            if (lineFragments.isEmpty()) continue;

            float originX   = lines[lineOffset + 4];
            float originY   = lines[lineOffset + 5];
            float baselineX = lines[lineOffset + 2];
            float baselineY = lines[lineOffset + 3];

            float approxBorder = 0f;
            float dirX = 1f, dirY = 0f, normX = 0f, normY = 1f;
            boolean hasDir = false;
            float borderSum = 0f;
            int borderCount = 0;

            // Every quad adds to the height average through its corner0→corner2 edge. Only the
            // first quad with usable edges fixes the direction.
            for (AnnotEntry rc : lineFragments) {
                AnnotQuad q = rc.quad;
                if (q == null) continue;
                float dx0 = q.x1 - q.x0;
                float dy0 = q.y1 - q.y0;
                float dx1 = q.x2 - q.x0;
                float dy1 = q.y2 - q.y0;
                float bw0 = dx1 * dx1 + dy1 * dy1;
                // A non-finite edge, or one with squared length under 1e-6, is left out of the
                // average rather than counted as zero.
                if (TextLayoutUtils.isFinite(bw0) && bw0 >= 1e-6f) {
                    borderSum += (float) Math.sqrt(bw0);
                    borderCount++;
                }
                if (!hasDir) {
                    float len0 = dx0 * dx0 + dy0 * dy0;
                    // A degenerate edge here only skips direction finding for this quad. Its
                    // height was already counted above, and later quads can still set the
                    // direction.
                    if (!TextLayoutUtils.isFinite(len0) || len0 < 1e-6f) continue;
                    float len0Root = (float) Math.sqrt(len0);
                    // The direction is the unit vector along corner0→corner1, and the normal is
                    // corner0→corner2 with its part along the direction removed. For corners
                    // (0,0), (10,0) and (0,12), dir is (1,0), the projection is 0 and the normal
                    // is (0,1).
                    float ux = dx0 / len0Root;
                    float uy = dy0 / len0Root;
                    float projDot = dx1 * ux + dy1 * uy;
                    float vx = dx1 - projDot * ux;
                    float vy = dy1 - projDot * uy;
                    float vLen = vx * vx + vy * vy;
                    if (!TextLayoutUtils.isFinite(vLen) || vLen < 1e-6f) continue;
                    float vLenRoot = (float) Math.sqrt(vLen);
                    dirX = ux;
                    dirY = uy;
                    normX = vx / vLenRoot;
                    normY = vy / vLenRoot;
                    hasDir = true;
                }
            }

            // With no usable quad, the line's baseline pair is normalized as the direction and
            // turned a quarter turn for the normal. For example, (3, 4) gives dir (0.6, 0.8) and
            // normal (-0.8, 0.6). A zero or non-finite pair keeps the horizontal default.
            if (!hasDir) {
                float len = baselineX * baselineX + baselineY * baselineY;
                if (TextLayoutUtils.isFinite(len) && len >= 1e-6f) {
                    float lenRoot = (float) Math.sqrt(len);
                    dirX = baselineX / lenRoot;
                    dirY = baselineY / lenRoot;
                    normX = -dirY;
                    normY = dirX;
                } else {
                    dirX = 1f;
                    dirY = 0f;
                    normX = 0f;
                    normY = 1f;
                }
            }

            // 2. Filling TextEdge (Visual geometry)
            if (borderCount == 0) {
                // Without any measured edge, the height is estimated from the origin's magnitudes
                // weighted by the normal, so origin (5, 8) with normal (0, 1) gives 8. A
                // non-finite result becomes 0.
                approxBorder = Math.abs(originX) * Math.abs(normX) + Math.abs(originY) * Math.abs(normY);
                if (!TextLayoutUtils.isFinite(approxBorder)) approxBorder = 0f;
            } else {
                approxBorder = borderSum / borderCount;
            }

            // The height, d[4], is passed to TextEdge ahead of the direction and normal
            // components, d[0] to d[3].
            float[] d = new float[]{dirX, dirY, normX, normY, approxBorder};
            int r0 = lineFragments.get(0).index;
            int r1 = CollectionUtils.getAt(1, lineFragments).index;
            int lineIndex = lineFragments.get(0).lineId;

            // TextEdge takes the run's line index, first and end fragment indices, the border as
            // its height, then dirX, dirY, normX and normY.
            runsList.add(new TextEdge(lineIndex, r0, r1, d[4], d[0], d[1], d[2], d[3]));

            // 3. Process action words
            List<TextRange> layoutWords;
            {
                if (lineFragments.isEmpty()) {
                    layoutWords = Collections.emptyList();
                } else {
                    int effectiveLine = lineFragments.get(0).lineId;
                    // The text is rebuilt from code points, so offsets into textBuilder are UTF-16
                    // units. These differ from fragment positions when the line holds
                    // supplementary characters, and they are what e_2.overlappingItems receives.
                    StringBuilder textBuilder = new StringBuilder();
                    for (AnnotEntry fragment : lineFragments) {
                        textBuilder.appendCodePoint(fragment.codePoint);
                    }

                    // One flag per fragment, shared by the word pass and the grapheme pass that
                    // follows. Both passes add to the same progressive list.
                    boolean[] coveredMask = new boolean[lineFragments.size()];
                    List<TextRange> progressive = new ArrayList<>();
                    // Locale.ROOT keeps segmentation independent of the device locale.
                    BreakIterator wordIter = BreakIterator.getWordInstance(Locale.ROOT);
                    wordIter.setText(textBuilder.toString());
                    int start = wordIter.first();
                    int end = wordIter.next();
                    // A word-iterator segment qualifies only if it holds at least one letter or
                    // digit. Segments of only spaces or punctuation add nothing here.
                    while (end != BreakIterator.DONE) {
                        int cp = start;
                        while (cp < end) {
                            int codePoint = Character.codePointAt(textBuilder, cp);
                            if (Character.isLetterOrDigit(codePoint)) {
                                String wordString = textBuilder.subSequence(start, end).toString();
                                BreakIterator charIter = BreakIterator.getCharacterInstance(Locale.ROOT);
                                charIter.setText(wordString);
                                charIter.first();
                                int graphemeCount = 0;
                                while (charIter.next() != BreakIterator.DONE) graphemeCount++;
                                // true only when there are no digits and every letter is in a listed script
                                boolean isIdeographic = false;
                                // A single-grapheme segment is never flagged. Otherwise the scan
                                // clears the flag and stops at the first digit or at the first
                                // letter outside the listed ranges, and non-letters are passed
                                // over. A two-character Hiragana word is flagged, while "ab" is
                                // not.
                                if (graphemeCount > 1) {
                                    for (int i = 0; i < wordString.length(); ) {
                                        int c = wordString.codePointAt(i);
                                        if (Character.isDigit(c)) {
                                            isIdeographic = false;
                                            break;
                                        }
                                        if (Character.isLetter(c)) {
                                            if (!(e_2.inRange(c, 0x3400, 0x4DBF)
                                                    || e_2.inRange(c, 0x4E00, 0x9FFF)
                                                    || e_2.inRange(c, 0xF900, 0xFAFF)
                                                    || e_2.inRange(c, 0x20000, 0x2EE5F)
                                                    || e_2.inRange(c, 0x2F800, 0x2FA1F)
                                                    || e_2.inRange(c, 0x30000, 0x323AF)     // CJK Ext G-H
                                                    || e_2.inRange(c, 0x3040, 0x309F)       // Hiragana
                                                    || e_2.inRange(c, 0x30A0, 0x30FF)       // Katakana
                                                    || e_2.inRange(c, 0x31F0, 0x31FF)       // Katakana Ext
                                                    || e_2.inRange(c, 0xFF66, 0xFF9F)       // Half-width Katakana
                                                    || e_2.inRange(c, 0x1AFF0, 0x1AFFF)     // Kana Ext-B
                                                    || e_2.inRange(c, 0x1B000, 0x1B16F)     // Kana Supplement to Small Kana Ext
                                                    || e_2.inRange(c, 0x0E00, 0x0E7F)       // Thai
                                                    || e_2.inRange(c, 0x1780, 0x17FF)       // Khmer
                                                    || e_2.inRange(c, 0x19E0, 0x19FF)       // Khmer Symbols
                                                    || e_2.inRange(c, 0x0E80, 0x0EFF)       // Lao
                                                    || e_2.inRange(c, 0x1000, 0x109F)       // Myanmar
                                                    || e_2.inRange(c, 0xA9E0, 0xA9FF)       // Myanmar Ext-B
                                                    || e_2.inRange(c, 0xAA60, 0xAA7F)       // Myanmar Ext-A
                                                    || e_2.inRange(c, 0x116D0, 0x116FF)     // Myanmar Ext-C
                                            )) {
                                                isIdeographic = false;
                                                break;
                                            }
                                            isIdeographic = true;
                                        }
                                        i += Character.charCount(c);
                                    }
                                }
                                // Flagged segments get no word-level range and are reached only by
                                // the grapheme pass below. Every other qualifying segment is
                                // passed with false as the last argument.
                                if (!isIdeographic) {
                                    int[] gs = e_2.overlappingItems(lineFragments, start, end);
                                    e_2.collectRuns(progressive, coveredMask, lineFragments, effectiveLine, gs[0], gs[1], false);
                                }
                                // Breaking after the first letter or digit found means each
                                // segment is handled at most once.
                                break;
                            }
                            cp += Character.charCount(codePoint);
                        }
                        start = end;
                        end = wordIter.next();
                    }
                    // The second pass walks every grapheme cluster of the line, after all word
                    // ranges, with true as the last argument and the same coveredMask.
                    BreakIterator charIterator = BreakIterator.getCharacterInstance(Locale.ROOT);
                    charIterator.setText(textBuilder.toString());
                    int charStart = charIterator.first();
                    int charEnd = charIterator.next();
                    while (charEnd != BreakIterator.DONE) {
                        int[] gs = e_2.overlappingItems(lineFragments, charStart, charEnd);
                        e_2.collectRuns(progressive, coveredMask, lineFragments, effectiveLine, gs[0], gs[1], true);
                        charStart = charEnd;
                        charEnd = charIterator.next();
                    }
                    Collections.sort(progressive, new SortComparator(10));
                    // Sorted per line before joining the overall list, so each line's ranges enter
                    // wordsList in this order.
                    layoutWords = Collections.unmodifiableList(progressive);
                }
            }
            wordsList.addAll(layoutWords);
            // runIndex rises only for lines that produced fragments, so it matches the run value
            // stored in each fragment of this line.
            runIndex++;
        }

        // This is reached when every line failed the range check. No runs or words exist then
        // either, and the result matches the empty-input case.
        if (charsList.isEmpty()) {
            List<AnnotEntry> emptyF = Collections.emptyList();
            List<TextRange>     emptyW = Collections.emptyList();
            List<TextEdge>      emptyR = Collections.emptyList();
            return new TextLayout(blockIndex, epoch, emptyF, emptyW, emptyR);
        }
        // Words from all lines are sorted again together, with a different comparator argument
        // than the per-line sort.
        Collections.sort(wordsList, new SortComparator(6));

        return new TextLayout(blockIndex, epoch, charsList, wordsList, runsList);
    }
}
