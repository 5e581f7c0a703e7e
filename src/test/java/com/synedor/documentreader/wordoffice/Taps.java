package com.synedor.documentreader.wordoffice;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.robolectric.Shadows;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Taps a control the way a user finds it: by the words it shows. The view showing {@code text}
 * is looked up in a laid-out window, then the tap goes to the nearest view that listens for it
 * (the label itself, or the row or card holding it), which must be large enough for a finger.
 * An icon without words is tapped by its id, or by the word it is read aloud by (its
 * description), and must show its picture.
 */
public final class Taps {

    private Taps() {
    }

    /** Taps the control showing {@code text} under {@code root}; see {@link #target}. */
    public static View tap(View root, String text) {
        View target = target(root, text);
        target.performClick();
        return target;
    }

    /**
     * The shown control that holds {@code text}, checked to be at least 48 dp high and wide
     * (the smallest tap target Android advises).
     */
    public static View target(View root, String text) {
        // A dialog or sheet just shown is laid out on the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View label = shown(root, text);
        if (label == null) label = described(root, text);
        assertNotNull("no shown view says \"" + text + "\"", label);
        View v = label;
        while (!listens(v) && v.getParent() instanceof View && v != root) v = (View) v.getParent();
        assertTrue("nothing listens for a tap on \"" + text + "\"", listens(v));
        assertFingerSize(v, "\"" + text + "\"");
        assertTrue("\"" + text + "\" shows no icon", !(v instanceof ImageView) || ((ImageView) v).getDrawable() != null);
        return v;
    }

    /** Taps the control with {@code id} under {@code root}: an icon without words, shown and finger-sized. */
    public static View tap(View root, int id) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View v = root.findViewById(id);
        String name = root.getResources().getResourceEntryName(id);
        assertTrue(name + " is not shown", v != null && v.isShown());
        assertTrue("nothing listens for a tap on " + name, listens(v));
        assertFingerSize(v, name);
        assertTrue(name + " shows no icon", !(v instanceof ImageView) || ((ImageView) v).getDrawable() != null);
        v.performClick();
        return v;
    }

    private static void assertFingerSize(View v, String name) {
        float dp = v.getResources().getDisplayMetrics().density;
        assertTrue(name + " is " + v.getWidth() / dp + "x" + v.getHeight() / dp + " dp",
                v.getHeight() >= 48 * dp - 1 && v.getWidth() >= 48 * dp - 1);
    }

    /** A view that acts on a tap: one with a click listener, or a check box or radio button. */
    private static boolean listens(View v) {
        return v.hasOnClickListeners() || v instanceof CompoundButton;
    }

    /** The first shown view under {@code root} described as {@code text}, or null. */
    private static View described(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.removeIf(v -> !v.isShown() || !text.contentEquals(v.getContentDescription()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first shown TextView under {@code v} whose text is {@code text}, or null. */
    public static TextView shown(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = shown(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
