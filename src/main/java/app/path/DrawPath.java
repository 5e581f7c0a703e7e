/*
 * A Path subclass tagged with a brush type that its only constructor fixes at 1. Equality, hashing
 * and the text form depend on that tag alone, never on the path geometry.
 */
package app.path;

import android.graphics.Path;

import enums.Ordinals;

public final class DrawPath extends Path {
    /** 1 is NORMAL, 2 is IMAGE. */
    public final int brushType;

    public DrawPath() {
        super();
        this.brushType = 1;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DrawPath)) {
            return false;
        }
        return brushType == ((DrawPath) o).brushType;
    }

    @Override
    public final int hashCode() {
        return Ordinals.ordinal(brushType) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("DrawPath(brushType=");
        int type = brushType;
        // Maps 1 to NORMAL and 2 to IMAGE; any other value prints as null.
        return builder.append(type != 1 ? type != 2 ? "null" : "IMAGE" : "NORMAL").append(", coordPair=null)").toString();
    }
}
