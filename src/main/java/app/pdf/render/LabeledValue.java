/*
 * A serializable count and text pair. toString returns only the text, which may be null.
 */
package app.pdf.render;

import java.io.Serializable;

public final class LabeledValue implements Serializable {
    public int count;
    public String text;

    @Override
    public final String toString() {
        return this.text;
    }
}
