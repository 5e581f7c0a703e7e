package writer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

/**
 * A small streaming XML writer: elements and attributes are written as they come, with the
 * special characters of attribute values escaped. An element closed right after its attributes
 * is written as an empty element ({@code <svg ... />}).
 */
public final class XmlWriter {

    private final Writer out;
    /** True while the last start tag still takes attributes ("&gt;" not yet written). */
    private boolean tagOpen;

    public XmlWriter(Writer out) {
        this.out = out;
    }

    /** Opens element {@code name}. */
    public void startTag(String name) {
        closeStartTag();
        write("<" + name);
        tagOpen = true;
    }

    /** Adds an attribute to the element just opened. */
    public void attribute(String name, String value) {
        if (!tagOpen) {
            throw new IllegalStateException("attribute outside a start tag: " + name);
        }
        write(" " + name + "=\"" + escape(value) + "\"");
    }

    /** Closes element {@code name}. */
    public void endTag(String name) {
        if (tagOpen) {
            write("/>");
            tagOpen = false;
        } else {
            write("</" + name + ">");
        }
    }

    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void closeStartTag() {
        if (tagOpen) {
            write(">");
            tagOpen = false;
        }
    }

    private void write(String text) {
        try {
            out.write(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Escapes &amp;, &lt;, &gt; and the double quote. */
    private static String escape(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
