/*
 * Groups geometry and diagnostics helpers under one callback class. The static helpers clamp
 * numbers and rectangles and decide which annotations a segment touches, reporting hits by adding
 * annotation indexes to the caller's ordered set. The instance methods turn install result codes
 * into log lines, shorten stack traces that loop, hand out a no-op logger and return default crash
 * settings. Only toString reads the kind field, so within these methods kind changes nothing but
 * the printed name.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.util.Log;


import app.common.GeometryUtils;
import enums.Ordinals;

import annotation.AnnotationDomain;
import model.AnnotationInfo;
import annotation.AnnotationList;
import app.callback.ObjectConsumer;
import app.forms.FormFieldBounds;
import clock.CurrentTimeProvider;
import crashsettings.Settings;
import crashsettings.SettingsJsonParser;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.helpers.NOPLogger;

/**
 * One class fills many callback roles; the kind passed to, or fixed by, a constructor selects the
 * role: the form and eraser geometry helpers (kinds 11, 23), the settings parser for an unknown
 * crash-settings version (17), the empty consumer (13). Its static helpers clamp and hit-test
 * shapes for the form and ink tools.
 */
public class TabIndicatorHelper implements ILoggerFactory, ObjectConsumer, SettingsJsonParser {
    public final int kind;

    /**
     * The byte argument is ignored; only kind is stored.
     */
    public TabIndicatorHelper(byte any, int kind) {
        this.kind = kind;
    }

    /**
     * Clamps value into [min, max]. When min exceeds max, the lower bound wins and min is returned.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * The lower bound is minSize capped by pageSize and the upper bound is space, both floored at
     * 0; maxSize caps the upper bound further. An upper bound below the lower returns the lower.
     * Example: minSize 10, maxSize 50, pageSize 5, space 30 clamp size into 5 to 30.
     */
    public static float clampSize(float size, float minSize, float maxSize, float pageSize, float space) {
        float lower = Math.min(minSize, Math.max(0.0f, pageSize));
        float upper = Math.max(0.0f, space);
        if (upper < lower) {
            return lower;
        }
        return clamp(size, lower, Math.min(maxSize, upper));
    }

    /**
     * Tests each annotation against the segment from (f, f2) to (f3, f4), using f5 as extra
     * tolerance, and adds the index of every hit to the set. An annotation is tested only if it is
     * non-null, its domain matches and its index is not already in the set, so earlier results are
     * never removed. Kind 0 never hits, and the ordinal of the kind picks the shape test.
     */
    public static void collectHitIds(AnnotationList annotationList, AnnotationDomain annotationDomain, float f, float f2, float f3, float f4, float f5, LinkedHashSet linkedHashSet) {
        for (AnnotationInfo annotationInfo : (List<AnnotationInfo>) annotationList.annotations) {
            if (annotationInfo == null) {
                continue;
            }
            int i = annotationInfo.kind;
            int i2 = annotationInfo.index;
            if (annotationInfo.domain != annotationDomain || linkedHashSet.contains(Integer.valueOf(i2))) {
                continue;
            }
            boolean z = false;
            if (i != 0) {
                // Half the stroke width widens the hit area around the outline.
                float radius = Math.max(0.0f, annotationInfo.strokeWidth) * 0.5f + f5;
                int indexOf = Ordinals.ordinal(i);
                float f6 = Float.POSITIVE_INFINITY;
                if (indexOf == 0) {
                    // Coordinates are interleaved x,y pairs, so an odd length or zero points
                    // leaves the distance infinite and the line never hits.
                    float[] localRect = annotationInfo.coordinates();
                    if (localRect.length % 2 == 0) {
                        int length = localRect.length / 2;
                        if (length != 0) {
                            int[] iArr = annotationInfo.segmentStarts.clone();
                            // With no segment starts the whole polyline is one run. Otherwise the
                            // starts must begin at 0, rise strictly and stay below the point
                            // count, or nothing is measured. Each run ends where the next begins,
                            // and the last ends at the point count: 5 points with starts {0, 3}
                            // measure runs 0 to 3 and 3 to 5, and the smaller squared distance is
                            // kept.
                            if (iArr.length == 0) {
                                f6 = GeometryUtils.polylineDistSq(localRect, 0, length, f, f2, f3, f4);
                            } else if (iArr[0] == 0) {
                                boolean valid = true;
                                for (int i5 = 0; i5 < iArr.length; i5++) {
                                    if (iArr[i5] < 0 || iArr[i5] >= length || (i5 > 0 && iArr[i5] <= iArr[i5 - 1])) {
                                        valid = false;
                                        break;
                                    }
                                }
                                if (valid) {
                                    int i6 = 0;
                                    while (i6 < iArr.length) {
                                        int i7 = i6 + 1;
                                        f6 = Math.min(f6, GeometryUtils.polylineDistSq(localRect, iArr[i6], i7 < iArr.length ? iArr[i7] : length, f, f2, f3, f4));
                                        i6 = i7;
                                    }
                                }
                            }
                        }
                    }
                    z = f6 <= radius * radius;
                } else if (indexOf == 1) {
                    float[] localRect = annotationInfo.coordinates();
                    // A line needs exactly 4 floats, its two endpoints; any other length keeps the
                    // distance infinite, so it never hits.
                    if (localRect.length == 4) {
                        f6 = GeometryUtils.segmentDistSq(localRect[0], localRect[1], localRect[2], localRect[3], f, f2, f3, f4);
                    }
                    z = f6 <= radius * radius;
                } else if (indexOf == 2) {
                    z = intersectsRect(annotationInfo.coordinates(), f, f2, f3, f4, radius);
                } else if (indexOf == 3) {
                    float[] localRect2 = annotationInfo.coordinates();
                    // Any length other than 4 leaves z false. The ellipse is the one inscribed in
                    // the box of the two corners, with half-widths f7 and f8 and center (f9, f10).
                    if (localRect2.length == 4) {
                        float min = Math.min(localRect2[0], localRect2[2]);
                        float min2 = Math.min(localRect2[1], localRect2[3]);
                        float max = Math.max(localRect2[0], localRect2[2]);
                        float max2 = Math.max(localRect2[1], localRect2[3]);
                        float f7 = (max - min) * 0.5f;
                        float f8 = (max2 - min2) * 0.5f;
                        float f9 = (min + max) * 0.5f;
                        float f10 = (min2 + max2) * 0.5f;
                        if (f7 == 0.0f || f8 == 0.0f) {
                            // A flat ellipse is tested as a line segment.
                            if (f7 == 0.0f) {
                                min = f9;
                            }
                            if (f8 == 0.0f) {
                                min2 = f10;
                            }
                            if (f7 == 0.0f) {
                                max = f9;
                            }
                            if (f8 == 0.0f) {
                                max2 = f10;
                            }
                            z = GeometryUtils.segmentDistSq(min, min2, max, max2, f, f2, f3, f4) <= radius * radius;
                        } else {
                            // Growing both semi-axes by radius and dividing the offsets by them
                            // maps the grown ellipse onto the unit circle; the result of
                            // segmentParam for the origin and the mapped endpoints is then
                            // compared with 1. Example: corners (0,0) and (4,2) with radius 1 give
                            // center (2,1) and scaled axes 3 and 2.
                            float f11 = f7 + radius;
                            float f12 = f8 + radius;
                            z = GeometryUtils.segmentParam(0.0f, 0.0f, (f - f9) / f11, (f2 - f10) / f12, (f3 - f9) / f11, (f4 - f10) / f12) <= 1.0f;
                        }
                    }
                } else if (indexOf == 4) {
                    float[] localRect = annotationInfo.coordinates();
                    // Quads come as groups of 8 floats, four points each, and a length of 0 or one
                    // that is not a multiple of 8 never hits. If containsPointAt is true for
                    // either endpoint, the quad hits at once. Otherwise the edges join points 0,
                    // 1, 3 and 2 in that order, and the tolerance is f5 alone, without stroke
                    // width.
                    if (localRect.length != 0 && localRect.length % 8 == 0) {
                        float f15 = f5 * f5;
                        int i3 = 0;
                        while (i3 + 7 < localRect.length) {
                            if (GeometryUtils.containsPointAt(f, f2, localRect, i3) || GeometryUtils.containsPointAt(f3, f4, localRect, i3)) {
                                z = true;
                                break;
                            }
                            float f16 = Math.min(Math.min(GeometryUtils.segmentDistSq(localRect[i3], localRect[i3 + 1], localRect[i3 + 2], localRect[i3 + 3], f, f2, f3, f4), GeometryUtils.segmentDistSq(localRect[i3 + 2], localRect[i3 + 3], localRect[i3 + 6], localRect[i3 + 7], f, f2, f3, f4)), Math.min(GeometryUtils.segmentDistSq(localRect[i3 + 6], localRect[i3 + 7], localRect[i3 + 4], localRect[i3 + 5], f, f2, f3, f4), GeometryUtils.segmentDistSq(localRect[i3 + 4], localRect[i3 + 5], localRect[i3], localRect[i3 + 1], f, f2, f3, f4)));
                            if (f16 <= f15) {
                                z = true;
                                break;
                            }
                            i3 += 8;
                        }
                    }
                } else if (indexOf == 5) {
                    // Unlike the outline shapes, this rectangle uses f5 alone as its radius and
                    // ignores stroke width.
                    z = intersectsRect(annotationInfo.coordinates(), f, f2, f3, f4, f5);
                }
            }
            if (z) {
                linkedHashSet.add(Integer.valueOf(i2));
            }
        }
    }

    /**
     * Keeps width and height and moves the origin so the rectangle lies within 0..maxWidth by
     * 0..maxHeight; a rectangle larger than the bounds is pinned at 0 and overhangs. Example: left
     * 90, width 20 and maxWidth 100 give maxLeft 80, so the left edge is 80 and the far edge is
     * 100. The last two arguments are the far edges.
     */
    public static FormFieldBounds computeClampedRect(float left, float top, float width, float height, float maxWidth, float maxHeight) {
        float maxLeft = Math.max(0.0f, Math.max(0.0f, maxWidth) - width);
        float maxTop = Math.max(0.0f, Math.max(0.0f, maxHeight) - height);
        float clampedLeft = clamp(left, 0.0f, maxLeft);
        float clampedTop = clamp(top, 0.0f, maxTop);
        return new FormFieldBounds(clampedLeft, clampedTop, width + clampedLeft, height + clampedTop);
    }

    /**
     * Repeatedly adds the multiple of i that clears the low 32 bits of the running value, then
     * shifts those bits off. This is Montgomery-style reduction and relies on i2 being the negated
     * inverse of i modulo 2^32. The value starts at 1 and drops i3 bits in total: whole 32-bit
     * words in the loop and the remainder in the last step.
     */
    public static int montgomeryPow(int i, int i2, int i3) {
        int i4 = 1;
        while (i3 >= 32) {
            i4 = (int) (((((i2 * i4) & 4294967295L) * i) + i4) >>> 32);
            i3 -= 32;
        }
        if (i3 <= 0) {
            return i4;
        }
        // -1 >>> (-i3) masks the low i3 bits because the shift count is taken mod 32; for example
        // i3 = 5 shifts by 27 and leaves 0x1F.
        return (int) ((((((i4 * i2) & (-1 >>> (-i3))) & 4294967295L) * i) + i4) >>> i3);
    }

    public static Settings createDefaultConfig(CurrentTimeProvider currentTimeProvider) {
        // Expiry is one hour (3600000 ms) after the current wall-clock time. currentTimeProvider
        // is not read.
        return new Settings(System.currentTimeMillis() + 3600000, new Settings.SessionData(8, 2), new Settings.FeatureFlagData(true, false, false), 10.0d, 1.2d, 60);
    }

    /**
     * Needs exactly 4 floats, two opposite corners in any order; any other length never hits. A
     * hit is either segment endpoint inside the rect, or the segment within radius of an edge.
     */
    public static boolean intersectsRect(float[] corners, float x1, float y1, float x2, float y2, float radius) {
        if (corners.length == 4) {
            float left = Math.min(corners[0], corners[2]);
            float top = Math.min(corners[1], corners[3]);
            float right = Math.max(corners[0], corners[2]);
            float bottom = Math.max(corners[1], corners[3]);
            if (x1 >= left && x1 <= right && y1 >= top && y1 <= bottom) {
                return true;
            }
            if (x2 >= left && x2 <= right && y2 >= top && y2 <= bottom) {
                return true;
            }
            if (Math.min(Math.min(GeometryUtils.segmentDistSq(left, top, right, top, x1, y1, x2, y2), GeometryUtils.segmentDistSq(right, top, right, bottom, x1, y1, x2, y2)), Math.min(GeometryUtils.segmentDistSq(right, bottom, left, bottom, x1, y1, x2, y2), GeometryUtils.segmentDistSq(left, bottom, left, top, x1, y1, x2, y2))) <= radius * radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each frame's latest start index is kept in a map. When a frame recurs, the frames since its
     * previous index form a candidate period. If the next period frames match that block, they
     * count as one repeat and are stepped over as a whole; a frame that does not match is copied
     * and resets the count. Example: A B repeated 15 times keeps the first A B plus nine copied
     * repeats, 20 frames in all.
     */
    public StackTraceElement[] collapseStackTrace(StackTraceElement[] stackTraceElementArr) {
        StackTraceElement[] stackTraceElementArr2;
        HashMap hashMap = new HashMap();
        StackTraceElement[] stackTraceElementArr3 = new StackTraceElement[stackTraceElementArr.length];
        int repeatCount = 1;
        int i = 0;
        int i2 = 0;
        while (i < stackTraceElementArr.length) {
            StackTraceElement stackTraceElement = stackTraceElementArr[i];
            Integer num = (Integer) hashMap.get(stackTraceElement);
            int last = i;
            boolean z2 = false;
            if (num != null) {
                int period = i - num.intValue();
                // The candidate block must fit before the end of the array; otherwise the frame is
                // treated as new and copied.
                if (i + period <= stackTraceElementArr.length) {
                    z2 = true;
                    for (int i3 = 0; i3 < period; i3++) {
                        if (!stackTraceElementArr[num.intValue() + i3].equals(stackTraceElementArr[i + i3])) {
                            z2 = false;
                            break;
                        }
                    }
                    if (z2) {
                        // The frames since the previous occurrence repeat; copying stops after ten repetitions.
                        if (repeatCount < 10) {
                            System.arraycopy(stackTraceElementArr, i, stackTraceElementArr3, i2, period);
                            i2 += period;
                            repeatCount++;
                        }
                        last = i + period - 1;
                    }
                }
            }
            if (!z2) {
                stackTraceElementArr3[i2] = stackTraceElementArr[i];
                i2++;
                repeatCount = 1;
            }
            hashMap.put(stackTraceElement, Integer.valueOf(i));
            i = last + 1;
        }
        StackTraceElement[] stackTraceElementArr4 = new StackTraceElement[i2];
        System.arraycopy(stackTraceElementArr3, 0, stackTraceElementArr4, 0, i2);
        // When nothing was dropped, the original array itself is returned rather than the copy.
        if (i2 < stackTraceElementArr.length) {
            stackTraceElementArr2 = stackTraceElementArr4;
        } else {
            stackTraceElementArr2 = stackTraceElementArr;
        }
        return stackTraceElementArr2;
    }

    public void onDiagnosticCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Accepts and drops any value, null included.
     */
    @Override
    public void accept(Object obj) {
    }

    /**
     * Maps an install result code to its name and logs it under ProfileInstaller. Codes 6, 7 and 8
     * are logged as errors with obj cast to Throwable, so obj must then be a Throwable or null.
     * Any code not listed, such as 9, logs an empty message.
     */
    public void onInstallResult(int i, Object obj) {
        String str;
        switch (i) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                str = "";
                break;
        }
        if (i == 6 || i == 7 || i == 8) {
            Log.e("ProfileInstaller", str, (Throwable) obj);
        } else {
            Log.d("ProfileInstaller", str);
        }
    }

    /**
     * Kind 17: the settings of an unknown settings version are the defaults, whatever the JSON
     * holds.
     */
    @Override
    public Settings parse(CurrentTimeProvider currentTimeProvider, JSONObject jSONObject) {
        return createDefaultConfig(currentTimeProvider);
    }

    public void onReset() {
    }

    /**
     * obj must be a List, or the cast throws ClassCastException.
     */
    public void clearList(Object obj) {
        ((List) obj).clear();
    }

    public void onProgress(float f) {
    }

    @Override
    public Logger getLogger(String str) {
        // Every name returns the same no-operation logger.
        return NOPLogger.NOP_LOGGER;
    }

    public void onIdle() {
    }

    @Override
    public String toString() {
        int i = this.kind;
        if (i == 13) {
            return "EmptyConsumer";
        }
        return super.toString();
    }

    /**
     * Sets kind 27 whatever i is. The four steps are Newton iterations for an inverse of -i modulo
     * 2^32, starting from -i, which is correct in the low 3 bits when i is odd. Each step doubles
     * the correct bits (3, 6, 12, 24, then all 32), and the result is the i2 argument given to
     * montgomeryPow.
     */
    public TabIndicatorHelper(int i) {
        this.kind = 27;
        HashMap hashMap = new HashMap();
        int i2 = i - 2;
        int i3 = 32 - Integer.numberOfLeadingZeros(i2);
        int i4 = (2 - ((-i) * (-i))) * (-i);
        int i5 = (2 - ((-i) * i4)) * i4;
        int i6 = (2 - ((-i) * i5)) * i5;
        int i7 = (2 - (i6 * (-i))) * i6;
        // For i8 from 1 up to one less than the bit length of i - 2, the exponent 2^(i8-1) is
        // used. When bit i8 of i - 2 is set, the bits of i - 2 below it are also used as an
        // exponent. Each exponent is computed once, and values under 64 or already in the map are
        // skipped.
        for (int i8 = 1; i8 < i3; i8++) {
            int i9 = 1 << (i8 - 1);
            if (i9 >= 64 && !hashMap.containsKey(Integer.valueOf(i9))) {
                hashMap.put(Integer.valueOf(i9), Integer.valueOf(montgomeryPow(i, i7, i9)));
            }
            if ((i2 & (1 << i8)) != 0) {
                int i10 = ((1 << i8) - 1) & i2;
                if (i10 >= 64 && !hashMap.containsKey(Integer.valueOf(i10))) {
                    hashMap.put(Integer.valueOf(i10), Integer.valueOf(montgomeryPow(i, i7, i10)));
                }
            }
        }
    }

    /**
     * Both arguments are ignored; only kind 26 is set.
     */
    public TabIndicatorHelper(int[] iArr, ValueAnimator valueAnimator) {
        this.kind = 26;
    }
}
