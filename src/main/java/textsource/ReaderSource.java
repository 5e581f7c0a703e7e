package textsource;

import vision.text.OptionalModuleHelper;

/**
 * Shared character test for readers over a text source: PredicateReader keeps only the characters
 * it passes.
 */
public final class ReaderSource {
    /**
     * Passes every character but tab, newline, carriage return and space
     * (OptionalModuleHelper.test, which reads no variant), so a PredicateReader built on it drops
     * that whitespace.
     */
    public static final OptionalModuleHelper helper = new OptionalModuleHelper(0);

    private ReaderSource() {
    }
}
