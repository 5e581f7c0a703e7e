/*
 * Supplies array constructors for Stream.toArray, which calls apply with the stream's element
 * count; kind 0 yields a String array and any other kind a FileExtension array.
 */
package app.documents;

import java.util.function.IntFunction;

// Creates String arrays (kind 0) or FileExtension arrays (any other kind)
public final class ArrayFactory implements IntFunction {
    public final int kind;

    public ArrayFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(int length) {
        switch (this.kind) {
            case 0: {
                return new String[length];
            }
            default: {
                return new FileExtension[length];
            }
        }
    }
}
