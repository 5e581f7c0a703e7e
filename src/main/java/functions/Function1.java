package functions;

import java.util.Arrays;
import java.util.function.Function;

import app.documents.DocumentType;

/**
 * Stream mappers that split one element into several, told apart by kind:
 * 21 turns a page's text into its code points (for flatMapToInt), 29 turns a document type into
 * its file extensions (for flatMap).
 */
public final class Function1 implements Function {

    public final int kind;

    public Function1(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        switch (kind) {
            case 21:
                return ((String) value).codePoints();
            default:
                return Arrays.stream(((DocumentType) value).extensions);
        }
    }
}
