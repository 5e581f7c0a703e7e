package app.editor;

/**
 * Marks an object that lays edited text out into {@link TextLine}s (layoutText, then one addLine
 * per line) and holds them for the caret and selection code.
 */
public interface TextLayoutHost {
}
