package app.documents;

import com.fasterxml.jackson.databind.deser.std.c1;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.Function;

import decoding.Decoder;
import decoding.DecoderEntry;

import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import flags.FlagUtils;

// One function class whose behaviour is chosen by kind
public final class ValueMapper implements Function {
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    /**
     * The argument is not used; this constructor always selects kind 2.
     */
    public ValueMapper(com.pelnobex.pdf.info.model.EmptySetFunction ignore) {
        this.kind = 2;
    }

    @Override
    public final Object apply(Object value) {
        switch (this.kind) {
            case 0: {
                // Turns an extension into a GLOB pattern such as "*.pdf"
                String ext = (String) value;
                // ".pdf" and "pdf" both become "*.pdf", so callers may pass either form.
                return ext.startsWith(".") ? "*." + ext.substring(1) : "*." + ext;
            }
            case 1:
                return c1.stream((Iterable) value);
            case 2: {
                Decoder decoder = ((DecoderEntry) value).decoder;
                // Keyed by the entry's decoder, with the whole entry as the value.
                return new AbstractMap.SimpleImmutableEntry<>(decoder, value);
            }
            // Kinds 3 to 6 and 12 ignore their input and return a new empty collection on every
            // call.
            case 3:
                return new ArrayList<>();
            case 4:
                return new HashSet<>();
            case 5:
                return new HashMap<>();
            case 6:
                return new IdentityHashMap<>();
            case 7: {
                // complete() releases the joiner's pooled builder and clears it, so the joiner no
                // longer points at it.
                return ((StringUtil.StringJoiner) value).complete();
            }
            case 9:
                return Collections.unmodifiableList((List) value);
            case 10: {
                Node node = (Node) value;
                // Text nodes give their text, "br" elements give a newline, and every other node
                // gives the empty string.
                return node instanceof TextNode ? ((TextNode) node).getWholeText() : node.nameIs("br") ? "\n" : "";
            }
            case 11:
                return FlagUtils.split((String) value, ":");
            case 12:
                return new HashMap<>();
            // Every other kind expects a jsoup Node; a value of another class fails the cast.
            default:
                return ((Node) value).outerHtml();
        }
    }
}
