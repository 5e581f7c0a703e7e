/*
 * Stores a field rectangle as four floats, reordering the corners on construction so that left <=
 * right and top <= bottom always hold. It converts to an Android RectF and has value-based
 * equality and hashing.
 */
package app.forms;

import android.graphics.RectF;

import androidx.annotation.NonNull;

/** Field bounds with normalized corners, so left <= right and top <= bottom. */
public final class FormFieldBounds {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    /**
     * Example: (10, 5, 2, 8) is stored as left 2, top 5, right 10, bottom 8.
     */
    public FormFieldBounds(float left, float top, float right, float bottom) {
        this.left = Math.min(left, right);
        this.top = Math.min(top, bottom);
        this.right = Math.max(left, right);
        this.bottom = Math.max(top, bottom);
    }

    @NonNull
    public final RectF toRectF() {
        return new RectF(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FormFieldBounds)) {
            return false;
        }
        FormFieldBounds that = (FormFieldBounds) o;
        // Float.compare treats NaN as equal to NaN and tells 0.0f from -0.0f, which matches
        // floatToIntBits in hashCode, so equal bounds always hash alike.
        return Float.compare(left, that.left) == 0
                && Float.compare(top, that.top) == 0
                && Float.compare(right, that.right) == 0
                && Float.compare(bottom, that.bottom) == 0;
    }

    @Override
    public int hashCode() {
        int result = Float.floatToIntBits(left);
        result = 31 * result + Float.floatToIntBits(top);
        result = 31 * result + Float.floatToIntBits(right);
        result = 31 * result + Float.floatToIntBits(bottom);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "FormFieldBounds("
                + left + ", "
                + top + ", "
                + right + ", "
                + bottom + ")";
    }
}
