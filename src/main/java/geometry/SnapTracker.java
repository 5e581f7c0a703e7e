/*
 * Tracks which word ranges of a TextLayout a growing stroke comes near, and returns their merged
 * outlines. The constructor builds one ShapeRegion per range from the layout's quads and line
 * padding, and sorts the region indices into order. Each update call reads only the points
 * appended since the last call. It checks the segment from the previous point against every
 * region, marks regions within the threshold as active, and records in excluded the group of any
 * region the stroke touches. It then emits, in sorted order, runs of consecutive active regions,
 * limited to the recorded groups once any exist, and caches the result for calls that add no
 * points.
 */
package geometry;

import app.bridge.TaggedHolder;
import app.common.GeometryUtils;
import app.ui.button.ButtonComparator;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import annotations.AnnotEntry;
import annotations.AnnotPadding;
import annotation.AnnotQuad;
import annotation.TextLayout;
import textlayout.TextEdge;
import annotations.TextRange;

public final class SnapTracker {
    public final ArrayList regions;
    public final ArrayList order;
    public final boolean[] active;
    public final float thresholdSq;
    public final HashSet excluded = new HashSet<>();
    public PointF lastPoint;
    public int lastSize;
    public TaggedHolder result = TaggedHolder.empty();

    /**
     * A NaN, infinite or negative ratio gives radius 0; a ratio of 3 gives thresholdSq 9, which is
     * compared directly with calcShortestDistance results.
     */
    public SnapTracker(final TextLayout layout, final float ratio) {
        final boolean nan = Float.isNaN(ratio);
        float radius = 0f;
        if (!nan && !Float.isInfinite(ratio)) {
            radius = Math.max(0f, ratio);
        }
        thresholdSq = radius * radius;

        final ArrayList built = new ArrayList<>();
        if (layout != null) {
            final List ranges = layout.words;
            for (int index = 0; index < ranges.size(); index++) {
                final TextRange range = (TextRange) ranges.get(index);
                final ArrayList segments = new ArrayList<>();
                // Collects the quads of items on the range's line whose index lies in start..end
                // inclusive; items without a quad are skipped.
                for (final AnnotEntry entry : (List<AnnotEntry>) layout.items) {
                    if (entry.lineId == range.group) {
                        final AnnotQuad quad = entry.quad;
                        if (quad != null) {
                            final int position = entry.index;
                            if (position >= range.start && position <= range.end) {
                                segments.add(new ShapeWrapper(quad));
                            }
                        }
                    }
                }

                // First padding of the same group, or none.
                final int group = range.group;
                AnnotPadding padding = null;
                final Iterator iterator = layout.lines.iterator();
                while (iterator.hasNext()) {
                    final TextEdge candidate = (TextEdge) iterator.next();
                    if (candidate.id == group) {
                        padding = new AnnotPadding(candidate.id, candidate.left, candidate.top, candidate.right, candidate.bottom);
                        break;
                    }
                }

                // The range start is stored as the region's tag.
                built.add(new ShapeRegion(index, range.group, range.start, segments, padding));
            }
        }
        regions = built;
        order = new ArrayList<>();

        // order starts as 0..n-1 and is sorted with ButtonComparator, which fixes the sequence in
        // which update emits and merges regions.
        for (int index = 0; index < regions.size(); index += 1) {
            order.add(index);
        }

        Collections.sort(order, new ButtonComparator(regions, 1));
        // One flag per region, all false until update sets them.
        active = new boolean[regions.size()];
    }

    /**
     * Only indices from lastSize onward are processed, so points is expected to grow by appending.
     * A null, shorter or unchanged list returns the cached result without any work.
     */
    public final TaggedHolder update(final ArrayList points) {
        if (points == null || points.size() < lastSize || points.size() == lastSize) {
            return result;
        }

        for (int index = lastSize; index < points.size(); index += 1) {
            final PointF point = (PointF) points.get(index);

            // Null or non-finite points are skipped without moving lastPoint, so the next valid
            // point joins the last valid one.
            if (point == null || Float.isNaN(point.x) || Float.isInfinite(point.x) || Float.isNaN(point.y) || Float.isInfinite(point.y)) {
                continue;
            }

            // The first point pairs with itself, giving a zero-length segment.
            final PointF previous = lastPoint == null ? point : lastPoint;

            for (int i = 0; i < regions.size(); i++) {
                final ShapeRegion region = (ShapeRegion) regions.get(i);
                boolean needActivate = !active[i];
                boolean needExclude = !excluded.contains(region.group);

                // Nothing is left to set for this region.
                if (active[i] && excluded.contains(region.group)) {
                    continue;
                }

                for (final ShapeWrapper wrapper : (ArrayList<ShapeWrapper>) region.segments) {
                    final float[] poly = wrapper.vertices;

                    // Zero when either end of the segment lies inside the quad; otherwise the
                    // smallest distance between the segment and the quad's edges.
                    final float distance = GeometryUtils.isInPolygon(previous.x, previous.y, poly, 0) || GeometryUtils.isInPolygon(point.x, point.y, poly, 0) ? 0f : calcShortestDistance(previous, point, poly);

                    if (needActivate && distance <= thresholdSq) {
                        active[i] = true;
                        needActivate = false;
                    }

                    if (needExclude && distance <= 0f) {
                        excluded.add(region.group);
                        needExclude = false;
                    }

                    // Stops scanning a region's quads once both flags are settled.
                    if (!needActivate && !needExclude) {
                        break;
                    }
                }
            }

            // Copied so later changes to the caller's PointF do not move lastPoint.
            lastPoint = new PointF(point.x, point.y);
        }

        lastSize = points.size();
        final ArrayList shapes = new ArrayList<>();
        final ArrayList toIndex = new ArrayList<>();
        final ArrayList toCopy = new ArrayList<>();
        // previousIndex and previousTag describe the last region added to the current run.
        int previousIndex = -2;
        int previousTag = -1;
        ShapeRegion firstRegion = null;

        for (final Integer index : (ArrayList<Integer>) order) {
            final ShapeRegion region = (ShapeRegion) regions.get(index);

            // Once excluded holds any group, only active regions of those groups are kept; while
            // it is empty, every active region is kept.
            if (!active[index] || !excluded.isEmpty() && !excluded.contains(region.group)) {
                continue;
            }

            // A run ends when the group changes or the index is not one more than the last. For
            // example, indices 3, 4 and then 6 in one group give runs {3, 4} and {6}. A finished
            // run is passed to unionQuad with the first region's padding.
            if (!toCopy.isEmpty() && (region.group != previousTag || region.index != ++previousIndex)) {
                if (!toCopy.isEmpty() && firstRegion != null) {
                    shapes.add(com.bumptech.glide.d_2.unionQuad(
                        toCopy,
                        firstRegion.paddingLeft,
                        firstRegion.paddingTop,
                        firstRegion.paddingRight,
                        firstRegion.paddingBottom));
                }

                toCopy.clear();
                firstRegion = null;
            }

            if (firstRegion == null) {
                firstRegion = region;
            }

            // All quads of the region join the current run.
            for (final ShapeWrapper wrapper : (ArrayList<ShapeWrapper>) region.segments) {
                toCopy.add(wrapper.shape);
            }

            previousIndex = region.index;
            previousTag = region.group;
            toIndex.add(region.index);
        }

        // Flushes the last run, which the loop leaves open.
        if (!toCopy.isEmpty() && firstRegion != null) {
            shapes.add(com.bumptech.glide.d_2.unionQuad(
                toCopy,
                firstRegion.paddingLeft,
                firstRegion.paddingTop,
                firstRegion.paddingRight,
                firstRegion.paddingBottom));
        }

        // If no run was emitted, the result is an empty holder, replacing any earlier result.
        if (shapes.isEmpty()) {
            result = TaggedHolder.empty();
        } else {
            final AnnotQuad[] quads = (AnnotQuad[]) shapes.toArray(new AnnotQuad[0]);
            final int[] indices = new int[toIndex.size()];
            for (int i = 0; i < toIndex.size(); i++) {
                indices[i] = (Integer) toIndex.get(i);
            }
            result = new TaggedHolder(quads);
        }
        return result;
    }

    /**
     * Takes polygon as four x, y pairs and returns the smallest of the four segmentDistance values
     * between the segment start..end and the quad's edges.
     */
    private float calcShortestDistance(final PointF start, final PointF end, final float[] polygon) {
        float distance = Float.POSITIVE_INFINITY;

        // Walks the four edges, visiting the corners in the order 0, 1, 3, 2.
        int i = 0;
        while (i < 4) {
            // For i = 2, from is (5 - 2) * 2 = 6 and next becomes 3, which maps to 2, so to is 4:
            // this is the edge from corner 3 to corner 2.
            final int from = (i < 2 ? i : 5 - i) * 2;
            i++;
            int next = i % 4;
            if (next >= 2) {
                next = 5 - next;
            }
            final int to = next * 2;
            distance = Math.min(distance, GeometryUtils.segmentDistance(start.x, start.y, end.x, end.y,
                polygon[from], polygon[from + 1],
                polygon[to], polygon[to + 1]));
        }

        return distance;
    }

}
